/*
 * Builds a settings screen of cards for premium, profile, app protection, notifications, charge
 * and low-battery reminders, dark mode and language, reading and writing their state through
 * LoginPreferences and SettingsUtilities. onCreate inflates the layout and caches the views once,
 * while onResume reruns every card setup, so changes made on other screens show on return and
 * listeners are rebound. The reminder switches only turn on while the persistent notification is
 * showing, and turning that notification off clears both reminders. Two Handler and Runnable pairs
 * drive a short blink of the notification or app protection highlight, and both share one step
 * counter and alpha direction. setTheme recolours every card from the dark-mode flag after each
 * setup pass and after each mode toggle.
 */
package dev.km.android.chargemeter.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import dev.km.android.chargemeter.Preferences.LoginPreferences;
import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Services.NotificationService;
import dev.km.android.chargemeter.Utilities.AppUtilities;
import dev.km.android.chargemeter.Utilities.SettingsUtilities;

/**
 * Launched through openSettingsAct. Every view field below is filled once in initViews and must
 * not be used before setContentView and initViews have run.
 */
public class SettingsActivity extends AppCompatActivity {

    //Top level
    private Toolbar toolbar;
    /**
     * Root layout whose background colour setTheme switches between the light and dark value.
     */
    private LinearLayout mainLayout;

    //Card 1
    private CardView getPremiumCard;
    private RelativeLayout getPremium;
    private TextView getPremiumTitle;
    private TextView getPremiumSubtitle;
    private ImageView getPremiumArrow;

    //Card 2
    private CardView viewProfileCard;
    private RelativeLayout viewProfile;
    private ImageView viewProfileIcon;
    private TextView viewProfileTitle;
    private TextView viewProfileSubtitle;
    private ImageView viewProfileArrow;

    //Card 3
    private ImageView appProtectionAnimate;
    private CardView appProtectionCard;
    private RelativeLayout appProtection;
    private ImageView appProtectionIcon;
    private TextView appProtectionTitle;
    private TextView appProtectionSubtitle;
    private ImageView appProtectionArrow;

    //Card 4
    private ImageView notificationAnimate;
    private CardView notificationCard;
    private TextView notificationTitle;
    private TextView notificationSubtitle;
    /**
     * Badge shown only to non-premium users; the same pattern is repeated for both reminder cards.
     */
    private ImageView notificationPremium;
    private SwitchCompat notificationSwitch;
    /**
     * Step counter shared by both blink chains and never reset, so each chain runs until the next
     * multiple of 5: from 0 it visits steps 1 to 5, and the next chain visits 6 to 10, where step
     * 6 starts with a cleared background instead of the accent.
     */
    private int blinkStep = 0;
    /**
     * Start and end alpha of the next AlphaAnimation. blinkCard swaps them after every step, so
     * successive steps fade out and then back in; after an odd number of steps the next chain
     * starts in the opposite direction.
     */
    private float from = 1;
    private float to = 0;

    //Card 5
    private CardView chargingReminderCard;
    private TextView chargingReminderTitle;
    private TextView chargingReminderSubtitle;
    private ImageView chargingReminderPremium;
    private SwitchCompat chargingReminderSwitch;
    private SeekBar chargingReminderSeekbar;

    //Card 6
    private CardView lowBatteryReminderCard;
    private TextView lowBatteryReminderTitle;
    private TextView lowBatteryReminderSubtitle;
    private ImageView lowBatteryReminderPremium;
    private SwitchCompat lowBatteryReminderSwitch;
    private SeekBar lowBatteryReminderSeekbar;

    //Card 7
    private CardView setModeCard;
    private RelativeLayout setMode;
    private ImageView setModeIcon;
    private TextView setModeTitle;
    private TextView setModeSubtitle;
    private ImageView setModeArrow;

