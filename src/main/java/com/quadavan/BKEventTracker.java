/*
 * Holds the SDK's process-wide state in one eagerly created singleton and a static application
 * context, and records events. prepare has to run first, because createEvent drops every event
 * while the context is null. createEvent builds a JSON event and stores it with EventDispatcher.
 * It then feeds the event to the rule engine that startRuleEngine installs after authentication.
 * Engine actions of type "activity" open that activity through ActivityPresenter, and the engine's
 * aggregates are saved for the next start. The remaining methods read the stored profile, switch
 * the opt state, send push details and post push notifications.
 */
package com.quadavan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.quadavan.activitymanager.ActivityModel;
import com.quadavan.analytics.EventDispatcher;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKPushCompletionBlock;
import com.quadavan.callback.QuadaVanUserStateCompletion;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.journeys.JourneyManager;
import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.ruleengine.BkJsEngine;
import com.quadavan.ruleengine.BkRuleEngine;
import com.squareup.duktape.Duktape;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.FileUtils;
import com.quadavan.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's shared state (authentication, opt state, the showing activity, callbacks) and the
 * events it records.
 */
public class BKEventTracker {

    /**
     * Created at class load, so getInstance never returns null.
     */
    private static final BKEventTracker instance = new BKEventTracker();
    /**
     * Set only by prepare, to the application context. createEvent refuses events while it is
     * null, and closeEvent passes it on as it is.
     */
    private static Context context;
    public static boolean initPending = true;

    /**
     * These flags are volatile because network callbacks such as authenticate's listener write
     * them off the main thread.
     */
    public volatile boolean authenticated;
    public volatile boolean sdkActive;
    /**
     * configure clears it when asked to reset, and QuadaVanBase reads it to tell the first
     * authentication of the process from later ones.
     */
    public boolean sessionStarted;
    public boolean initiatedByApp;
    public volatile boolean dispatchPending;
    public volatile boolean dispatchSuspended;
    public boolean activityPresented;
    /**
     * 1 means opted out and 0 opted in, as prepare and setOptState store it.
     */
    public int dataOptState;
    public int userInfoAppUidState = 1;
    public String userId;
    public String appUid;
    public BKUIPrefComponents uiPreferences;
    public BKActivityCallback activityCallback;
    public BKActivityCallback pendingActivityCallback;
    public final List<ActivityModel> pendingActivities = new ArrayList<>();
    public final Set<String> pendingBadges = new HashSet<>();
    /**
     * Stays null until startRuleEngine receives an engine script; until then createEvent skips the
     * engine.
     */
    public BkRuleEngine ruleEngine;
    public JourneyManager journeyManager;

    /**
     * The private constructor keeps the static instance the only one.
     */
    private BKEventTracker() {
    }

    public static BKEventTracker getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Keeps the application context and loads the user's stored state.
     */
    public static void prepare(Context appContext) {
        // The application context is kept rather than the given one, so the static field never
        // holds on to an Activity.
        context = appContext.getApplicationContext();
        PreferenceStore store = PreferenceStore.getInstance(context);
        // The null default leaves userId null when no user has been stored yet.
        instance.userId = store.getString("User_Id", null);
        // The stored boolean becomes the numeric opt state: true gives 1, false gives 0.
        instance.dataOptState = store.getBoolean("bkOptOut", false) ? 1 : 0;
    }

    /**
     * resetSession starts a new session even when one is running; the options themselves are
     * applied by QuadaVanBase.applyOptions.
     */
    public static void configure(Context appContext, Bundle options, boolean resetSession) {
        // Only clears the flag; passing false leaves a running session as it is.
        if (resetSession) {
            instance.sessionStarted = false;
        }
    }

    /**
     * UpshotConfig.json from the app's assets.
     */
    public static JSONObject readUpshotConfig(Context context) throws IOException, JSONException {
        // Throws IOException when the asset is missing and JSONException when its text is not a
        // JSON object.
        return new JSONObject(FileUtils.readText(context.getAssets().open("UpshotConfig.json")));
    }

