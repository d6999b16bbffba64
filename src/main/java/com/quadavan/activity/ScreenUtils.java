package com.quadavan.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels, from the context's display metrics.
 */
public class ScreenUtils {

    /**
     * The display height, or its width when isLandscape is true.
     */
    public static int getScreenHeight(boolean isLandscape, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // isLandscape selects widthPixels, the width of the metrics as they are now.
        return isLandscape ? metrics.widthPixels : metrics.heightPixels;
    }

    /**
     * percentage percent of {@link #getScreenHeight}; for example 85 of 2000 gives 1700.
     */
    public static int getScaledScreenHeight(boolean isLandscape, int percentage, Context context) {
        // Multiplying before dividing keeps the percentage: 2000 * 85 / 100 = 1700, whereas 85 /
        // 100 alone would be 0.
        return getScreenHeight(isLandscape, context) * percentage / 100;
    }
}
