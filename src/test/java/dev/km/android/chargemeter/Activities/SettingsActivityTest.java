/*
 * Robolectric tests that build SettingsActivity, drive its reminder seekbars and cards, and check
 * both the views and the values SettingsUtilities reads back. Seekbar moves go through drag, which
 * saves only when the listener's release callback runs. Premium is switched on partway through by
 * writing the flag with TestDevice.storePremium, so each test first sees the non-premium behaviour
 * and then the premium one.
 */
package dev.km.android.chargemeter.Activities;

import static dev.km.android.chargemeter.TestDevice.app;
import static dev.km.android.chargemeter.TestDevice.storePremium;
import static dev.km.android.chargemeter.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Utilities.SettingsUtilities;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * setup() runs the activity through create, start and resume, so its views and listeners exist
     * when the test looks them up.
     */
    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Drags the seekbar to the progress and lets go. */
    private static void drag(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        // setProgress alone reports the change with fromUser false and never calls
        // onStopTrackingTouch, so the release is sent by hand through the listener that the shadow
        // recorded. Without it, nothing the activity does on release would run.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void reminderPercentsAreRefusedWithoutPremiumAndKeptInRangeWithIt() {
        SettingsActivity settings = settings();
        SeekBar charging = settings.findViewById(R.id.settings_act_charging_reminder_seekbar);
        SeekBar lowBattery = settings.findViewById(R.id.settings_act_discharging_reminder_seekbar);
        // Without premium a drag is undone: the test expects the charging bar to go back to 100
        // and the low-battery bar to 10, and the stored percents to stay at those values.
        drag(charging, 80);
        drag(lowBattery, 20);
        assertEquals(100, charging.getProgress());
        assertEquals(10, lowBattery.getProgress());
        assertEquals(100, SettingsUtilities.getChargingReminderPercent(app()));
        assertEquals(10, SettingsUtilities.getDisChargingReminderPercent(app()));

        // The already open activity is expected to honour the flag on the next drag, so premium is
        // read when the seekbar is released, not only when the activity is created.
        storePremium();
        drag(charging, 80);
        assertEquals(80, SettingsUtilities.getChargingReminderPercent(app()));
        // 30 is below what the charging reminder accepts, so 50 is stored and the subtitle ends
        // with "reaches 50%".
        drag(charging, 30);
        assertEquals(50, SettingsUtilities.getChargingReminderPercent(app()));
        assertTrue(text(settings.getWindow().getDecorView(), R.id.settings_act_charging_reminder_subtitle)
                .endsWith("reaches 50%"));
        drag(lowBattery, 20);
        assertEquals(20, SettingsUtilities.getDisChargingReminderPercent(app()));
        // 80 is above what the low-battery reminder accepts, so 49 is stored. Together the two
        // limits keep the low-battery percent at 49 or less and the charging percent at 50 or
        // more.
        drag(lowBattery, 80);
        assertEquals(49, SettingsUtilities.getDisChargingReminderPercent(app()));
    }

    @Test
    public void darkModeCardFlipsTheModeTitleAndPageColour() {
        SettingsActivity settings = settings();
        View page = settings.findViewById(R.id.settings_act_main_layout);
        // The page starts in light mode, with a plain ColorDrawable background of liteWhite.
        assertEquals(ContextCompat.getColor(app(), R.color.liteWhite),
                ((ColorDrawable) page.getBackground()).getColor());

        // One click turns dark mode on. The same activity, without being recreated, switches its
        // title to the disable text and repaints the page spaceBlack.
        settings.findViewById(R.id.settings_act_choose_mode_click).performClick();
        assertTrue(SettingsUtilities.isDarkMode(settings));
        assertEquals(app().getString(R.string.disable_dark_mode),
                text(settings.getWindow().getDecorView(), R.id.settings_act_choose_mode_title));
        assertEquals(ContextCompat.getColor(app(), R.color.spaceBlack),
                ((ColorDrawable) page.getBackground()).getColor());

        // A second click switches back, so the card toggles rather than only turning the mode on.
        settings.findViewById(R.id.settings_act_choose_mode_click).performClick();
        assertEquals(app().getString(R.string.enable_dark_mode),
                text(settings.getWindow().getDecorView(), R.id.settings_act_choose_mode_title));
    }

    @Test
    public void premiumAndProfileCardsOpenTheProfileWhichShowsPremiumNotActive() {
        SettingsActivity settings = settings();
        // Without premium, the get-premium card is shown.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_act_get_premium_card).getVisibility());
        assertEquals(app().getString(R.string.profile),
                text(settings.getWindow().getDecorView(), R.id.settings_act_my_profile_title));

        // The card starts ProfileActivity. Robolectric only records the started intent, so the
        // test builds the profile screen from that intent itself.
        settings.findViewById(R.id.settings_act_get_premium_click).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(app().getString(R.string.profile),
                text(profile.getWindow().getDecorView(), R.id.profile_act_name));
        assertEquals(app().getString(R.string.premium_not_active),
                text(profile.getWindow().getDecorView(), R.id.profile_act_premium));

        storePremium();
        // A freshly built activity hides the card once premium is stored, so its visibility is
        // decided when the activity is created.
        assertEquals(View.GONE, settings().findViewById(R.id.settings_act_get_premium_card).getVisibility());
    }
}
