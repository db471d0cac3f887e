/*
 * Robolectric tests of the app protection screen. Each test sets Build.MANUFACTURER by reflection
 * before building the activity, so the screen sees a chosen device brand. One test picks a brand
 * from the bottom sheet and checks the label, the description and that the sheet is gone. The
 * other checks that only a Xiaomi device gets an autostart settings launch.
 */
package dev.km.android.chargemeter.Activities;

import static dev.km.android.chargemeter.TestDevice.app;
import static dev.km.android.chargemeter.TestDevice.idle;
import static dev.km.android.chargemeter.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import dev.km.android.chargemeter.R;

@RunWith(RobolectricTestRunner.class)
public class AppProtectionActivityTest {
    private static AppProtectionActivity onDevice(String manufacturer) {
        // Set before the activity is built, because the screen shows the brand as soon as it is
        // set up.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        return Robolectric.buildActivity(AppProtectionActivity.class).setup().get();
    }

    @Test
    public void showsTheDeviceBrandAndABrandPickedInTheBottomSheet() {
        // Lowercase "samsung" is still shown as "Samsung", so the screen maps the raw maker name
        // onto the list's spelling.
        AppProtectionActivity protection = onDevice("samsung");
        View screen = protection.getWindow().getDecorView();
        assertEquals("Samsung", text(screen, R.id.app_protection_act_manufacturer));
        assertEquals(app().getString(R.string.allow_background_activity_description_samsung),
                text(screen, R.id.app_protection_act_allow_background_activity_description));

        protection.findViewById(R.id.app_protection_act_manufacturer).performClick();
        idle();
        // The sheet is the only fragment, so it is at index 0. Its root view holds the title row
        // and then one row per brand.
        DialogFragment sheet = (DialogFragment) protection.getSupportFragmentManager().getFragments().get(0);
        ViewGroup brands = (ViewGroup) sheet.getView();
        for (int i = 0; i < brands.getChildCount(); i++)
            if (((TextView) brands.getChildAt(i)).getText().equals("vivo"))
                brands.getChildAt(i).performClick();
        idle();
        assertEquals("vivo", text(screen, R.id.app_protection_act_manufacturer));
        assertEquals(app().getString(R.string.allow_background_activity_description_vivo),
                text(screen, R.id.app_protection_act_allow_background_activity_description));
        // No fragments left shows that the brand row dismissed the sheet.
        assertEquals(0, protection.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void autostartButtonOpensXiaomiAutostartSettingsOnlyOnXiaomi() {
        AppProtectionActivity protection = onDevice("Xiaomi");
        protection.findViewById(R.id.app_protection_act_autostart_button).performClick();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                shadowOf(protection).getNextStartedActivity().getComponent().getClassName());

        // Reusing the variable rebuilds the screen with the maker now set to "Google".
        protection = onDevice("Google");
        protection.findViewById(R.id.app_protection_act_autostart_button).performClick();
        assertNull(shadowOf(protection).getNextStartedActivity());
    }
}
