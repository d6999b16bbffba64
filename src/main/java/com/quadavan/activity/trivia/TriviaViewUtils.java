package com.quadavan.activity.trivia;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size helpers for the activity views.
 */
public class TriviaViewUtils {

    /**
     * Density-independent pixels to pixels for the context's display.
     */
    public static float dpToPx(float dp, Context context) {
        // Pixels are dp times the display density: 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
