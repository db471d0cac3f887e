/*
 * Fills the profile screen once, in onCreate: the views are looked up first, then the flags in
 * LoginPreferences decide whether the last Google sign-in is shown or the placeholder profile is.
 * Nothing refreshes the screen afterward, so a sign-in or logout made elsewhere shows only when
 * the screen is opened again.
 */
package dev.km.android.chargemeter.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import dev.km.android.chargemeter.Preferences.LoginPreferences;
import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Utilities.AppUtilities;

/**
 * Shows the last signed-in Google account, or the placeholder profile when logged out, and
 * whether premium is active.
 */
public class ProfileActivity extends AppCompatActivity {
    /* Variables */
    private Toolbar toolbar;
    private ImageView pictureImg;
    private TextView nameTxt, emailTxt, premiumTxt;

    /* Override Methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtilities.setStatusBarColor(this, R.color.colorPrimary);
        setContentView(R.layout.activity_profile);
        initViews();
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon acts as the back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        LoginPreferences loginPreferences = new LoginPreferences(this);
        GoogleSignInAccount account = null;
        // isUserLoggedOut defaults to true, so until a login is stored the Google account is not
        // looked up at all and the placeholder shows.
        if (!loginPreferences.isUserLoggedOut())
            account = GoogleSignIn.getLastSignedInAccount(this);
        // account stays null both when the user is logged out and when Google has no last
        // signed-in account, and both cases take the placeholder branch.
        if (account != null) {
            Glide.with(this).load(account.getPhotoUrl()).into(pictureImg);
            nameTxt.setText(account.getDisplayName());
            emailTxt.setText(account.getEmail());
        } else {
            pictureImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.profile_pic_sample));
            nameTxt.setText(R.string.profile);
            // The email row is hidden rather than left empty, so the placeholder shows only a
            // name.
            emailTxt.setVisibility(View.GONE);
        }
        // isPremium defaults to false, so this reads not active until a purchase is stored.
        premiumTxt.setText(loginPreferences.isPremium() ? R.string.premium_active
                : R.string.premium_not_active);
    }

    /* Private Methods */
    private void initViews() {
        toolbar = findViewById(R.id.profile_act_toolbar);
        pictureImg = findViewById(R.id.profile_act_picture);
        nameTxt = findViewById(R.id.profile_act_name);
        emailTxt = findViewById(R.id.profile_act_email);
        premiumTxt = findViewById(R.id.profile_act_premium);
    }

    /* Static Methods */

    public static void openProfileAct(Activity activity) {
        activity.startActivity(new Intent(activity, ProfileActivity.class));
    }
}
