/*
 * Tests AppUtilities helpers. Dialog and spotlight tests show them over a built MainActivity.
 * Current-reading tests set the shadowed BatteryManager current and check its sign and scale.
 * Estimate tests pass plain numbers. Max and min tests save currents through the helpers and read
 * them back both from TextViews and from SaveSharedPreferences. Stored values carry over between
 * calls within a test, so the order of calls in each test matters.
 */
package dev.km.android.chargemeter.Utilities;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_UNKNOWN;
import static dev.km.android.chargemeter.TestDevice.app;
import static dev.km.android.chargemeter.TestDevice.battery;
import static dev.km.android.chargemeter.TestDevice.idle;
import static dev.km.android.chargemeter.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dev.km.android.chargemeter.Activities.MainActivity;
import dev.km.android.chargemeter.Preferences.SaveSharedPreferences;
import dev.km.android.chargemeter.R;

@RunWith(RobolectricTestRunner.class)
public class AppUtilitiesTest {
    private static float current(int rawUa, int status) {
        // Only the current is set. Counter and percent are zero because getCurrent's results here
        // depend only on the current and the status.
        battery(rawUa, 0, 0);
        return AppUtilities.getCurrent(app(), status);
    }

    @Test
    public void infoDialogShowsTitleAndMessageInItsLayout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppUtilities.infoDialog(main, "Max current", "The highest current seen");
        // ShadowDialog returns the last dialog shown, which is the one infoDialog just opened with
        // its own layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Max current", text(dialog.getWindow().getDecorView(), R.id.info_dialog_title));
        assertEquals("The highest current seen", text(dialog.getWindow().getDecorView(), R.id.info_dialog_message));
    }

    @Test
    public void revealSpotlightShowsATapTargetOverTheView() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppUtilities.revealSpotlight(main, main.findViewById(R.id.main_act_settings_button), "Settings", "Open them");
        // The test runs the looper before looking, then expects the tap target as the decor view's
        // last child.
        idle();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View spotlight = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(spotlight instanceof TapTargetView);
    }

    @Test
    public void getCurrentSignsByStatusAndScalesToMilliamps() {
        // The sign comes from the status, not from the raw value. Charging and full give a
        // positive current; discharging, not charging and unknown give a negative one. -1500000 uA
        // becomes 1500 mA.
        assertEquals(1500, current(-1_500_000, BATTERY_STATUS_CHARGING), 0);
        assertEquals(1500, current(1_500_000, BATTERY_STATUS_FULL), 0);
        assertEquals(-1500, current(1_500_000, BATTERY_STATUS_DISCHARGING), 0);
        assertEquals(-1500, current(-1_500_000, BATTERY_STATUS_NOT_CHARGING), 0);
        assertEquals(-1500, current(-1_500_000, BATTERY_STATUS_UNKNOWN), 0);
        // Already mA up to 6000; larger values are divided by 1000 until they fit.
        assertEquals(6000, current(6000, BATTERY_STATUS_CHARGING), 0);
        // 6001 exceeds 6000, so it is divided once, giving 6.001. 9000000 becomes 9000 after one
        // division, which is still above 6000, so it is divided again to give 9.
        assertEquals(6, current(6001, BATTERY_STATUS_CHARGING), 0.01);
        assertEquals(9, current(9_000_000, BATTERY_STATUS_CHARGING), 0.01);
    }

    @Test
    public void estimatesAreMinutesFromCapacityAndAverageCurrent() {
        // Minutes to full are (capacity - counter) / current * 60. (4000 - 3000) / 1000 * 60 = 60.
        // A counter above capacity gives a negative result: (4000 - 4500) / 1000 * 60 = -30.
        assertEquals(60, AppUtilities.getTimeRemaining(1000, 3000, 4000));
        assertEquals(-30, AppUtilities.getTimeRemaining(1000, 4500, 4000));
        // Standby minutes are counter / current * 60: 3000 / 500 * 60 = 360. A zero current
        // returns Integer.MAX_VALUE instead of dividing by zero.
        assertEquals(360, AppUtilities.getStandbyTime(500, 3000));
        assertEquals(Integer.MAX_VALUE, AppUtilities.getStandbyTime(0, 3000));
    }

    @Test
    public void savedAmpsMoveMaxAndMinAndShowThem() {
        TextView max = new TextView(app());
        TextView min = new TextView(app());
        // The first saved value becomes both the max and the min. It is shown with a leading space
        // and the mAh suffix.
        AppUtilities.saveChargingAmps(app(), 1200, max, min);
        assertEquals(" 1200 mAh", max.getText().toString());
        assertEquals(" 1200 mAh", min.getText().toString());
        AppUtilities.saveChargingAmps(app(), 1800, max, min);
        // 1800 raises the max and 700 lowers the min. 1000 lies between them and changes neither.
        AppUtilities.saveChargingAmps(app(), 700, max, min);
        AppUtilities.saveChargingAmps(app(), 1000, max, min);
        assertEquals(" 1800 mAh", max.getText().toString());
        assertEquals(" 700 mAh", min.getText().toString());

        AppUtilities.saveDischargingAmps(app(), -400, max, min);
        // Discharging currents are compared by size. -900 is saved as max 900 even with null
        // views, and the next call with views shows it.
        AppUtilities.saveDischargingAmps(app(), -900, null, null);
        AppUtilities.saveDischargingAmps(app(), -600, max, min);
        assertEquals(" -900 mAh", max.getText().toString());
        assertEquals(" -400 mAh", min.getText().toString());
        SaveSharedPreferences saved = new SaveSharedPreferences(app());
        assertEquals(900, saved.getMaxDischargeAmps());
        assertEquals(400, saved.getMinDischargeAmps());
        // The charging max is kept apart from the discharging values and stays at 1800.
        assertEquals(1800, saved.getMaxChargeAmps());
    }

    @Test
    public void saveMaxAmpsSavesOnlyAboveTheStoredMaxRoundedUpToAThousand() {
        SaveSharedPreferences saved = new SaveSharedPreferences(app());
        saved.saveMaxChargeAmps(2500);
        // The stored 2500 rounds up to 3000. 2800 does not exceed it, so nothing is saved and the
        // call returns false.
        assertFalse(AppUtilities.saveMaxAmps(app(), 2800, true));
        assertEquals(2500, saved.getMaxChargeAmps());
        // The sign is dropped: 3100 exceeds 3000, so it is saved and the call returns true.
        assertTrue(AppUtilities.saveMaxAmps(app(), -3100, true));
        assertEquals(3100, saved.getMaxChargeAmps());
        // With the flag false, 4100 is still stored, but the call returns false.
        assertFalse(AppUtilities.saveMaxAmps(app(), 4100, false));
        assertEquals(4100, saved.getMaxChargeAmps());

        // The results seen here go up to the next thousand, with 2000 for -5 and 11000 for 20000.
        assertEquals(2000, AppUtilities.roundOffTo1000(-5));
        assertEquals(3000, AppUtilities.roundOffTo1000(3000));
        assertEquals(4000, AppUtilities.roundOffTo1000(3001));
        assertEquals(11000, AppUtilities.roundOffTo1000(20000));
    }
}
