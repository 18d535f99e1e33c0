/*
 * Thin static wrappers over Android framework calls for accessibility collection metadata,
 * window-insets animation and insets, and light status or navigation bar appearance. Each method
 * forwards its arguments to a single platform call. Because the class is abstract, it cannot be
 * instantiated directly.
 */
package app.sound;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class ApiCompat {
    /**
     * Describes a single-row grid with columnCount columns; the final false marks it as not
     * hierarchical.
     */
    public static AccessibilityNodeInfo.CollectionInfo collectionInfoColumns(int columnCount) {
        return new AccessibilityNodeInfo.CollectionInfo(1, columnCount, false);
    }

    public static AccessibilityNodeInfo.CollectionInfo collectionInfoRows(int rowCount) {
        return new AccessibilityNodeInfo.CollectionInfo(rowCount, 1, false);
    }

    /**
     * Arguments run row index, row span, column index, column span, heading, so the item sits in
     * row 0 and spans one cell.
     */
    public static AccessibilityNodeInfo.CollectionItemInfo collectionItemInfoColumn(int columnIndex, boolean heading) {
        return new AccessibilityNodeInfo.CollectionItemInfo(0, 1, columnIndex, 1, heading);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo collectionItemInfoRow(int rowIndex, boolean heading) {
        return new AccessibilityNodeInfo.CollectionItemInfo(rowIndex, 1, 0, 1, heading);
    }

    public static void clearInsetsAnimation(View view) {
        // Passing null unregisters any insets animation callback on the view.
        view.setWindowInsetsAnimationCallback(null);
    }

    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    public static void setLightStatusBars(WindowInsetsController controller) {
        // The first argument is the value and the second the mask, so passing the flag as both
        // turns light status bars on and leaves other appearance bits unchanged.
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void clearLightStatusBars(WindowInsetsController controller) {
        // A value of 0 under the same mask clears only the light-status-bar bit.
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
