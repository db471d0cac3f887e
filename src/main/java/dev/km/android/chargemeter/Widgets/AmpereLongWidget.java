/*
 * Home-screen widget that shows the battery current and, once enough samples exist, a
 * percent-per-hour rate and an estimated time to full charge or remaining backup time. A
 * battery-changed receiver registered on the application context keeps the static STATUS and COUNT
 * up to date; each widget update reads the current through AppUtilities.getCurrent, updates stored
 * extremes, adds the reading to a rolling sample list and, after ten updates, averages it into the
 * estimate. All of that state is static, so every widget instance and both charge directions share
 * one sample list and one set of counters. Tapping the amps area forces an update, and the
 * every-second mode reschedules one through a Handler.
 */
package dev.km.android.chargemeter.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import dev.km.android.chargemeter.Preferences.SaveSharedPreferences;
import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Utilities.AppUtilities;

import java.util.ArrayList;

/**
 * Implementation of App Widget functionality.
 */
public class AmpereLongWidget extends AppWidgetProvider {

    static public final String ACTION_AUTO_UPDATE = "AUTO_UPDATE";
    /**
     * Held statically so the same receiver object is registered on each update; it only copies
     * battery extras into STATUS and COUNT.
     */
    public static final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceivedBroadcast(intent);
        }
    };
    /**
     * Last battery status from the broadcast; until one arrives it is UNKNOWN, for which
     * getCurrent keeps the raw sign.
     */
    public static int STATUS = BatteryManager.BATTERY_STATUS_UNKNOWN;
    /**
     * Remaining charge, the charge counter divided by 1000, used by the estimators on the same
     * scale as MaxCapacity; it stays 0 until a broadcast carrying the extra arrives.
     */
    public static int COUNT = 0;
    /**
     * A value of 0 marks that direction as not yet averaged; entering one direction while its own
     * average is 0 clears the other direction's average, the shared samples and the shown strings.
     */
    public static float Average_COUNT = 0;
    public static float Average_STAND_COUNT = 0;
    /**
     * Each update appends and then drops the oldest entry once the size hits 10, so the window
     * holds at most 9 readings, all positive magnitudes.
     */
    public static ArrayList<Float> average_mah_values = new ArrayList<>();
    public static String estimate = "";
    public static String estimate_head = "";
    public static String estimate_percent = "";
    public static String estimate_percent_head = "";
    /**
     * Update counters for the charging and discharging branches. They only grow, so once past 9 an
     * average is computed on every update, including the first one after a change of direction.
     */
    public static int round = 0;
    public static int sround = 0;
    /**
     * Bound to the looper of the thread that loads this class; one handler serves all widget IDs,
     * told apart by the message's what field.
     */
    private static final Handler wRefreshHandler = new Handler();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds the views for one widget, applies its background preference, fills live values, wires
     * the tap-to-refresh intent and, in every-second mode, schedules the next update before
     * pushing the views.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ampere_long_widget);

        // These are placeholders only: refreshValues below writes all six fields on the same
        // RemoteViews before it is pushed.
        views.setTextViewText(R.id.amps_2_widget_amps_txt, "");
        views.setTextViewText(R.id.amps_2_widget_amps_unit_txt, "Measuring");

        views.setTextViewText(R.id.amps_2_widget_percent_head, "Calculating");
        views.setTextViewText(R.id.amps_2_widget_percent_txt, "");

        views.setTextViewText(R.id.amps_2_widget_est_head, "Calculating");
        views.setTextViewText(R.id.amps_2_widget_est_txt, "");

        // Repeated on every update. ACTION_BATTERY_CHANGED is sticky, so registering also delivers
        // the latest battery state, but asynchronously, so the values read just below can still be
        // from the previous broadcast.
        context.getApplicationContext().registerReceiver(broadcastReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // A transparent background hides the background view and keeps the layout's own text
        // colors; any other choice keeps the background and turns all six texts black.
        if(AmpereLongWidgetConfigureActivity.getBgPref(context, appWidgetId)
                .equals(AmpereLongWidgetConfigureActivity.BG_TRANSPARENT)){
            views.setViewVisibility(R.id.amps_2_widget_bg, View.GONE);
        }
        else{
            views.setTextColor(R.id.amps_2_widget_amps_txt, Color.BLACK);
            views.setTextColor(R.id.amps_2_widget_amps_unit_txt, Color.BLACK);

            views.setTextColor(R.id.amps_2_widget_percent_head, Color.BLACK);
            views.setTextColor(R.id.amps_2_widget_percent_txt, Color.BLACK);

            views.setTextColor(R.id.amps_2_widget_est_head, Color.BLACK);
            views.setTextColor(R.id.amps_2_widget_est_txt, Color.BLACK);
        }

        refreshValues(context, views);

        // The intent targets only this widget ID and uses it as the request code, so each widget
        // gets its own PendingIntent; a tap rebroadcasts an update that lands in onUpdate.
        Intent intent = new Intent(context, AmpereLongWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        final PendingIntent pendingUpdate = PendingIntent.getBroadcast(context,
                appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.amps_2_widget_amps_click, pendingUpdate);

        // Only this mode keeps refreshing the widget every second
        if(AmpereLongWidgetConfigureActivity.getModePref(context,appWidgetId)
                == AmpereLongWidgetConfigureActivity.MODE_EVERY_SECOND) {
            // The posted send() triggers onUpdate, which posts again, so this mode loops about
            // once per second while the process lives. The widget's ID marks its pending post, so
            // an extra update replaces it instead of starting a second loop.
            final Runnable wRefreshRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        pendingUpdate.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            };
            wRefreshHandler.removeMessages(appWidgetId);
            Message message = Message.obtain(wRefreshHandler, wRefreshRunnable);
            message.what = appWidgetId;
            wRefreshHandler.sendMessageDelayed(message, 1000);
        }

        // None of the text, color or click changes above reach the home screen until this call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Removes both per-widget settings the configure activity stored for each deleted widget.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            AmpereLongWidgetConfigureActivity.deleteBgPref(context, appWidgetId);
            AmpereLongWidgetConfigureActivity.deleteModePref(context, appWidgetId);
        }
    }

    /**
     * Reads the current once and writes the amps text plus the rate and estimate texts into
     * remoteViews. Positive current counts as charging, zero or negative as discharging; the rate
     * is the current as a percent of MaxCapacity per hour, e.g. 1000 with MaxCapacity 4000 shows
     * 25% per hour.
     */
    public static void refreshValues(final Context context, final RemoteViews remoteViews) {
        float current = AppUtilities.getCurrent(context, STATUS);
        // With service false the result is always false; the call only keeps the stored charging
        // maximum up to date.
        AppUtilities.saveMaxAmps(context, current, false);

        remoteViews.setTextViewText(R.id.amps_2_widget_amps_txt,
                Math.round(current) + " ");

        remoteViews.setTextViewText(R.id.amps_2_widget_amps_unit_txt, "mAh");

        float MaxCapacity = new SaveSharedPreferences(context).getMaxCapacity();

        float percent = ((current) / (MaxCapacity)) * 100;
        if (percent < 0) {
            percent = percent * -1;
        }
        if (current > 0) {
            saveChargingAmps(context, current);
            // Once COUNT reaches MaxCapacity the estimates give way to the fully charged message
            // and no sample is added.
            if (COUNT < MaxCapacity) {
                if (Average_COUNT == 0) {
                    Average_STAND_COUNT = 0;
                    average_mah_values.clear();
                    estimate = "";
                    estimate_head = "Calculating charging time";
                    estimate_percent = "";
                    estimate_percent_head = "Calculating charging speed";
                }
                average_mah_values.add(current);
                if (average_mah_values.size() == 10) {
                    average_mah_values.remove(0);
                }
                round++;
                if (round > 9) {
                    float sum = 0;
                    for (int i = 0; i < average_mah_values.size(); i++) {
                        // Always true, since the list never holds more than 9 entries.
                        if (i < 10) {
                            sum = sum + average_mah_values.get(i);
                        }
                    }
                    // Example: samples averaging 1200 with COUNT 2800 and MaxCapacity 4000 give 60
                    // minutes, shown as 1hrs 0mins.
                    Average_COUNT = sum / average_mah_values.size();

                    int time_to_full = AppUtilities.getTimeRemaining(Average_COUNT, COUNT, MaxCapacity);
                    int hours = time_to_full / 60;
                    int minutes = time_to_full % 60;
                    estimate = hours + "hrs " + minutes + "mins";

                    estimate_head = "Estimated charging time : ";
                    estimate_percent = Math.round(percent) + "% per hour";
                    estimate_percent_head = "Charging at ";
                }
            } else {
                estimate = "Battery fully charged";
                estimate_head = "";
                estimate_percent = "";
                estimate_percent_head = "";
            }
        } else {
            // Also reached with zero current, which then counts as a discharge sample of 0.
            saveDischargingAmps(context, current);

            if (Average_STAND_COUNT == 0) {
                Average_COUNT = 0;
                average_mah_values.clear();
                estimate = "";
                estimate_head = "Calculating backup time";
                estimate_percent = "";
                estimate_percent_head = "Calculating discharge speed";
            }
            // Stored as a positive magnitude so the average matches the divisor getStandbyTime
            // expects.
            average_mah_values.add(current * -1);
            if (average_mah_values.size() == 10) {
                average_mah_values.remove(0);
            }

            sround++;
            if (sround > 9) {
                float sum = 0;
                for (int i = 0; i < average_mah_values.size(); i++) {
                    sum = sum + average_mah_values.get(i);
                }
                Average_STAND_COUNT = sum / average_mah_values.size();

                // Example: COUNT 3000 and an average of 500 give 360 minutes, shown as 6hrs 0mins.
                int backup_time = AppUtilities.getStandbyTime(Average_STAND_COUNT, COUNT);
                int hours = backup_time / 60;
                int minutes = backup_time % 60;
                estimate = hours + "hrs " + minutes + "mins";

                estimate_head = "Estimated backup time : ";
                estimate_percent = Math.round(percent) + "% per hour";
                estimate_percent_head = "Discharging at ";
            }
        }
        // Written every time from the static strings, so before ten updates the widget keeps the
        // Calculating texts or whatever the last estimate was.
        remoteViews.setTextViewText(R.id.amps_2_widget_percent_head, estimate_percent_head);
        remoteViews.setTextViewText(R.id.amps_2_widget_percent_txt, estimate_percent);
        remoteViews.setTextViewText(R.id.amps_2_widget_est_head, estimate_head);
        remoteViews.setTextViewText(R.id.amps_2_widget_est_txt, estimate);
    }

    /**
     * Same extreme tracking as AppUtilities.saveChargingAmps, without labels.
     */
    public static void saveChargingAmps(Context context, float current){
        int MaxChargeMah = new SaveSharedPreferences(context).getMaxChargeAmps();
        int MinChargeMah = new SaveSharedPreferences(context).getMinChargeAmps();
        if(current > MaxChargeMah) {
            new SaveSharedPreferences(context).saveMaxChargeAmps(Math.round(current));
        }
        if(current < MinChargeMah) {
            new SaveSharedPreferences(context).saveMinChargeAmps(Math.round(current));
        }
    }

    /**
     * Flips the negative discharge reading to a magnitude before comparing, matching
     * AppUtilities.saveDischargingAmps.
     */
    public static void saveDischargingAmps(Context context, float current){
        current = current * -1;
        int MaxDisChargeMah = new SaveSharedPreferences(context).getMaxDischargeAmps();
        int MinDisChargeMah = new SaveSharedPreferences(context).getMinDischargeAmps();
        if(current > MaxDisChargeMah) {
            new SaveSharedPreferences(context).saveMaxDischargeAmps(Math.round(current));
        }
        if(current < MinDisChargeMah) {
            new SaveSharedPreferences(context).saveMinDischargeAmps(Math.round(current));
        }
    }

    /**
     * Broadcasts that report no battery present or carry no extras are ignored, so STATUS and
     * COUNT keep their last values.
     */
    public static void onReceivedBroadcast(Intent intent){
        boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        Bundle extras = intent.getExtras();

        if(present && extras != null) {
            STATUS = extras.getInt(BatteryManager.EXTRA_STATUS);
            COUNT = extras.getInt(BatteryManager.EXTRA_CHARGE_COUNTER, 0) / 1000;
        }
    }
}
