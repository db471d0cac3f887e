/*
 * Forwards each broadcast it receives to NotificationService.onReceivedBroadcast, which registers
 * this receiver for battery-changed, screen-on and screen-off actions.
 */
package dev.km.android.chargemeter.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.km.android.chargemeter.Services.NotificationService;

public class BatteryChangedReceiver extends BroadcastReceiver
{
    public BatteryChangedReceiver()
    {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationService.onReceivedBroadcast(context, intent);
    }
}
