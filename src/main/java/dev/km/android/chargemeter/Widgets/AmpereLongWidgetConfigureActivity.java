/*
 * Collects one widget's settings before the launcher adds it. The result is set to cancelled
 * first. Only the add button stores the chosen background and refresh mode under keys ending in
 * the widget id, draws the widget, and returns OK with that id. The static helpers read those
 * keys, with white and on-tap as defaults, and delete them.
 */
package dev.km.android.chargemeter.Widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import dev.km.android.chargemeter.R;

/**
 * The widget's configure screen: a background and a refresh mode, stored per widget id.
 */
public class AmpereLongWidgetConfigureActivity extends AppCompatActivity {
    /* Variables */
    private static final String PREFS_NAME = "dev.km.android.chargemeter.Widgets.AmpereLongWidget";
    private static final String PREF_BG_KEY = "widget_bg_";
    private static final String PREF_MODE_KEY = "widget_mode_";
    /**
     * Package-visible, unlike BG_WHITE, so other classes in this package can compare a stored
     * background with it.
     */
    static final String BG_TRANSPARENT = "widget_bg_transparent";
    private static final String BG_WHITE = "widget_bg_white";
    /** AmpereLongWidget refreshes every second in this mode, and on tap in any other. */
    static final int MODE_EVERY_SECOND = 104;
    private static final int MODE_ON_TAP = 103;
    private int appWidgetId;
    private RadioGroup bgGroup, modeGroup;
    private Button addBtn;

    /* Override Methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving without saving cancels adding the widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_ampere_long_widget_configure);
        initViews();
        // With no id in the intent, INVALID_APPWIDGET_ID is kept, and the keys saved later end in
        // that value.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        addBtn.setOnClickListener(view -> saveWidget());
    }

    /* Private Methods */
    private void initViews() {
        bgGroup = findViewById(R.id.widget_configure_bg_group);
        modeGroup = findViewById(R.id.widget_configure_mode_group);
        addBtn = findViewById(R.id.widget_configure_add_button);
    }

    private void saveWidget() {
        // White unless the transparent button is checked, so having no button checked also gives
        // white.
        String bg = BG_WHITE;
        if (bgGroup.getCheckedRadioButtonId() == R.id.widget_configure_bg_transparent)
            bg = BG_TRANSPARENT;
        // Likewise on-tap unless the every-second button is checked.
        int mode = MODE_ON_TAP;
        if (modeGroup.getCheckedRadioButtonId() == R.id.widget_configure_mode_every_second)
            mode = MODE_EVERY_SECOND;
        // Both keys end in the widget id, e.g. widget_bg_42 and widget_mode_42, so each placed
        // widget keeps its own choice.
        getPrefs(this).edit().putString(PREF_BG_KEY + appWidgetId, bg)
                .putInt(PREF_MODE_KEY + appWidgetId, mode).apply();

        // The widget is drawn after the prefs are written, so updateAppWidget reads the new
        // choices. The OK result carries the same id back.
        AmpereLongWidget.updateAppWidget(this, AppWidgetManager.getInstance(this), appWidgetId);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }

    /* Static Methods */

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static String getBgPref(Context context, int appWidgetId) {
        return getPrefs(context).getString(PREF_BG_KEY + appWidgetId, BG_WHITE);
    }

    static int getModePref(Context context, int appWidgetId) {
        return getPrefs(context).getInt(PREF_MODE_KEY + appWidgetId, MODE_ON_TAP);
    }

    /**
     * Each delete clears one key, so both must be called to drop all of a widget's settings.
     */
    static void deleteBgPref(Context context, int appWidgetId) {
        getPrefs(context).edit().remove(PREF_BG_KEY + appWidgetId).apply();
    }

    static void deleteModePref(Context context, int appWidgetId) {
        getPrefs(context).edit().remove(PREF_MODE_KEY + appWidgetId).apply();
    }
}
