/*
 * Builds a GET /v1/activity query, sends it through NetworkClient, and inside the response
 * callback parses the answer and downloads the activity's files. The outcome is then posted to the
 * main looper. There a null model becomes onActivityError, and a loaded one is shown: a banner or
 * custom ad is wrapped in a BKBannerPagerView and handed to the caller's listener or the app
 * callback, and anything else starts the tutorial or mini-game screen in a new task. Only one such
 * screen is started while BKEventTracker.activityPresented is true.
 */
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
import com.quadavan.activity.ads.AdsManager;
import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.minigames.BKMiniGamesWebActivity;
import com.quadavan.activity.minigames.pojo.MiniGameModel;
import com.quadavan.activity.tutorials.Tutorial;
import com.quadavan.activity.tutorials.TutorialUnit;
import com.quadavan.activity.tutorials.swipetutorials.BKSwipeTutorialView;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.inbox.InboxManager;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BKUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Fetches an activity and the files it names from the backend, by type and tag or by id, and
 * shows it: mini-games and tutorials on their screens, banner ads handed to the app. Any other
 * type, or an activity the backend does not have, reaches the activity callback's onActivityError
 * with the answer's status.
 */
public class ActivityPresenter {

    /**
     * Application context, so the presenter does not hold an Activity; starting screens from it
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;

    public ActivityPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The activity id may be the plain id or the id joined with its campaign id.
     */
    public void showActivity(String activityId) {
        // Passes no banner listener and an empty tag, so a banner found by id goes to the app-wide
        // callback under tag "".
        fetch("id=" + Uri.encode(activityId), null, "");
    }

    public void requestActivity(BKActivityTypes activityType, String tag, BKBannerAdCallback bannerListener) {
        // The same tag is passed on so that a banner view comes back to the listener under the tag
        // it asked for.
        fetch("type=" + activityType.getValue() + "&tag=" + Uri.encode(tag), bannerListener, tag);
    }

    /**
     * True unless the reward is a badge (type 9) whose image file is missing.
     */
    public static boolean areRewardFilesAvailable(Context context, String rewardType, String rewardValue) {
        // A null or non-badge rewardType, or an empty rewardValue, returns true before any file is
        // checked; for example, rewardType "9" with a value looks for that badge file, while any
        // other type returns true at once.
        if (!String.valueOf(BKActivityTypes.ACTIVITY_BADGES.getValue()).equals(rewardType) || TextUtils.isEmpty(rewardValue)) {
            return true;
        }
        // Looks in the badges directory for the name that getClientFileName gives, not for the raw
        // reward value.
        return new File(InboxManager.getBadgesDirectory(context), InboxManager.getClientFileName(rewardValue)).exists();
    }

