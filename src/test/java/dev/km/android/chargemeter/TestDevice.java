package dev.km.android.chargemeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBatteryManager;

/**
 * What the tests share: the app, the battery that the host reports, and reading texts.
 */
public final class TestDevice {
    private TestDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What BatteryManager reports: current in uA, charge counter in uAh, charge in percent. */
    public static void battery(int currentUa, int counterUah, int percent) {
        ShadowBatteryManager shadow = shadowOf(app().getSystemService(BatteryManager.class));
        shadow.setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, currentUa);
        shadow.setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, counterUah);
        shadow.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /** The sticky ACTION_BATTERY_CHANGED broadcast, as the system sends it, delivered. */
    public static void batteryChanged(int status, int level, int counterUah) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_CHARGE_COUNTER, counterUah));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Premium is a purchase that the app never stores itself: only a test writes it. */
    public static void storePremium() {
        app().getSharedPreferences("login_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("premium", true).commit();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(RemoteViews views, int id) {
        return text(views.apply(app(), null), id);
    }
}
