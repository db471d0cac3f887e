/*
 * Static pass-throughs to SettingsPreferences for notification visibility, the charging and
 * discharging reminders with their on flags, active flags and percentages, dark mode and language.
 * Each call builds a new SettingsPreferences on the given Activity or Context and reads or writes
 * one value, so nothing is cached here. Several getters and the active-flag setters take a plain
 * Context, so they can be called without an Activity. isNotificationVisible is the one method with
 * logic of its own.
 */
package dev.km.android.chargemeter.Utilities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import dev.km.android.chargemeter.Preferences.SettingsPreferences;

public class SettingsUtilities {
    public static void setNotificationVisible(Activity activity, boolean set) {
        SettingsPreferences pref = new SettingsPreferences(activity);
        pref.setNotificationVisible(set);
    }

    /**
     * From API 23 the answer comes from the system: true when one of this app's active
     * notifications has notificationId, false otherwise or when NotificationManager is
     * unavailable, and the stored flag is ignored. Below API 23, where getActiveNotifications does
     * not exist, it falls back to the flag saved by setNotificationVisible.
     */
    public static boolean isNotificationVisible(Activity activity, int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager nm = (NotificationManager)
                    activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                StatusBarNotification[] notifications = nm.getActiveNotifications();
                for (StatusBarNotification notification : notifications) {
                    if (notification.getId() == notificationId) {
                        return true;
                    }
                }
            }
            return false;
        }
        SettingsPreferences pref = new SettingsPreferences(activity);
        return pref.isNotificationVisible();
    }

    public static void setChargingReminder(Activity activity, boolean set) {
        SettingsPreferences pref = new SettingsPreferences(activity);
        pref.setChargingReminder(set);
    }

    /**
     * The on/off setting, the active flag and the percent are separate stored values, each written
     * and read on its own.
     */
    public static boolean isChargingReminderTurnedOn(Context context) {
        SettingsPreferences pref = new SettingsPreferences(context);
        return pref.isChargingReminderTurnedOn();
    }

    public static void setChargingReminderActive(Context context, boolean set){
        SettingsPreferences pref = new SettingsPreferences(context);
        pref.setChargingReminderActive(set);
    }

    public static boolean isChargingReminderActive(Context context) {
        SettingsPreferences pref = new SettingsPreferences(context);
        return pref.isChargingReminderActive();
    }

    public static void setChargingReminderPercent(Activity activity,int percent) {
        SettingsPreferences pref = new SettingsPreferences(activity);
        pref.setChargingReminderPercent(percent);
    }

    public static int getChargingReminderPercent(Context context) {
        SettingsPreferences pref = new SettingsPreferences(context);
        return pref.getChargingReminderPercent();
    }

    public static void setDisChargingReminder(Activity activity, boolean set) {
        SettingsPreferences pref = new SettingsPreferences(activity);
        pref.setDisChargingReminder(set);
    }

    public static boolean isDisChargingReminderTurnedOn(Context context) {
        SettingsPreferences pref = new SettingsPreferences(context);
        return pref.isDisChargingReminderTurnedOn();
    }

    public static void setDisChargingReminderActive(Context context, boolean set){
        SettingsPreferences pref = new SettingsPreferences(context);
        pref.setDisChargingReminderActive(set);
    }

    public static boolean isDisChargingReminderActive(Context context) {
        SettingsPreferences pref = new SettingsPreferences(context);
        return pref.isDisChargingReminderActive();
    }

    public static void setDisChargingReminderPercent(Activity activity,int percent) {
        SettingsPreferences pref = new SettingsPreferences(activity);
        pref.setDisChargingReminderPercent(percent);
    }

    public static int getDisChargingReminderPercent(Context context) {
        SettingsPreferences pref = new SettingsPreferences(context);
        return pref.getDisChargingReminderPercent();
    }

    /**
     * Only stores the choice; nothing here applies a theme.
     */
    public static void setDarkMode(Activity activity, boolean check) {
        SettingsPreferences pref = new SettingsPreferences(activity);
        pref.setDarkMode(check);
    }

    public static boolean isDarkMode(Activity activity) {
        SettingsPreferences pref = new SettingsPreferences(activity);
        return pref.isDarkMode();
    }

    /**
     * Only stores the code; nothing here changes the app's locale.
     */
    public static void setLanguage(Activity activity, String code){
        SettingsPreferences pref = new SettingsPreferences(activity);
        pref.setLanguage(code);
    }

    public static String getLanguage(Activity activity){
        SettingsPreferences pref = new SettingsPreferences(activity);
        return pref.getLanguage();
    }
}
