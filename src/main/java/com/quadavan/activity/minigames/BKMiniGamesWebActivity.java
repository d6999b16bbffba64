/*
 * Runs a web-based mini game in a WebView, optionally refreshes its reward sectors from the server
 * first, and lets page script drive the flow through a JavaScript bridge. The page sends JSON
 * actions: "ready" hides the loading overlay, "response" sends the game result, and "removeGame",
 * "skip" and bksdk urls end the game. When card limits are enabled, the sender's answer comes back
 * through gameCallback and is passed to the page's wheel.limitStatus. Closing goes through
 * finishAfterRecord: it may update the activity status, then checkRewardType either finishes or
 * checks stored rewards and badges before showing an achieved badge. gameReady, rewardId, sectors
 * and the handler timers are shared by all of these paths, and onCreate must build the views
 * before any bridge call or timer touches them.
 */
package com.quadavan.activity.minigames;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKAbsActivity;
import com.quadavan.BKEventTracker;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activity.customactivity.BKSkipActiveMode;
import com.quadavan.activity.customactivity.CustomActivityEvents;
import com.quadavan.activity.minigames.pojo.MiniGameModel;
import com.quadavan.activitymanager.ActivityModel;
import com.quadavan.activitymanager.ActivityStatusManager;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ActivityResponseBuilder;
import com.quadavan.apirequests.ActivityResponseSender;
import com.quadavan.apirequests.SectorRequestBuilder;
import com.quadavan.callback.BKBadgeAccessListener;
import com.quadavan.core.util.NetworkUtils;
import com.quadavan.database.QueryCallback;
import com.quadavan.database.operations.RewardOperations;
import com.quadavan.inbox.InboxManager;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseListener;
import com.quadavan.uicomponents.MessageDialog;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BKUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one mini game, described by the ActivityModel found under "activity" in the intent's
 * "bundle" extra. Back presses are ignored, so it closes only through the page, the close button
 * or one of the timed close paths below.
 */
public class BKMiniGamesWebActivity extends BKAbsActivity
{
    private WebView webView;

    private LinearLayout webContainer;

    private LinearLayout progressContainer;

    private ProgressBar progressBar;

    private ImageView gameIcon;

    private ImageButton closeButton;

    /**
     * Set by the page's "reward" action. It is joined with the activity id by BKUtils.concat to
     * form the key for stored rewards, badges and the inbox item, and it is matched against each
     * sector's reward_id. It stays null if the page never sends it, and onStop then takes the deep
     * link branch.
     */
    private String rewardId;

    /**
     * Starts empty so the equals("9") test in checkRewardType never sees null; it is filled only
     * from a matching sector.
     */
    private String rewardType = "";

    /**
     * Holds at most one message dialog, because showDialogMessage dismisses the previous dialog
     * before creating a new one.
     */
    private MessageDialog rewardDialog;

    /**
     * The animation thread increments this value while posted UI runnables read it. It rises by
     * one every 100 ms until it passes 95, so the bar takes about ten seconds to fill.
     */
    private int progress = 0;

    /**
     * Created during field initialisation on the UI thread, so every delayed task runs there;
     * onDestroy removes all pending callbacks.
     */
    private Handler handler = new Handler();

    private MiniGameModel gameModel;

    /**
     * Becomes true when the page sends "ready", and checkNetworkTask clears it a second later if
     * the network is gone. It decides whether onResume reloads the page, whether the close button
     * is forced visible after five seconds, and whether a close counts as FORCE or MANUAL.
     */
    private boolean gameReady;

    /**
     * Sector array from the payload's "sectors" key, or from the server after updateSectors; it is
     * null when the payload has none.
     */
    private JSONArray sectors;

    /**
     * Time the wait message was shown for a limited response; onLimitResult compares it with
     * callbackTime to hold back fast answers.
     */
    private long requestStartTime;

    /**
     * Written on the callback's thread and read in the runnable posted to the WebView.
     */
    private long callbackTime;

    /**
     * Reaches the page as "cardsLimitReached" only when limitReached is true.
     */
    private String cardsLimitInfo;

    /**
     * The "deeplink" actions fill this with a single "deepLink" entry; onStop delivers it once and
     * then clears it.
     */
    private HashMap<String, Object> deepLinkParams;

    /**
     * Keeps all navigation inside this WebView: bksdk urls are treated as commands, same-origin
     * urls load here, and every other url is dropped.
     */
    private class PageClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Example: a bksdk url whose query has closed=true finishes the activity, while any
            // other bksdk url is only logged.
            if (url.startsWith("bksdk"))
            {
                // reads the query values of a bksdk url and performs the action

                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);

