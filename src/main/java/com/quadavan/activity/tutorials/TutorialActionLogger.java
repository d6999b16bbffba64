package com.quadavan.activity.tutorials;

import com.quadavan.activitymanager.ActivityData;
import com.quadavan.utils.BKUtilLogger;

/**
 * Records a user action on a tutorial: a button (its action id) or a tap on a page ("").
 */
public class TutorialActionLogger {

    /**
     * For now only logs the action.
     */
    public static void logAction(Tutorial tutorial, String actionId, ActivityData activityData) {
        String activityId = tutorial != null ? tutorial.getActivityId() : null;
        String campaignId = tutorial != null ? tutorial.getCampaignId() : null;
        String messageId = activityData != null ? activityData.getMessageId() : null;
        BKUtilLogger.showDebugLog("bk_test", "tutorial action: activityId=" + activityId
                + " campaignId=" + campaignId + " messageId=" + messageId + " actionId=" + actionId);
    }
}
