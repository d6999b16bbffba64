package com.quadavan.activity.ads;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavan.activitymanager.ActivityModel;

/**
 * The view of a loaded banner ad, handed to the app to place in its layout.
 */
public class BKBannerPagerView extends RelativeLayout {

    private final ActivityModel activity;
    private final String tag;

    /**
     * Shows the banner's image from the given file.
     */
    public BKBannerPagerView(Context context, ActivityModel activity, String tag, String imagePath) {
        super(context);
        this.activity = activity;
        // AdsManager.findLoadedBanner compares this tag with equals.
        this.tag = tag;
        ImageView image = new ImageView(context);
        // decodeFile gives null for a missing or undecodable file, which leaves the image empty.
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image fills the width and takes its own height. FIT_CENTER keeps its aspect ratio.
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ActivityModel getActivity() {
        return activity;
    }

    public String getActivityTag() {
        return tag;
    }
}
