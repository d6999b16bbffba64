/*
 * Each public method turns its arguments into a path under /v1/rewards and hands it to request.
 * request sends the call through NetworkClient on a pool thread and posts the outcome to the main
 * looper. Program ids pass through Uri.encode so they stay one path segment. A parsed JSON object
 * on success goes to rewardsResponse; every other outcome goes to onErrorReceived.
 */
package com.quadavan.rewards;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.core.util.JsonUtils;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's reward programs at the backend: status, rules, history and redemption. Answers and
 * errors reach the listener on the main thread.
 */
public class RewardsManager {

    public void getRewardsStatus(Context context, BKRewardsResponseListener listener) {
        request(context, "GET", "/v1/rewards", null, listener);
    }

    public void getRewardDetails(Context context, String programId, BKRewardsResponseListener listener) {
        request(context, "GET", "/v1/rewards/" + Uri.encode(programId), null, listener);
    }

    public void getRewardHistory(Context context, String programId, int page, BKRewardsResponseListener listener) {
        // The page number is appended unchecked as a query, so page 2 gives
        // "/v1/rewards/<id>/history?page=2".
        request(context, "GET", "/v1/rewards/" + Uri.encode(programId) + "/history?page=" + page, null, listener);
    }

    /**
     * Redeems the composite value of the program's points; the backend refuses it past the
     * balance.
     */
    public void redeemRewards(Context context, String programId, int composite, int point, String extraData,
                              BKRewardsResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("composite", composite);
            body.put("point", point);
            // A null extraData removes the key, so the body then carries only composite and point.
            body.put("extraData", extraData);
        } catch (JSONException e) {
            // On this path neither listener method is called.
            return;
        }
        request(context, "POST", "/v1/rewards/" + Uri.encode(programId) + "/redeem", body.toString(), listener);
    }

    private void request(Context context, String method, String path, String body, final BKRewardsResponseListener listener) {
        NetworkClient.execute(new NetworkClient.Request(context, 0, method, path, body), new ResponseListener() {
            @Override
            public void onResponse(int requestCode, String requestURL, final int responseCode, final Object data, String requestMethod) {
                // Posting to the main looper moves both callbacks off the network thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns null data into the text "null" before parsing.
                        JSONObject answer = JsonUtils.toJsonObject(String.valueOf(data));
                        // Success needs both code 0 and a parsed object; a 2xx whose text gives no
                        // object goes to onErrorReceived.
                        if (responseCode == 0 && answer != null) {
                            listener.rewardsResponse(answer);
                        } else {
                            // Errors carry the parsed object when there is one, otherwise the raw
                            // text, such as "Unable to reach the server: ..." for -1.
                            listener.onErrorReceived(answer != null ? answer : String.valueOf(data));
                        }
                    }
                });
            }
        });
    }
}
