package com.quadavan;

import android.os.Bundle;

import com.quadavan.activitymanager.ActivityModel;
import com.quadavan.callback.BKActivityCallback;

/**
 * Base of the screens that show one activity: the activity callback hears the screen appear once
 * its model is set, and disappear, after which another activity may be shown.
 */
public class BKAbsActivity extends BKBaseActivity {

    /**
     * Set by the screen that shows the activity; while it is null, no created or destroyed
     * callback is sent.
     */
    protected ActivityModel activityModel;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, so a model set during onCreate is already in place when the
        // callback hears of it.
        BKActivityCallback callback = activityCallback();
        if (callback != null && activityModel != null) {
            callback.onActivityCreated(activityModel.getActivityType());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on every destroy, even without a model.
        BKEventTracker.getInstance().activityPresented = false;
        BKActivityCallback callback = activityCallback();
        if (callback != null && activityModel != null) {
            callback.onActivityDestroyed(activityModel.getActivityType());
        }
    }

    private BKActivityCallback activityCallback() {
        BKActivityCallback callback = BKEventTracker.getInstance().activityCallback;
        // The tracker's own callback takes precedence over the one set on QuadaVan.
        return callback != null ? callback : QuadaVan.getBKInstance().getQuadaVanCallback();
    }
}