    //Card 8
    private CardView chooseLanguageCard;
    private RelativeLayout chooseLanguage;
    private ImageView chooseLanguageIcon;
    private TextView chooseLanguageTitle;
    private TextView chooseLanguageSubtitle;
    private ImageView chooseLanguageArrow;

    /**
     * Drives the notification card blink, which the reminder switches start when they are turned
     * on while the notification is not showing.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself through blinkCard until the counter reaches a multiple of 5.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            blinkCard(notificationAnimate, handler, runnable);
        }
    };

    /**
     * Separate handler so the app protection blink, started when the notification switch is turned
     * on, can be cancelled and reposted without touching the notification chain; it still shares
     * blinkStep, from and to with that chain.
     */
    private Handler appProtectionHandler = new Handler();
    private Runnable appProtectionRunnable = new Runnable() {
        @Override
        public void run() {
            blinkCard(appProtectionAnimate, appProtectionHandler, appProtectionRunnable);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is set before the layout is inflated, and initViews must follow
        // setContentView because findViewById searches the inflated layout.
        AppUtilities.setStatusBarColor(SettingsActivity.this, R.color.colorPrimary);
        setContentView(R.layout.activity_settings);

        initViews();

        setSupportActionBar(toolbar);
        // The toolbar's navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding the cards here rather than in onCreate picks up changes made in
        // ProfileActivity, AppProtectionActivity or LanguageActivity when the user comes back.
        // Each pass replaces the listeners instead of adding more, since setOnClickListener and
        // setOnSeekBarChangeListener each hold one listener.
        setCards();
    }

    /**
     * Caches each card's views by id. The notification and reminder cards have switches and
     * seekbars instead of a clickable row and an arrow.
     */
    private void initViews() {
        toolbar = findViewById(R.id.settings_act_toolbar);
        mainLayout = findViewById(R.id.settings_act_main_layout);

        //Card 1
        getPremiumCard = findViewById(R.id.settings_act_get_premium_card);
        getPremium = findViewById(R.id.settings_act_get_premium_click);
        getPremiumTitle = findViewById(R.id.settings_act_get_premium_title);
        getPremiumSubtitle = findViewById(R.id.settings_act_get_premium_subtitle);
        getPremiumArrow = findViewById(R.id.settings_act_get_premium_arrow);

        //Card 2
        viewProfileCard = findViewById(R.id.settings_act_my_profile_card);
        viewProfile = findViewById(R.id.settings_act_my_profile_click);
        viewProfileIcon = findViewById(R.id.settings_act_my_profile_icon);
        viewProfileTitle = findViewById(R.id.settings_act_my_profile_title);
        viewProfileSubtitle = findViewById(R.id.settings_act_my_profile_subtitle);
        viewProfileArrow = findViewById(R.id.settings_act_my_profile_arrow);

        //Card 3
        appProtectionAnimate = findViewById(R.id.settings_act_app_protection_animate);
        appProtectionCard = findViewById(R.id.settings_act_app_protection_card);
        appProtection = findViewById(R.id.settings_act_app_protection_click);
        appProtectionIcon = findViewById(R.id.settings_act_app_protection_icon);
        appProtectionTitle = findViewById(R.id.settings_act_app_protection_title);
        appProtectionSubtitle = findViewById(R.id.settings_act_app_protection_subtitle);
        appProtectionArrow = findViewById(R.id.settings_act_app_protection_arrow);

        //Card 4
        notificationAnimate = findViewById(R.id.settings_act_notifications_animate);
        notificationCard = findViewById(R.id.settings_act_notifications_card);
        notificationTitle = findViewById(R.id.settings_act_notifications_title);
        notificationSubtitle = findViewById(R.id.settings_act_notifications_subtitle);
        notificationSwitch = findViewById(R.id.settings_act_notifications_switch);
        notificationPremium = findViewById(R.id.settings_act_notifications_premium);

        //Card 5
        chargingReminderCard = findViewById(R.id.settings_act_charging_reminder_card);
        chargingReminderTitle = findViewById(R.id.settings_act_charging_reminder_title);
        chargingReminderSubtitle = findViewById(R.id.settings_act_charging_reminder_subtitle);
        chargingReminderSwitch = findViewById(R.id.settings_act_charging_reminder_switch);
        chargingReminderSeekbar = findViewById(R.id.settings_act_charging_reminder_seekbar);
        chargingReminderPremium = findViewById(R.id.settings_act_charging_reminder_premium);

        //Card 6
        lowBatteryReminderCard = findViewById(R.id.settings_act_discharging_reminder_card);
        lowBatteryReminderTitle = findViewById(R.id.settings_act_discharging_reminder_title);
        lowBatteryReminderSubtitle = findViewById(R.id.settings_act_discharging_reminder_subtitle);
        lowBatteryReminderSwitch = findViewById(R.id.settings_act_discharging_reminder_switch);
        lowBatteryReminderSeekbar = findViewById(R.id.settings_act_discharging_reminder_seekbar);
        lowBatteryReminderPremium = findViewById(R.id.settings_act_discharging_reminder_premium);

        //Card 7
        setModeCard = findViewById(R.id.settings_act_choose_mode_card);
        setMode = findViewById(R.id.settings_act_choose_mode_click);
        setModeIcon = findViewById(R.id.settings_act_choose_mode_icon);
        setModeTitle = findViewById(R.id.settings_act_choose_mode_title);
        setModeSubtitle = findViewById(R.id.settings_act_choose_mode_subtitle);
        setModeArrow = findViewById(R.id.settings_act_choose_mode_arrow);

        //Card 8
        chooseLanguageCard = findViewById(R.id.settings_act_choose_language_card);
        chooseLanguage = findViewById(R.id.settings_act_choose_language_click);
        chooseLanguageTitle = findViewById(R.id.settings_act_choose_language_title);
        chooseLanguageSubtitle = findViewById(R.id.settings_act_choose_language_subtitle);
        chooseLanguageArrow = findViewById(R.id.settings_act_choose_language_arrow);
    }

    private void setCards() {
        setPremiumCard();
        setProfileCard();
        setAppProtectionCard();
        setNotificationCard();
        setChargingReminderCard();
        setLowBatteryReminderCard();
        setDarkModeCard();
        setLanguageCard();
        // setTheme runs last so its colours apply after every card's text, icon and visibility
        // have been set.
        setTheme();
    }

    /**
     * Premium users get the card hidden and no listener is set on that pass; other users see the
     * card, and tapping it opens the profile screen.
     */
    private void setPremiumCard() {
        LoginPreferences loginPreferences = new LoginPreferences(SettingsActivity.this);

        if (loginPreferences.isPremium()) {
            getPremiumCard.setVisibility(View.GONE);
        } else {
            getPremiumCard.setVisibility(View.VISIBLE);
            getPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileActivity.openProfileAct(SettingsActivity.this);
                }
            });
        }
    }

    private void setProfileCard() {
        LoginPreferences loginPreferences = new LoginPreferences(SettingsActivity.this);

        // Logged-out users see the generic title and placeholder picture with no subtitle, but the
        // row still opens the profile screen.
        if (loginPreferences.isUserLoggedOut()) {
            viewProfileSubtitle.setVisibility(View.GONE);
            viewProfileTitle.setText(getString(R.string.profile));
            viewProfileIcon.setImageDrawable(ContextCompat.getDrawable(SettingsActivity.this,
                    R.drawable.profile_pic_sample));
        } else {
            viewProfileSubtitle.setVisibility(View.VISIBLE);
            // Uses the cached Google sign-in; when it returns null, updateUI falls back to the
            // same placeholder as the logged-out branch.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(
                    SettingsActivity.this);
            updateUI(account);
        }

        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileActivity.openProfileAct(SettingsActivity.this);
            }
        });

    }

    /**
     * Fills the profile row from the account: Glide loads the photo URL into the icon in the
     * background, and the display name and email go to the title and subtitle. A null account gets
     * the generic title, hidden subtitle and placeholder picture.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            Glide.with(SettingsActivity.this).load(account.getPhotoUrl()).into(viewProfileIcon);
            viewProfileTitle.setText(account.getDisplayName());
            viewProfileSubtitle.setText(account.getEmail());
        } else {
            viewProfileSubtitle.setVisibility(View.GONE);
            viewProfileTitle.setText(getString(R.string.profile));
            viewProfileIcon.setImageDrawable(ContextCompat.getDrawable(SettingsActivity.this,
                    R.drawable.profile_pic_sample));
        }
    }

    private void setAppProtectionCard() {
        // Shown on every pass, whatever the premium or login state.
        appProtectionCard.setVisibility(View.VISIBLE);
        appProtection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppProtectionActivity.openAppProtectionActivity(SettingsActivity.this);
            }
        });
    }

    private void setNotificationCard() {
        LoginPreferences loginPreferences = new LoginPreferences(SettingsActivity.this);

        if (loginPreferences.isPremium()) {
            notificationPremium.setVisibility(View.GONE);
        } else {
            notificationPremium.setVisibility(View.VISIBLE);
        }
        // The switch mirrors whether a notification with NotificationService.NOTIFICATION_ID is
        // currently showing, as SettingsUtilities reports it for that id.
        if (SettingsUtilities.isNotificationVisible(SettingsActivity.this,
                NotificationService.NOTIFICATION_ID)) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);

            // Reminders depend on the notification, so while it is not showing any stored reminder
            // flag is turned off. The two reminder card setups run after this one in setCards and
            // then show their switches unchecked.
            if (SettingsUtilities.isChargingReminderTurnedOn(SettingsActivity.this)){
                SettingsUtilities.setChargingReminder(SettingsActivity.this, false);
            }

            if (SettingsUtilities.isDisChargingReminderTurnedOn(SettingsActivity.this)){
                SettingsUtilities.setDisChargingReminder(SettingsActivity.this, false);
            }
        }
        // A click listener instead of a change listener, so the setChecked calls made by this
        // activity never trigger it; by the time it runs, isChecked already holds the state the
        // user tapped to.
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notificationSwitch.isChecked()) {
                    // Removing pending callbacks first keeps a second tap from starting a parallel
                    // chain on this handler, and the 100 ms delay starts the app protection blink
                    // almost at once.
                    appProtectionHandler.removeCallbacks(appProtectionRunnable);
                    appProtectionHandler.postDelayed(appProtectionRunnable, 100);
                    SettingsUtilities.setNotificationVisible(SettingsActivity.this, true);
                    NotificationService.startNotificationService(SettingsActivity.this);
                } else {
                    // Turning the notification off also turns off any active reminder before the
                    // service is stopped.
                    SettingsUtilities.setNotificationVisible(SettingsActivity.this, false);

                    if (SettingsUtilities.isChargingReminderTurnedOn(SettingsActivity.this)) {
                        // Both the stored flag and the visible switch are cleared; otherwise the
                        // reminder switch would stay checked until the next onResume.
                        chargingReminderSwitch.setChecked(false);
                        SettingsUtilities.setChargingReminder(SettingsActivity.this, false);
                    }

                    if (SettingsUtilities.isDisChargingReminderTurnedOn(SettingsActivity.this)) {
                        lowBatteryReminderSwitch.setChecked(false);
                        SettingsUtilities.setDisChargingReminder(SettingsActivity.this, false);
                    }

                    NotificationService.stopNotificationService(SettingsActivity.this);
                }
            }
        });
    }

    /**
     * Runs one blink step: fades animateView over 1000 ms, swaps the alpha direction, then picks
     * the background from blinkStep and decides whether to repost the runnable. Traced from
     * blinkStep 0: steps 1 and 3 set the accent colour, steps 2 and 4 clear it, and step 5 clears
     * it and stops, about four seconds after the first post.
     */
    private void blinkCard(ImageView animateView, Handler handler, Runnable runnable) {

        // The highlight uses colorPrimary, or meter_orange in dark mode.
        int colorAccent = ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimary);
        if (SettingsUtilities.isDarkMode(SettingsActivity.this)) {
            colorAccent = ContextCompat.getColor(SettingsActivity.this,
                    R.color.meter_orange);
        }

        //Animation for blinking/fading of the ImageView element
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(1000);
        animateView.startAnimation(animation);

        // Swap so the next step animates the opposite way, for example 1 to 0 and then 0 to 1.
        float temp = from;
        from = to;
        to = temp;

        blinkStep = blinkStep + 1;

        //change the colour of the highlight; stop after every fifth step
        if (blinkStep % 5 == 0) {
            // A multiple of 5 ends the chain; removeCallbacks drops any copy of the runnable still
            // queued on this handler.
            animateView.setBackgroundColor(Color.TRANSPARENT);
            handler.removeCallbacks(runnable);
        } else if (blinkStep % 2 == 0) {
            // Even steps clear the highlight and odd steps paint it, each reposting one second
            // later to line up with the animation length.
            animateView.setBackgroundColor(Color.TRANSPARENT);
            handler.postDelayed(runnable, 1000);
        } else {
            animateView.setBackgroundColor(colorAccent);
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Binds the charge reminder card: premium badge, a switch tied to the notification state, and
     * a seekbar whose threshold only premium users may save.
     */
    private void setChargingReminderCard() {
        LoginPreferences loginPreferences = new LoginPreferences(SettingsActivity.this);

        if (loginPreferences.isPremium()) {
            chargingReminderPremium.setVisibility(View.GONE);
        } else {
            chargingReminderPremium.setVisibility(View.VISIBLE);
        }

        // The switch starts from the stored flag, which setNotificationCard has already cleared if
        // the notification is not showing.
        chargingReminderSwitch.setChecked(SettingsUtilities.isChargingReminderTurnedOn(
                SettingsActivity.this));
        chargingReminderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chargingReminderSwitch.isChecked()) {
                    // Turning on is accepted only while the notification is showing. Otherwise the
                    // notification card blinks, a toast explains why, and the switch is set back
                    // to unchecked without saving anything.
                    if (SettingsUtilities.isNotificationVisible(SettingsActivity.this,
                            NotificationService.NOTIFICATION_ID)) {
                        SettingsUtilities.setChargingReminder(SettingsActivity.this, true);
                    } else {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 100);
                        Toast.makeText(SettingsActivity.this,
                                getString(R.string.kindly_turn_on_notification_to_turn_on_reminder),
                                Toast.LENGTH_SHORT).show();
                        chargingReminderSwitch.setChecked(false);
                    }
                } else {
                    SettingsUtilities.setChargingReminder(SettingsActivity.this, false);
                }
            }
        });

        //Seekbar setup
        //Get the value and set on the seekbar and text
        int value = SettingsUtilities.getChargingReminderPercent(SettingsActivity.this);

        // The subtitle is set from the stored value first, so it is correct even if setProgress
        // reports no change.
        setChargingReminderSubtitle(value);

        //Animated setProgress needs API level 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chargingReminderSeekbar.setProgress(value, true);
        } else {
            chargingReminderSeekbar.setProgress(value);
        }

        //Listener
        chargingReminderSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Display clamp only: progress below 50 is shown as 50, so dragging to 30 reads
                // 50% while the thumb stays at 30.
                if (progress < 50) {
                    progress = 50;
                }
                setChargingReminderSubtitle(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LoginPreferences loginPreferences = new LoginPreferences(SettingsActivity.this);

                // Premium users save the clamped value, so releasing at 42 stores 50.
                if (loginPreferences.isPremium()) {
                    int value = seekBar.getProgress();
                    if (value < 50) {
                        value = 50;
                    }
                    SettingsUtilities.setChargingReminderPercent(SettingsActivity.this, value);
                } else {
                    // Other users get the stored value restored to both the text and the thumb,
                    // which undoes the drag, and nothing is saved.
                    int percent = SettingsUtilities.getChargingReminderPercent(
                            SettingsActivity.this);
                    setChargingReminderSubtitle(percent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        chargingReminderSeekbar.setProgress(percent, true);
                    } else {
                        chargingReminderSeekbar.setProgress(percent);
                    }
                    Toast.makeText(SettingsActivity.this, "Activate premium to adjust values",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Appends the percent in bold to the localized sentence and parses it as legacy HTML, so 85
     * gives the sentence followed by <b>85%</b>, with 85% shown in bold.
     */
    private void setChargingReminderSubtitle(int percent) {
        String str = getString(
                R.string.you_will_receive_a_reminder_to_turn_off_the_charger_when_your_battery_level_reaches_100)
                + " <b>" + percent + "%</b>";

        chargingReminderSubtitle.setText(HtmlCompat.fromHtml(str, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Works like setChargingReminderCard with the discharging preferences, but clamps at a maximum
     * of 49 instead of a minimum of 50, so thresholds saved from this screen stay below the charge
     * reminder's range.
     */
    private void setLowBatteryReminderCard() {
        LoginPreferences loginPreferences = new LoginPreferences(SettingsActivity.this);

        if (loginPreferences.isPremium()) {
            lowBatteryReminderPremium.setVisibility(View.GONE);
        } else {
            lowBatteryReminderPremium.setVisibility(View.VISIBLE);
        }

        lowBatteryReminderSwitch.setChecked(SettingsUtilities.isDisChargingReminderTurnedOn(
                SettingsActivity.this));
        lowBatteryReminderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the charge reminder: turning on needs the notification, otherwise
                // the notification card blinks, a toast appears and the switch is reset.
                if (lowBatteryReminderSwitch.isChecked()) {
                    if (SettingsUtilities.isNotificationVisible(SettingsActivity.this,
                            NotificationService.NOTIFICATION_ID)) {
                        SettingsUtilities.setDisChargingReminder(SettingsActivity.this, true);
                    } else {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 100);
                        Toast.makeText(SettingsActivity.this,
                                getString(R.string.kindly_turn_on_notification_to_turn_on_reminder),
                                Toast.LENGTH_SHORT).show();
                        lowBatteryReminderSwitch.setChecked(false);
                    }
                } else {
                    SettingsUtilities.setDisChargingReminder(SettingsActivity.this, false);
                }
            }
        });

        //Seekbar setup
        //Get the value and set on the seekbar and text
        int value = SettingsUtilities.getDisChargingReminderPercent(SettingsActivity.this);

        setLowBatteryReminderSubtitle(value);

        //Animated setProgress needs API level 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lowBatteryReminderSeekbar.setProgress(value, true);
        } else {
            lowBatteryReminderSeekbar.setProgress(value);
        }

        //Listener
        lowBatteryReminderSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Display clamp only, so dragging to 80 shows 49%.
                if (progress > 49) {
                    progress = 49;
                }
                setLowBatteryReminderSubtitle(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LoginPreferences loginPreferences = new LoginPreferences(SettingsActivity.this);

                if (loginPreferences.isPremium()) {
                    int value = seekBar.getProgress();
                    // Premium users save the clamped value, so releasing at 60 stores 49.
                    if (value > 49) {
                        value = 49;
                    }
                    SettingsUtilities.setDisChargingReminderPercent(SettingsActivity.this, value);
                } else {
                    // Other users get the stored value restored and a toast, and nothing is saved.
                    int percent = SettingsUtilities.getDisChargingReminderPercent(
                            SettingsActivity.this);
                    setLowBatteryReminderSubtitle(percent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        lowBatteryReminderSeekbar.setProgress(percent, true);
                    } else {
                        lowBatteryReminderSeekbar.setProgress(percent);
                    }
                    Toast.makeText(SettingsActivity.this, "Activate premium to adjust values",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same HTML formatting as setChargingReminderSubtitle, using the plug-in reminder sentence.
     */
    private void setLowBatteryReminderSubtitle(int percent) {
        String str = getString(
                R.string.you_will_receive_a_reminder_to_plug_in_the_charger_when_your_battery_level_reaches_10)
                + " <b>" + percent + "%</b>";

        lowBatteryReminderSubtitle.setText(HtmlCompat.fromHtml(str, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * The title and icon name the action a tap will take: in dark mode they offer to disable it
     * with a sun icon, otherwise to enable it with a moon icon.
     */
    private void setDarkModeCard() {
        if (SettingsUtilities.isDarkMode(SettingsActivity.this)) {
            setModeTitle.setText(getString(R.string.disable_dark_mode));
            setModeIcon.setImageDrawable(ContextCompat.getDrawable(SettingsActivity.this,
                    R.drawable.ic_round_wb_sunny_24_color));
        } else {
            setModeTitle.setText(getString(R.string.enable_dark_mode));
            setModeIcon.setImageDrawable(ContextCompat.getDrawable(SettingsActivity.this,
                    R.drawable.ic_round_nights_stay_24_color));
        }

        setMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read again at click time instead of being captured, so repeated taps
                // alternate; setTheme then recolours this screen at once without recreating the
                // activity.
                if (SettingsUtilities.isDarkMode(SettingsActivity.this)) {
                    SettingsUtilities.setDarkMode(SettingsActivity.this, false);
                    setModeTitle.setText(getString(R.string.enable_dark_mode));
                    setModeIcon.setImageDrawable(ContextCompat.getDrawable(SettingsActivity.this,
                            R.drawable.ic_round_nights_stay_24_color));
                } else {
                    SettingsUtilities.setDarkMode(SettingsActivity.this, true);
                    setModeTitle.setText(getString(R.string.disable_dark_mode));
                    setModeIcon.setImageDrawable(ContextCompat.getDrawable(SettingsActivity.this,
                            R.drawable.ic_round_wb_sunny_24_color));
                }
                setTheme();
            }
        });
    }

    private void setLanguageCard() {
        // Shows the stored language code as its display name; the list itself is chosen in
        // LanguageActivity.
        String language = SettingsUtilities.getLanguage(SettingsActivity.this);
        chooseLanguageSubtitle.setText(getLanguage(language));

        chooseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanguageActivity.openLanguageAct(SettingsActivity.this);
            }
        });
    }

    /**
     * Maps a language code to its localized display name. Any code not listed, such as "sv", falls
     * back to the system-default label, and a null code would make the String switch throw
     * NullPointerException.
     */
    private String getLanguage(String language) {
        switch (language) {
            case "en":
                return getString(R.string.language_act_english);

            case "kn":
                return getString(R.string.language_act_kannada);

            case "ml":
                return getString(R.string.language_act_malayalam);

            case "ta":
                return getString(R.string.language_act_tamil);

            case "te":
                return getString(R.string.language_act_telugu);

            case "mr":
                return getString(R.string.language_act_marathi);

            case "ru":
                return getString(R.string.language_act_russian);

            case "zh":
                return getString(R.string.language_act_chinese);

            case "fa":
                return getString(R.string.language_act_farsi);

            case "fr":
                return getString(R.string.language_act_french);

            case "de":
                return getString(R.string.language_act_german);

            case "it":
                return getString(R.string.language_act_italian);

            case "hi":
                return getString(R.string.language_act_hindi);

            case "ja":
                return getString(R.string.language_act_japanese);

            case "ko":
                return getString(R.string.language_act_korean);

            case "ar":
                return getString(R.string.language_act_arabic);

            case "pt":
                return getString(R.string.language_act_portuguese);

            case "es":
                return getString(R.string.language_act_spanish);

            case "tr":
                return getString(R.string.language_act_turkish);

            case "in":
                return getString(R.string.language_act_indonesian);

            case "th":
                return getString(R.string.language_act_thai);

            case "pl":
                return getString(R.string.language_act_polish);

            case "nl":
                return getString(R.string.language_act_dutch);

            default:
                return getString(R.string.language_act_system_default);
        }
    }

    /**
     * The page background is liteWhite, or spaceBlack in dark mode. The notification and reminder
     * cards pass a null arrow because they have none.
     */
    private void setTheme() {
        int colorPrimary = ContextCompat.getColor(SettingsActivity.this, R.color.liteWhite);

        if (SettingsUtilities.isDarkMode(SettingsActivity.this)) {
            colorPrimary = ContextCompat.getColor(SettingsActivity.this, R.color.spaceBlack);
        }
        mainLayout.setBackgroundColor(colorPrimary);

        applyThemeToCard(getPremiumCard, getPremiumTitle, getPremiumSubtitle, getPremiumArrow);
        applyThemeToCard(viewProfileCard, viewProfileTitle, viewProfileSubtitle, viewProfileArrow);
        applyThemeToCard(appProtectionCard, appProtectionTitle, appProtectionSubtitle,
                appProtectionArrow);
        applyThemeToCard(notificationCard, notificationTitle, notificationSubtitle, null);
        applyThemeToCard(chargingReminderCard, chargingReminderTitle, chargingReminderSubtitle,
                null);
        applyThemeToCard(lowBatteryReminderCard, lowBatteryReminderTitle,
                lowBatteryReminderSubtitle, null);
        applyThemeToCard(setModeCard, setModeTitle, setModeSubtitle, setModeArrow);
        applyThemeToCard(chooseLanguageCard, chooseLanguageTitle, chooseLanguageSubtitle,
                chooseLanguageArrow);
    }

    /**
     * Chooses light colours (snowWhite card, spaceBlack title, liteBlack subtitle, black arrow) or
     * dark ones (darkGray card, snowWhite title, liteGray subtitle, white arrow) and applies each
     * one only to the views that are non-null. The dark-mode flag and resources are read again on
     * each of its eight calls per pass.
     */
    private void applyThemeToCard(CardView card, TextView title, TextView subtitle,
                                  ImageView arrow) {
        int cardColor = ContextCompat.getColor(SettingsActivity.this, R.color.snowWhite);
        int primaryColor = ContextCompat.getColor(SettingsActivity.this, R.color.spaceBlack);
        int secondaryColor = ContextCompat.getColor(SettingsActivity.this, R.color.liteBlack);
        Drawable arrowIcon = ContextCompat.getDrawable(SettingsActivity.this,
                R.drawable.ic_round_keyboard_arrow_right_24_black);

        if (SettingsUtilities.isDarkMode(SettingsActivity.this)) {
            cardColor = ContextCompat.getColor(SettingsActivity.this, R.color.darkGray);
            primaryColor = ContextCompat.getColor(SettingsActivity.this, R.color.snowWhite);
            secondaryColor = ContextCompat.getColor(SettingsActivity.this, R.color.liteGray);
            arrowIcon = ContextCompat.getDrawable(SettingsActivity.this,
                    R.drawable.ic_round_keyboard_arrow_right_24_white);
        }
        if (card != null)
            card.setCardBackgroundColor(cardColor);
        if (title != null)
            title.setTextColor(primaryColor);
        if (subtitle != null)
            subtitle.setTextColor(secondaryColor);
        if (arrow != null)
            arrow.setImageDrawable(arrowIcon);
    }

    /**
     * Starts this screen from the given activity with an explicit intent and no extras. The caller
     * stays on the back stack, so back or the toolbar arrow returns to it.
     */
    public static void openSettingsAct(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }
}
