/*
 * Shows the reminder that a notification asked for, chosen by one int extra, with a button that
 * only finishes the screen.
 */
package dev.km.android.chargemeter.Activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Services.NotificationService;
import dev.km.android.chargemeter.Utilities.AppUtilities;

/**
 * Opened by a reminder notification's full-screen intent: type 1 is the charging reminder, 2 the
 * low battery reminder.
 */
public class ReminderActivity extends AppCompatActivity {
    /* Variables */
    private TextView titleTxt, messageTxt;
    private Button closeBtn;

    /* Override Methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtilities.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_reminder);
        initViews();

        // Any value other than 2, including a missing extra (the default is 1), falls through to
        // the charging reminder. Only 2 shows the low battery texts.
        if (getIntent().getIntExtra(NotificationService.reminderTypeKey, 1) == 2) {
            titleTxt.setText(R.string.low_battery_reminder);
            messageTxt.setText(R.string.plug_in_the_charger);
        } else {
            titleTxt.setText(R.string.charging_reminder);
            messageTxt.setText(R.string.unplug_the_charger);
        }
        // Closing calls finish and nothing else, so the notification and the reminder settings are
        // left as they are.
        closeBtn.setOnClickListener(view -> finish());
    }

    /* Private Methods */
    private void initViews() {
        titleTxt = findViewById(R.id.reminder_act_title);
        messageTxt = findViewById(R.id.reminder_act_message);
        closeBtn = findViewById(R.id.reminder_act_close_button);
    }
}
