package com.quadavan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BKUtils;
import com.quadavan.utils.PreferenceStore;

/**
 * The start-up steps of the SDK that QuadaVan runs in order: context, credentials, options,
 * components, stored options, authentication.
 */
public abstract class QuadaVanBase {

    protected Context appContext;
    protected ActivityPresenter activityManager;

    protected void initContext(Context context) {
        // Takes the application context, so no screen is kept. prepare loads the stored user
        // before any other step.
        this.appContext = context.getApplicationContext();
        BKEventTracker.prepare(this.appContext);
    }

    protected boolean validateContext() {
        // Null until initContext has run.
        if (appContext == null) {
            BKUtilLogger.showErrorLog("bk", "BK is not initialised, call initialiseQuadaVan first.");
            return false;
        }
        return true;
    }

    protected boolean hasValidCredentials(Bundle bkOptions) {
        // Both ids are required, and an empty string counts as missing.
        return !TextUtils.isEmpty(bkOptions.getString("bkApplicationID"))
                && !TextUtils.isEmpty(bkOptions.getString("bkApplicationOwnerID"));
    }

    protected void applyOptions(Bundle bkOptions, Context context) {
        // Debug logging is on when the option is absent.
        BKUtilLogger.setDebugEnabled(bkOptions.getBoolean("bkDebugLogger", true));
    }

    protected void initComponents() {
        activityManager = new ActivityPresenter(appContext);
    }

    /**
     * Keeps the credentials and endpoints for requests and for restarts from a push or a worker.
     */
    protected void storeOptions(Bundle bkOptions) {
        PreferenceStore store = PreferenceStore.getInstance(appContext);
        store.putString("appId", bkOptions.getString("bkApplicationID"));
        store.putString("ownerId", bkOptions.getString("bkApplicationOwnerID"));
        store.putString("api", bkOptions.getString("api", ""));
        // The events endpoint falls back to the api endpoint; both are empty when neither is
        // given.
        store.putString("events", bkOptions.getString("events", bkOptions.getString("api", "")));
        // Defaults to true when the option is absent.
        store.putBoolean("bkStorageAppMemory", bkOptions.getBoolean("bkStorageAppMemory", true));
    }

    /**
     * The first call of this process finds the session of an earlier process still marked active
     * when that process ended without terminate; its data is kept when the app allows the SDK's
     * storage.
     */
    protected void requestAuthentication(Bundle bkOptions, BKAuthCallback authCallback) {
        // True until a session has started in this process; configure with resetSession makes it
        // true again.
        boolean firstCall = !BKEventTracker.getInstance().sessionStarted;
        // The authenticator sets this after a successful login, so it is still true when an
        // earlier session was never ended.
        boolean sessionStillActive = PreferenceStore.getInstance(appContext).getBoolean("bkSessionActive", false);
        // The arguments are positional: sessionStillActive becomes terminateCurrentSession, and
        // the storage setting becomes allowDataBackup.
        startAuthentication(firstCall, sessionStillActive, BKUtils.isStorageAppMemoryEnabled(appContext), bkOptions, authCallback);
    }

    protected abstract void startAuthentication(boolean firstCallFlag, boolean terminateCurrentSession, boolean allowDataBackup,
                                                Bundle bkOptions, BKAuthCallback authCallback);
}
