package com.quadavan.activitymanager;

import android.content.Context;

import com.quadavan.database.operations.ActivityOperations;

/**
 * Keeps whether the user has taken an activity.
 */
public class ActivityStatusManager {

    private final Context context;

    public ActivityStatusManager(Context context) {
        this.context = context;
    }

    /**
     * Marks the activity taken, or not taken again when reset is set.
     */
    public void updateStatus(String activityId, String campaignId, boolean reset) {
        // reset stores 0 (not taken) and anything else stores 1 (taken). These are the ActStatus
        // values that ActivityOperations.updateStatus writes.
        new ActivityOperations(context).updateStatus(activityId, campaignId, reset ? 0 : 1);
    }
}
