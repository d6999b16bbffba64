/*
 * Public entry point of the SDK, reached through one eagerly created instance that checks its
 * input and forwards the work to helpers such as EventDispatcher, ActivityPresenter, AdsManager,
 * RewardsManager and UserDataHandler. Readiness lives in flags on the BKEventTracker singleton,
 * which every method reads and several write: authenticated, sessionStarted, activityPresented,
 * dispatch flags and the current callbacks. initialiseQuadaVan has to run first: it stores the
 * context, clears pending badges and starts authentication, and most other calls return early
 * until that has happened. Results go to the listener passed with a call when there is one,
 * otherwise to the globally registered QuadaVanCallback, and if neither is set they are only
 * logged.
 */
package com.quadavan;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.quadavan.activity.ads.AdsManager;
import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.badges.BadgeDataBuilder;
import com.quadavan.activity.trivia.pojos.TriviaGrade;
import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.analytics.EventDispatcher;
import com.quadavan.apirequests.TriviaJsonConverter;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKBadgeAccessListener;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.callback.BKCampaignDetailsLoadedCallback;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.callback.BKPushCompletionBlock;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.callback.QuadaVanCallback;
import com.quadavan.callback.QuadaVanUserStateCompletion;
import com.quadavan.core.log.CoreLog;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.ActivityOperations;
import com.quadavan.inbox.BKInboxActivity;
import com.quadavan.inbox.InboxManager;
import com.quadavan.journeys.JourneyManager;
import com.quadavan.location.LocationReporter;
import com.quadavan.pushnotifications.PushDataHandler;
import com.quadavan.rewards.BKRewardsResponseListener;
import com.quadavan.rewards.RewardsManager;
import com.quadavan.ruleengine.BkRuleEngine;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BKUtils;
import com.quadavan.utils.EventUtils;
import com.quadavan.utils.FileUtils;
import com.quadavan.utils.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton facade over the SDK; the inherited base supplies appContext, activityManager,
 * validateContext and the option and authentication steps used during start-up.
 */
public class QuadaVan extends QuadaVanBase {

    /**
     * Key that a page-view event's data map must contain; createEvent rejects page views without
     * it.
     */
    public static final String BK_CURRENT_PAGE = "pageTo";
    /**
     * Keys for in-app purchase event properties, exposed so callers build their data maps with the
     * names the SDK expects.
     */
    public static final String BK_IAP_ITEM_ID = "itemId";
    public static final String BK_IAP_ITEM_PRICE = "itemPrice";
    public static final String BK_IAP_ITEM_CURRENCY = "itemCurrency";
    public static final String BK_IAP_ITEM_CATEGORY = "itemCat";
    public static final String BK_IAP_ITEM_SUB_CATEGORY = "itemSubCat";
    public static final String BK_IAP_ITEM_QUANTITIY = "itemQuantitiy";
    public static final String BK_IAP_ITEM_PURCHASED_TOTAL = "itemPurchaseTotal";
    public static final String BK_IAP_ITEM_PURCHASED_STATE = "itemPurchaseState";
    public static final String BK_IAP_ITEM_PURCHASED_DATE = "itemPurchaseDate";
    /**
     * Keys for heatmap screen coordinates in event data.
     */
    public static final String BK_HEATMAP_X = "heatmapX";
    public static final String BK_HEATMAP_Y = "heatmapY";
    /**
     * Key naming the small icon used for push notifications; the LOLLIPOP constant below is an
     * alias with the same value.
     */
    public static final String BK_UPSHOT_PUSH_SMALL_ICON = "UpshotPushSmallIcon";
    public static final String BK_UPSHOT_PUSH_SMALL_ICON_COLOR = "UpshotPushSmallIconColor";
    /**
     * Key under which permission data is passed.
     */
    public static final String BK_PERMISSIONS = "BK_Permissions";
    /**
     * Alias kept equal to BK_UPSHOT_PUSH_SMALL_ICON, so either name reads the same entry.
     */
    public static final String BK_LOLLIPOP_NOTIFICATION_ICON = BK_UPSHOT_PUSH_SMALL_ICON;
    public static final String BK_BELOW_LOLLIPOP_NOTIFICATION_ICON = "belowLollipopNotificationSmallIcon";
    /**
     * Alias kept equal to BK_UPSHOT_PUSH_SMALL_ICON_COLOR.
     */
    public static final String BK_LOLLIPOP_NOTIFICATION_ICON_BG_COLOR = BK_UPSHOT_PUSH_SMALL_ICON_COLOR;

    /**
     * Created when the class loads, so getBKInstance never returns null and needs no locking.
     */
    private static final QuadaVan instance = new QuadaVan();
    /**
     * Listener the app registers for campaign-detail loading; only stored and returned here.
     */
    private BKCampaignDetailsLoadedCallback campaignDetailsCallback;
    /**
     * Global fallback listener, used for badges, inbox, banners and user-info results whenever a
     * call passes no listener of its own.
     */
    private QuadaVanCallback quadaVanCallback;
    /**
     * Created on the first startAuthentication call; isBkAuthenticated reports false while it is
     * null, even if the tracker's flag is set.
     */
    private BKAuthenticator authHandler;
    /**
     * Built lazily by getRewardsManager so the reward methods share one manager.
     */
    private RewardsManager rewardsManager;


    private QuadaVan() {
    }

    /**
     * Returns the single shared instance; the static initialiseQuadaVan methods use the same
     * object.
     */
    public static QuadaVan getBKInstance(){
        return instance;
    }

    /**
     * Each badge id saved under "PendingBadges" is processed through ActivityOperations, then the
     * stored set is replaced with an empty one and the tracker's in-memory list is cleared, so a
     * badge is not handled again next launch.
     */
    private static void clearPendingBadges(Context context){
        Set<String> pendingBadges = PreferenceStore.getInstance(context).getStringSet("PendingBadges");
        ActivityOperations bkOperations = new ActivityOperations(context);
        for (String pendingBadge : pendingBadges){
            bkOperations.processPendingBadge(pendingBadge);
        }
        PreferenceStore.getInstance(context).putStringSet("PendingBadges", Collections.<String>emptySet());
        BKEventTracker.getInstance().pendingBadges.clear();
    }

