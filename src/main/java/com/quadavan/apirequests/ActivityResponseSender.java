/*
 * Posts an activity response to the backend and acts on the reply. Each reward of type "9" in a
 * readable reply is recorded as an earned badge whose id is reward_id followed by the response's
 * activityId. A failed or unreadable reply is logged and handled as an empty object, so no badge
 * is recorded and, with limits on, the result callback hears false and an empty string.
 */
package com.quadavan.apirequests;

import android.content.Context;

import com.quadavan.activity.minigames.BKMiniGamesWebActivity;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.database.operations.ActivityOperations;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BKUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends an activity response to the backend. The badges the answer's rewards award are recorded
 * as earned, and, with the card limit on, its limit status goes to the result callback.
 */
public class ActivityResponseSender {

    private final Context context;
    private BKMiniGamesWebActivity.ResultCallback resultCallback;
    private boolean limitEnabled;

    public ActivityResponseSender(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setResultCallback(BKMiniGamesWebActivity.ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setLimitEnabled(boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    public void send(final JSONObject response) {
        NetworkClient.execute(new NetworkClient.Request(context, 0, "POST", "/v1/response", response.toString()), new ResponseListener() {
            @Override
            public void onResponse(int requestCode, String requestURL, int responseCode, Object data, String requestMethod) {
                // Only a reply with code 0 whose data parses as a JSON object is read.
                JSONObject answer = responseCode == 0 ? JsonUtils.toJsonObject(String.valueOf(data)) : null;
                if (answer == null) {
                    BKUtilLogger.showErrorLog("bk", "Activity response not sent: " + data);
                    answer = new JSONObject();
                }
                JSONArray rewards = answer.optJSONArray("rewards");
                for (int i = 0; rewards != null && i < rewards.length(); i++) {
                    JSONObject reward = rewards.optJSONObject(i);
                    // Compared as a string, so a numeric 9 in the reply matches through optString
                    // as well.
                    if (reward != null && "9".equals(reward.optString("reward_type"))) {
                        new ActivityOperations(context).processPendingBadge(
                                BKUtils.concat(reward.optString("reward_id"), response.optString("activityId")));
                    }
                }
                // Both settings are read when the reply arrives, not when send is called.
                if (limitEnabled && resultCallback != null) {
                    resultCallback.onLimitResult(answer.optBoolean("limitReached"), answer.optString("cardsLimitReached"));
                }
            }
        });
    }
}
