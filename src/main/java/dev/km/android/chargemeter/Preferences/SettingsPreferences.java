/*
 * Keeps each setting under its own key in one private preferences file, with one setter and one
 * getter per key, and writes every value with apply. Until a value is stored, the getters return
 * fixed defaults: off for the notification, both reminders and dark mode; 100 and 10 percent for
 * the charging and low battery thresholds; and "" for the language.
 */
package dev.km.android.chargemeter.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings screen's choices. A reminder's "active" flag means it has not been shown yet at
 * the current charge direction.
 */
public class SettingsPreferences {
    /**
     * Renaming this file name or any key below makes the stored values unreadable, and the getters
     * then fall back to their defaults.
     */
    private static final String PREFERENCES = "settings_preferences";
    private static final String NOTIFICATION_VISIBLE = "notification_visible";
    private static final String CHARGING_REMINDER = "charging_reminder";
    private static final String CHARGING_REMINDER_ACTIVE = "charging_reminder_active";
    private static final String CHARGING_REMINDER_PERCENT = "charging_reminder_percent";
    private static final String DISCHARGING_REMINDER = "discharging_reminder";
    private static final String DISCHARGING_REMINDER_ACTIVE = "discharging_reminder_active";
    private static final String DISCHARGING_REMINDER_PERCENT = "discharging_reminder_percent";
    private static final String DARK_MODE = "dark_mode";
    private static final String LANGUAGE = "language";

    private final SharedPreferences preferences;

    public SettingsPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setNotificationVisible(boolean set) {
        // apply writes to disk in the background, but a read right afterward already sees the new
        // value in memory.
        preferences.edit().putBoolean(NOTIFICATION_VISIBLE, set).apply();
    }

    public boolean isNotificationVisible() {
        return preferences.getBoolean(NOTIFICATION_VISIBLE, false);
    }

    public void setChargingReminder(boolean set) {
        preferences.edit().putBoolean(CHARGING_REMINDER, set).apply();
    }

    public boolean isChargingReminderTurnedOn() {
        return preferences.getBoolean(CHARGING_REMINDER, false);
    }

    public void setChargingReminderActive(boolean set) {
        preferences.edit().putBoolean(CHARGING_REMINDER_ACTIVE, set).apply();
    }

    public boolean isChargingReminderActive() {
        // Defaults to true, so before any flag is stored the charging reminder counts as not yet
        // shown.
        return preferences.getBoolean(CHARGING_REMINDER_ACTIVE, true);
    }

    public void setChargingReminderPercent(int percent) {
        preferences.edit().putInt(CHARGING_REMINDER_PERCENT, percent).apply();
    }

    public int getChargingReminderPercent() {
        // A full battery is the charging reminder's threshold until the user picks another
        // percent.
        return preferences.getInt(CHARGING_REMINDER_PERCENT, 100);
    }

    public void setDisChargingReminder(boolean set) {
        preferences.edit().putBoolean(DISCHARGING_REMINDER, set).apply();
    }

    public boolean isDisChargingReminderTurnedOn() {
        return preferences.getBoolean(DISCHARGING_REMINDER, false);
    }

    public void setDisChargingReminderActive(boolean set) {
        preferences.edit().putBoolean(DISCHARGING_REMINDER_ACTIVE, set).apply();
    }

    public boolean isDisChargingReminderActive() {
        // Like the charging flag, this is true until a value is stored, so the low battery
        // reminder counts as not yet shown.
        return preferences.getBoolean(DISCHARGING_REMINDER_ACTIVE, true);
    }

    public void setDisChargingReminderPercent(int percent) {
        preferences.edit().putInt(DISCHARGING_REMINDER_PERCENT, percent).apply();
    }

    public int getDisChargingReminderPercent() {
        // The low battery threshold is 10 percent until another value is stored.
        return preferences.getInt(DISCHARGING_REMINDER_PERCENT, 10);
    }

    public void setDarkMode(boolean set) {
        preferences.edit().putBoolean(DARK_MODE, set).apply();
    }

    public boolean isDarkMode() {
        return preferences.getBoolean(DARK_MODE, false);
    }

    public void setLanguage(String code) {
        preferences.edit().putString(LANGUAGE, code).apply();
    }

    /**
     * "" stands for the system default, so this never returns null.
     */
    public String getLanguage() {
        return preferences.getString(LANGUAGE, "");
    }
}
