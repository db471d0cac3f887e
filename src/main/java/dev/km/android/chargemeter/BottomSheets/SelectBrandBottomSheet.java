/*
 * Builds the brand list in code, without a layout: a title row, then one clickable text row for
 * each entry in BRANDS, in array order. openSelectBrandBs stores the callback on the new sheet
 * before showing it. Each row click passes its brand to that callback and then dismisses the
 * sheet.
 */
package dev.km.android.chargemeter.BottomSheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dev.km.android.chargemeter.Interfaces.BrandSelectedInterface;
import dev.km.android.chargemeter.R;

/**
 * Lists the brands that AppProtectionActivity has steps for; a tap hands the brand back and
 * closes the sheet.
 */
public class SelectBrandBottomSheet extends BottomSheetDialogFragment {
    /* Variables */
    private static final String TAG = "select_brand_bottom_sheet";
    /**
     * The names reach the callback exactly as written here, so a receiver that matches on them
     * must use this spelling and case. "Other" is a choice of its own.
     */
    private static final String[] BRANDS = {"OnePlus", "Samsung", "Xiaomi", "OPPO", "Huawei",
            "realme", "vivo", "Other"};
    private BrandSelectedInterface brandSelectedInterface;

    /* Override Methods */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout brandList = new LinearLayout(getContext());
        brandList.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels. For example, 16 * 2.0 density = 32 px on every side of each
        // row.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        TextView titleTxt = new TextView(getContext());
        titleTxt.setText(R.string.select_your_brand);
        titleTxt.setPadding(padding, padding, padding, padding);
        brandList.addView(titleTxt);
        for (String brand : BRANDS) {
            TextView brandTxt = new TextView(getContext());
            brandTxt.setText(brand);
            brandTxt.setTextSize(18);
            brandTxt.setPadding(padding, padding, padding, padding);
            brandTxt.setOnClickListener(view -> {
                // The lambda captures this iteration's brand, so each row reports its own name.
                brandSelectedInterface.onBrandSelected(brand);
                dismiss();
            });
            brandList.addView(brandTxt);
        }
        return brandList;
    }

    /* Static Methods */

    public static void openSelectBrandBs(AppCompatActivity activity,
                                         BrandSelectedInterface brandSelectedInterface) {
        SelectBrandBottomSheet bottomSheet = new SelectBrandBottomSheet();
        // The callback is set on the instance before show, since every row click calls it.
        bottomSheet.brandSelectedInterface = brandSelectedInterface;
        bottomSheet.show(activity.getSupportFragmentManager(), TAG);
    }
}
