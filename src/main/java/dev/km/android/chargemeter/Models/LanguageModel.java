package dev.km.android.chargemeter.Models;

/**
 * One row of the language list: a Locale language code ("" for the system default), its name and
 * whether it is the chosen one.
 */
public class LanguageModel {
    private final String languageCode;
    private final String languageName;
    private boolean selected;

    public LanguageModel(String languageCode, String languageName, boolean selected) {
        this.languageCode = languageCode;
        this.languageName = languageName;
        this.selected = selected;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
