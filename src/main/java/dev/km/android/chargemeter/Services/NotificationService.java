/*
 * Keeps a foreground notification that shows live battery current, the charge or drain speed and a
 * time estimate, and raises one-off charging and low-battery reminders. onCreate stores the
 * application context and registers the receiver. onStartCommand builds the two custom layouts and
 * starts a 3-second refresh loop on a static handler, while battery broadcasts passed in through
 * BatteryChangedReceiver update PERCENT, COUNT and STATUS. refreshValues reads the current,
 * updates a shared rolling sample window and the estimate strings, then reposts the notification
 * under the foreground id. The sampling state is static, so it outlives any one service instance
 * and is shared with every caller of the public static methods.
 */
package dev.km.android.chargemeter.Services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import dev.km.android.chargemeter.Activities.MainActivity;
import dev.km.android.chargemeter.Activities.ReminderActivity;
import dev.km.android.chargemeter.Preferences.SaveSharedPreferences;
import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Receivers.BatteryChangedReceiver;
import dev.km.android.chargemeter.Utilities.App;
import dev.km.android.chargemeter.Utilities.AppUtilities;
import dev.km.android.chargemeter.Utilities.SettingsUtilities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class NotificationService extends Service
{
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_ID_2 = 2;
    public static final int NOTIFICATION_ID_3 = 3;
    public static int STATUS = 1;
    /**
     * COUNT holds the charge counter in mAh and PERCENT the level scaled to 0–100; battery
     * broadcasts write both, and refreshValues and getBatteryIcon read them.
     */
    public static int COUNT, PERCENT;
    public static RemoteViews collapsedLayout, expandedLayout;
    /**
     * Rolling window of recent current samples, stored as positive numbers in both modes; a third
     * add always triggers removal of the oldest entry, so it never holds more than two values
     * after an add.
     */
    public static ArrayList<Float> average_mah_values = new ArrayList<>();
    /**
     * Last averaged charging current. A zero value also marks charging sampling as not yet
     * settled, which makes the charging branch reset the discharge average and clear the shared
     * window.
     */
    public static float Average_COUNT = 0;
    /**
     * Last averaged discharging current; a zero value makes the discharging branch zero the
     * charging average and clear the window, mirroring Average_COUNT.
     */
    public static float Average_STAND_COUNT = 0;
    /**
     * The four estimate strings carry over between refreshes, so the refreshes taken before an
     * average exists keep showing the "calculating" headings.
     */
    public static String estimate = "";
    public static String estimate_head = "";
    public static String estimate_percent = "";
    public static String estimate_percent_head = "";
    /**
     * While true, the timer loop is stopped and each battery broadcast calls refreshValues
     * directly instead.
     */
    public static boolean SCREEN_OFF = false;
    /**
     * Set in onCreate; refreshValues and the layout setters run from static code and depend on it,
     * so the loop must not fire before onCreate.
     */
    public static Context context;
    /**
     * Count charging and discharging refreshes; an average is computed only once the matching
     * count passes 2, that is, from the third refresh on.
     */
    public static int round, sround;
    /**
     * Intent extra key telling ReminderActivity which reminder launched it: 1 for charging, 2 for
     * low battery.
     */
    public static final String reminderTypeKey = "notification_service_reminder_type_key";
    private static Handler handler = new Handler();
    /**
     * Refreshes and then reposts itself 3000 ms later, so the loop keeps running until someone
     * calls removeCallbacks.
     */
    private static Runnable runnable = new Runnable(){
        @Override
        public void run() {
            refreshValues();
            handler.postDelayed(runnable, 3000);
        }
    };
    /**
     * The same instance must be passed to unregisterReceiver, so it is kept as a field for the
     * life of the service.
     */
    BatteryChangedReceiver batteryChangedReceiver = new BatteryChangedReceiver();

    public NotificationService()
    {
        super();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Started-only service; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate()
    {
        // Stored before registering, because the sticky battery broadcast can be delivered right
        // away, and refreshValues needs this context.
        context = getApplicationContext();
        super.onCreate();
        // Once per service, paired with the unregister in onDestroy.
        registerReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // To open MainActivity on notification click
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

        // Both layouts are created here, and every later setCollapsedLayout and setExpandedLayout
        // call writes into these instances, so they must exist before any refresh or broadcast
        // touches them. The placeholder values use a maximum of 100 and a value of 0, which leaves
        // both bars empty.
        collapsedLayout = new RemoteViews(getPackageName(), R.layout.collapsed_notification_layout);
        setCollapsedLayout(100, 0, 100, 0, getString(R.string.measuring));

        expandedLayout = new RemoteViews(getPackageName(), R.layout.expanded_notification_layout);
        setExpandedLayout(100, 0, 100, 0, getString(R.string.measuring),
                getString(R.string.calculating), getString(R.string.calculating));

        //Creating a Notification
        Notification notification = new NotificationCompat.Builder(this, App.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_battery_charge_color)
                .setCustomContentView(collapsedLayout)
                .setCustomBigContentView(expandedLayout)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .build();
        // Keeps the user from dismissing the ongoing notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(NOTIFICATION_ID, notification);

        // Removing first stops repeated start commands, such as the one from onTaskRemoved, from
        // running two loops in parallel.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 3000);

        // Asks the system to recreate the service after killing it, which runs onStartCommand
        // again and restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // Restarts the service when the app's task is swiped away; onStartCommand then rebuilds
        // the notification.
        startNotificationService(this);
        super.onTaskRemoved(rootIntent);
    }

    private void registerReceivers()
    {
        IntentFilter filter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers its current value at once.
        // Screen-on and screen-off are delivered only to receivers registered in code, which is
        // why they are registered here.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);


        registerReceiver(batteryChangedReceiver, filter);
    }

    private void unRegisterReceivers()
    {
        unregisterReceiver(batteryChangedReceiver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceivers in onCreate; the loop is also cancelled because the handler
        // is static and would outlive the service.
        unRegisterReceivers();
        handler.removeCallbacks(runnable);
    }

    /**
     * Entry point for all three registered actions. Screen events start or stop the timer loop;
     * battery events update the shared level, counter and status and check the reminders.
     */
    public static void onReceivedBroadcast(Context context, Intent intent)
    {
        //For screen off and screen on broadcasts
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            SCREEN_OFF = false;
            handler.removeCallbacks(runnable);
            // Delayed restart, so the first refresh after screen-on comes 3 seconds later.
            handler.postDelayed(runnable, 3000);
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            SCREEN_OFF = true;
            // From now on, battery broadcasts drive the refreshes instead of the timer.
            handler.removeCallbacks(runnable);
        }
        else // For battery changed broadcast
        {
            // A missing level defaults to 0 and a missing scale to 100, which keeps the division
            // below from dividing by zero.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            Bundle bundle = intent.getExtras();
            if (present && bundle != null)
            {
                // Integer division; for example, level 45 with scale 100 gives 45, and level 90
                // with scale 200 also gives 45.
                PERCENT = level * 100 / scale;
                // The charge counter is reported in microampere-hours and divided down to mAh, so
                // 2,500,000 becomes 2500; a missing value gives 0.
                COUNT = bundle.getInt(BatteryManager.EXTRA_CHARGE_COUNTER, 0) / 1000;
                STATUS = bundle.getInt(BatteryManager.EXTRA_STATUS);

                // With the timer stopped, each battery broadcast becomes the refresh trigger.
                if (SCREEN_OFF)
                {
                    refreshValues();
                }
                // Runs on every battery broadcast, whether the screen is on or off.
                checkForAlarms(context, STATUS, PERCENT);
            }
            else
            {
                // These calls only change the RemoteViews objects; nothing is posted here, so the
                // text shows up only with the next notify of the notification.
                setExpandedLayout(100, 0, 100, 0, context.getString(R.string.no_battery_found), "", "");
                setCollapsedLayout(100, 0, 100, 0, context.getString(R.string.no_battery_found));
            }
        }
    }

    /**
     * Only the charging and discharging statuses act. On each status, the opposite reminder is
     * re-armed, and this status's reminder fires at most once until it is re-armed again.
     */
    private static void checkForAlarms(Context context, int status, int level)
    {
        switch (status)
        {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                //If discharging reminder is not active, Set it to Active for showing it when discharging begins
                if (!SettingsUtilities.isDisChargingReminderActive(context))
                    SettingsUtilities.setDisChargingReminderActive(context, true);

                if (SettingsUtilities.isChargingReminderTurnedOn(context))
                {

                    int reminderPercent = SettingsUtilities.getChargingReminderPercent(context);
                    // Exact equality: if the level steps from 79 to 81 while the reminder is set
                    // to 80, no reminder fires.
                    if (level == reminderPercent)
                    {
                        // Checking if charging reminder has not been shown yet ( active = not shown yet )
                        // To not to show it again and again on every battery level update/changed
                        if (SettingsUtilities.isChargingReminderActive(context))
                        {
                            // To not to show reminder again and again after every battery level changed broadcast receiver changed
                            // it is set to in active when shown for the first time on reminder percent level
                            SettingsUtilities.setChargingReminderActive(context, false);

                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // non-activity context.
                            Intent fullScreenIntent = new Intent(context, ReminderActivity.class);
                            fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fullScreenIntent.putExtra(reminderTypeKey, 1);
                            // This intent and the low-battery one differ only in extras and flags,
                            // which PendingIntent matching ignores; the distinct request codes (0
                            // here, NOTIFICATION_ID_3 there) keep them separate.
                            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, fullScreenIntent, 0);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.CHANNEL_ID_2)
                                    .setSmallIcon(R.drawable.ic_battery_charge_color)
                                    .setContentTitle(context.getString(R.string.charging_reminder))
                                    .setContentText("Battery charge reached " + level + "%")
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                    .setFullScreenIntent(fullScreenPendingIntent, true)
                                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setCategory(NotificationCompat.CATEGORY_REMINDER);
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                            // A fixed id, so a later charging reminder replaces the earlier one
                            // instead of stacking.
                            notificationManager.notify(NOTIFICATION_ID_2, builder.build());
                        }
                    }
                }

                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:

                //If charging reminder is not active, Set it to Active for showing it when charging begins
                if (!SettingsUtilities.isChargingReminderActive(context))
                    SettingsUtilities.setChargingReminderActive(context, true);

                if (SettingsUtilities.isDisChargingReminderTurnedOn(context))
                {

                    int reminderPercent = SettingsUtilities.getDisChargingReminderPercent(context);
                    if (level == reminderPercent)
                    {
                        // Checking if DisCharging reminder has not been shown yet ( active = not shown yet )
                        // To not to show it again and again on every battery level update/changed
                        if (SettingsUtilities.isDisChargingReminderActive(context))
                        {
                            // To not to show reminder again and again after every battery level changed broadcast receiver changed
                            // it is set to in active when shown for the first time on reminder percent level
                            SettingsUtilities.setDisChargingReminderActive(context, false);

                            Intent fullScreenIntent = new Intent(context, ReminderActivity.class);
                            fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            fullScreenIntent.putExtra(reminderTypeKey, 2);
                            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_3,
                                    fullScreenIntent, 0);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.CHANNEL_ID_3)
                                    .setSmallIcon(R.drawable.ic_battery_charge_color)
                                    .setContentTitle(context.getString(R.string.low_battery_reminder))
                                    .setContentText("Battery charge reached " + level + "%")
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                    .setFullScreenIntent(fullScreenPendingIntent, true)
                                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setCategory(NotificationCompat.CATEGORY_REMINDER);
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                            // A separate id from the charging reminder and the foreground
                            // notification, so all three can be shown together.
                            notificationManager.notify(NOTIFICATION_ID_3, builder.build());
                        }
                    }
                }

                break;
        }
    }

    /**
     * Updates only the RemoteViews object; the change becomes visible when a notification built
     * from it is posted.
     */
    public static void setCollapsedLayout(int maxDisChargeValue, int disChargeValue,
                                          int maxChargeValue, int chargingValue,
                                          String amps)
    {
        collapsedLayout.setProgressBar(R.id.cnl_discharging_progress, maxDisChargeValue, disChargeValue, false);
        collapsedLayout.setProgressBar(R.id.cnl_charging_progress, maxChargeValue, chargingValue, false);
        collapsedLayout.setTextViewText(R.id.cnl_amps_txt, amps);
    }

    /**
     * Like setCollapsedLayout, but it also sets the two text lines of the expanded view.
     */
    public static void setExpandedLayout(int maxDisChargeValue, int disChargingValue,
                                         int maxChargeValue, int chargingValue,
                                         String amps, String chargingAtString, String estimatedTimeString)
    {
        expandedLayout.setProgressBar(R.id.enl_discharging_progress, maxDisChargeValue, disChargingValue, false);
        expandedLayout.setProgressBar(R.id.enl_charging_progress, maxChargeValue, chargingValue, false);
        expandedLayout.setTextViewText(R.id.enl_amps_txt, amps);
        expandedLayout.setTextViewText(R.id.enl_charging_at_txt, chargingAtString);
        expandedLayout.setTextViewText(R.id.enl_estimated_time_txt, estimatedTimeString);
    }

    /**
     * A positive current counts as charging; zero or negative counts as discharging. Each call
     * adds one sample to the shared window, updates the estimate strings, redraws both layouts and
     * reposts the foreground notification.
     */
    private static void refreshValues()
    {
        float amps = AppUtilities.getCurrent(context, STATUS);
        AppUtilities.saveMaxAmps(context, amps, false);
        // Rounded to two decimals here; intValue later truncates toward zero, so -350.6 becomes
        // -350.60 and then -350.
        BigDecimal bd = new BigDecimal(amps).setScale(2, RoundingMode.HALF_UP);
        float maxCapacity = new SaveSharedPreferences(context).getMaxCapacity();
        // Math.round rounds half up, so -350.6 is shown as "-351 mAh".
        String amps_string = Math.round(amps) + " mAh";

        // Current as a share of the stored capacity per hour; for example, 1500 / 4000 * 100 =
        // 37.5, shown as "38% per hour". A negative discharge value is flipped to positive.
        float percent = amps / maxCapacity * 100;
        if (percent < 0)
            percent *= -1;

        boolean charging = false;
        if (amps > 0) // Charging
        {
            charging = true;
            AppUtilities.saveChargingAmps(context, amps, null, null);

            // Once the counter reaches the stored capacity, averaging is skipped and only the
            // fully charged text is shown.
            if (COUNT < maxCapacity)
            {
                // A zero charging average means the last mode was discharging, or no average
                // exists yet, so the shared window and the headings start over.
                if (Average_COUNT == 0)
                {
                    Average_STAND_COUNT = 0;

                    average_mah_values.clear();
                    estimate = "";
                    estimate_head = context.getString(R.string.calculating_estimated_charging_time);
                    estimate_percent = "";
                    estimate_percent_head = context.getString(R.string.calculating_charging_speed);
                }

                average_mah_values.add(amps);
                // For example, the window [a, b] plus c becomes [a, b, c], and the oldest value is
                // removed to leave [b, c]; the average therefore covers the last two samples.
                if (average_mah_values.size() == 3)
                    average_mah_values.remove(0);
                round++;
                if (round > 2)
                {
                    float total = 0;
                    for (int i = 0; i < average_mah_values.size(); i++)
                    {
                        if (i < 3)
                            total = total + average_mah_values.get(i);
                    }
                    // For example, the window [1400, 1600] averages to 1500.
                    Average_COUNT = total / average_mah_values.size();

                    // The result is treated as minutes; for example, 135 gives "2hrs 15mins".
                    int minutes = AppUtilities.getTimeRemaining(Average_COUNT, COUNT, maxCapacity);
                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    estimate = hours + "hrs " + minutes + "mins";
                    estimate_head = context.getString(R.string.estimated_charging_time);
                    estimate_percent = Math.round(percent) + "% per hour";
                    estimate_percent_head = context.getString(R.string.charging_at);
                }
            }
            else
            {
                // Clearing the headings leaves only this message in the time line.
                estimate = context.getString(R.string.battery_fully_charged);
                estimate_head = "";
                estimate_percent = "";
                estimate_percent_head = "";
            }
        }
        else // DisCharging
        {
            AppUtilities.saveDischargingAmps(context, amps, null, null);

            // Mirrors the charging reset: the charging average is zeroed, and the window and
            // headings start over, until a discharge average exists.
            if (Average_STAND_COUNT == 0)
            {
                Average_COUNT = 0;

                average_mah_values.clear();
                estimate = "";
                estimate_head = context.getString(R.string.calculating_estimated_backup_time);
                estimate_percent = "";
                estimate_percent_head = context.getString(R.string.calculating_discharge_speed);
            }

            // Flipped so the window holds positive values, the same as in charging mode.
            float ampsAbs = amps * -1;
            average_mah_values.add(ampsAbs);
            if (average_mah_values.size() == 3)
                average_mah_values.remove(0);
            sround++;
            if (sround > 2)
            {
                float total = 0;

                for (int i = 0; i < average_mah_values.size(); i++)
                {
                    total = total + average_mah_values.get(i);
                }
                Average_STAND_COUNT = total / average_mah_values.size();

                // Takes the discharge average and the remaining counter; the result is split into
                // hours and minutes in the same way as the charging estimate.
                int minutes = AppUtilities.getStandbyTime(Average_STAND_COUNT, COUNT);
                int hours = minutes / 60;
                minutes = minutes % 60;
                estimate = hours + "hrs " + minutes + "mins";
                estimate_head = context.getString(R.string.estimated_backup_time);
                estimate_percent = Math.round(percent) + "% per hour";
                estimate_percent_head = context.getString(R.string.discharging_at);
            }
        }

        // The speed line (for example, "Charging at 38% per hour") goes to the charging-at text
        // view, and the time line goes to the estimated-time view, matching the parameter order of
        // setExpandedLayout.
        String estimated_charging_time_string = estimate_percent_head + " " + estimate_percent;
        String charging_at_string = estimate_head + " " + estimate;

        // One maximum is used for both bars, so the charge and discharge bars share a scale.
        int maxChargeValue = new SaveSharedPreferences(context).getMaxChargeAmps();
        maxChargeValue = AppUtilities.roundOffTo1000(maxChargeValue);

        if (charging)
        {
            // While charging, the discharge bar stays empty and the charge bar shows the truncated
            // current.
            setExpandedLayout(maxChargeValue, 0, maxChargeValue, bd.intValue(), amps_string,
                    estimated_charging_time_string, charging_at_string);
            setCollapsedLayout(maxChargeValue, 0, maxChargeValue, bd.intValue(), amps_string);
        }
        else // Discharging
        {
            // Negated so that a drain of -350 fills the discharge bar to 350.
            int disChargingValue = bd.intValue() * -1;
            setExpandedLayout(maxChargeValue, disChargingValue, maxChargeValue, 0,
                    amps_string, estimated_charging_time_string, charging_at_string);
            setCollapsedLayout(maxChargeValue, disChargingValue, maxChargeValue, 0, amps_string);
        }

        //to open MainActivity
        Intent onClickIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, onClickIntent, 0);

        //Creating a Notification
        Notification notification = new NotificationCompat.Builder(context, App.CHANNEL_ID)
                .setSmallIcon(getBatteryIcon(charging))
                .setCustomContentView(collapsedLayout)
                .setCustomBigContentView(expandedLayout)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setSilent(true)
                .build();

        //Showing Notification On NotificationManager
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Reuses the foreground id, so this replaces the service's notification in place;
        // setSilent keeps the updates every 3 seconds from making sound.
        notificationManager.notify(NOTIFICATION_ID, notification);

    }

    /**
     * During discharge, the icon is chosen by PERCENT thresholds: 4 gives the warning icon, 24 the
     * low icon, 49 the half icon, 74 the three-quarter icon, and 75 or more the full icon.
     */
    private static int getBatteryIcon(boolean charging)
    {
        if (charging)
            return R.drawable.ic_battery_charging_24_color;
        else
        {
            // For DisCharging
            if (PERCENT < 5)
                return R.drawable.ic_low_battery_warning_24_color;
            if (PERCENT < 25)
                return R.drawable.ic_battery_low_24_color;
            if (PERCENT < 50)
                return R.drawable.ic_battery_50_percent_24_color;
            if (PERCENT < 75)
                return R.drawable.ic_battery_75_percent_24_color;

            return R.drawable.ic_battery_full_24_color;
        }
    }

    public static void startNotificationService(Context context)
    {
        // If the service is already running, this only delivers another onStartCommand, which
        // rebuilds the notification and restarts the loop once.
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void stopNotificationService(Context context)
    {
        Intent mServiceIntent = new Intent(context, NotificationService.class);
        // The handler and runnable are static and outlive the service, so the loop is stopped here
        // and again in onDestroy, for a service that the system destroys itself.
        handler.removeCallbacks(runnable);
        context.stopService(mServiceIntent);
    }
}
