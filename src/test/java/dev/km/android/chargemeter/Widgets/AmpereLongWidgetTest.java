/*
 * Adds an AmpereLongWidget through its configure screen with a transparent background and the
 * every-second mode. It then checks what the widget shows and how often it refreshes, and that
 * deleting the widget drops its stored choices. The provider keeps counters in static fields, so
 * they are reset before the test. Time passes only when the main looper is idled, which drives the
 * widget's update loop.
 */
package dev.km.android.chargemeter.Widgets;

import static dev.km.android.chargemeter.TestDevice.app;
import static dev.km.android.chargemeter.TestDevice.battery;
import static dev.km.android.chargemeter.TestDevice.idle;
import static dev.km.android.chargemeter.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import dev.km.android.chargemeter.R;

@RunWith(RobolectricTestRunner.class)
public class AmpereLongWidgetTest {
    @Before
    public void resetWidgetState() {
        // The widget keeps its state in static fields, which outlive one test.
        AmpereLongWidget.round = 0;
        AmpereLongWidget.sround = 0;
        AmpereLongWidget.Average_COUNT = 0;
        AmpereLongWidget.Average_STAND_COUNT = 0;
        AmpereLongWidget.average_mah_values.clear();
    }

    @Test
    public void configuredWidgetShowsCurrentAndEstimatesAndDeletingDropsItsChoices() {
        battery(1_000_000, 3_000_000, 75);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // The shadow creates a widget id bound to the provider and its layout. The configure
        // screen receives that id.
        int id = widgets.createWidget(AmpereLongWidget.class, R.layout.ampere_long_widget);

        Activity configure = Robolectric.buildActivity(AmpereLongWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        configure.findViewById(R.id.widget_configure_bg_transparent).performClick();
        configure.findViewById(R.id.widget_configure_mode_every_second).performClick();
        // The add button finishes with RESULT_OK and returns the same id, which a launcher needs
        // in order to place the widget.
        configure.findViewById(R.id.widget_configure_add_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // This mode refreshes every second; estimates come after ten readings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        View widget = widgets.getViewFor(id);
        // The transparent choice hides the background view.
        assertEquals(View.GONE, widget.findViewById(R.id.amps_2_widget_bg).getVisibility());
        assertEquals("1000 ", text(widget, R.id.amps_2_widget_amps_txt));
        // 1000 mA into a 4000 mAh battery is 25% per hour. While charging, the heading names the
        // charging time.
        assertEquals("25% per hour", text(widget, R.id.amps_2_widget_percent_txt));
        assertEquals("Estimated charging time : ", text(widget, R.id.amps_2_widget_est_head));

        // A tap updates the widget at once and keeps one loop going: six updates in 5.5 s.
        int updates = AmpereLongWidget.round;
        widget.findViewById(R.id.amps_2_widget_amps_click).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        // The tap makes one update at once, and the loop makes five more in 5.5 seconds, giving
        // six in total. A second loop started by the tap would push the count above six.
        assertEquals(updates + 6, AmpereLongWidget.round);

        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app(), AmpereLongWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        // Once the id is deleted, both getters return the values the test expects when no choice
        // is stored for an id.
        assertEquals("widget_bg_white", AmpereLongWidgetConfigureActivity.getBgPref(app(), id));
        assertEquals(103, AmpereLongWidgetConfigureActivity.getModePref(app(), id));
    }
}
