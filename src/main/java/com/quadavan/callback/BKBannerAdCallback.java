package com.quadavan.callback;

import android.view.View;

/**
 * Receives a loaded banner ad view for the requested tag.
 */
public interface BKBannerAdCallback {
    /**
     * The tag lets one callback tell several banner requests apart.
     */
    void getBannerView(View bannerView, String activityTag);
}
