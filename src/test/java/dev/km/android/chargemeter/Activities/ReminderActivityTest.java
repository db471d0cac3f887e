/*
 * Builds the reminder screen for each reminder type and checks its title, the low battery message,
 * and that the close button finishes the screen.
 */
package dev.km.android.chargemeter.Activities;

import static dev.km.android.chargemeter.TestDevice.app;
import static dev.km.android.chargemeter.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Services.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {
    private static ReminderActivity reminder(int type) {
        // The type travels as an int extra under NotificationService's key, the same way the
        // notification's intent delivers it to the screen.
        Intent intent = new Intent(app(), ReminderActivity.class)
                .putExtra(NotificationService.reminderTypeKey, type);
        return Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
    }

    @Test
    public void eachTypeShowsItsOwnTitleAndTheButtonCloses() {
        // Type 1 is checked by its title only, while type 2 also checks its message text.
        ReminderActivity charging = reminder(1);
        assertEquals(app().getString(R.string.charging_reminder),
                text(charging.getWindow().getDecorView(), R.id.reminder_act_title));
        ReminderActivity lowBattery = reminder(2);
        assertEquals(app().getString(R.string.low_battery_reminder),
                text(lowBattery.getWindow().getDecorView(), R.id.reminder_act_title));
        assertEquals(app().getString(R.string.plug_in_the_charger),
                text(lowBattery.getWindow().getDecorView(), R.id.reminder_act_message));

        // performClick runs the close listener at once, so isFinishing is already true on the next
        // line.
        lowBattery.findViewById(R.id.reminder_act_close_button).performClick();
        assertTrue(lowBattery.isFinishing());
    }
}
