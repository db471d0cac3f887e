/*
 * Shows maker-specific instructions for letting the app keep working in the background. On Xiaomi
 * devices it can also open the system autostart settings screen. On creation the text is filled in
 * for Build.MANUFACTURER through onBrandSelected. Tapping the brand label opens a bottom sheet
 * that receives this activity as its BrandSelectedInterface listener, so a brand chosen there
 * arrives through the same method. getTitle and getDescription recognise the same seven maker
 * names, so a maker added to one must be added to the other.
 */
package dev.km.android.chargemeter.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dev.km.android.chargemeter.BottomSheets.SelectBrandBottomSheet;
import dev.km.android.chargemeter.Interfaces.BrandSelectedInterface;
import dev.km.android.chargemeter.R;
import dev.km.android.chargemeter.Utilities.AppUtilities;

public class AppProtectionActivity extends AppCompatActivity implements BrandSelectedInterface {
    /* Variables */
    private Toolbar toolbar;
    private TextView brandTxt, descriptionTxt;
    private Button autostartBtn;

    /* Override Methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtilities.setStatusBarColor(this, R.color.colorPrimary);
        setContentView(R.layout.activity_app_protection);
        // The view fields stay null until initViews runs, so it must come before
        // setSupportActionBar and every listener set below.
        initViews();
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        brandTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectBrandBottomSheet.openSelectBrandBs(AppProtectionActivity.this, AppProtectionActivity.this);
            }
        });
        // The autostart button always uses the device's own maker, not a brand picked in the
        // bottom sheet.
        autostartBtn.setOnClickListener(view -> openAppInfo(Build.MANUFACTURER));
        // Fills in the initial title and description for the device's maker, the same way a pick
        // from the bottom sheet updates them.
        onBrandSelected(Build.MANUFACTURER);
    }

    @Override
    public void onBrandSelected(String brand) {
        brandTxt.setText(getTitle(brand));
        descriptionTxt.setText(getDescription(brand));
    }

    /* Private Methods */
    private void initViews() {
        toolbar = findViewById(R.id.app_protection_act_toolbar);
        brandTxt = findViewById(R.id.app_protection_act_manufacturer);
        descriptionTxt = findViewById(R.id.app_protection_act_allow_background_activity_description);
        autostartBtn = findViewById(R.id.app_protection_act_autostart_button);
    }

    private void openAppInfo(String manufacturer) {
        Intent intent = new Intent();
        // Only Xiaomi, matched case-insensitively, gets an explicit target component; for any
        // other maker the intent is left empty.
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        }
        // An intent with no component means the button does nothing on other makers, instead of
        // launching an intent that has no action or target.
        if (intent.getComponent() != null) {
            startActivity(intent);
        }
    }

    /**
     * Maps a raw maker string to a display name, ignoring case: "SAMSUNG" or "samsung" gives
     * "Samsung", while an unmatched value such as "Google" gives "Other".
     */
    private String getTitle(String manufacturer) {
        if (manufacturer.equalsIgnoreCase("oneplus"))
            return "OnePlus";
        else if (manufacturer.equalsIgnoreCase("samsung"))
            return "Samsung";
        else if (manufacturer.equalsIgnoreCase("xiaomi"))
            return "Xiaomi";
        else if (manufacturer.equalsIgnoreCase("oppo"))
            return "OPPO";
        else if (manufacturer.equalsIgnoreCase("huawei"))
            return "Huawei";
        else if (manufacturer.equalsIgnoreCase("realme"))
            return "realme";
        else if (manufacturer.equalsIgnoreCase("vivo"))
            return "vivo";
        else
            return "Other";
    }

    /**
     * Checks the same names as getTitle, in the same way, and picks the matching string resource.
     * Anything unmatched gets the generic "other" description, so an unknown maker still sees some
     * text.
     */
    private String getDescription(String manufacturer) {
        if (manufacturer.equalsIgnoreCase("oneplus"))
            return getString(R.string.allow_background_activity_description_oneplus);
        else if (manufacturer.equalsIgnoreCase("samsung"))
            return getString(R.string.allow_background_activity_description_samsung);
        else if (manufacturer.equalsIgnoreCase("xiaomi"))
            return getString(R.string.allow_background_activity_description_xiaomi);
        else if (manufacturer.equalsIgnoreCase("oppo"))
            return getString(R.string.allow_background_activity_description_oppo);
        else if (manufacturer.equalsIgnoreCase("huawei"))
            return getString(R.string.allow_background_activity_description_huawei);
        else if (manufacturer.equalsIgnoreCase("realme"))
            return getString(R.string.allow_background_activity_description_realme);
        else if (manufacturer.equalsIgnoreCase("vivo"))
            return getString(R.string.allow_background_activity_description_vivo);
        else
            return getString(R.string.allow_background_activity_description_other);
    }

    /* Static Methods */

    public static void openAppProtectionActivity(Activity activity) {
        // Static launcher so other screens can open this one without building the intent
        // themselves.
        activity.startActivity(new Intent(activity, AppProtectionActivity.class));
    }
}
