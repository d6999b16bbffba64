package com.quadavan.activity.tutorials;

import com.quadavan.activity.customactivity.CustomActivityEvents;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;

import java.util.HashMap;

/**
 * Records a user action on a tutorial, a button (its action id) or a tap on a page (""), as the
 * activity's response event.
 */
public class TutorialActionLogger {

    /**
     * Static use only.
     */
    private TutorialActionLogger() {
    }

    public static void logAction(Tutorial tutorial, String actionId, ActivityData activityData) {
        HashMap<String, Object> params = CustomActivityEvents.buildParams(activityData, BKActivityTypes.ACTIVITY_TUTORIAL.getValue());
        // Added after buildParams, so it replaces any actionId key that buildParams put there.
        params.put("actionId", actionId);
        CustomActivityEvents.sendResponseEvent(params);
    }
}
