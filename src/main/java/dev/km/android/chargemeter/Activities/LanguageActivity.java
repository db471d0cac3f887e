/*
 * Lets the user pick the app's display language from a fixed list and applies it. onCreate builds
 * languageModels, flags the entry whose code matches the saved setting, and hands that same list
 * object to LanguageAdapter. On save, the first entry flagged selected in that list is the one
 * applied. Saving sets the JVM default locale and the base context's resources, stores the code,
 * then clears the task and reopens MainActivity so screens are rebuilt in the new language.
 * applyLocale is package-visible so the saved choice can be reapplied elsewhere.
 */
package dev.km.android.chargemeter.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dev.km.android.chargemeter.Adapters.LanguageAdapter;
import dev.km.android.chargemeter.Models.LanguageModel;
import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Utilities.AppUtilities;
import dev.km.android.chargemeter.Utilities.SettingsUtilities;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageActivity extends AppCompatActivity {
    /* Variables */
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Button saveBtn;
    private LanguageAdapter languageAdapter;
    /**
     * Owned here and passed by reference to the adapter, so selection flags changed on these
     * models are what getSelectedLanguage later reads.
     */
    private ArrayList<LanguageModel> languageModels;

    /**
     * An empty code means "follow the device locale"; setLanguage detects it with isEmpty rather
     * than building a Locale from it.
     */
    public static final String SYSTEM_DEFAULT = "";
    /**
     * Each code is both the value passed to new Locale when applied and the value stored as the
     * saved setting, so changing one breaks matching for users who already saved it.
     */
    public static final String ARABIC = "ar";
    public static final String CHINESE = "zh";
    public static final String DUTCH = "nl";
    public static final String ENGLISH = "en";
    public static final String FRENCH = "fr";
    public static final String FARSI = "fa";
    public static final String GERMAN = "de";
    public static final String HINDI = "hi";
    public static final String INDONESIAN = "in";
    public static final String ITALIAN = "it";
    public static final String JAPANESE = "ja";
    public static final String KANNADA = "kn";
    public static final String KOREAN = "ko";
    public static final String MALAYALAM = "ml";
    public static final String MARATHI = "mr";
    public static final String POLISH = "pl";
    public static final String PORTUGUESE = "pt";
    public static final String RUSSIAN = "ru";
    public static final String SPANISH = "es";
    public static final String TAMIL = "ta";
    public static final String TELUGU = "te";
    public static final String THAI = "th";
    public static final String TURKISH = "tr";

    /* Override Methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtilities.setStatusBarColor(this, R.color.colorPrimary);
        setContentView(R.layout.activity_language);
        initViews();
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // The list must exist before loadLanguages fills it and before the adapter is created with
        // it.
        languageModels = new ArrayList<>();
        loadLanguages();
        // Vertical and not reversed, so rows appear in the order loadLanguages adds them.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        languageAdapter = new LanguageAdapter(this, languageModels);
        recyclerView.setAdapter(languageAdapter);

        saveBtn.setOnClickListener(view -> {
            // The selection is read when the button is clicked, so it reflects any changes made
            // since the screen opened.
            String languageCode = getSelectedLanguage();
            setLanguage(languageCode);
        });
    }

    /* Private Methods */
    private void initViews() {
        toolbar = findViewById(R.id.language_act_toolbar);
        recyclerView = findViewById(R.id.language_act_recycler);
        saveBtn = findViewById(R.id.language_act_save_button);
    }

    private void loadLanguages() {
        // The order of insertion is the display order. Every entry starts unselected, and the loop
        // below flags the saved one.
        languageModels.add(new LanguageModel(SYSTEM_DEFAULT, getResources().getString(R.string.language_act_system_default), false));
        languageModels.add(new LanguageModel(ARABIC, getResources().getString(R.string.language_act_arabic), false));
        languageModels.add(new LanguageModel(CHINESE, getResources().getString(R.string.language_act_chinese), false));
        languageModels.add(new LanguageModel(DUTCH, getResources().getString(R.string.language_act_dutch), false));
        languageModels.add(new LanguageModel(ENGLISH, getResources().getString(R.string.language_act_english), false));
        languageModels.add(new LanguageModel(FRENCH, getResources().getString(R.string.language_act_french), false));
        languageModels.add(new LanguageModel(FARSI, getResources().getString(R.string.language_act_farsi), false));
        languageModels.add(new LanguageModel(GERMAN, getResources().getString(R.string.language_act_german), false));
        languageModels.add(new LanguageModel(HINDI, getResources().getString(R.string.language_act_hindi), false));
        languageModels.add(new LanguageModel(INDONESIAN, getResources().getString(R.string.language_act_indonesian), false));
        languageModels.add(new LanguageModel(ITALIAN, getResources().getString(R.string.language_act_italian), false));
        languageModels.add(new LanguageModel(JAPANESE, getResources().getString(R.string.language_act_japanese), false));
        languageModels.add(new LanguageModel(KANNADA, getResources().getString(R.string.language_act_kannada), false));
        languageModels.add(new LanguageModel(KOREAN, getResources().getString(R.string.language_act_korean), false));
        languageModels.add(new LanguageModel(MALAYALAM, getResources().getString(R.string.language_act_malayalam), false));
        languageModels.add(new LanguageModel(MARATHI, getResources().getString(R.string.language_act_marathi), false));
        languageModels.add(new LanguageModel(POLISH, getResources().getString(R.string.language_act_polish), false));
        languageModels.add(new LanguageModel(PORTUGUESE, getResources().getString(R.string.language_act_portuguese), false));
        languageModels.add(new LanguageModel(RUSSIAN, getResources().getString(R.string.language_act_russian), false));
        languageModels.add(new LanguageModel(SPANISH, getResources().getString(R.string.language_act_spanish), false));
        languageModels.add(new LanguageModel(TAMIL, getResources().getString(R.string.language_act_tamil), false));
        languageModels.add(new LanguageModel(TELUGU, getResources().getString(R.string.language_act_telugu), false));
        languageModels.add(new LanguageModel(THAI, getResources().getString(R.string.language_act_thai), false));
        languageModels.add(new LanguageModel(TURKISH, getResources().getString(R.string.language_act_turkish), false));

        // Exact, case-sensitive match on the stored code. For example, a saved "de" flags the
        // German entry. If the stored code matches no entry, nothing is flagged, and saving would
        // then fall back to SYSTEM_DEFAULT.
        String languageCode = SettingsUtilities.getLanguage(this);
        for (int i = 0; i < languageModels.size(); i++) {
            LanguageModel languageModel = languageModels.get(i);
            if (languageModel.getLanguageCode().equals(languageCode))
                languageModel.setSelected(true);
        }
    }

    /**
     * Returns the first flagged entry's code, so if several were flagged the earliest in list
     * order wins. With none flagged it returns SYSTEM_DEFAULT, which setLanguage turns into the
     * device locale.
     */
    private String getSelectedLanguage() {
        for (int i = 0; i < languageModels.size(); i++) {
            LanguageModel languageModel = languageModels.get(i);
            if (languageModel.isSelected())
                return languageModel.getLanguageCode();
        }
        return SYSTEM_DEFAULT;
    }

    private void setLanguage(String languageCode) {
        // Also set as the JVM default so code that formats with the default locale follows the
        // choice. The system default entry takes the device's locale.
        Locale locale = languageCode.isEmpty() ? Resources.getSystem().getConfiguration().locale
                : new Locale(languageCode);
        // Updates the base context's resources and the JVM default before the choice is stored and
        // the screens are restarted.
        applyLocale(getBaseContext(), locale);
        SettingsUtilities.setLanguage(this, languageCode);

        // finishAffinity closes this activity and every activity below it in the task.
        // MainActivity is then started fresh, so no screen drawn in the old language stays on the
        // back stack.
        finishAffinity();
        MainActivity.openMainAct(this);
    }

    /* Static Methods */

    /**
     * Makes the locale the JVM default and the one the context's resources use. MainActivity
     * applies the saved language with it too.
     */
    static void applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        // A new Configuration is created with only its locale set. It is passed to
        // updateConfiguration together with the current display metrics.
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Static launcher that starts this screen from the given activity.
     */
    public static void openLanguageAct(Activity activity) {
        activity.startActivity(new Intent(activity, LanguageActivity.class));
    }
}
