package dev.km.android.chargemeter.Interfaces;

/**
 * Receives the brand picked in SelectBrandBottomSheet.
 */
public interface BrandSelectedInterface {
    void onBrandSelected(String brand);
}
