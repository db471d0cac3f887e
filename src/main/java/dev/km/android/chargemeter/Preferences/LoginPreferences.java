package dev.km.android.chargemeter.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sign-in and purchase state. Premium is read only: the purchase flow that stores it is not part
 * of this app's code, so it stays false until a purchase is stored.
 */
public class LoginPreferences {
    private static final String PREFERENCES = "login_preferences";
    private static final String PREMIUM = "premium";
    private static final String USER_LOGGED_OUT = "user_logged_out";
    private static final String ASKED_LIKE = "asked_like";

    private final SharedPreferences preferences;

    public LoginPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isPremium() {
        return preferences.getBoolean(PREMIUM, false);
    }

    public boolean isUserLoggedOut() {
        return preferences.getBoolean(USER_LOGGED_OUT, true);
    }

    public void setAskedLike() {
        preferences.edit().putBoolean(ASKED_LIKE, true).apply();
    }

    public boolean askedLike() {
        return preferences.getBoolean(ASKED_LIKE, false);
    }
}