    /**
     * Sets the tracker flag that the session has begun; called as the last step of initialisation.
     */
    private static void markSessionStarted(){
        BKEventTracker.getInstance().sessionStarted = true;
    }

    /**
     * Lazy getter; the first reward call creates the manager and later calls reuse it.
     */
    private RewardsManager getRewardsManager(){
        if (rewardsManager == null) {
            rewardsManager = new RewardsManager();
        }
        return rewardsManager;
    }

    /**
     * Shared gate for event creation. Four checks in order: valid context, authenticated,
     * user-info app-uid state not 0, and data-opt state not 1. The first failure is logged and the
     * method returns false, so callers return null instead of an event id.
     */
    private boolean isReadyForEvents() {
        if (!validateContext()) {
            BKUtilLogger.showErrorLog("bk", "BK context is not valid.");
            return false;
        }
        if (!BKEventTracker.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return false;
        }
        if (BKEventTracker.getInstance().userInfoAppUidState == 0) {
            BKUtilLogger.showErrorLog("bk", "BK USER_INFO_APPUID_STATE is inactive");
            return false;
        }
        if (BKEventTracker.getInstance().dataOptState == 1) {
            BKUtilLogger.showErrorLog("bk", "BK DATA_OPT_STATE is active i.e 1");
            return false;
        }
        return true;
    }

    /**
     * Main initialisation. The tracker is prepared and configured before anything reads its state.
     * A launch-options value equal to the stored session event id means the session is already
     * running, so the callback gets an error and nothing further runs. Otherwise the context is
     * stored, pending badges are cleared, authentication starts and the session is marked started.
     * A null context or options bundle yields "Invalid parameters" on the callback.
     */
    public static void initialiseQuadaVan(Context context, Bundle bkOptions, BKAuthCallback authCallback) {
        if (context != null && bkOptions != null) {
            // Resets the presented flag so a new session can show an activity again.
            BKEventTracker.getInstance().activityPresented = false;
            BKEventTracker.prepare(context);
            // The tracker counts as authenticated up front only when the bundle carries both
            // "ownerId" and "appId"; startAuthentication later sets the flag again.
            if (bkOptions.containsKey("ownerId") && bkOptions.containsKey("appId")) {
                BKEventTracker.getInstance().authenticated = true;
            }
            BKEventTracker.configure(context, bkOptions, false);
            BKEventTracker.initPending = false;
            // When the SDK itself triggered initialisation it sets this option, and initiatedByApp
            // becomes false; by default the app is the initiator.
            boolean bkInitCalledInSdk = bkOptions.getBoolean("bkInitHappensDueToSDKOperation", false);
            BKEventTracker.getInstance().initiatedByApp = !bkInitCalledInSdk;
            new UserDataHandler(context).refresh();
            String applicationLaunchOptions = "";
            if (bkOptions.containsKey("bkApplicationLaunchOptions")) {
                applicationLaunchOptions = bkOptions.getString("bkApplicationLaunchOptions");
                String sessionEventId = PreferenceStore.getInstance(context).getString("Session_Event_ID", "");
                // Example: launch options "abc" with a stored Session_Event_ID of "abc" means a
                // duplicate start, which is rejected here. A null or different value carries on.
                if (applicationLaunchOptions != null && applicationLaunchOptions.equals(sessionEventId)) {
                    BKUtilLogger.showErrorLog("bk_test", "Session already exists");
                    authCallback.onAuthenticationError("Session already exists");
                    return;
                }
            }

            QuadaVan quadaVan = QuadaVan.getBKInstance();
            // The context is stored before clearPendingBadges and authenticate, since the steps
            // after it read appContext.
            quadaVan.initContext(context);

            clearPendingBadges(context);
            quadaVan.authenticate(bkOptions, authCallback, context);
            markSessionStarted();
        } else {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            authCallback.onAuthenticationError("Invalid parameters");
        }
    }

    /**
     * Builds the options bundle from the JSON config read by BKEventTracker and passes it to the
     * Bundle-based initialiser. appId and ownerId must be present and non-blank, or an Exception
     * is thrown before any state changes. Optional entries map to bundle keys:
     * endPoints.api/events, crashlogEnabled, location, debugLogs and bkStorageAppMemory. Type
     * errors from getString or getBoolean propagate as JSONException.
     */
    public static void initialiseQuadaVan(Context context,  BKAuthCallback authCallback) throws Exception {
        JSONObject config = BKEventTracker.readUpshotConfig(context);
        boolean appIdIsValid = false;
        boolean ownerIdIsValid = false;

        if (config.has("appId")) {
            String appId = config.getString("appId");
            // A value such as "  " trims to empty and counts as missing.
            if (!appId.trim().isEmpty()) {
                appIdIsValid = true;
            }
        }
        if (config.has("ownerId")) {
            String ownerId = config.getString("ownerId");
            if (!ownerId.trim().isEmpty()) {
                ownerIdIsValid = true;
            }
        }

        if (!appIdIsValid || !ownerIdIsValid) {
            throw new Exception("QuadaVan:: appId and/or ownerId missing in UpshotConfig.json");
        }

        Bundle bkOptions = new Bundle();
        // The ids go in under bkApplicationID and bkApplicationOwnerID, not the short keys that
        // the Bundle initialiser checks.
        bkOptions.putString("bkApplicationID", config.getString("appId"));
        bkOptions.putString("bkApplicationOwnerID", config.getString("ownerId"));

        if (config.has("endPoints")) {
            // optJSONObject gives null when "endPoints" is not an object; the has() calls that
            // follow expect an object.
            JSONObject endPointsOBJ = config.optJSONObject("endPoints");
            if (endPointsOBJ.has("api")) {
                String apiEndpoint = endPointsOBJ.getString("api");
                bkOptions.putString("api", apiEndpoint);
            }
            if (endPointsOBJ.has("events")) {
                String eventsEndpoint = endPointsOBJ.getString("events");
                bkOptions.putString("events", eventsEndpoint);
            }
        }

        if (config.has("crashlogEnabled")) {
            boolean crashLog = config.getBoolean("crashlogEnabled");
            bkOptions.putBoolean("bkExceptionHandler", crashLog);
        }


        if (config.has("location")) {
            boolean location = config.getBoolean("location");
            bkOptions.putBoolean("bkFetchLocation", location);
        }

        if (config.has("debugLogs")) {
            boolean debugLog = config.getBoolean("debugLogs");
            bkOptions.putBoolean("bkDebugLogger", debugLog);
        }
        if(config.has("bkStorageAppMemory")){
            boolean storageAppMemory = config.getBoolean("bkStorageAppMemory");
            bkOptions.putBoolean("bkStorageAppMemory", storageAppMemory);
        }

        // Initialise first: setDispatchEventTime returns early while the context is invalid, so
        // the interval is applied only after the context has been stored.
        initialiseQuadaVan(context, bkOptions, authCallback);

        if (config.has("dispatchInterval")) {
            // The interval is read as seconds, the unit setDispatchEventTime takes.
            int dispatchInterval = config.getInt("dispatchInterval");
            QuadaVan.getBKInstance().setDispatchEventTime(dispatchInterval);
        }
    }