    /**
     * Stores the event until the next dispatch and hands it to the rule engine when there is one:
     * page views, attribution and the app launch through the engine's own methods, others by name.
     * The id ends with "$c", "$p" or "$i" for custom, page-view and purchase events. Null when the
     * SDK has no context.
     */
    public static String createEvent(String eventName, BKProperties.BKEventType eventType, int subType,
                                     HashMap<String, Object> data, boolean dispatchNow) {
        // A dropped event returns null instead of an id, so callers keeping the id must allow for
        // that.
        if (context == null || eventType == null) {
            BKUtilLogger.showErrorLog("bk", "BK is not initialised, event dropped");
            return null;
        }
        // For example, a custom event gets an id like "<uuid>$c"; session, location and activity
        // events get the UUID alone.
        String suffix = "";
        if (eventType == BKProperties.BKEventType.BK_EVENT_CUSTOM) {
            suffix = "$c";
        } else if (eventType == BKProperties.BKEventType.BK_EVENT_PAGEVIEW) {
            suffix = "$p";
        } else if (eventType == BKProperties.BKEventType.BK_EVENT_IN_APP_PURCHASE) {
            suffix = "$i";
        }
        // A random UUID gives each call its own id, so recording the same event twice yields two
        // distinct ids.
        String eventId = UUID.randomUUID().toString() + suffix;
        JSONObject event = new JSONObject();
        try {
            event.put("eventId", eventId);
            // A null name is stored as "", and null data as an empty params object.
            event.put("name", eventName == null ? "" : eventName);
            event.put("type", eventType.getValue());
            event.put("subtype", subType);
            event.put("time", System.currentTimeMillis());
            event.put("params", data == null ? new JSONObject() : new JSONObject(data));
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk", "Event data invalid", e);
            return null;
        }
        // The event is stored before the engine sees it, so an engine failure below still leaves
        // it for dispatch.
        EventDispatcher.getInstance(context).store(eventId, "event", event);
        BkRuleEngine engine = instance.ruleEngine;
        if (engine != null) {
            try {
                if (eventType == BKProperties.BKEventType.BK_EVENT_PAGEVIEW) {
                    // A page view passes only its params text, with a timer of 0.
                    engine.sendPageViewEvent(event.get("params").toString(), 0);
                } else if (eventType == BKProperties.BKEventType.BK_EVENT_SESSION
                        && subType == BKProperties.BKEventSubType.BK_EVENT_ATTRIBUTION.getValue()) {
                    // Attribution passes the raw map, which may be null.
                    engine.sendAttributionEvent(data);
                } else if (eventType == BKProperties.BKEventType.BK_EVENT_SESSION
                        && subType == BKProperties.BKEventSubType.BK_EVENT_APP_LAUNCH.getValue()) {
                    engine.sendAppLifecycleEvent(subType);
                } else {
                    // Here subtype carries the event name, or the numeric subtype as text when
                    // there is no name. For example, custom "level_up" sends "level_up", while
                    // subtype 6 with an empty name sends "6".
                    JSONObject engineEvent = new JSONObject();
                    engineEvent.put("type", eventType.getValue());
                    engineEvent.put("subtype", eventName == null || eventName.isEmpty() ? String.valueOf(subType) : eventName);
                    engineEvent.put("timer", 0);
                    engineEvent.put("params", event.get("params"));
                    engine.processEvent(engineEvent.toString());
                }
            } catch (Exception e) {
                // Any engine exception is logged and swallowed, and the event id is still
                // returned.
                BKUtilLogger.showErrorLog("bk", "Rule engine could not take the event", e);
            }
        }
        if (dispatchNow) {
            // Events are otherwise left stored until a later dispatch, such as BKPushWorker's.
            EventDispatcher.getInstance(context).dispatch(null, false);
        }
        return eventId;
    }

    /**
     * Starts the rule engine with the backend's engine script, rules and aggregate definitions
     * from the authentication answer, and the aggregates kept from the last run; takes the
     * journeys. Runs on a background thread. An action the engine fires for an activity shows it.
     */
    public void startRuleEngine(final Context context, JSONObject authAnswer) {
        // Journeys are replaced even when no script arrives; optJSONArray gives null if the answer
        // has none.
        journeyManager = new JourneyManager(authAnswer.optJSONArray("journeys"));
        String script = authAnswer.optString("engine");
        if (script.isEmpty()) {
            // Without a script no engine is built, and ruleEngine keeps whatever value it had
            // before.
            return;
        }
        final PreferenceStore store = PreferenceStore.getInstance(context);
        BkRuleEngine engine = new BkRuleEngine(new BkJsEngine.EngineLogger() {
            @Override
            public void log(String message) {
                BKUtilLogger.showDebugLog("bk_engine", message);
            }
        }, new BkJsEngine.BkRuleEngineListener() {
            @Override
            public void onActionReceived(String campaignId, String messageId, String actionId, String actionType,
                                         String actionDataJson, String eventParamsJson) {
                // Unparseable action data yields null and is ignored, as is any action type other
                // than "activity".
                JSONObject action = JsonUtils.toJsonObject(actionDataJson);
                if ("activity".equals(actionType) && action != null) {
                    // A new presenter is built for each action, using the context given to
                    // startRuleEngine.
                    new ActivityPresenter(context).showActivity(action.optString("activityId"));
                }
            }

            @Override
            public void onAggregatesUpdate(String aggregatesJson) {
                // The aggregates are persisted so that the next startRuleEngine can pass them back
                // to prepareEngine as the stored state.
                store.putString("bkAggregates", aggregatesJson);
            }
        });
        // init has to run before prepareEngine; Duktape.create gives the engine a fresh JavaScript
        // context.
        engine.init(context, script, Duktape.create());
        // The backend's definitions default to "[]" when absent; the stored aggregates are null on
        // the first run.
        engine.prepareEngine(authAnswer.optString("aggregates", "[]"), store.getString("bkAggregates", null),
                authAnswer.optString("rules", "[]"), null, context);
        // The engine is published only after init and prepareEngine have run.
        ruleEngine = engine;
    }

