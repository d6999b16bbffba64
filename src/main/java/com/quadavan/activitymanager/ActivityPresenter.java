package com.quadavan.activitymanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadavan.BKEventTracker;
import com.quadavan.QuadaVan;
import com.quadavan.activity.ActivityPayloadUtils;
import com.quadavan.activity.minigames.BKMiniGamesWebActivity;
import com.quadavan.activity.minigames.pojo.MiniGameModel;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.inbox.InboxManager;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BKUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * Fetches an activity from the backend, by type and tag or by id, and shows its screen. A type
 * this SDK has no screen for, or an activity the backend does not have, reaches the activity
 * callback's onActivityError with the answer's status.
 */
public class ActivityPresenter {

    private final Context context;

    public ActivityPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The activity id may be the plain id or the id joined with its campaign id.
     */
    public void showActivity(String activityId) {
        fetch("id=" + Uri.encode(activityId), null, "");
    }

    public void requestActivity(BKActivityTypes activityType, String tag, BKBannerAdCallback bannerListener) {
        fetch("type=" + activityType.getValue() + "&tag=" + Uri.encode(tag), bannerListener, tag);
    }

    /**
     * True unless the reward is a badge (type 9) whose image file is missing.
     */
    public static boolean areRewardFilesAvailable(Context context, String rewardType, String rewardValue) {
        if (!String.valueOf(BKActivityTypes.ACTIVITY_BADGES.getValue()).equals(rewardType) || TextUtils.isEmpty(rewardValue)) {
            return true;
        }
        return new File(InboxManager.getBadgesDirectory(context), InboxManager.getClientFileName(rewardValue)).exists();
    }

    private void fetch(String query, final BKBannerAdCallback bannerListener, final String tag) {
        NetworkClient.execute(new NetworkClient.Request(context, 0, "GET", "/v1/activity?" + query, null), new ResponseListener() {
            @Override
            public void onResponse(int requestCode, String requestURL, int responseCode, Object data, String requestMethod) {
                final JSONObject activity = responseCode == 0 ? JsonUtils.toJsonObject(String.valueOf(data)) : null;
                final int error = responseCode == 0 ? 500 : responseCode;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || !present(activity, bannerListener, tag)) {
                            reportError(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * False when the activity has no screen here.
     */
    private boolean present(JSONObject json, BKBannerAdCallback bannerListener, String tag) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return false;
        }
        ActivityModel model = new ActivityModel();
        model.setActivityType(BKUtils.parseActivityType(json.optString("activityType", "0")));
        model.setActivityId(ActivityPayloadUtils.getString(data, "id"));
        model.setCampaignId(ActivityPayloadUtils.getString(data, "campaignId"));
        model.setMessageId(ActivityPayloadUtils.getString(data, "messageId"));
        model.setAllUsersFlag(data.optInt("allUsersFlag"));
        Class<?> screen;
        if (model.getActivityType() == BKActivityTypes.ACTIVITY_MINI_GAMES) {
            model.setMiniGameModel(new MiniGameModel(data.toString()));
            screen = BKMiniGamesWebActivity.class;
        } else {
            BKUtilLogger.showErrorLog("bk", "No screen for activity type " + model.getActivityType());
            return false;
        }
        BKEventTracker tracker = BKEventTracker.getInstance();
        if (tracker.activityPresented) {
            BKUtilLogger.showErrorLog("bk_test", "Activity is already presented, try again");
            return true;
        }
        tracker.activityPresented = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("activity", model);
        Intent intent = new Intent(context, screen);
        intent.putExtra("bundle", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private void reportError(int error) {
        BKActivityCallback callback = BKEventTracker.getInstance().activityCallback;
        if (callback == null) {
            callback = QuadaVan.getBKInstance().getQuadaVanCallback();
        }
        if (callback != null) {
            callback.onActivityError(error);
        }
    }
}