    /**
     * Delegates to the tracker, which builds the notification and shows it only when
     * shouldShowNotification is true.
     */
    public void buildEnhancedPushNotification(Context context, Bundle pushDataBundle, boolean shouldShowNotification){
        BKEventTracker.getInstance().buildEnhancedPushNotification(context, pushDataBundle, shouldShowNotification);
    }

    /**
     * Closes a timed event by id. An empty or null id is logged and ignored; authentication is not
     * checked here, only the context.
     */
    public void closeEvent(String eventID) {
        if (!validateContext()) {
            return;
        }
        if (TextUtils.isEmpty(eventID)) {
            BKUtilLogger.showInfoLog("bk", "EventID cannot be null");
            return;
        }
        BKEventTracker.closeEvent(eventID);
    }

    /**
     * Records an attribution event under the session type. The map must be non-null and hold
     * non-empty attributionSource, utm_source, utm_medium and utm_campaign, otherwise null is
     * returned. All entries, extra keys included, are copied into an Object map, sanitised,
     * recorded with an empty name, and also sent to the user-data handler.
     */
    public String createAttributionEvent(HashMap<String, String> data) {
        if (isReadyForEvents()) {
            BKProperties.BKEventType eventType = BKProperties.BKEventType.BK_EVENT_SESSION;
            int subType = BKProperties.BKEventSubType.BK_EVENT_ATTRIBUTION.getValue();
            if (data == null) {
                BKUtilLogger.showErrorLog("bk", "While creating attribution data, data should not be empty");
                return null;
            }
            String attrSource = data.get("attributionSource");
            if (TextUtils.isEmpty(attrSource)) {
                BKUtilLogger.showErrorLog("bk", "Attribution Source should not be empty");
                return null;
            }
            String utmSource = data.get("utm_source");
            if (TextUtils.isEmpty(utmSource)) {
                BKUtilLogger.showErrorLog("bk", "utm Source should not be empty");
                return null;
            }
            String utmMedium = data.get("utm_medium");
            if (TextUtils.isEmpty(utmMedium)) {
                BKUtilLogger.showErrorLog("bk", "utm medium should not be empty");
                return null;
            }
            String utmCampaign = data.get("utm_campaign");
            if (TextUtils.isEmpty(utmCampaign)) {
                BKUtilLogger.showErrorLog("bk", "utm campaign should not be empty");
                return null;
            }
            HashMap<String, Object> eventData = new HashMap<>();
            Set<Map.Entry<String, String>> entrySet = data.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                // Copying into HashMap<String, Object> gives the type that sanitizeData and
                // createEvent take.
                eventData.put(entry.getKey(), entry.getValue());

            }
            try {
                // If sanitising throws, the exception is swallowed and the copied map is recorded
                // unchanged.
                eventData = EventUtils.sanitizeData(eventData);

            } catch (Exception e) {

            }
            // The event is created before the attribution data is sent, and its id is returned
            // whatever the send does.
            String eventId = BKEventTracker.createEvent("", eventType, subType, eventData, false);
            sendAttributionData(eventData);
            return eventId;
        } else {
            return null;
        }
    }

    /**
     * A new UserDataHandler is built for each call from the stored application context.
     */
    private void sendAttributionData(HashMap<String, Object> eventData) {
        new UserDataHandler(this.appContext).sendAttributionData(eventData);
    }

    /**
     * Converts the name, rejects invalid names with null, and sorts the event into page view or
     * custom. Example: "pageViewWeb" with data {pageTo: "home"} becomes a PAGEVIEW event with the
     * web subtype; the same name without pageTo is rejected. Any other valid name is custom, with
     * subtype 0 and an empty map in place of null data. Returns the id from
     * BKEventTracker.createEvent, or null when the gate fails.
     */
    public String createEvent(String eventName, HashMap<String, Object> data, boolean async) {
        if (isReadyForEvents()) {
            String convertedType = EventUtils.convertEventName(eventName);
            if (!EventUtils.isValidEventName(convertedType)) {
                return null;
            }

            BKProperties.BKEventType eventType = null;
            int subType = 0;
            // Only the two converted page-view names are non-custom; the comparison uses the
            // converted name, not the caller's original.
            boolean isCustomEvent = !(TextUtils.equals(convertedType, "pageViewNative") ||
                    TextUtils.equals(convertedType, "pageViewWeb"));
            // Custom events accept null data and get an empty map, while page views must carry
            // data.
            if (isCustomEvent && data == null) {
                data = new HashMap<>();
            }
            if (!isCustomEvent) {
                eventType = BKProperties.BKEventType.BK_EVENT_PAGEVIEW;
                if (data == null || !data.containsKey(BK_CURRENT_PAGE)) {
                    BKUtilLogger.showErrorLog("bk", "PageView Event's data should contain BK_CURRENT_PAGE key.");
                    return null;
                }
                if (convertedType.equals("pageViewNative")) {
                    subType = BKProperties.BKEventSubType.BK_EVENT_PAGEVIEW_NATIVE.getValue();
                } else {
                    subType = BKProperties.BKEventSubType.BK_EVENT_PAGEVIEW_WEB.getValue();
                }
            } else {
                eventType = BKProperties.BKEventType.BK_EVENT_CUSTOM;
            }
            try {
                // As with attribution events, a sanitising failure leaves the data unchanged and
                // the event is still created.
                data = EventUtils.sanitizeData(data);

            } catch (Exception e) {

            }
            return BKEventTracker.createEvent(convertedType, eventType, subType, data, async);
        } else {
            return null;
        }
    }

    /**
     * Requests an activity with no callbacks. Both the pending and current activity callbacks are
     * cleared first so results from an earlier request do not reach an old listener. Custom ads
     * take the banner path, whose results go to the global callback if one is set.
     */
    public void getActivity(Context context, BKActivityTypes activityType, String activityTag) {
        if (shouldBlockActivity(context, activityType)) {
            return;
        }
        BKEventTracker.getInstance().pendingActivityCallback = null;
        BKEventTracker.getInstance().activityCallback = null;
        if (BKActivityTypes.ACTIVITY_CUSTOM_AD == activityType) {
            presentBannerAd(context, activityType, activityTag, null);
        } else {
            presentActivity(context, activityType, activityTag);
        }
    }

    /**
     * Shows an activity by name with no type or tag lookup. The listener is stored before
     * showActivity runs, and the presenter is created on first use from the application context.
     */
    public void getActivity(String activityName, BKActivityCallback activityListener) {
        if (!validateContext()) {
            return;
        }

        if (!BKEventTracker.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        BKEventTracker.getInstance().activityCallback = activityListener;
        if (activityManager == null) {
            activityManager = new ActivityPresenter(this.appContext);
        }
        activityManager.showActivity(activityName);
    }

    /**
     * Same as the plain type-and-tag form, except that the given listener becomes the tracker's
     * activity callback and the custom-ad branch is not taken.
     */
    public void getActivity(Context context, BKActivityTypes activityType, String activityTag, BKActivityCallback activityListener) {
        if (shouldBlockActivity(context, activityType)) {
            return;
        }
        BKEventTracker.getInstance().activityCallback = activityListener;
        presentActivity(context, activityType, activityTag);
    }

    /**
     * Banner form: the banner listener is passed along instead of being stored on the tracker.
     */
    public void getActivity(Context context, BKActivityTypes activityType, String activityTag, BKBannerAdCallback bannerAdListener) {
        if (shouldBlockActivity(context, activityType)) {
            return;
        }
        presentBannerAd(context, activityType, activityTag, bannerAdListener);
    }

    /**
     * Returns true, meaning stop, when the context is invalid, the SDK is unauthenticated, an
     * argument is null, or the context is not an Application, Activity or Service. Every reason
     * except an invalid SDK context is logged.
     */
    private boolean shouldBlockActivity(Context context, BKActivityTypes activityType) {
        if (!validateContext()) {
            return true;

        }
        if (!BKEventTracker.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return true;
        }
        BKUtilLogger.showInfoLog("bk_test", "BKActivityTypes=========" + activityType);
        if (context == null || activityType == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return true;
        }
        if (!(context instanceof Application || context instanceof Activity || context instanceof Service)) {
            BKUtilLogger.showErrorLog("bk", "Invalid context getActivity");
            return true;
        }
        return false;
    }

    @Override
    protected void startAuthentication(boolean firstCallFlag, boolean terminateCurrentSession, boolean allowDataBackup, Bundle bkOptions, BKAuthCallback authCallback) {
        boolean keepExistingSessionAlive = false;
        if (firstCallFlag) {
            if (terminateCurrentSession) {
                BKEventTracker.getInstance().authenticated = allowDataBackup;
                keepExistingSessionAlive = true;
            } else {
                BKEventTracker.getInstance().authenticated = true;
            }
        }
        else {
            BKEventTracker.getInstance().authenticated = true;
        }
        if(authHandler==null) {
            authHandler = new BKAuthenticator(this.appContext);
        }

        authHandler.authenticate(this.appContext, bkOptions, allowDataBackup, authCallback, keepExistingSessionAlive);
    }

    /**
     * Order matters: credentials are checked first and fail through the callback; options are then
     * applied and components started before the options are stored and authentication is
     * requested.
     */
    private void authenticate(Bundle bkOptions, BKAuthCallback authCallback, Context context) {
        if (!hasValidCredentials(bkOptions)) {
            BKUtilLogger.showErrorLog("bk", "Unable to authenticate BK for the given AppId/OwnerID.");
            authCallback.onAuthenticationError("Unable to authenticate BK for the given AppId/OwnerID.");
            return;
        }
        applyOptions(bkOptions, context);
        initComponents();
        storeOptions(bkOptions);
        requestAuthentication(bkOptions, authCallback);
    }

    /**
     * Reads badge rows from the database and builds a grouped map with BadgeDataBuilder. The
     * result goes to the given listener, or the global callback when the listener is null; with
     * neither, and when no rows come back, it is only logged. Delivery happens inside the database
     * callback, not on return.
     */
    public void getBadges(BKBadgeAccessListener badgeAccessListener) {

        if (!validateContext()) {
            return;
        }

        if (!BKEventTracker.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        ActivityOperations bkOperations = new ActivityOperations(this.appContext);
        // 11112 is passed as-is to the badge query.
        bkOperations.fetchBadges(11112, new DbCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> listActivities, byte siteStatusCode, int lastInsertedPageNo) {

                if (listActivities != null) {
                    HashMap<String, List<HashMap<String, Object>>> badgesList = BadgeDataBuilder.build(QuadaVan.this.appContext, listActivities);
                    if(badgeAccessListener !=null) {
                        badgeAccessListener.onBadgesAvailable(badgesList);
                    } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
                        QuadaVan.getBKInstance().getQuadaVanCallback().onBadgesAvailable(badgesList);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "set the listener to get callback");
                    }
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "Badges data not available:"+listActivities);
                }
            }
        });
    }

    /**
     * Deletes the inbox files and the "QuadaVan" database. In-memory tracker state is left
     * untouched.
     */
    public void resetQuadaVanData(Context context){
        // The inbox folder is deleted recursively before the database, so the stored files and
        // rows go together.
        File bkInboxDir = new File(InboxManager.getInboxDirectory(context));
        FileUtils.deleteRecursively(bkInboxDir);
        context.deleteDatabase("QuadaVan");
    }

    /**
     * Handles an incoming push payload. It works before full initialisation: a missing application
     * context is set from the given one first, so the handler has a context to use. Authentication
     * is not checked.
     */
    public void handlePushNotification(Context context, Bundle notificationDataBundle) {

        if (notificationDataBundle == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        }
        if(appContext == null){
            initContext(context);
        }
        BKUtilLogger.showInfoLog("bk_test", "pushpayload handlePushNotification:" + notificationDataBundle);
        new PushDataHandler().handlePushData(notificationDataBundle, context);
    }

    public void removeTutorial(Context context) {
        if (context == null) {
            return;
        }
        // The action is the package name plus ".removetutorial", so only receivers registered for
        // this app's own action get it, through the in-process LocalBroadcastManager.
        Intent removeTutorialIntent = new Intent(context.getPackageName() + ".removetutorial");
        LocalBroadcastManager.getInstance(context).sendBroadcast(removeTutorialIntent);
    }

    /**
     * Uploads user attributes through a UserDataHandler built with the bundle and callback. Each
     * failure path (invalid context, not authenticated, null bundle) reports false, to the given
     * callback or otherwise to the global one. On success the handler starts the upload and
     * reports the result itself.
     */
    public void setUserInfoBundle(Bundle userInfo, BKUserInfoCallback userInfoCallback) {
        if (!validateContext()) {
            CoreLog.d( "BK validateContext failed");
            if (userInfoCallback != null) {
                userInfoCallback.onUserInfoUploaded(false);
            } else if(QuadaVan.getBKInstance().getQuadaVanCallback() != null){
                QuadaVan.getBKInstance().getQuadaVanCallback().onUserInfoUploaded(false);
            }
            return;
        }
        if (!isBkAuthenticated()) {
            CoreLog.d("BK not initialized/authenticated, ignoring user info update request:" + userInfo);
            if (userInfoCallback != null) {
                userInfoCallback.onUserInfoUploaded(false);
            } else if(QuadaVan.getBKInstance().getQuadaVanCallback() != null){
                QuadaVan.getBKInstance().getQuadaVanCallback().onUserInfoUploaded(false);
            }
            return;
        }
        if (userInfo != null) {
            new UserDataHandler(this.appContext, userInfo, userInfoCallback);
        } else {
            BKUtilLogger.showInfoLog("bk", "UserInfo bundle cannot be null");
            if (userInfoCallback != null) {
                userInfoCallback.onUserInfoUploaded(false);
            } else if(QuadaVan.getBKInstance().getQuadaVanCallback() != null){
                QuadaVan.getBKInstance().getQuadaVanCallback().onUserInfoUploaded(false);
            }
        }

    }

    /**
     * Stores UI preferences on the tracker, where later presentation code reads them; no context
     * or authentication check applies.
     */
    public void setUIPreferences(BKUIPrefComponents bkuiPrefs) {
        BKEventTracker.getInstance().uiPreferences = bkuiPrefs;
    }

    /**
     * Forwards latitude and longitude to a new LocationReporter; a null Location is logged and
     * dropped.
     */
    public void setLocation(Location location) {
        if (!validateContext()) {
            return;
        }
        if (location != null) {
            new LocationReporter(this.appContext).updateLocation(location.getLatitude(), location.getLongitude());
        } else {
            BKUtilLogger.showInfoLog("bk", "Location cannot be null");
        }

    }

    /**
     * Clears the suspended and pending flags before dispatching so that a queue held back earlier
     * is sent now. The given context is used for the dispatcher instance, not the stored one.
     */
    public void dispatchNow(Context context, boolean showProgress, BKDispatchCallback dispatchCallback) {
        if (!validateContext()) {
            return;
        }
        BKEventTracker.getInstance().dispatchSuspended = false;
        BKEventTracker.getInstance().dispatchPending = false;
        EventDispatcher.getInstance(context).dispatch(dispatchCallback, showProgress);
    }

    /**
     * The interval is in seconds and goes straight to the dispatcher; nothing happens before
     * initialisation.
     */
    public void setDispatchEventTime(long timeInSeconds) {
        if (!validateContext()) {
            return;
        }
        EventDispatcher.getInstance(this.appContext).setDispatchInterval(timeInSeconds);
    }

    /**
     * Closes an event with extra properties. The event type comes from the id suffix: "$c" custom,
     * "$p" page view, "$i" in-app purchase. Example: "42$p" builds a page-view payload. Other
     * suffixes leave the type null for buildPayload. An InvalidPayloadException is logged and the
     * event is not closed.
     */
    public void closeEvent(String eventID, HashMap<String, Object> properties) {
        if (!validateContext()) {
            return;
        }
        if (TextUtils.isEmpty(eventID)) {
            BKUtilLogger.showInfoLog("bk", "EventID cannot be null. Provide a valid eventID");
            return;
        }
        BKProperties.BKEventType type = null;
        if (eventID.endsWith("$c")) {
            type = BKProperties.BKEventType.BK_EVENT_CUSTOM;
        } else if (eventID.endsWith("$p")) {
            type = BKProperties.BKEventType.BK_EVENT_PAGEVIEW;
        } else if(eventID.endsWith("$i")){
            type = BKProperties.BKEventType.BK_EVENT_IN_APP_PURCHASE;
        }
        try {
            properties = EventUtils.sanitizeData(properties);

            Object[] payload = EventUtils.buildPayload(properties, type);
            EventDispatcher.getInstance(this.appContext).closeEventWithPayload(eventID, payload);
        } catch (InvalidPayloadException ex) {
            BKUtilLogger.showErrorLog("bk", "Payload invalid. Please refer documentation." );
        }
    }

    /**
     * Closes an event with a numeric base value; unlike the other forms the id is not checked for
     * emptiness here.
     */
    public void closeEvent(String eventID , int baseValue) {

        if (!validateContext()) {
            return;
        }
        EventDispatcher.getInstance(this.appContext).closeEventWithBaseValue(eventID, baseValue);
    }

    /**
     * Keeps at most one pending push job under this method's tag: earlier work tagged "bkPushJob"
     * is cancelled first, then a one-off BKPushWorker is queued to run no earlier than 30 minutes
     * later, and only once a network connection is available.
     */
    public void createWorkScheduler() {
        WorkManager.getInstance().cancelAllWorkByTag("bkPushJob");
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();

        OneTimeWorkRequest upShotWorkRequest = new OneTimeWorkRequest.Builder(BKPushWorker.class)
                .addTag("bkPushJob")
                .setConstraints(constraints)
                .setInitialDelay(30, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance().enqueue(upShotWorkRequest);
    }

    /**
     * Returns the stored User_Id, or an empty string if none is saved.
     */
    public String getUserId(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this.appContext);
        return preferenceStore.getString("User_Id", "");
    }

    /**
     * Returns an empty map before initialisation instead of calling the tracker without a context.
     */
    public Map<String, Object> getUserDetails(Set<String> attributes) {
        if (this.appContext == null) {
            BKUtilLogger.showErrorLog("bk", "BK not yet initialized");
            return new HashMap<>();
        }
        return BKEventTracker.getInstance().getUserDetails(this.appContext, attributes);
    }

    /**
     * Both the authenticator object and the tracker flag are needed; calls made before
     * startAuthentication ever ran always give false.
     */
    public boolean isBkAuthenticated() {
        BKEventTracker eventTracker = BKEventTracker.getInstance();
        return (authHandler != null) && eventTracker.authenticated;
    }

    /**
     * Opts the user out when optOut is true, else back in, then reports the new state through the
     * authenticator. Nothing happens, beyond a debug log, unless isBkAuthenticated is true.
     */
    public void disableUser(boolean optOut, Context context, QuadaVanUserStateCompletion userStateCompletionCallback) {
        if (isBkAuthenticated()) {
            if (optOut) {
                BKEventTracker.getInstance().optOut(context, userStateCompletionCallback);
            } else {
                BKEventTracker.getInstance().optIn(context, userStateCompletionCallback);
            }
            if(authHandler!=null) {
                authHandler.updateUserState(context, true, true, optOut);
            }
        } else {
            CoreLog.d("Unable to set out out. BK is not authenticated yet.");
        }
    }

    /**
     * Sends push details through the tracker only when authenticated; otherwise it only logs and
     * the completion callback is not invoked.
     */
    public void sendPushDetails(Context context, Map<String, Object> pushDetails, BKPushCompletionBlock pushCompletionCallback) {
        if (isBkAuthenticated()) {
            BKEventTracker.getInstance().sendPushDetails(context, pushDetails, pushCompletionCallback);
        } else {
            CoreLog.d("Unable to send push details. BK is not authenticated yet.");
        }
    }

    public String getSdkVersion() {
        BKUtilLogger.showInfoLog("bk_test", "BK SDK Version: 1.6.5.5");
        return "1.6.5";
    }

    /**
     * Shuts the SDK down for an Application or Activity context: stops the dispatcher, broadcasts
     * the remove-all action so open SDK screens close, stops every ad type, then marks the tracker
     * inactive. The ads are stopped before the flags are reset.
     */
    public void terminate(Context applicationContext) {
        if (applicationContext == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        }
        if (!(applicationContext instanceof Application || applicationContext instanceof Activity)) {
            BKUtilLogger.showErrorLog("bk", "Invalid context");
            return;
        }

        EventDispatcher.getInstance(applicationContext).terminate();

        Intent removeAllIntent = new Intent(BKBaseActivity.getRemoveAllAction(applicationContext));
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(removeAllIntent);
        stopAds(null, BKActivityTypes.ACTIVITY_ANY);
        BKEventTracker.getInstance().sdkActive = false;
        // After terminate, the tracker is inactive and no longer marked as authenticated.
        BKEventTracker.getInstance().authenticated = false;
    }

    /**
     * Same as the Location form, taking raw coordinates; no null check is needed for primitives.
     */
    public void setLocation(double latitude, double longitude) {
        if (!validateContext()) {
            return;
        }
        if (this.appContext != null) {
            new LocationReporter(this.appContext).updateLocation(latitude, longitude);
        }

    }

    /**
     * The reward methods delegate to the shared RewardsManager without checking context or
     * authentication here.
     */
    public void getRewardDetailsForProgramId(Context context, String programId, BKRewardsResponseListener rewardsListener) {
        getRewardsManager().getRewardDetails(context, programId, rewardsListener);
    }

    public void getRewardHistoryForProgramId(Context context, String programId, int page, BKRewardsResponseListener rewardsListener) {
        getRewardsManager().getRewardHistory(context, programId, page, rewardsListener);
    }

    public void getRewardsStatusWithCompletionBlock(Context context, BKRewardsResponseListener rewardsListener) {
        getRewardsManager().getRewardsStatus(context, rewardsListener);
    }

    public void redeemRewardsWithProgramId(Context context, String programId, int composite, int point, String extraData, BKRewardsResponseListener listener) {
        getRewardsManager().redeemRewards(context, programId, composite, point, extraData, listener);
    }

    /**
     * Opens the inbox screen only from an Activity context, since a new Activity is started
     * without extra intent flags. The listener is stored first so the inbox screen's results reach
     * it.
     */
    public void showInbox(Context context, BKActivityCallback activityListener) {
        if (!validateContext()) {
            return;
        }
        if (context == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        }
        if (context instanceof Activity) {
            BKEventTracker.getInstance().activityCallback = activityListener;
            Intent inboxIntent = new Intent(context, BKInboxActivity.class);
            context.startActivity(inboxIntent);
        } else {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
        }
    }

    /**
     * With a view, that view's ad is stopped; a view that is not a BKBannerPagerView is logged but
     * still passed on. Without a view, adType picks banner, custom or all ads, and any other type
     * is rejected.
     */
    public void stopAds(View bannerView, BKActivityTypes adType) {
        if (!validateContext()) {
            return;
        }
        if (bannerView != null) {
            if (!(bannerView instanceof BKBannerPagerView)) {
                BKUtilLogger.showErrorLog("bk", "Invalid View, should be the same view that upshot returned");
            }
            AdsManager.stopAd(bannerView);
        } else {
            if (adType != BKActivityTypes.ACTIVITY_BANNER_AD && adType != BKActivityTypes.ACTIVITY_CUSTOM_AD && adType != BKActivityTypes.ACTIVITY_ANY) {
                BKUtilLogger.showErrorLog("bk", "Stop Ads : Invalid ad type, should be BKActivityTypes.ACTIVITY_BANNER_AD or BKActivityTypes.ACTIVITY_CUSTOM_AD or" + "BKActivityTypes.ACTIVITY_ANY");
                return;
            }
            if (adType == BKActivityTypes.ACTIVITY_BANNER_AD) {
                AdsManager.stopBannerAds();
            } else if (adType == BKActivityTypes.ACTIVITY_CUSTOM_AD) {
                AdsManager.stopCustomAds();
            } else {
                AdsManager.stopAllAds();
            }
        }
    }

    /**
     * Registers the global fallback listener; passing null removes it.
     */
    public void setQuadavanCallback(QuadaVanCallback quadaVanCallback){
        this.quadaVanCallback = quadaVanCallback;
    }

    public QuadaVanCallback getQuadaVanCallback(){
        return this.quadaVanCallback;
    }

    /**
     * Records a location event with latitude and longitude as data. An invalid context returns an
     * empty string, while an unauthenticated SDK returns null.
     */
    public String createLocationEvent(double latitude, double longitude){
        if (!validateContext()) {
            return "";
        }
        if (!BKEventTracker.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return null;
        }
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("latitude", latitude);
        eventData.put("longitude", longitude);
        return BKEventTracker.createEvent("", BKProperties.BKEventType.BK_EVENT_LOCATION,
                BKProperties.BKEventSubType.BK_EVENT_LOCATION.getValue(), eventData, false);
    }

    /**
     * Shows at most one activity at a time: while activityPresented is set the request is only
     * logged. A null tag becomes "". When the rule engine is ready and the journey manager has a
     * step of type "i" with status "active" for this type and tag, that step's named activity is
     * shown; otherwise the presenter requests one by type and tag.
     */
    private void presentActivity(Context context, BKActivityTypes activityType, String activityTag) {
        if (BKEventTracker.getInstance().activityPresented) {
            BKUtilLogger.showErrorLog("bk_test", "Activity is already presented, try again");
        } else {
            String strTag = "";
            if (!TextUtils.isEmpty(activityTag)) {
                strTag = activityTag;
            }
            if (activityManager == null) {
                activityManager = new ActivityPresenter(context);
            }
            boolean ruleEngineInitialized = true;
            BkRuleEngine ruleEngine = BKEventTracker.getInstance().ruleEngine;
            // A missing or uninitialised rule engine skips the journey lookup, so the request
            // falls through to requestActivity.
            if (ruleEngine == null || !ruleEngine.isInitialized()) {
                ruleEngineInitialized = false;
                BKUtilLogger.showErrorLog("bk_test", "Journey | Rule Engine is not initialized.");
            }

            JourneyManager journeyManager = BKEventTracker.getInstance().journeyManager;

            JourneyManager.JourneyStep journeyStep = null;
            if (journeyManager != null && ruleEngineInitialized) {
                journeyStep = journeyManager.findJourney(activityType.getValue(), strTag);
            }
            if(journeyStep !=null && "i".equals(journeyStep.getType()) && "active".equals(journeyStep.getStatus())){
                activityManager.showActivity(journeyStep.getActivityName());
            } else {
                activityManager.requestActivity(activityType, strTag, null);
            }
        }
    }

    /**
     * Reuses a banner that AdsManager has already loaded for this type and tag. It is detached
     * from any current parent first, because a view can have only one parent, and the host's
     * listener or the global callback then receives it. With no loaded banner, a new one is
     * requested with the listener attached.
     */
    private void presentBannerAd(Context context, BKActivityTypes activityType, String activityTag, BKBannerAdCallback bannerAdListener) {
        RelativeLayout relativeLayout = AdsManager.findLoadedBanner(activityType, activityTag, bannerAdListener);
        if (relativeLayout != null) {
            ViewGroup parent = (ViewGroup) relativeLayout.getParent();
            if (parent != null) {
                parent.removeView(relativeLayout);
            }
            if (bannerAdListener != null) {
                bannerAdListener.getBannerView(relativeLayout, activityTag);
            } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
                QuadaVan.getBKInstance().getQuadaVanCallback().getBannerView(relativeLayout, activityTag);
            }
        } else {
            String tagString = "";
            if (!TextUtils.isEmpty(activityTag)) {
                tagString = activityTag;
            }
            if (activityManager == null) {
                activityManager = new ActivityPresenter(context);
            }
            activityManager.requestActivity(activityType, tagString, bannerAdListener);
        }
    }

    /**
     * Loads inbox rows for the current user id; a null result becomes an empty list so listeners
     * still hear "no messages". Messages are built only when someone can receive them: the given
     * listener or the global callback.
     */
    public void fetchInboxInfo(BKInboxAccessListener accessListener) {
        if (!validateContext()) {
            return;
        }
        if (!BKEventTracker.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        BKUtilLogger.showInfoLog("bk_test", "fetchInboxInfo available:");
        String userId = BKEventTracker.getInstance().userId;
        ActivityOperations bkOperations = new ActivityOperations(this.appContext);

        // 1212121 is passed as-is to the inbox query.
        bkOperations.fetchInboxActivities(userId, 1212121, new DbCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> listActivities, byte siteStatusCode, int lastInsertedPageNo) {

                if (listActivities == null) {
                    listActivities = new ArrayList<>();
                    BKUtilLogger.showInfoLog("bk_test", "No messages to display'");
                }
                if (accessListener != null || (QuadaVan.getBKInstance().getQuadaVanCallback() != null)) {
                    deliverInboxMessages(listActivities,accessListener);
                }
            }
        });
    }

    /**
     * Turns each database row into a message map with a one-element "activities" list. Rows with a
     * trivia id are skipped. isActive says whether the activity's files are on disk: by filename
     * for content types and badges, and every reward for trivia grades and mini-game sectors.
     * Example: two sectors, one with missing reward files, gives isActive false.
     */
    private void deliverInboxMessages(ArrayList<ContentValues> listActivities, BKInboxAccessListener accessListener) {

        List<HashMap<String, Object>> listMsgs = new ArrayList<>();

        for (ContentValues activityContentValues : listActivities) {
            List<String> tagsList = new ArrayList<>();
            String name;
            String actName = activityContentValues.getAsString("ActName");
            String actID = activityContentValues.getAsString("ActID");
            String trivia = activityContentValues.getAsString("triviaId");
            if (!TextUtils.isEmpty(trivia))
                continue;
            // getAsInteger returns an Integer that is unboxed here, so these columns are expected
            // to hold values.
            int allUsers = activityContentValues.getAsInteger("allUsers");
            String campID = activityContentValues.getAsString("CampaignID");
            int actType = activityContentValues.getAsInteger("ActType");
            int actStatus = activityContentValues.getAsInteger("ActStatus");
            String actData = activityContentValues.getAsString("ActivityData");
            JSONObject activityJson = JsonUtils.toJsonObject(actData);
            boolean isActive = true;
            int gameType = 0;
            // Content-type activities are active only if their downloaded file exists; a missing
            // "filename" key keeps isActive true and is logged.
            if (activityJson != null && (actType == BKActivityTypes.ACTIVITY_TRIVIA.getValue() || actType == BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue()
                    || actType == BKActivityTypes.ACTIVITY_TUTORIAL.getValue() || actType == BKActivityTypes.ACTIVITY_BANNER_AD.getValue()
                    || actType == BKActivityTypes.ACTIVITY_CUSTOM_AD.getValue() || actType == BKActivityTypes.ACTIVITY_FULLSCREEN_AD.getValue()
            )) {
                try {
                    String clientFileName = InboxManager.getClientFileName(activityJson.getString("filename"));
                    String filePath;
                    if (actType == BKActivityTypes.ACTIVITY_TRIVIA.getValue()) {
                        filePath = InboxManager.getActivityFilePath(this.appContext, clientFileName);
                    } else {
                        filePath = InboxManager.getActivityFilePath(this.appContext, clientFileName);
                    }
                    File file = new File(filePath);
                    isActive = file.exists();

                    if (actType == BKActivityTypes.ACTIVITY_TRIVIA.getValue()) {
                        try {
                            JSONObject grades = activityJson.optJSONObject("grades");
                            if (grades != null) {
                                ArrayList<TriviaGrade> triviaGrades = new TriviaJsonConverter().parseGrades(grades).getGrades();
                                // Each grade's reward files must be available.
                                for (int i=0; i< triviaGrades.size(); i++){
                                    String rewardType = triviaGrades.get(i).getRewardType();
                                    String rewardValue = triviaGrades.get(i).getRewardValue();
                                    // The &= keeps isActive false once any reward is missing; a
                                    // parsing exception stops the check and leaves the value
                                    // reached so far.
                                    isActive &= ActivityPresenter.areRewardFilesAvailable(appContext, rewardType, rewardValue);
                                }
                            }
                        }catch (Exception ex){
                            BKUtilLogger.showDebugLog("bk_test", "Exception while checking reward files for trivia");
                        }
                    }
                } catch (JSONException ex) {
                    BKUtilLogger.showInfoLog("bk_test", "activity files are not downloaded");
                }
            } else if (activityJson != null && actType == BKActivityTypes.ACTIVITY_BADGES.getValue()) {
                try {
                    String clientFileName = InboxManager.getClientFileName(activityJson.getString("filename"));
                    String filePath = InboxManager.getBadgesDirectory(this.appContext) + File.separator + clientFileName;
                    File file = new File(filePath);
                    isActive = file.exists();
                } catch (JSONException ex) {
                    BKUtilLogger.showInfoLog("bk_test", "activity files are not downloaded");
                }
            } else if (actType == BKActivityTypes.ACTIVITY_MINI_GAMES.getValue()) {
                try {
                    JSONArray jsonSectors = activityJson.getJSONArray("sectors");
                    for (int i = 0; i < jsonSectors.length(); i++) {
                        JSONObject jKey = jsonSectors.getJSONObject(i);
                        String rewardType = jKey.optString("reward_type");
                        String rewardValue = jKey.optString("reward");
                        // As with trivia, each sector's reward files must be available.
                        isActive &= ActivityPresenter.areRewardFilesAvailable(appContext, rewardType, rewardValue);
                    }
                }catch (Exception ex){
                    BKUtilLogger.showDebugLog("bk_test", "Exception while checking reward files for minigames");
                }
            }
            try {
                String actDescriptionTxt = "";
                String actTitle = "";
                if (null != activityJson) {
                    // getJSONArray throws when "tag" is missing, and the catch below then drops
                    // the whole row, so every listed activity's JSON needs tag and name.
                    JSONArray jsonArray = activityJson.getJSONArray("tag");

                    if (null != jsonArray) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String tagTxt = jsonArray.get(i).toString();
                            tagsList.add(tagTxt);
                        }
                    }
                    name = activityJson.getString("name");
                    if (activityJson.has("title")) {
                        actTitle = activityJson.getString("title");
                    }
                    if (activityJson.has("description")) {
                        actDescriptionTxt = activityJson.getString("description");
                    }
                    if (activityJson.has("gameType")) {
                        gameType = activityJson.optInt("gameType");
                    }
                } else {
                    name = "";
                }
                HashMap<String, Object> activityMap = new HashMap<>();
                activityMap.put("actName", name);
                // The public activity id joins the activity and campaign ids through
                // BKUtils.concat.
                activityMap.put("activityId", BKUtils.concat(actID, campID));
                activityMap.put("tags", tagsList);
                activityMap.put("title", actTitle);
                activityMap.put("description", actDescriptionTxt);
                activityMap.put("taken", actStatus);
                activityMap.put("type", actType);
                activityMap.put("allUsersFlag", allUsers);
                activityMap.put("isActive", isActive);
                activityMap.put("gameType", gameType);
                HashMap<String, Object> message = new HashMap<>();
                List<HashMap<String, Object>> activities = new ArrayList<>();
                activities.add(activityMap);
                message.put("activities", activities);
                message.put("name", actName);
                listMsgs.add(message);
            } catch (JSONException ex) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", ex);
            }
        }
        // Delivered once, after every row has been processed; the given listener is preferred over
        // the global callback.
        if (accessListener != null) {
            accessListener.onMessagesAvailable(listMsgs);
        } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
            QuadaVan.getBKInstance().getQuadaVanCallback().onMessagesAvailable(listMsgs);
        }
    }

    /**
     * Returns whatever campaign-details listener was last set, or null.
     */
    public BKCampaignDetailsLoadedCallback getBkCampaignDetailsLoadedCallback(){
        return this.campaignDetailsCallback;
    }

    public void setQuadavanCampaignDetailsLoadedCallback(BKCampaignDetailsLoadedCallback campaignDetailsCallback){
        this.campaignDetailsCallback = campaignDetailsCallback;
    }
}
