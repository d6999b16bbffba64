/*
 * Builds the JSON body for a user's answer to an activity, joining the activity's ids and type
 * with the app uid from BKEventTracker and the response object itself.
 */
package com.quadavan.apirequests;

import com.quadavan.BKEventTracker;
import com.quadavan.activitymanager.ActivityModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of an activity response: the activity's ids and the user's response.
 */
public class ActivityResponseBuilder {

    public JSONObject build(ActivityModel activity, JSONObject response) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("activityId", activity.getActivityId());
        event.put("campaignId", activity.getCampaignId());
        event.put("msgId", activity.getMessageId());
        // A missing type is sent as 0, the same number as ACTIVITY_ANY.
        event.put("activityType", activity.getActivityType() == null ? 0 : activity.getActivityType().getValue());
        event.put("appuid", BKEventTracker.getInstance().appUid);
        event.put("response", response);
        return event;
    }
}
