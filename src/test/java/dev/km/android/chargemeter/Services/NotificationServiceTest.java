/*
 * Tests NotificationService, which posts the live battery notification, its full-screen reminders
 * and its icon. Battery readings come from TestDevice: battery sets what BatteryManager reports,
 * and batteryChanged sends the sticky broadcast and runs the main looper. The service keeps
 * counters in static fields, so they are reset before each test. While the screen is on, refreshes
 * come from a timed loop driven by idling the looper. After a screen-off broadcast, each battery
 * broadcast refreshes the notification, and most tests rely on that.
 */
package dev.km.android.chargemeter.Services;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static dev.km.android.chargemeter.TestDevice.app;
import static dev.km.android.chargemeter.TestDevice.battery;
import static dev.km.android.chargemeter.TestDevice.batteryChanged;
import static dev.km.android.chargemeter.TestDevice.idle;
import static dev.km.android.chargemeter.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dev.km.android.chargemeter.Activities.ReminderActivity;
import dev.km.android.chargemeter.Activities.SettingsActivity;
import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Utilities.SettingsUtilities;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private static final int COUNTER = 3_000_000; // 3000 mAh at 75% makes a 4000 mAh battery

    @Before
    public void resetServiceState() {
        // The service keeps its state in static fields, which outlive one test.
        NotificationService.round = 0;
        NotificationService.sround = 0;
        NotificationService.Average_COUNT = 0;
        NotificationService.Average_STAND_COUNT = 0;
        NotificationService.average_mah_values.clear();
        // Each test starts as if the screen were on, so refreshing waits for the timed loop until
        // a screen-off broadcast arrives.
        NotificationService.SCREEN_OFF = false;
    }

    private static void startService(Intent intent) {
        // The intent may be null, as several tests pass. Start id 1 is the first start request.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    private static Notification notification(int id) {
        // The shadow returns the notification last posted under the id, or null once it is
        // cancelled or if none was posted.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void notificationSwitchStartsTheServiceAndOffStopsItAndClearsReminders() {
        battery(1_500_000, COUNTER, 75);
        SettingsActivity settings = settings();
        // Turning the switch on asks to start the service. Robolectric only records the request,
        // so the test starts the service from that intent by hand.
        settings.findViewById(R.id.settings_act_notifications_switch).performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        startService(started);
        // Three seconds of idling give the timed loop time to post the notification, which shows
        // the 1.5 A charge current as 1500 mAh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("1500 mAh", text(notification(NotificationService.NOTIFICATION_ID).contentView, R.id.cnl_amps_txt));

        SwitchCompat charging = settings.findViewById(R.id.settings_act_charging_reminder_switch);
        SwitchCompat lowBattery = settings.findViewById(R.id.settings_act_discharging_reminder_switch);
        charging.performClick();
        lowBattery.performClick();
        // Turning the notification off stops the same service component, and it is expected to
        // uncheck both reminder switches and clear their stored flags.
        settings.findViewById(R.id.settings_act_notifications_switch).performClick();
        assertEquals(started.getComponent(), shadowOf(app()).getNextStoppedService().getComponent());
        assertFalse(charging.isChecked());
        assertFalse(lowBattery.isChecked());
        assertFalse(SettingsUtilities.isChargingReminderTurnedOn(app()));
        assertFalse(SettingsUtilities.isDisChargingReminderTurnedOn(app()));
    }

    @Test
    public void liveNotificationShowsChargingThenDischargingThenNoBattery() {
        startService(null);
        // With the screen off, every battery broadcast refreshes the notification.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        battery(1_500_000, COUNTER, 75);
        batteryChanged(BATTERY_STATUS_CHARGING, 75, COUNTER);
        // Inflates the expanded layout. The charging bar's progress is the current in mA.
        View expanded = notification(1).bigContentView.apply(app(), null);
        assertEquals(1500, ((ProgressBar) expanded.findViewById(R.id.enl_charging_progress)).getProgress());
        // The first reading gives no estimate, and the next two broadcasts produce one.
        assertEquals("Calculating charging time ", text(expanded, R.id.enl_estimated_time_txt));
        batteryChanged(BATTERY_STATUS_CHARGING, 75, COUNTER);
        batteryChanged(BATTERY_STATUS_CHARGING, 75, COUNTER);
        expanded = notification(1).bigContentView.apply(app(), null);
        // 1500 mA into a 4000 mAh battery is 37.5% per hour, shown as 38%. The remaining 1000 mAh
        // at 1500 mA takes 40 minutes.
        assertEquals("Charging at 38% per hour", text(expanded, R.id.enl_charging_at_txt));
        assertEquals("Estimated charging time: 0hrs 40mins", text(expanded, R.id.enl_estimated_time_txt));

        battery(-500_000, COUNTER, 75);
        for (int i = 0; i < 3; i++)
            batteryChanged(BATTERY_STATUS_DISCHARGING, 75, COUNTER);
        expanded = notification(1).bigContentView.apply(app(), null);
        // Discharging at 500 mA fills the discharging bar and empties the charging one. 500 of
        // 4000 mAh is 12.5% per hour, shown as 13%. 3000 mAh at 500 mA lasts 360 minutes, so 6hrs
        // 0mins.
        assertEquals(500, ((ProgressBar) expanded.findViewById(R.id.enl_discharging_progress)).getProgress());
        assertEquals(0, ((ProgressBar) expanded.findViewById(R.id.enl_charging_progress)).getProgress());
        assertEquals("Discharging at 13% per hour", text(expanded, R.id.enl_charging_at_txt));
        assertEquals("Estimated backup time: 6hrs 0mins", text(expanded, R.id.enl_estimated_time_txt));

        // The broadcast is sent without stickiness and with no present extra set to true, so the
        // test idles the looper itself. The notification is expected to say no battery was found.
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, false));
        idle();
        assertEquals(app().getString(R.string.no_battery_found),
                text(notification(1).contentView, R.id.cnl_amps_txt));
    }

    @Test
    public void startedAgainTheServiceKeepsOneRefreshLoopAcrossScreenOffAndOn() {
        battery(1_500_000, COUNTER, 75);
        // The service is started twice, with start ids 1 and 2. Nine seconds then give exactly 3
        // rounds, one every three seconds, so the second start did not add a second loop.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).startCommand(0, 2);
        batteryChanged(BATTERY_STATUS_CHARGING, 75, COUNTER);
        // Started while the screen was off, the service then hears it turn on.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(3, NotificationService.round);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // With the screen off, the broadcast adds exactly one round, bringing the count to 4.
        batteryChanged(BATTERY_STATUS_CHARGING, 75, COUNTER);
        assertEquals(4, NotificationService.round);
    }

    @Test
    public void notificationIconFollowsTheLevelWhileDischarging() {
        startService(null);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        battery(-500_000, COUNTER, 75);
        // Each row pairs a discharging level with the icon expected for it. 4 gives the warning
        // icon and 5 the low icon, so the warning applies only below 5.
        int[][] levelIcons = {{4, R.drawable.ic_low_battery_warning_24_color},
                {5, R.drawable.ic_battery_low_24_color}, {25, R.drawable.ic_battery_50_percent_24_color},
                {50, R.drawable.ic_battery_75_percent_24_color}, {75, R.drawable.ic_battery_full_24_color}};
        for (int[] levelIcon : levelIcons) {
            batteryChanged(BATTERY_STATUS_DISCHARGING, levelIcon[0], COUNTER);
            assertEquals(levelIcon[1], notification(1).getSmallIcon().getResId());
        }
        battery(500_000, COUNTER, 75);
        // While charging, the charging icon is expected even at 4%, so the status takes precedence
        // over the level.
        batteryChanged(BATTERY_STATUS_CHARGING, 4, COUNTER);
        assertEquals(R.drawable.ic_battery_charging_24_color, notification(1).getSmallIcon().getResId());
    }

    /**
     * With the notification on, the reminder's switch stays on; at its percent one reminder is
     * posted, not again at the next update, and the other direction re-arms it.
     */
    private void assertReminder(int switchId, int status, int percent, int otherStatus,
                                int notificationId, int type) {
        startService(null);
        SwitchCompat reminder = settings().findViewById(switchId);
        // With the service running, the click is expected to leave the switch on.
        reminder.performClick();
        assertTrue(reminder.isChecked());

        batteryChanged(status, percent, COUNTER);
        // The full-screen PendingIntent targets ReminderActivity and carries the reminder type.
        Intent fullScreen = shadowOf(notification(notificationId).fullScreenIntent).getSavedIntent();
        assertEquals(ReminderActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(type, fullScreen.getIntExtra(NotificationService.reminderTypeKey, 0));

        // The test cancels the reminder before repeating the same reading. If the reading posted
        // it again, the null check would fail, so this proves the reminder fires only once.
        app().getSystemService(NotificationManager.class).cancel(notificationId);
        batteryChanged(status, percent, COUNTER);
        assertNull(notification(notificationId));

        // A reading with the opposite status re-arms the reminder, and the next reading at the
        // percent posts it again.
        batteryChanged(otherStatus, percent, COUNTER);
        batteryChanged(status, percent, COUNTER);
        assertNotNull(notification(notificationId));
    }

    @Test
    public void chargingReminderAtItsPercentOpensReminderScreenOnce() {
        // 100 is the charging percent stored when none has been chosen, as SettingsActivityTest
        // shows. Type 1 marks the charging reminder.
        assertReminder(R.id.settings_act_charging_reminder_switch, BATTERY_STATUS_CHARGING, 100,
                BATTERY_STATUS_DISCHARGING, NotificationService.NOTIFICATION_ID_2, 1);
    }

    @Test
    public void lowBatteryReminderAtItsPercentOpensReminderScreenOnce() {
        // 10 is the low-battery percent stored when none has been chosen. Type 2 marks the
        // low-battery reminder.
        assertReminder(R.id.settings_act_discharging_reminder_switch, BATTERY_STATUS_DISCHARGING, 10,
                BATTERY_STATUS_CHARGING, NotificationService.NOTIFICATION_ID_3, 2);
    }

    @Test
    public void lowBatteryReminderAfterTheChargingOneOpensTheLowBatteryScreen() {
        startService(null);
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_act_charging_reminder_switch).performClick();
        settings.findViewById(R.id.settings_act_discharging_reminder_switch).performClick();
        batteryChanged(BATTERY_STATUS_CHARGING, 100, COUNTER);
        // After the charging reminder has fired, the low-battery one must still carry type 2 in
        // its own notification, not the type of the reminder before it.
        batteryChanged(BATTERY_STATUS_DISCHARGING, 10, COUNTER);
        Intent fullScreen = shadowOf(notification(NotificationService.NOTIFICATION_ID_3).fullScreenIntent).getSavedIntent();
        assertEquals(2, fullScreen.getIntExtra(NotificationService.reminderTypeKey, 0));
    }

    @Test
    public void remindersAreRefusedWhileTheNotificationIsOff() {
        SettingsActivity settings = settings();
        SwitchCompat charging = settings.findViewById(R.id.settings_act_charging_reminder_switch);
        SwitchCompat lowBattery = settings.findViewById(R.id.settings_act_discharging_reminder_switch);
        // With the notification switch off and no service running, both clicks are expected to be
        // undone, and neither flag is stored.
        charging.performClick();
        lowBattery.performClick();
        assertFalse(charging.isChecked());
        assertFalse(lowBattery.isChecked());
        assertFalse(SettingsUtilities.isChargingReminderTurnedOn(app()));
        assertFalse(SettingsUtilities.isDisChargingReminderTurnedOn(app()));
    }
}
