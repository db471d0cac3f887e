/*
 * Registers the app's three notification channels when the application process starts, before its
 * activities, services or receivers are created: one for the running current readout and two for
 * charge reminders, all at high importance. Other code posts to them through the public channel ID
 * constants.
 */
package dev.km.android.chargemeter.Utilities;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class App extends Application {

    /**
     * These strings are the keys the system stores channels under, so changing one registers a new
     * channel on the next start instead of renaming the old one.
     */
    public static final String CHANNEL_ID = "amps_notification";
    public static final String CHANNEL_ID_2 = "charging_reminder_notification";
    public static final String CHANNEL_ID_3 = "low_battery_reminder_notification";

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26; below that nothing is registered and notifications need
        // no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Charge Meter Notification",
                    NotificationManager.IMPORTANCE_HIGH
            );
            serviceChannel.setDescription("Shows charging and discharging info of your device battery");

            NotificationChannel chargingReminder = new NotificationChannel(
                    CHANNEL_ID_2,
                    "Charging Reminder",
                    NotificationManager.IMPORTANCE_HIGH
            );
            chargingReminder.setDescription("Reminds you to disconnect the charger");

            NotificationChannel lowBatteryReminder = new NotificationChannel(
                    CHANNEL_ID_3,
                    "Low Battery Reminder",
                    NotificationManager.IMPORTANCE_HIGH
            );
            lowBatteryReminder.setDescription("Reminds you to plug in the charger");

            // Creating a channel that already exists only updates its name and description, so
            // settings the user changed are kept across starts.
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
            manager.createNotificationChannel(chargingReminder);
            manager.createNotificationChannel(lowBatteryReminder);
        }
    }
}
