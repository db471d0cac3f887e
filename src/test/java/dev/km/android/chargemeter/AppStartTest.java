/*
 * Starts the app under Robolectric and checks its first screen. The Application must already have
 * created three notification channels. MainActivity, shown a battery discharging at 800 mA, must
 * print that current as its live, max and min values. The settings button must start
 * SettingsActivity.
 */
package dev.km.android.chargemeter;

import static dev.km.android.chargemeter.TestDevice.app;
import static dev.km.android.chargemeter.TestDevice.battery;
import static dev.km.android.chargemeter.TestDevice.batteryChanged;
import static dev.km.android.chargemeter.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dev.km.android.chargemeter.Activities.MainActivity;
import dev.km.android.chargemeter.Activities.SettingsActivity;
import dev.km.android.chargemeter.Utilities.App;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsWithChannelsAndMainShowsCurrentAndOpensSettings() {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // Robolectric runs the Application's onCreate before the test body, so the channels exist
        // without starting any activity.
        assertNotNull(manager.getNotificationChannel(App.CHANNEL_ID));
        assertNotNull(manager.getNotificationChannel(App.CHANNEL_ID_2));
        assertNotNull(manager.getNotificationChannel(App.CHANNEL_ID_3));

        // -800000 uA while discharging comes out as -800 mA, following the scaling and signing
        // rules checked in AppUtilitiesTest.
        battery(-800_000, 3_000_000, 75);
        batteryChanged(BatteryManager.BATTERY_STATUS_DISCHARGING, 75, 3_000_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("-800 mAh", text(main.getWindow().getDecorView(), R.id.main_act_amps_txt));
        // On the first reading, max and min both take the current. Their text has a leading space,
        // as the save helpers format it.
        assertEquals(" -800 mAh", text(main.getWindow().getDecorView(), R.id.main_act_max_txt));
        assertEquals(" -800 mAh", text(main.getWindow().getDecorView(), R.id.main_act_min_txt));

        main.findViewById(R.id.main_act_settings_button).performClick();
        // The click is expected to start SettingsActivity. Robolectric records the intent instead
        // of opening the screen.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
