/*
 * Holds a process-wide list of loaded banner views. Ads are added after loading, looked up by
 * activity type and tag, and stopped by removing them from the list and from their parent layout.
 * All list access runs under the class lock, the public stop wrappers included, since they go
 * through the synchronized stop.
 */
package com.quadavan.activity.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKBannerAdCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The banner and custom ads that are loaded and handed out, until they are stopped.
 */
public class AdsManager {

    private static final List<BKBannerPagerView> loadedAds = new ArrayList<>();

    private AdsManager() {
    }

    public static synchronized void addLoadedAd(BKBannerPagerView ad) {
        loadedAds.add(ad);
    }

    /**
     * The loaded ad of the type (any type for ACTIVITY_ANY) and tag, or null.
     */
    public static synchronized RelativeLayout findLoadedBanner(BKActivityTypes type, String tag, BKBannerAdCallback listener) {
        for (BKBannerPagerView ad : loadedAds) {
            boolean typeMatches = type == BKActivityTypes.ACTIVITY_ANY || ad.getActivity().getActivityType() == type;
            // A null tag matches only ads whose tag is the empty string; when several ads match,
            // the one added first wins.
            if (typeMatches && ad.getActivityTag().equals(tag == null ? "" : tag)) {
                return ad;
            }
        }
        return null;
    }

    public static synchronized void stopAd(View ad) {
        // Only an ad still in the list is detached, so stopping the same ad twice does nothing the
        // second time.
        if (loadedAds.remove(ad)) {
            detach(ad);
        }
    }

    public static void stopBannerAds() {
        stop(BKActivityTypes.ACTIVITY_BANNER_AD);
    }

    public static void stopCustomAds() {
        stop(BKActivityTypes.ACTIVITY_CUSTOM_AD);
    }

    public static void stopAllAds() {
        stop(BKActivityTypes.ACTIVITY_ANY);
    }

    private static synchronized void stop(BKActivityTypes type) {
        Iterator<BKBannerPagerView> ads = loadedAds.iterator();
        while (ads.hasNext()) {
            BKBannerPagerView ad = ads.next();
            if (type == BKActivityTypes.ACTIVITY_ANY || ad.getActivity().getActivityType() == type) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                ads.remove();
                detach(ad);
            }
        }
    }

    private static void detach(View ad) {
        ViewGroup parent = (ViewGroup) ad.getParent();
        if (parent != null) {
            parent.removeView(ad);
        }
        ad.setVisibility(View.GONE);
    }
}
