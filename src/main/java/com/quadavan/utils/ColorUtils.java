/*
 * Checks colour text so callers can fall back instead of catching parseColor's exception.
 */
package com.quadavan.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * True when Color.parseColor accepts the text, e.g. "#179CD5".
     */
    public static boolean isValidColor(String color) {
        // Null or empty text is rejected without calling parseColor.
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
