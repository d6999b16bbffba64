/*
 * Authenticates the app and its user against the backend's "/v1/auth" endpoint and turns a good
 * answer into a running session. authenticate builds the request body from the options bundle and
 * from the device, user and session ids in the preference store, then posts it through
 * NetworkClient. On a response it either marks the tracker unauthenticated or does the following:
 * stores the new ids, starts the rule engine, syncs the inbox, reopens dispatch and records the
 * app-launch event. Every outcome ends in report, which delivers it on the main thread.
 * updateUserState separately posts the opt flag to "/v1/userstate".
 */
package com.quadavan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.callback.BKAuthCallback;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.database.QuadaVanDatabase;
import com.quadavan.inbox.InboxManager;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseListener;
import com.quadavan.unity.BkUnityUtil;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Authenticates the app and its user with the backend and keeps the session it hands out.
 */
public class BKAuthenticator {

    /**
     * Each call works with the context it is given, the SDK's application context.
     */
    public BKAuthenticator(Context context) {
    }

    /**
     * The result reaches the callback, and the Unity side's start listener when it has one, on the
     * main thread. Without allowDataBackup the events still waiting from the earlier session are
     * dropped; keepExistingSessionAlive asks the backend to continue the stored session.
     */
    public void authenticate(final Context context, Bundle bkOptions, boolean allowDataBackup, final BKAuthCallback authCallback,
                             boolean keepExistingSessionAlive) {
        final PreferenceStore store = PreferenceStore.getInstance(context);
        if (!allowDataBackup) {
            // A null where-clause deletes every row of the events table before the request goes
            // out, so the events left from the earlier session are never sent.
            QuadaVanDatabase.getInstance(context).getWritableDatabase().delete(QuadaVanDatabase.TABLE_EVENTS, null, null);
        }
        String deviceId = store.getString("bkDeviceId", "");
        // The device id is created once and then kept in the store, so every later authentication
        // reports the same device.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            store.putString("bkDeviceId", deviceId);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("appId", bkOptions.getString("bkApplicationID"));
            body.put("ownerId", bkOptions.getString("bkApplicationOwnerID"));
            body.put("deviceId", deviceId);
            // A user that was never stored is sent as an empty string rather than left out.
            body.put("userId", store.getString("User_Id", ""));
            // Only when continuing is the stored session id added; otherwise the body has no
            // sessionId key.
            if (keepExistingSessionAlive) {
                body.put("sessionId", store.getString("bkSessionId", ""));
            }
        } catch (JSONException e) {
            // No request is made in this case; the error still reaches the callbacks through
            // report on the main thread.
            report(authCallback, "Invalid parameters");
            return;
        }
        NetworkClient.execute(new NetworkClient.Request(context, 0, "POST", "/v1/auth", body.toString()), new ResponseListener() {
            @Override
            public void onResponse(int requestCode, String requestURL, int responseCode, Object data, String requestMethod) {
                BKEventTracker tracker = BKEventTracker.getInstance();
                // Only a responseCode of 0 is treated as an answer and parsed; any other code
                // leaves answer null, and the text of data becomes the error.
                JSONObject answer = responseCode == 0 ? JsonUtils.toJsonObject(String.valueOf(data)) : null;
                // For example, code 0 with a body lacking "userId" reports "Invalid answer from
                // the server", while code 500 reports whatever data holds.
                if (answer == null || answer.optString("userId").isEmpty()) {
                    tracker.authenticated = false;
                    report(authCallback, responseCode == 0 ? "Invalid answer from the server" : String.valueOf(data));
                    return;
                }
                String userId = answer.optString("userId");
                store.putString("User_Id", userId);
                store.putString("bkSessionId", answer.optString("sessionId"));
                store.putBoolean("bkSessionActive", true);
                tracker.userId = userId;
                tracker.authenticated = true;
                // The ids are stored and authenticated is set before the engine starts and the
                // inbox syncs, so those steps already see the new user.
                tracker.startRuleEngine(context, answer);
                InboxManager.getInstance(context).sync();
                tracker.sdkActive = true;
                // Dispatch is reopened before the launch event is created, so that event is not
                // held back as a suspended one.
                tracker.dispatchSuspended = false;
                // The call uses an empty name, the session type, the app-launch subtype, no params
                // and no immediate dispatch. Its id, which is null while the tracker has no
                // context, is kept as Session_Event_ID.
                String sessionEventId = BKEventTracker.createEvent("", BKProperties.BKEventType.BK_EVENT_SESSION,
                        BKProperties.BKEventSubType.BK_EVENT_APP_LAUNCH.getValue(), null, false);
                store.putString("Session_Event_ID", sessionEventId);
                // Success is reported last, once all session state is in place.
                report(authCallback, null);
            }
        });
    }

    /**
     * A null error means success; a non-null one is logged at once, on the calling thread.
     */
    private void report(final BKAuthCallback authCallback, final String error) {
        if (error != null) {
            BKUtilLogger.showErrorLog("bk", "Authentication failed: " + error);
        }
        // The callbacks are posted to the main looper, so they run on the UI thread even though
        // the network answer arrives elsewhere.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The Unity listener is read when the runnable runs, not when report was called.
                BkUnityUtil.BkUnityInitListener unityListener = BkUnityUtil.bkUnityAuthCallback;
                if (error == null) {
                    // authCallback must not be null, since it is called without a check.
                    authCallback.onAuthenticationSuccess();
                    if (unityListener != null) {
                        unityListener.onAuthenticationSuccess();
                    }
                } else {
                    authCallback.onAuthenticationError(error);
                    if (unityListener != null) {
                        unityListener.onAuthenticationError(error);
                    }
                }
            }
        });
    }

    /**
     * Sends the user's opt state to the backend when it changed.
     */
    public void updateUserState(Context context, boolean stateChanged, boolean sendToServer, boolean optOut) {
        // Nothing is sent unless the state changed and sending is requested.
        if (!stateChanged || !sendToServer) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("optOut", optOut);
        } catch (JSONException e) {
            return;
        }
        NetworkClient.execute(new NetworkClient.Request(context, 0, "POST", "/v1/userstate", body.toString()), new ResponseListener() {
            @Override
            public void onResponse(int requestCode, String requestURL, int responseCode, Object data, String requestMethod) {
                // A failure is only logged; there is no retry and no caller is told.
                if (responseCode != 0) {
                    BKUtilLogger.showErrorLog("bk", "User state not stored: " + data);
                }
            }
        });
    }
}
