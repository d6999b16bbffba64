/*
 * Reads the JSON string stored under "bkMetadata" in a push bundle and takes the campaign id
 * ("cid") and message id ("msgId") from it. It records exactly one tracking event: a button-action
 * event when a non-empty "actionId" is in the bundle, otherwise a push-received event. After
 * tracking, an "activity" value of 1 passes the message id to the inbox manager, which opens the
 * message. A payload that fails to parse as JSON is printed and skipped, so neither tracking nor
 * opening happens.
 */
package com.quadavan.pushnotifications;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.activity.ActivityPayloadUtils;
import com.quadavan.BKEventTracker;
import com.quadavan.inbox.InboxManager;
import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an incoming push bundle into a tracking event and, for activity type 1, opens the inbox
 * message. Only the "bkMetadata" key drives behaviour.
 */
public class PushDataHandler {

    /**
     * A bundle without "bkMetadata", or with an empty payload, returns silently; only a null
     * bundle is logged.
     */
    public void handlePushData(Bundle data, Context context) {
        if (data != null) {
            if (data.containsKey("bkMetadata")) {
                String metaDataPayload = data.getString("bkMetadata");
                if (!TextUtils.isEmpty(metaDataPayload)) {
                    try {
                        JSONObject jsonObject = new JSONObject(metaDataPayload);
                        String campaignId = ActivityPayloadUtils.getString(jsonObject, "cid");
                        String messageId = ActivityPayloadUtils.getString(jsonObject, "msgId");
                        // Only the key's presence matters, so a bundle that carries "isLocal" with
                        // any value, even false, is tracked as local.
                        boolean isLocalPush = data.containsKey("isLocal");
                        // The action branch wins, so each push gives one event only. For example,
                        // "actionId" set to "" falls through to the received event.
                        if (data.containsKey("actionId") && !TextUtils.isEmpty(data.getString("actionId"))) {
                            trackPushAction(campaignId, messageId, data.getString("actionId"), isLocalPush);
                        } else {
                            trackPushReceived(campaignId, messageId, isLocalPush);
                        }
                        // Read after tracking, so the event is recorded whatever the activity
                        // value is.
                        int activity = ActivityPayloadUtils.getInt(jsonObject, "activity");
                        // activity type 1 opens the message in the inbox
                        if (activity == 1) {
                            openInboxMessage(context, messageId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            BKUtilLogger.showErrorLog("bk_test", "handle Push data null");
        }
    }

    /**
     * The first createEvent argument is an empty string, and the returned event id is not kept,
     * which is why the log shows "eventId:" with nothing after it.
     */
    public void trackPushReceived(String campaignId, String messageId, boolean isLocalPush) {
        HashMap<String, Object> eventDataMap = new HashMap<>();
        eventDataMap.put("cid", campaignId);
        eventDataMap.put("msgId", messageId);
        eventDataMap.put("isLocal", isLocalPush);
        BKEventTracker.createEvent("", BKProperties.BKEventType.BK_EVENT_ACTIVITY, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_PUSH_RECEIVED.getValue(), eventDataMap, false);
        BKUtilLogger.showDebugLog("bk_test", "eventId: data:" + eventDataMap);
    }


    public void openInboxMessage(Context context, String messageId) {
        InboxManager.getInstance(context).openMessage(context, messageId);
    }

    /**
     * Sends the same cid, msgId and isLocal keys as the received event, plus "buttonId" holding
     * the action id, and logs the event id that createEvent returns.
     */
    public void trackPushAction(String campaignId, String messageId, String actionId, boolean isLocalPush) {
        HashMap<String, Object> buttonActionEventDataMap = new HashMap<>();
        buttonActionEventDataMap.put("cid", campaignId);
        buttonActionEventDataMap.put("msgId", messageId);
        buttonActionEventDataMap.put("buttonId", actionId);
        buttonActionEventDataMap.put("isLocal", isLocalPush);
        String eventId = BKEventTracker.createEvent("", BKProperties.BKEventType.BK_EVENT_ACTIVITY, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_PUSH_RECEIVED.getValue(), buttonActionEventDataMap, false);
        BKUtilLogger.showDebugLog("bk_test", "eventId:" + eventId + " data:" + buttonActionEventDataMap);
    }
}
