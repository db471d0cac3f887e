/*
 * Robolectric tests of choosing a language: picking rows in the list, saving, the stored code, the
 * process default Locale, the restart into MainActivity and the subtitle on the settings screen. A
 * second test runs with a French device configuration and chooses the system default. A third
 * checks that MainActivity applies a stored code when it starts.
 */
package dev.km.android.chargemeter.Activities;

import static dev.km.android.chargemeter.TestDevice.app;
import static dev.km.android.chargemeter.TestDevice.idle;
import static dev.km.android.chargemeter.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Utilities.SettingsUtilities;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    /**
     * Works only for rows that are currently bound, because findViewHolderForAdapterPosition
     * returns null for the others.
     */
    private static RadioButton row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.language_item_radio);
    }

    /**
     * Builds a fresh settings screen each time, so the subtitle shows what is stored now rather
     * than what an earlier screen showed.
     */
    private static String languageCard() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return text(settings.getWindow().getDecorView(), R.id.settings_act_choose_language_subtitle);
    }

    @Test
    public void choosingALanguageKeepsOneRowSelectedSavesAppliesAndReopensMain() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Nothing is stored yet, so the subtitle names the system default.
        assertEquals(app().getString(R.string.language_act_system_default), languageCard());
        settings.findViewById(R.id.settings_act_choose_language_click).performClick();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = language.findViewById(R.id.language_act_recycler);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // Arabic
        idle();
        // Tapping a second row must clear the first, which the two asserts below check.
        list.findViewHolderForAdapterPosition(3).itemView.performClick(); // Dutch
        idle();
        assertFalse(row(list, 1).isChecked());
        assertTrue(row(list, 3).isChecked());

        language.findViewById(R.id.language_act_save_button).performClick();
        // Saving stores the code, changes the default Locale, starts MainActivity and finishes
        // this screen, each checked in turn.
        assertEquals("nl", SettingsUtilities.getLanguage(language));
        assertEquals("nl", Locale.getDefault().getLanguage());
        assertEquals(MainActivity.class.getName(),
                shadowOf(language).getNextStartedActivity().getComponent().getClassName());
        assertTrue(language.isFinishing());
        assertEquals(app().getString(R.string.language_act_dutch), languageCard());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void choosingTheSystemDefaultAppliesTheDeviceLanguage() {
        // An activity that is built but not started is enough to give a Context for writing the
        // stored code.
        SettingsUtilities.setLanguage(Robolectric.buildActivity(MainActivity.class).get(), "nl");
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = language.findViewById(R.id.language_act_recycler);
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // System default
        idle();
        language.findViewById(R.id.language_act_save_button).performClick();
        // The system default is stored as "" and restores the device's French locale, which comes
        // from the test's qualifiers.
        assertEquals("", SettingsUtilities.getLanguage(language));
        assertEquals(Locale.FRANCE, Locale.getDefault());
        assertEquals(Locale.FRANCE, language.getResources().getConfiguration().locale);
    }

    @Test
    public void mainAppliesTheStoredLanguageAtStart() {
        // Stored before MainActivity is set up, so its onCreate finds it.
        SettingsUtilities.setLanguage(Robolectric.buildActivity(MainActivity.class).get(), "fr");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());
    }
}