                sanitizer.parseUrl(url);

                BKUtilLogger.showDebugLog("bk_test", "url:" + sanitizer);
                String isFinish = sanitizer.getValue("closed");
                if ("true".equals(isFinish))
                {
                    finish();
                }
            }
            else
            {
                // pages of another origin are not loaded next to the bridge
                Uri target = Uri.parse(url);
                Uri game = Uri.parse(gameModel.getGameUrl());
                // The scheme and the authority (host and port) must both match the game url. For
                // example, an http link is ignored when the game is served over https, even if the
                // host is the same.
                if (TextUtils.equals(target.getScheme(), game.getScheme())
                                && TextUtils.equals(target.getAuthority(), game.getAuthority()))
                {
                    view.loadUrl(url);
                }
            }
            // Returning true keeps the WebView from loading the url on its own, so the loadUrl
            // call above is the only way a page loads.
            return true;
        }

    }

    /**
     * Only logs load progress; the visible bar is driven separately by animateProgress.
     */
    private class ChromeClient extends WebChromeClient
    {

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);

            BKUtilLogger.showDebugLog("bk_test", "WebView onProgressChanged: " + newProgress);
        }
    }

    /**
     * Page script calls these methods through the "AndroidHandler" interface. They run on the
     * WebView's bridge thread rather than the UI thread, which is why UI work is posted to webView
     * or to the handler.
     */
    private class JsBridge
    {
        String bridgeName = "Android";

        @JavascriptInterface
        public String getPayload()
        {
            // Returns the current payload, which already holds the server sectors when
            // updateSectors ran before the page load.
            return gameModel.getPayload();
        }

        // a = action
        // v = value
        @JavascriptInterface
        public void performAction(String json)
        {
            BKUtilLogger.showDebugLog("Response from js", "String from js json: " + json);
            // Empty text returns before the user action is marked. Text that is not a JSON object
            // has already marked the action and is then dropped in the outer catch.
            if (TextUtils.isEmpty(json))
            {
                return;
            }

            CustomActivityEvents.markUserAction();

            try
            {
                JSONObject jsonObj = new JSONObject(json);

                String actionValue = null;
                String actionName = null;

                if(jsonObj.has("a")) {
                    actionName = jsonObj.getString("a");
                }
                if(jsonObj.has("v")){
                    actionValue = jsonObj.getString("v");
                }

                // Without an action name nothing else happens. A missing "v" leaves actionValue
                // null, which later branches must allow for.
                if (actionName == null) return;

                // "ready" means the page has loaded. A network check is scheduled for one second
                // later and may reset gameReady, and the overlay and any dialog are removed on the
                // UI thread.
                if (actionName.equals("ready"))
                {
                    gameReady = true;

                    handler.postDelayed(checkNetworkTask, 1000);

                    webView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setProgressVisible(false);

                            dismissRewardDialog();
                        }
                    });

                    return;
                }

                // Base event parameters for this activity; only the skip branch below adds to
                // them.
                HashMap<String, Object> params = CustomActivityEvents.buildParams(activityModel, BKActivityTypes.ACTIVITY_MINI_GAMES.getValue());

                // "response": "v" holds the result JSON, which is built into an event and sent.
                // With limits on, the sender reports back through gameCallback and a wait message
                // is shown. With limits off, the callback runs at once, before the send.
                if (actionName.equals("response"))
                {
                    try
                    {
                        JSONObject responseJson = new JSONObject(actionValue);
                        JSONObject event = new ActivityResponseBuilder().build(activityModel, responseJson);
                        ActivityResponseSender requestSender = new ActivityResponseSender(BKMiniGamesWebActivity.this);

                        if (gameModel.isLimitEnabled())
                        {
                            requestSender.setResultCallback(gameCallback);
                            requestSender.setLimitEnabled(gameModel.isLimitEnabled());

                            webView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    requestStartTime = System.currentTimeMillis();

                                    showDialogMessage(gameModel.getWaitMessage());
                                }
                            });
                        }
                        else if (!gameModel.isLimitEnabled())
                        {
                            // No server answer is awaited here, so onResultReceived goes straight
                            // to sendLimitStatus(false) and the page hears that no limit was
                            // reached.
                            gameCallback.onResultReceived();
                        }

                        // The event is sent in both cases, but only the limited path attaches
                        // gameCallback to the sender.
                        requestSender.send(event);
                    }
                    catch (JSONException e)
                    {
                        // A malformed "v" only logs the value, and no event is sent.
                        BKUtilLogger.showErrorLog("bk_test", "actionValue " + actionValue);
                    }
                }
                else if (actionName.equals("isSectorLimitType"))
                {
                    // Boolean.parseBoolean is true only for "true" in any letter case; any other
                    // value, including a missing one, sets false.
                    gameModel.setSectorLimitType(Boolean.parseBoolean(actionValue));
                }
                else if (actionName.equals("removeGame") || actionName.equals("removeGameWheel"))
                {
                    // The game is over. An empty value or an empty object closes as rewarded
                    // without a response event. A non-empty object is sent as the response event,
                    // the reward message is shown, and the close follows two seconds later.
                    if (TextUtils.isEmpty(actionValue))
                    {
                        webView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                finishAfterRecord(true);
                            }
                        });
                    }
                    else
                    {
                        JSONObject jsonReward = new JSONObject(actionValue);
                        if (jsonReward.length() > 0)
                        {
                            recordReward(jsonReward);
                            webView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showRewardMessage();
                                }
                            });
                        }
                        else
                        {
                            webView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    finishAfterRecord(true);
                                }
                            });

                        }
                    }
                }
                else if (actionName.equals("reward"))
                {
                    // Only a non-empty value replaces rewardId, so a later empty "reward" keeps
                    // the earlier id.
                    if (!TextUtils.isEmpty(actionValue))
                    {
                        rewardId = actionValue;
                    }
                }
                else if (actionName.equals("deeplink") || actionName.equals("deeplinkKeyValue"))
                {
                    // Each deep link action replaces the previous one, and only the last one is
                    // handed to the host callback in onStop.
                    deepLinkParams = new HashMap<>();
                    deepLinkParams.put("deepLink", actionValue);
                }
                else if (actionName.equals("skip"))
                {
                    // The page itself skipped the game: a skip event carrying the page's reason is
                    // sent, and the screen closes without a status update.
                    params.put("skipType", BKSkipActiveMode.EXTERNAL.getValue());
                    params.put("reason", actionValue);
                    CustomActivityEvents.sendSkipEvent(BKMiniGamesWebActivity.this, params);
                    finishAfterRecord(false);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Outcome of a sent response: onResultReceived once the result is in, and onLimitResult with
     * whether the card limit was hit plus the limit details. gameCallback implements it and is
     * handed to ActivityResponseSender.
     */
    public interface ResultCallback
    {
        void onResultReceived();

        void onLimitResult(boolean limitReached, String cardsLimit);
    }

    private ResultCallback gameCallback = new ResultCallback()
    {
        @Override
        public void onLimitResult(final boolean limitReached, String cardsLimit)
        {
            cardsLimitInfo = cardsLimit;
            callbackTime = System.currentTimeMillis();
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // a result arriving within 2 seconds of the request is
                    // reported a second later

                    if ((callbackTime - requestStartTime) < 2000)
                    {
                        // Example: with the request at t=0 and the result at t=1500, 1500 < 2000,
                        // so notifyLimit runs at about t=2500. A result at t=2500 is passed on at
                        // once.
                        retryLimitCheck(limitReached);
                    }
                    else
                    {
                        notifyLimit(limitReached);
                    }
                }
            });

        }

        @Override
        public void onResultReceived()
        {
            // With limits on, the result message is shown and the screen closes a second later
            // without a status update. With limits off, the page is told at once that no limit was
            // reached.
            if(gameModel.isLimitEnabled()) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialogMessage(gameModel.getResultMessage());
                        finishAfterDelay();
                    }
                });
            } else {
                sendLimitStatus(false);
            }
        }
    };

    /**
     * The reward message is shown first only when limits are enabled, the reward message type is 1
     * and the limit was hit. In every other case the page gets the limit status immediately.
     */
    private void notifyLimit(final boolean limitReached)
    {
        if (gameModel.isLimitEnabled() && gameModel.getRewardMessageType() == 1 && limitReached)
        {
            // shows the reward message first, then reports the limit
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showDialogMessage(gameModel.getRewardMessage());
                    notifyLimitDelayed(limitReached);
                }
            });
        }
        else
        {
            sendLimitStatus(limitReached);
        }
    }

    /**
     * Common close path. A rewarded close first updates the status for this activity and campaign,
     * passing false. checkRewardType then chooses between finishing and the badge check.
     */
    private void finishAfterRecord(boolean rewarded)
    {
        if (rewarded)
        {
            ActivityStatusManager statusManager = new ActivityStatusManager(this);
            statusManager.updateStatus(activityModel.getActivityId(), activityModel.getCampaignId(), false);
        }

        checkRewardType();
    }

    /**
     * Keeps the reward message on screen for one second before sendLimitStatus dismisses it.
     */
    private void notifyLimitDelayed(final boolean limitReached)
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                sendLimitStatus(limitReached);
            }
        }, 1000);
    }

    /**
     * Waits one second and re-enters notifyLimit, which applies the reward message rule without
     * any further timing check.
     */
    private void retryLimitCheck(final boolean limitReached)
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                notifyLimit(limitReached);
            }
        }, 1000);
    }

    /**
     * Runs one second after "ready". If the network is gone, it clears gameReady, so the next
     * onResume reloads the page and the close button counts as MANUAL.
     */
    private final Runnable checkNetworkTask = new Runnable()
    {
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!NetworkUtils.isNetworkAvailable(BKMiniGamesWebActivity.this))
                    {
                        gameReady = false;
                    }
                }
            });
        }
    };

    /**
     * Forces the close button visible even when the game's close option turned it off, so a game
     * that never reports ready can still be left.
     */
    private final Runnable showCloseButtonTask = new Runnable()
    {
        // Runs on the UI thread
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    // after 5 seconds if game not ready, show close button so that
                    // user can skip
                    if (!gameReady)
                    {
                        if (gameModel != null)
                        {
                            gameModel.setCloseVisible(true);
                        }
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    };

    /**
     * Does nothing when there is no dialog or it is already hidden, so every path may call it
     * without checking first.
     */
    private void dismissRewardDialog()
    {
        if (rewardDialog != null && rewardDialog.isShowing())
        {
            rewardDialog.dismiss();
        }
    }

    private void showRewardAchieved()
    {
        // shows the achieved badge, then closes the game
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        BKUtils.loadImageResource(this, R.drawable.minigame_achieved_badge, gameIcon,
                        false);

        try
        {
            // The model's text color has no leading #, so one is added. Any failure while reading
            // the badge message or formatting the color is swallowed, and the badge is still
            // shown.
            setGameTitle(gameModel.getBadgeMessage(), String.format("#%1$s", gameModel.getTextColor()));
        }
        catch (Exception ex)
        {
        }

        // Gives the overlay its background image or color before it is made visible behind the
        // badge.
        applyBackground();

        setProgressVisible(true);

        // The badge stays on screen for two seconds before the activity closes.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                BKMiniGamesWebActivity.this.finish();
            }
        }, 2000);
    }

    /**
     * Searches every badge list except "inactive_list" for an id that equals rewardId joined with
     * the activity id, ignoring case. A match shows the achieved badge; otherwise the activity
     * just finishes.
     */
    private void checkBadgeEarned()
    {
        QuadaVan bkInstance = QuadaVan.getBKInstance();
        bkInstance.getBadges(new BKBadgeAccessListener()
        {
            @Override
            public void onBadgesAvailable(HashMap<String, List<HashMap<String, Object>>> badgesList)
            {
                boolean badgeFound  = false;
                String compId = BKUtils.concat(rewardId, activityModel.getActivityId());

                for (Map.Entry<String, List<HashMap<String, Object>>> entry : badgesList.entrySet())
                {
                    String key = entry.getKey();
                    if (key.equals("inactive_list"))
                    {
                        continue;
                    }
                     List<HashMap<String, Object>> list = badgesList.get(key);
                    BKUtilLogger.showDebugLog("Badgeslist  ", "list is " + list);
                    for (int i = 0; i < list.size(); i++)
                    {
                        try
                        {
                            // An entry with a missing or non-string id throws here and is skipped
                            // by the empty catch.
                            String badgeId = (String)list.get(i).get("id");
                            BKUtilLogger.showDebugLog("Badgeslist  ", "badgeId : " + badgeId);
                            BKUtilLogger.showDebugLog("Badgeslist  ", "compoId : " + compId);
                            if (badgeId.equalsIgnoreCase(compId))
                            {
                                badgeFound = true;
                                break;
                            }
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                    // Stops scanning the remaining lists once a match is found.
                    if(badgeFound)
                        break;
                }

                if (badgeFound)
                {
                    // new badge received
                    showRewardAchieved();
                }
                else
                {
                    finish();
                }
            }
        });
    }

    /**
     * Finds the sector whose reward_id matches rewardId to learn its reward_type; sectors missing
     * either key are skipped. A null rewardId matches nothing, since equalsIgnoreCase returns
     * false for null. Only type "9" goes on to the stored reward query, and any other or unknown
     * type finishes at once.
     */
    private void checkRewardType()
    {
        int arrayLen = sectors == null ? 0 : sectors.length();

        for (int j = 0; j < arrayLen; j++)
        {
            try
            {
                JSONObject sectorObj = sectors.getJSONObject(j);

                if (sectorObj.getString("reward_id").equalsIgnoreCase(rewardId))
                {
                    rewardType = sectorObj.getString("reward_type");
                    break;
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        // reward type 9: look up the stored reward before checking the badges

        if (rewardType.equals("9"))
        {
            // The query key is rewardId joined with the activity id, the same key used for badges
            // and for the inbox.
            new RewardOperations(this)
                            .queryReward(BKUtils.concat(rewardId, activityModel.getActivityId()), -1,
                                            new QueryCallback()
                                            {
                                                @Override
                                                public void onQueryResult(ArrayList<ContentValues> data, byte queryType, int taskId)
                                                {
                                                    // When a stored reward already exists for the key,
                                                    // the screen closes; otherwise the badge lists
                                                    // decide.
                                                    if (data != null && !data.isEmpty())
                                                    {
                                                        BKMiniGamesWebActivity.this.finish();
                                                    }
                                                    else
                                                    {
                                                        // new badge check
                                                        checkBadgeEarned();
                                                    }
                                                }
                                            });
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The model is the only source of game options, so a missing model or mini game model
        // closes the screen before any view is built.
        activityModel = (ActivityModel) bundle.getSerializable("activity");

        if (activityModel == null || activityModel.getMiniGameModel() == null)
        {
            BKUtilLogger.showDebugLog("bk_test", "activityModel or bkCustomActionModel is null, it should not happen");
            finish();
            return;
        }

        gameModel = activityModel.getMiniGameModel();

        // Flags the shared game model as started; the passed context is not read.
        markStarted(this);

        // The views must exist before the sectors are requested, because loadWebContent, the
        // bridge and the timers all use webView and progressContainer.
        setContentView(buildLayout());

        parseSectors();

        requestSectorsThenLoad(this);

        // Schedules the close button timer and sends the load and impression events after the page
        // load has started or been requested.
        startLoading();

    }

    @Override
    protected void onDestroy()
    {
        // Clears the tracker's pending activities and every handler timer, so no delayed finish,
        // dialog or limit task posted to the handler runs after destruction.
        super.onDestroy();
        BKEventTracker.getInstance().pendingActivities.clear();
        handler.removeCallbacksAndMessages(null);
        if (webView != null)
        {
            webView.destroy();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (webView != null)
        {
            // Stops any page load still in progress while the screen is paused.
            webView.stopLoading();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Marks the activity as no longer presented once the screen is hidden.
        BKEventTracker.getInstance().activityPresented = false;

        dismissRewardDialog();

        // With a reward id, the inbox item for the reward key is updated. Otherwise a pending deep
        // link goes to the tracker's activity callback or, when that is null, to the QuadaVan
        // callback.
        if (rewardId != null)
        {
            InboxManager.getInstance(this)
                            .updateItemState(BKUtils.concat(rewardId, activityModel.getActivityId()));
        }
        else
        {
            // deep linking, send custom back will be send here
            if (deepLinkParams != null)
            {
                if(BKEventTracker.getInstance().activityCallback != null){
                    BKEventTracker.getInstance().activityCallback.quadaVanActivityPerformedActionWithParams(
                            BKActivityTypes.parse(
                                    BKActivityTypes.ACTIVITY_MINI_GAMES.getValue()),
                            deepLinkParams);
                }else if(QuadaVan.getBKInstance()
                        .getQuadaVanCallback() != null){
                    QuadaVan.getBKInstance()
                            .getQuadaVanCallback().quadaVanActivityPerformedActionWithParams(
                            BKActivityTypes.parse(BKActivityTypes.ACTIVITY_MINI_GAMES.getValue()),
                            deepLinkParams);
                }
                // Cleared after delivery so a later stop does not send the same deep link again.
                deepLinkParams = null;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // onResume also runs right after onCreate, so on first start this loads the page in
        // addition to requestSectorsThenLoad. It reloads and shows the overlay whenever the game
        // has not reported ready.
        if (!gameReady)
        {
            loadWebContent();

            setProgressVisible(true);
        }
    }

    /**
     * Back is swallowed; the screen closes only through the page, the close button or the timed
     * close paths.
     */
    @Override
    public void onBackPressed()
    {
        // do nothing
    }

    // -------helper functions

    private RelativeLayout buildLayout()
    {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Views are stacked in the order they are added, so the progress overlay covers the web
        // view and the close button sits on top of both.
        layout.addView(createWebView());
        layout.addView(createProgressView());
        layout.addView(createCloseButton());

        return layout;
    }

    /**
     * A payload that is not JSON or has no "sectors" array leaves sectors null.
     * requestSectorsThenLoad and checkRewardType both handle that case.
     */
    private void parseSectors()
    {
        try
        {
            JSONObject gameObj = new JSONObject(gameModel.getPayload());
            sectors = gameObj.getJSONArray("sectors");
        }
        catch (Exception ex)
        {

        }
    }

    private void startLoading()
    {
        // force visibility for skip button after 5 seconds
        handler.postDelayed(showCloseButtonTask, 5000);

        // Each event gets a freshly built parameter map, and both are sent once per onCreate.
        CustomActivityEvents.sendLoadEvent(CustomActivityEvents.buildParams(activityModel,
                BKActivityTypes.ACTIVITY_MINI_GAMES.getValue()));
        CustomActivityEvents.sendImpressionEvent(CustomActivityEvents.buildParams(activityModel,
                BKActivityTypes.ACTIVITY_MINI_GAMES.getValue()));

    }

    private void loadWebContent()
    {
        // The clients and the bridge are registered again on every call, so a reload from onResume
        // keeps the same handling as the first load.
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        webView.addJavascriptInterface(new JsBridge(), "AndroidHandler");

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Scripts and DOM storage must be on for the game page and for the bridge calls.
        webSettings.setJavaScriptEnabled(true);

        webView.loadData("", "text/html", "UTF-8");

        // The game url is the same one PageClient uses to decide which later navigations stay in
        // this view.
        webView.loadUrl(gameModel.getGameUrl());
    }

    /**
     * A background thread posts progress values to the bar every 100 ms. Starting from 0, it posts
     * 0 through 95, which is 96 updates over about 9.6 seconds, and leaves progress at 96.
     */
    private void animateProgress()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (progress <= 95)
                {
                    // Update the progress bar
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setProgress(progress);
                        }
                    });
                    try
                    {
                        // Sleep for 100 milliseconds.
                        // Just to display the progress slowly
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    progress++;
                }
            }
        }).start();
    }

    protected View createWebView()
    {
        webContainer = new LinearLayout(BKEventTracker.getContext());

        RelativeLayout.LayoutParams containerParams;

        // Full-screen games fill the parent. Otherwise the container is 80% of the screen width by
        // 80% of the height, centred; for example, 864 by 1536 pixels on a 1080 by 1920 screen.
        if (gameModel.isFullScreen())
        {
            containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else
        {
            containerParams = new RelativeLayout.LayoutParams(getDialogWidth(true, this), getDialogWidth(false, this));
        }

        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webContainer.setLayoutParams(containerParams);

        // Rounded corners apply only to a container that is not full screen and has corner style
        // 1.
        if (!gameModel.isFullScreen() && gameModel.getCornerStyle() == 1)
        {
            webContainer.setBackgroundResource(R.drawable.round_corner_white_bg);
        }
        else
        {
            webContainer.setBackgroundColor(Color.WHITE);
        }

        // webView is first assigned here, while onCreate builds the layout, before any code that
        // posts to it.
        webView = new WebView(this);

        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        webView.setContentDescription("webLayout -> WebView");
        webView.setId(R.id.ID_INNER_LAYOUT);
        webView.setLayoutParams(webViewParams);
        webView.setBackgroundColor(Color.WHITE);

        webContainer.addView(webView);
        return webContainer;
    }

    private void applyBackground()
    {
        // Glide delivers the image later, so the color set below shows first and is replaced by
        // the image on API 16 and newer.
        Glide.with(this)
                        .load(gameModel.getBackgroundImage())
                        .into(new SimpleTarget<Drawable>()
                        {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                {
                                    progressContainer.setBackground(resource);
                                }
                            }
                        });

        try
        {
            // A missing or unparsable color is swallowed and keeps the earlier background.
            progressContainer.setBackgroundColor(Color.parseColor(gameModel.getBackgroundColor()));
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Builds the loading overlay with the same size rules as the web container and sets
     * progressBar, gameIcon and gameText, which showRewardAchieved reuses. It then loads the icon,
     * starts the bar animation and applies the background.
     */
    private View createProgressView()
    {
        Context context = BKEventTracker.getContext();
        progressContainer = new LinearLayout(context);

        RelativeLayout.LayoutParams containerParams;

        if (gameModel.isFullScreen())
        {
            containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else
        {
            containerParams = new RelativeLayout.LayoutParams(getDialogWidth(true, this), getDialogWidth(false, this));
        }
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressContainer.setLayoutParams(containerParams);

        RelativeLayout progressLayout = (RelativeLayout) ((LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.minigme_progress_view, null);

        progressBar = (ProgressBar) progressLayout.findViewById(R.id.progressBarLoadingRecite);

        // set for image
        gameIcon = (ImageView) progressLayout.findViewById(R.id.minigame_icon);

        gameText = (TextView) progressLayout.findViewById(R.id.minigame_tv);

        BKUtils.loadImageUri(BKEventTracker.getContext(), gameModel.getIconUrl(), gameIcon, false);

        animateProgress();

        progressContainer.addView(progressLayout);

        applyBackground();

        return progressContainer;
    }

    private TextView gameText;

    /**
     * Top-right button whose click sends a skip event and closes without a status update.
     */
    protected ImageButton createCloseButton()
    {

        closeButton = new ImageButton(this);
        closeButton.setId(R.id.IAM_ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);

        // this is used for setting transparent background
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        if (BKEventTracker.getInstance().uiPreferences != null)
        {
            BKEventTracker.getInstance().uiPreferences
                            .setPreferencesForImageButton(closeButton, BKActivityTypes.ACTIVITY_MINI_GAMES,
                                            BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        }
        else
        {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        closeButton.setLayoutParams(closeButtonParams);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HashMap<String, Object> params = CustomActivityEvents.buildParams(activityModel,
                                BKActivityTypes.ACTIVITY_MINI_GAMES.getValue());
                // FORCE when the game had reported ready, MANUAL when it had not.
                if (gameReady)
                {
                    params.put("skipType", BKSkipActiveMode.FORCE.getValue());
                }
                else
                {
                    params.put("skipType", BKSkipActiveMode.MANUAL.getValue());
                }
                CustomActivityEvents.sendSkipEvent(BKMiniGamesWebActivity.this, params);
                finish();
            }
        });

        // Stays hidden when the close option is off, until showCloseButtonTask forces it visible
        // for a game that is not ready after five seconds.
        if (!gameModel.isCloseEnabled())
        {
            closeButton.setVisibility(View.GONE);
        }

        return closeButton;
    }

    private void setProgressVisible(boolean visible)
    {
        progressContainer.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    private void markStarted(Context context)
    {
        gameModel.setStarted(true);
    }

    /**
     * Decides whether the page load waits for a sector refresh. Example: with five sectors where
     * the fourth has card_limit 2, the server is asked first. With three sectors or fewer, or when
     * the later sectors have card_limit 0 or none, the page loads at once.
     */
    private void requestSectorsThenLoad(Context context)
    {
        boolean shouldCall = false;

        // fetch the sectors again only when a sector after the first three has a card limit
        try {
            if(sectors.length() > 3) {
                for(int pos = 3; pos < sectors.length(); pos++) {
                    if(sectors.getJSONObject(pos).optInt("card_limit") > 0) {
                        shouldCall = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {}

        if(shouldCall) {

            try
            {
                int activityType = BKActivityTypes.ACTIVITY_MINI_GAMES.getValue();

                NetworkClient.execute(new SectorRequestBuilder(context)
                        .build(String.valueOf(activityType), "", activityModel.getActivityId(), activityModel.getCampaignId()),
                        new ResponseListener()
                {
                    @Override
                    public void onResponse(int requestCode, String requestURL, int responseCode, Object data, String requestMethod)
                    {
                        // Only response code 0 replaces the sectors. The page loads in either
                        // case, posted to the UI thread.
                        if (responseCode == 0)
                        {
                            updateSectors(data);
                        }

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadWebContent();
                            }
                        });
                    }
                });
            }
            catch (Exception ex)
            {
                // If building or starting the request throws, the page is not loaded here and
                // loads only through onResume.
                ex.printStackTrace();
            }
        } else {
            loadWebContent();
        }
    }

    /**
     * Copies every key of the reward object onto the base event parameters, overwriting base keys
     * with the same name, and sends the result as the response event.
     */
    private void recordReward(JSONObject reward)
    {
        HashMap<String, Object> params = CustomActivityEvents.buildParams(activityModel,
                BKActivityTypes.ACTIVITY_MINI_GAMES.getValue());
        Iterator<String> keys = reward.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            try
            {
                params.put(key, reward.get(key));
            }
            catch (JSONException e)
            {
            }
        }
        CustomActivityEvents.sendResponseEvent(params);
    }

    /**
     * Shows the reward message for two seconds, then closes as rewarded.
     */
    private void showRewardMessage()
    {
        showDialogMessage(gameModel.getRewardMessage());

        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                finishAfterRecord(true);
            }
        }, 2000);
    }

    /**
     * Closes one second after the result message, without a status update.
     */
    private void finishAfterDelay()
    {
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                finishAfterRecord(false);
            }
        }, 1000);
    }

    /**
     * Dismisses any dialog, then calls the page's wheel.limitStatus on the UI thread. Before
     * KitKat, only the dialog is dismissed and nothing reaches the page.
     */
    private void sendLimitStatus(final boolean limitReached)
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                dismissRewardDialog();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    JSONObject json = new JSONObject();
                    try
                    {
                        // Example: limitReached true with cardsLimitInfo "3" builds
                        // {"limitReached":true,"cardsLimitReached":"3"}, which the page receives
                        // as one string argument.
                        json.put("limitReached", limitReached);
                        if (limitReached)
                        {
                            json.put("cardsLimitReached", cardsLimitInfo);
                        }
                        // the JSON text is passed as an escaped string literal
                        webView.evaluateJavascript("wheel.limitStatus(" + JSONObject.quote(json.toString()) + ");",
                                        new ValueCallback<String>()
                                        {
                                            @Override
                                            public void onReceiveValue(String s)
                                            {
                                                BKUtilLogger.showDebugLog("android", "response: " + s);
                                            }
                                        });
                    }
                    catch (JSONException e)
                    {
                    }
                }
            }
        });
    }

    /**
     * Returns 80% of the screen width or height in pixels, truncated toward zero. For example, a
     * 1080 by 1920 screen gives 864 wide and 1536 high. Without a window manager the metrics stay
     * zero, and so does the result.
     */
    public static int getDialogWidth(boolean forWidth, Context context)
    {
        int size;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(metrics);
        size = forWidth ? metrics.widthPixels : metrics.heightPixels;
        size *= 0.8;
        return size;
    }

    @SuppressWarnings("deprecation")
    private void showDialogMessage(String msg)
    {
        // Only one dialog is kept; the previous one is closed before the new one is created.
        dismissRewardDialog();

        try
        {
            rewardDialog = new MessageDialog(this);
            rewardDialog.show();
            // The message is set after show, and its color is the model's text color with # added.
            // Any failure is swallowed and no error is shown.
            rewardDialog.setMessage(msg, String.format("#%1$s", gameModel.getTextColor()));
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * An empty title hides the text view. Otherwise the text is set before the color is parsed, so
     * an invalid color still leaves the title visible.
     */
    public void setGameTitle(String title, String color)
    {
        try
        {
            if (gameText != null)
            {
                if (TextUtils.isEmpty(title))
                {
                    gameText.setVisibility(View.GONE);
                    return;
                }
                gameText.setVisibility(View.VISIBLE);
                gameText.setText(title);
                gameText.setTextColor(Color.parseColor(color));
            }
        }
        catch (Exception e)
        {

        }
    }

    public void updateSectors(Object data)
    {
        // replace the sectors with the ones from the server

        try
        {
            // Expects the response to hold {"data":{"sectors":[...]}}. Any other shape throws
            // before the payload is rewritten, so both the payload and sectors stay unchanged.
            JSONObject json = new JSONObject(data.toString());

            JSONArray serverSectors = json.getJSONObject("data")
                            .getJSONArray("sectors");

            JSONObject gameObj = new JSONObject(gameModel.getPayload());

            gameObj.remove("sectors");

            gameObj.put("sectors", serverSectors);

            // The page is loaded only after this runs, so writing the payload back lets getPayload
            // hand the server sectors to the page.
            gameModel.setPayload(gameObj.toString());

            sectors = serverSectors;
        }
        catch (Exception ex)
        {

        }
    }
}
