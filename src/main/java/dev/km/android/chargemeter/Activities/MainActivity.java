package dev.km.android.chargemeter.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Utilities.AppUtilities;
import dev.km.android.chargemeter.Utilities.SettingsUtilities;

import java.util.Locale;

/**
 * The start screen: the battery current with the highest and lowest seen in its direction, read
 * again every second while the screen is in front.
 */
public class MainActivity extends AppCompatActivity {
    /* Variables */
    private Toolbar toolbar;
    private TextView ampsTxt, maxTxt, minTxt;
    private Button settingsBtn;
    private final Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showCurrent();
            handler.postDelayed(runnable, 1000);
        }
    };

    /* Override Methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before any view is made, so a language chosen earlier holds after the process ends.
        applyLanguage(SettingsUtilities.getLanguage(this));
        AppUtilities.setStatusBarColor(this, R.color.colorPrimary);
        setContentView(R.layout.activity_main);
        initViews();
        setSupportActionBar(toolbar);
        settingsBtn.setOnClickListener(view -> SettingsActivity.openSettingsAct(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        runnable.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    /* Private Methods */
    private void initViews() {
        toolbar = findViewById(R.id.main_act_toolbar);
        ampsTxt = findViewById(R.id.main_act_amps_txt);
        maxTxt = findViewById(R.id.main_act_max_txt);
        minTxt = findViewById(R.id.main_act_min_txt);
        settingsBtn = findViewById(R.id.main_act_settings_button);
    }

    /**
     * Applied as LanguageActivity.setLanguage applies it; "" keeps the system default.
     */
    private void applyLanguage(String languageCode) {
        if (!languageCode.isEmpty())
            LanguageActivity.applyLocale(getBaseContext(), new Locale(languageCode));
    }

    /**
     * The status comes from the sticky battery broadcast; a positive current is charging, and
     * each direction keeps its own max and min.
     */
    private void showCurrent() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
        if (battery != null)
            status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, status);
        float current = AppUtilities.getCurrent(this, status);
        ampsTxt.setText(Math.round(current) + " mAh");
        if (current > 0)
            AppUtilities.saveChargingAmps(this, current, maxTxt, minTxt);
        else
            AppUtilities.saveDischargingAmps(this, current, maxTxt, minTxt);
    }

    /* Static Methods */

    public static void openMainAct(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
