/*
 * Static helpers for reading the battery's instantaneous current and normalising its sign and
 * scale, turning an averaged current into charge and backup time estimates, tracking stored
 * minimum and maximum currents, and small UI tasks for the status bar, a spotlight hint and an
 * info dialog. No state is held here; every persistent value goes through LoginPreferences or
 * SaveSharedPreferences, created fresh on each call. A typical caller reads getCurrent, passes the
 * reading to the save methods to update stored extremes, then feeds an average it keeps itself
 * into the time estimators.
 */
package dev.km.android.chargemeter.Utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import dev.km.android.chargemeter.Preferences.LoginPreferences;
import dev.km.android.chargemeter.Preferences.SaveSharedPreferences;
import dev.km.android.chargemeter.R;

import java.util.Objects;

public class AppUtilities {
    /**
     * Sets the flag that askedLike reads back; both go through a new LoginPreferences built on the
     * given activity.
     */
    public static void setAskedLike(Activity activity) {
        LoginPreferences pref = new LoginPreferences(activity);
        pref.setAskedLike();
    }

    public static boolean askedLike(Activity activity) {
        LoginPreferences pref = new LoginPreferences(activity);
        return pref.askedLike();
    }

    /**
     * color is a color resource ID, not an ARGB value, and is resolved through the activity's
     * resources. The flag is needed for the window to paint the status bar background at all;
     * without it setStatusBarColor has no visible effect.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(color));
    }

    /**
     * Draws a TapTargetView spotlight around view with the given title and message. Because
     * cancelable is false, tapping outside the outer circle does not close it; the listener keeps
     * the library's default target-click handling.
     */
    public static void revealSpotlight(Activity activity, View view, String title, String message) {
        TapTargetView.showFor(activity,
                TapTarget.forView(view, title, message)
                        // All options below are optional
                        .outerCircleColor(R.color.colorPrimaryDark)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.90f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.snowWhite)   // Specify a color for the target circle
                        .titleTextSize(24)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.snowWhite)      // Specify the color of the title text
                        .descriptionTextSize(16)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.snowWhite)  // Specify the color of the description text
                        .textTypeface(Typeface.DEFAULT_BOLD)     // Specify a typeface for the text
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(false)                   // Whether to tint the target view's color
                        .targetRadius(100)                  // Specify the target radius (in dp)
                        .transparentTarget(false),                  // Specify whether the target is transparent (displays the content underneath)
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView mView) {
                        super.onTargetClick(mView);
                    }
                });
    }

    /**
     * Builds a dialog from the info_dialog layout, fills its title and message views, and shows
     * it; setCancelable(true) lets back close it.
     */
    public static void infoDialog(Activity activity, String title, String msg){
        AlertDialog amps_info_dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container; the lint warning
        // about that is suppressed.
        @SuppressLint("InflateParams") View dialogBox = inflater.inflate(R.layout.info_dialog, null);
        TextView TitleTV = dialogBox.findViewById(R.id.info_dialog_title);
        TextView MessageTV = dialogBox.findViewById(R.id.info_dialog_message);

        TitleTV.setText(title);
        MessageTV.setText(msg);

        builder.setView(dialogBox);
        amps_info_dialog = builder.create();
        amps_info_dialog.setCancelable(true);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        Objects.requireNonNull(amps_info_dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        amps_info_dialog.show();
    }

    /**
     * Returns the instantaneous battery current with its sign forced by STATUS: positive while
     * charging or full, negative while discharging or not charging. Any other status keeps the
     * device's raw sign, and 0 is returned when BatteryManager is unavailable.
     */
    public static float getCurrent(Context context, int STATUS){
        float result = 0;
        try{
            float current;
            BatteryManager mBatteryManager = (BatteryManager)
                    context.getSystemService(Context.BATTERY_SERVICE);
            if (mBatteryManager != null) {
                // result starts as the raw reading so statuses outside the switch fall through
                // unchanged.
                current = result = mBatteryManager.getIntProperty(
                        BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                switch (STATUS) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                    case BatteryManager.BATTERY_STATUS_FULL:
                        if (current < 0) {
                            result = current * -1;
                        }
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        if (current > 0) {
                            result = current * -1;
                        }
                        break;
                }
            }
            // Devices report this property at different scales, so a magnitude above 6000 is
            // divided by 1000, again if still above 6000, and by a further million if still above.
            // Example: -1,450,000 becomes -1450 after one step; 2,100,000,000 becomes 2100 after
            // two.
            if(result > 6000 || result < -6000){
                current = result / 1000;
                if(current > 6000 || current < -6000){
                    current = current / 1000;
                    if(current > 6000 || current < -6000){
                        result = current / 1000 / 1000;
                    }
                    else{
                        result = current;
                    }
                }
                else{
                    result = current;
                }
            }
        } catch (ArithmeticException a){
        }
        return result;
    }

    /**
     * Example: MaxCapacity 4000, COUNT 2500, AverageCount 1500 gives (1500 / 1500) * 60 = 60
     * minutes. An AverageCount of 0 yields float infinity or NaN, which Math.round turns into
     * Integer.MAX_VALUE or 0.
     */
    public static int getTimeRemaining(float AverageCount, float COUNT, float MaxCapacity){
        /**
         * Time is estimated by
         *   remaining_hours = (mAh_to_full_charge / Charging_current)
         *   remaining-minutes = (mAh_to_full_charge / Charging_current) * 60
         */
        /*
          Calculation
          estimation in minutes = ((full_charge_mAh - current_charge) / (AverageCount_value)) * 60;
        */
        return Math.round((((MaxCapacity) - (COUNT)) / (AverageCount)) * 60);
    }
    /**
     * Remaining charge COUNT over the average discharge current, in minutes. Example: COUNT 3000
     * and AverageCount 500 give 360.
     */
    public static int getStandbyTime(float AverageCount, int COUNT){
        /**
         * Time is estimated by
         *   remaining_hours = (Battery_capacity_in_mAh / Discharging_current)
         *   remaining-minutes = (Battery_capacity_in_mAh / Discharging_current) * 60
         */
        /*
          Calculation
          estimation in minutes = (( (Battery_capacity_in_mAh) / (AverageCount_value)) * 60;
        */
        return Math.round ((((COUNT)) / (AverageCount)) * 60);
    }

    /**
     * Compares current with the stored charging extremes, saves it rounded as a new maximum or
     * minimum when it lies beyond one, and writes whichever value now holds into the labels. Null
     * labels are skipped, so callers without a UI still update the stored values.
     */
    public static void saveChargingAmps(Context context, float current, TextView maxtxt, TextView mintxt){
        int MaxChargeMah = new SaveSharedPreferences(context).getMaxChargeAmps();
        int MinChargeMah = new SaveSharedPreferences(context).getMinChargeAmps();
        if(current > MaxChargeMah) {
            new SaveSharedPreferences(context).saveMaxChargeAmps(Math.round(current));
            if (maxtxt != null) {
                maxtxt.setText(" " + Math.round(current) + " mAh");
            }
        }
        else{
            if(maxtxt != null){
                maxtxt.setText(" " + Math.round(MaxChargeMah) + " mAh");
            }
        }
        if(current < MinChargeMah) {
            new SaveSharedPreferences(context).saveMinChargeAmps(Math.round(current));
            if (mintxt != null) {
                mintxt.setText(" " + Math.round(current) + " mAh");
            }
        }
        else{
            if(mintxt != null){
                mintxt.setText(" " + Math.round(MinChargeMah) + " mAh");
            }
        }
    }

    /**
     * Discharge readings arrive negative, so the sign is flipped first and the extremes are stored
     * as positive magnitudes; the labels add the minus sign back. Example: -850 is compared as 850
     * and shown as " -850 mAh".
     */
    public static void saveDischargingAmps(Context context, float current, TextView maxtxt, TextView mintxt){
        current = current * -1;
        int MaxDisChargeMah = new SaveSharedPreferences(context).getMaxDischargeAmps();
        int MinDisChargeMah = new SaveSharedPreferences(context).getMinDischargeAmps();
        if(current > MaxDisChargeMah) {
            new SaveSharedPreferences(context).saveMaxDischargeAmps(Math.round(current));
            if (maxtxt != null) {
                maxtxt.setText(" -" + Math.round(current) + " mAh");
            }
        }
        else{
            if(maxtxt != null) {
                maxtxt.setText(" -" + Math.round(MaxDisChargeMah) + " mAh");
            }
        }
        if(current < MinDisChargeMah) {
            new SaveSharedPreferences(context).saveMinDischargeAmps(Math.round(current));
            if (mintxt != null) {
                mintxt.setText(" -" + Math.round(current) + " mAh");
            }
        }
        else{
            if(mintxt != null) {
                mintxt.setText(" -" + Math.round(MinDisChargeMah) + " mAh");
            }
        }
    }

    /**
     * Saves the magnitude of max as the new charging maximum only when it exceeds the stored
     * maximum rounded up to its 1000 band, and returns service only when it saved, otherwise
     * false. Example: stored 4200 becomes 5000, so 4800 is ignored and 5100 is saved.
     */
    public static boolean saveMaxAmps(Context context, float max, boolean service){
        if(max < 0){
            max = max * -1;
        }
        int MaxChargeMah = new SaveSharedPreferences(context).getMaxChargeAmps();
        MaxChargeMah = roundOffTo1000(MaxChargeMah);
        if(max > MaxChargeMah) {
            new SaveSharedPreferences(context).saveMaxChargeAmps(Math.round(max));
            return service;
        }
        return false;
    }

    /**
     * Maps a value to the top of its 1000-wide band: 3500 gives 4000, an exact 3000 stays 3000,
     * anything at or below 2000 (negatives included) gives 2000, and anything above 10000 gives
     * 11000.
     */
    public static int roundOffTo1000(int number){
        if(number > 10000){
            return 11000;
        }
        else if(number > 9000){
            return 10000;
        }
        else if(number > 8000){
            return 9000;
        }
        else if(number > 7000){
            return 8000;
        }
        else if(number > 6000){
            return 7000;
        }
        else if(number > 5000){
            return 6000;
        }
        else if(number > 4000){
            return 5000;
        }
        else if(number > 3000){
            return 4000;
        }
        else if(number > 2000){
            return 3000;
        }
        return 2000;
    }
}