    private void fetch(String query, final BKBannerAdCallback bannerListener, final String tag) {
        NetworkClient.execute(new NetworkClient.Request(context, 0, "GET", "/v1/activity?" + query, null), new ResponseListener() {
            @Override
            public void onResponse(int requestCode, String requestURL, int responseCode, Object data, String requestMethod) {
                // Only responseCode 0 counts as success; its data is turned into a string and
                // parsed, and any other code skips parsing entirely.
                JSONObject json = responseCode == 0 ? JsonUtils.toJsonObject(String.valueOf(data)) : null;
                // load runs here, before the post, so the file downloads happen on this callback's
                // thread and not on the main thread.
                final ActivityData activity = json == null ? null : load(json);
                // For example, a success whose body yields no model (no data object, an
                // unsupported type, a JSON error) reports 415, while a failed request with code
                // 404 reports 404.
                final int error = responseCode == 0 ? 415 : responseCode;
                // Starting screens and calling app callbacks both happen on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null) {
                            reportError(error);
                        } else {
                            present(activity, bannerListener, tag);
                        }
                    }
                });
            }
        });
    }

    /**
     * The model with the activity's files fetched into the inbox folder, on the network thread;
     * null for a type without a screen here.
     */
    private ActivityData load(JSONObject json) {
        // Without a data object there is nothing to show, and fetch reports 415.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        ActivityData model = new ActivityData();
        // The type sits at the top level beside data and defaults to "0" when it is missing.
        model.setActivityType(BKUtils.parseActivityType(json.optString("activityType", "0")));
        model.setActivityId(ActivityPayloadUtils.getString(data, "id"));
        model.setCampaignId(ActivityPayloadUtils.getString(data, "campaignId"));
        model.setMessageId(ActivityPayloadUtils.getString(data, "messageId"));
        model.setAllUsersFlag(data.optInt("allUsersFlag"));
        try {
            switch (model.getActivityType()) {
                case ACTIVITY_MINI_GAMES:
                    // The game and icon entries in data are replaced with file URIs of the
                    // downloaded copies before MiniGameModel parses it, so the model sees the
                    // local files.
                    data.put("gameUrl", localFile(data.optString("gameUrl")));
                    data.put("iconUrl", localFile(data.optString("iconUrl")));
                    model.setMiniGameModel(new MiniGameModel(data.toString()));
                    return model;
                case ACTIVITY_TUTORIAL:
                    HashMap<String, Object> placeholders = new HashMap<>();
                    placeholders.put("@userId", BKUtils.emptyIfNull(BKEventTracker.getInstance().userId));
                    placeholders.put("@appuid", BKUtils.emptyIfNull(BKEventTracker.getInstance().appUid));
                    Tutorial tutorial = new Tutorial(data, InboxManager.getInboxDirectory(context), placeholders);
                    // These calls matter only for their downloads: Tutorial keeps bare file names
                    // and finds them under the inbox folder passed in as folderPath.
                    for (TutorialUnit unit : tutorial.getUnits()) {
                        localFile(unit.getFileName());
                    }
                    localFile(tutorial.getMediaFileName());
                    model.setTutorial(tutorial);
                    return model;
                case ACTIVITY_BANNER_AD:
                case ACTIVITY_CUSTOM_AD:
                    // The file is fetched first, and then its path (not a file URI) is stored;
                    // because bannerFile is now non-null, present takes the banner branch.
                    localFile(data.optString("filename"));
                    model.setBannerFile(InboxManager.getActivityFilePath(context, data.optString("filename")));
                    return model;
                default:
                    // Returning null makes fetch report 415 for this type.
                    BKUtilLogger.showErrorLog("bk", "No screen for activity type " + model.getActivityType());
                    return null;
            }
        } catch (JSONException e) {
            // Thrown by data.put; the null that follows is reported as 415.
            return null;
        }
    }

    /**
     * The file URI of the backend's file, fetched into the inbox folder; "" for no file.
     */
    private String localFile(String fileName) {
        // A null or empty name downloads nothing, so, for example, a mini-game with no iconUrl
        // gets "" in its place.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        return Uri.fromFile(InboxManager.fetchFile(context, fileName, InboxManager.getInboxDirectory(context))).toString();
    }

    private void present(ActivityData activity, BKBannerAdCallback bannerListener, String tag) {
        // Ads are checked before the presented flag, so a banner can still load while a tutorial
        // or game screen is open.
        if (activity.getBannerFile() != null) {
            BKBannerPagerView banner = new BKBannerPagerView(context, activity, tag, activity.getBannerFile());
            AdsManager.addLoadedAd(banner);
            if (bannerListener != null) {
                // The caller's listener takes precedence over the app callback; with neither, the
                // banner is only kept in AdsManager.
                bannerListener.getBannerView(banner, tag);
            } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
                QuadaVan.getBKInstance().getQuadaVanCallback().getBannerView(banner, tag);
            }
            return;
        }
        BKEventTracker tracker = BKEventTracker.getInstance();
        // A second screen request made while the flag is set is dropped with a log and is not
        // reported through onActivityError.
        if (tracker.activityPresented) {
            BKUtilLogger.showErrorLog("bk_test", "Activity is already presented, try again");
            return;
        }
        tracker.activityPresented = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("activity", activity);
        // A model without a tutorial can only be a mini-game here, because load returns just
        // mini-games, tutorials and ads, and ads have already returned above.
        Intent intent = new Intent(context, activity.getTutorial() != null ? BKSwipeTutorialView.class : BKMiniGamesWebActivity.class);
        intent.putExtra("bundle", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void reportError(int error) {
        // The tracker's callback takes precedence over the app-wide QuadaVan callback; with
        // neither, the error goes nowhere.
        BKActivityCallback callback = BKEventTracker.getInstance().activityCallback;
        if (callback == null) {
            callback = QuadaVan.getBKInstance().getQuadaVanCallback();
        }
        if (callback != null) {
            callback.onActivityError(error);
        }
    }
}
