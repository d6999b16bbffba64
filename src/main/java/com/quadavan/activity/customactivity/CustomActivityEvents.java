/*
 * Builds the parameter map for activity screen events and sends each event to BKEventTracker as an
 * activity event. A single static flag, shared by every screen, records whether the user acted,
 * and sending the load event clears it.
 */
package com.quadavan.activity.customactivity;

import android.content.Context;

import com.quadavan.BKEventTracker;
import com.quadavan.BKProperties;
import com.quadavan.activitymanager.ActivityModel;

import java.util.HashMap;

/**
 * The events an activity screen records: load, impression, skip and response, each with the
 * activity's ids and whether the user has acted in it since it loaded.
 */
public class CustomActivityEvents {

    private static boolean userActed;

    private CustomActivityEvents() {
    }

    public static void markUserAction() {
        userActed = true;
    }

    public static HashMap<String, Object> buildParams(ActivityModel activity, int activityType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("activityId", activity.getActivityId());
        params.put("campaignId", activity.getCampaignId());
        params.put("msgId", activity.getMessageId());
        params.put("activityType", activityType);
        // The flag is copied when the map is built, so a map built before markUserAction keeps
        // false.
        params.put("userAction", userActed);
        return params;
    }

    public static void sendLoadEvent(HashMap<String, Object> params) {
        // Cleared after the params were built, so the load event itself carries the flag as it
        // stood when buildParams ran.
        userActed = false;
        send("ActivityLoad", params);
    }

    public static void sendImpressionEvent(HashMap<String, Object> params) {
        send("ActivityImpression", params);
    }

    public static void sendSkipEvent(Context context, HashMap<String, Object> params) {
        send("ActivitySkip", params);
    }

    public static void sendResponseEvent(HashMap<String, Object> params) {
        send("ActivityResponse", params);
    }

    private static void send(String name, HashMap<String, Object> params) {
        BKEventTracker.createEvent(name, BKProperties.BKEventType.BK_EVENT_ACTIVITY, 0, params, false);
    }
}
