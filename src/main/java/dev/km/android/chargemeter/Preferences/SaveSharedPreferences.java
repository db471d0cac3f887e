package dev.km.android.chargemeter.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;

/**
 * The highest and lowest charging and discharging currents seen, in mA, and the battery's full
 * capacity.
 */
public class SaveSharedPreferences {
    private static final String PREFERENCES = "amps_preferences";
    private static final String MAX_CHARGE = "max_charge_amps";
    private static final String MIN_CHARGE = "min_charge_amps";
    private static final String MAX_DISCHARGE = "max_discharge_amps";
    private static final String MIN_DISCHARGE = "min_discharge_amps";

    private final Context context;
    private final SharedPreferences preferences;

    public SaveSharedPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public int getMaxChargeAmps() {
        return preferences.getInt(MAX_CHARGE, 0);
    }

    public void saveMaxChargeAmps(int amps) {
        preferences.edit().putInt(MAX_CHARGE, amps).apply();
    }

    /**
     * Until a reading is saved the min lies above any reading, so the first one becomes the min.
     */
    public int getMinChargeAmps() {
        return preferences.getInt(MIN_CHARGE, Integer.MAX_VALUE);
    }

    public void saveMinChargeAmps(int amps) {
        preferences.edit().putInt(MIN_CHARGE, amps).apply();
    }

    public int getMaxDischargeAmps() {
        return preferences.getInt(MAX_DISCHARGE, 0);
    }

    public void saveMaxDischargeAmps(int amps) {
        preferences.edit().putInt(MAX_DISCHARGE, amps).apply();
    }

    public int getMinDischargeAmps() {
        return preferences.getInt(MIN_DISCHARGE, Integer.MAX_VALUE);
    }

    public void saveMinDischargeAmps(int amps) {
        preferences.edit().putInt(MIN_DISCHARGE, amps).apply();
    }

    /**
     * Full capacity in mAh: the charge counter (uAh) scaled up from the charge percent, e.g.
     * 3,000,000 uAh at 75% gives 4000. 0 where the battery reports either as unknown.
     */
    public int getMaxCapacity() {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager == null) {
            return 0;
        }
        int chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int percent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (chargeCounter <= 0 || percent <= 0) {
            return 0;
        }
        return Math.round(chargeCounter / 1000f * 100 / percent);
    }
}