    /**
     * Marks the event closed at this moment; its duration runs from its creation.
     */
    public static void closeEvent(String eventId) {
        // A null payload closes the event without adding data.
        EventDispatcher.getInstance(context).closeEventWithPayload(eventId, null);
    }

    /**
     * The stored profile, or only the named attributes of it; nested values stay JSON.
     */
    public Map<String, Object> getUserDetails(Context context, Set<String> attributes) {
        Map<String, Object> details = new HashMap<>();
        // A profile that does not parse becomes null, and the method then returns an empty map.
        JSONObject profile = JsonUtils.toJsonObject(PreferenceStore.getInstance(context).getString("bkUserProfile", "{}"));
        if (profile == null) {
            return details;
        }
        Iterator<String> keys = profile.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A null set selects every key; requested names missing from the profile are simply
            // absent from the result.
            if (attributes == null || attributes.contains(key)) {
                // JSON null becomes Java null; nested objects and arrays stay as org.json values.
                details.put(key, profile.isNull(key) ? null : profile.opt(key));
            }
        }
        return details;
    }

    /**
     * No events are recorded for the user from now on.
     */
    public void optOut(Context context, QuadaVanUserStateCompletion completion) {
        setOptState(context, true, completion);
    }

    /**
     * The counterpart of optOut: the opt state is set to 0 and stored.
     */
    public void optIn(Context context, QuadaVanUserStateCompletion completion) {
        setOptState(context, false, completion);
    }

    private void setOptState(Context context, boolean optOut, final QuadaVanUserStateCompletion completion) {
        // The state changes in memory and in the store only; no request is made here.
        dataOptState = optOut ? 1 : 0;
        PreferenceStore.getInstance(context).putBoolean("bkOptOut", optOut);
        if (completion != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The completion always hears true, since nothing here can fail.
                    completion.onCompletion(true);
                }
            });
        }
    }

    /**
     * Sends the push payload, the user's push info and the tag to the backend; the completion hears
     * whether it arrived, on the main thread.
     */
    public void sendPushDetails(Context context, Map<String, Object> pushDetails, final BKPushCompletionBlock completion) {
        // Null details are sent as "{}".
        String body = new JSONObject(pushDetails == null ? new HashMap<String, Object>() : pushDetails).toString();
        NetworkClient.execute(new NetworkClient.Request(context, 0, "POST", "/v1/push", body), new ResponseListener() {
            @Override
            public void onResponse(int requestCode, String requestURL, final int responseCode, Object data, String requestMethod) {
                if (completion != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // True only for responseCode 0; any other code reports false.
                            completion.onCompletion(responseCode == 0);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the push as a notification with its "title" and "text"; a tap broadcasts
     * "<package>.BKPushAction" with the push's extras to the app's receiver. Nothing is posted when
     * shouldShowNotification is false.
     */
    public void buildEnhancedPushNotification(Context context, Bundle pushData, boolean shouldShowNotification) {
        // Nothing is posted without push data.
        if (!shouldShowNotification || pushData == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "bk_notifications";
        // From Android O a channel is required: the app's first existing channel is reused, or
        // "bk_notifications" is created with high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = manager.getNotificationChannels();
            if (channels.isEmpty()) {
                manager.createNotificationChannel(new NotificationChannel(channelId, "notifications", NotificationManager.IMPORTANCE_HIGH));
            } else {
                channelId = channels.get(0).getId();
            }
        }
        // Setting the package makes the broadcast explicit, so only this app's receiver can get
        // it.
        Intent tap = new Intent(context.getPackageName() + ".BKPushAction");
        tap.setPackage(context.getPackageName());
        tap.putExtras(pushData);
        // The low 28 bits of the clock are both the notification id and the request code. Pushes a
        // few milliseconds apart therefore neither replace each other nor share a PendingIntent,
        // and the values wrap about every 3.1 days.
        int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);
        // FLAG_IMMUTABLE is required for pending intents from Android 12; FLAG_UPDATE_CURRENT
        // refreshes the extras if the request code repeats.
        PendingIntent pendingTap = PendingIntent.getBroadcast(context, notificationId, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An app without its own icon gets the system default icon, because a notification must
        // have a small icon.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(pushData.getString("title"))
                .setContentText(pushData.getString("text"))
                .setContentIntent(pendingTap)
                .setAutoCancel(true)
                .build();
        manager.notify(notificationId, notification);
    }
}
