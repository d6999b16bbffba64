/*
 * Keeps the user's profile as one JSON string in the SDK's preferences under "bkUserProfile" and
 * posts profile and attribution changes to the backend's /v1/user endpoint. The upload constructor
 * merges the given Bundle into the stored profile and saves it. It then reloads the app user id
 * into BKEventTracker through refresh, and only after that sends just the changed keys. Every
 * upload goes through send, which wraps the value under one key; a response code of 0 is read as
 * success.
 */
package com.quadavan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.callback.QuadaVanCallback;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The user's profile: kept in the SDK's preferences for getUserDetails and sent to the backend.
 */
public class UserDataHandler {

    private final Context context;

    public UserDataHandler(Context context) {
        // The application context is kept, so a handler made from an Activity does not hold that
        // Activity once it is gone.
        this.context = context.getApplicationContext();
    }

    /**
     * Stores the given profile keys over the stored ones and uploads them; the callback (or the
     * app's QuadaVanCallback) hears whether the backend took them.
     */
    public UserDataHandler(Context context, Bundle userInfo, final BKUserInfoCallback callback) {
        this(context);
        JSONObject changes = new JSONObject();
        JSONObject profile = storedProfile();
        try {
            for (String key : userInfo.keySet()) {
                Object value = userInfo.get(key);
                // JSONObject.wrap turns Bundle values such as lists, arrays and maps into JSON
                // forms. A JSONException here ends the whole loop, so keys after the failing one
                // are neither saved nor sent, while earlier ones still are.
                changes.put(key, JSONObject.wrap(value));
                // Reads the value back from changes so the stored profile and the upload hold the
                // same wrapped value.
                profile.put(key, changes.get(key));
            }
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk", "User info invalid", e);
        }
        // Saved before refresh, which reads the profile back from preferences, so the tracker sees
        // the merged keys.
        PreferenceStore.getInstance(this.context).putString("bkUserProfile", profile.toString());
        refresh();
        send("profile", changes, new ResponseListener() {
            @Override
            public void onResponse(int requestCode, String requestURL, final int responseCode, Object data, String requestMethod) {
                // Posts to the main looper so the callback runs on the UI thread, whatever thread
                // the response arrives on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        QuadaVanCallback appCallback = QuadaVan.getBKInstance().getQuadaVanCallback();
                        // The callback passed in wins over the app-wide QuadaVanCallback; with
                        // neither set, the result is dropped.
                        if (callback != null) {
                            callback.onUserInfoUploaded(responseCode == 0);
                        } else if (appCallback != null) {
                            appCallback.onUserInfoUploaded(responseCode == 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the app's user id from the stored profile into the tracker.
     */
    public void refresh() {
        JSONObject profile = storedProfile();
        BKEventTracker.getInstance().appUid = profile.has("appuid") ? profile.optString("appuid") : null;
    }

    public void sendAttributionData(HashMap<String, Object> attribution) {
        send("attribution", new JSONObject(attribution), null);
    }

    /**
     * Posts {key: value} to the backend's user endpoint; failures are logged when no listener is given.
     */
    public void send(String key, JSONObject value, ResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException e) {
            // If the key cannot be put, nothing is posted and the listener is never called.
            return;
        }
        NetworkClient.execute(new NetworkClient.Request(context, 0, "POST", "/v1/user", body.toString()),
                listener != null ? listener : new ResponseListener() {
                    @Override
                    public void onResponse(int requestCode, String requestURL, int responseCode, Object data, String requestMethod) {
                        if (responseCode != 0) {
                            BKUtilLogger.showErrorLog("bk", "User data not sent: " + data);
                        }
                    }
                });
    }

    private JSONObject storedProfile() {
        JSONObject profile = JsonUtils.toJsonObject(PreferenceStore.getInstance(context).getString("bkUserProfile", "{}"));
        // A null parse result becomes an empty object, so callers can always put keys into it.
        return profile == null ? new JSONObject() : profile;
    }
}
