/*
 * Passes the action and data strings first to Unity, then to PushActionUtil, which launches the
 * game activity, and only after both hands the whole extras bundle to QuadaVan.
 */
package com.evsaren.nbadunk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quadavan.QuadaVan;
import com.quadavan.unity.BkUnityUtil;

/**
 * Handles a tapped QuadaVan push: it notifies Unity, launches the game and lets the SDK
 * process the extras.
 */
public class BkUnityPushAction extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Bundle BKPushAction", ""+intent.getExtras());
        Bundle extras = intent.getExtras();
        // An intent without extras is ignored, so none of the three handlers runs.
        if (extras != null) {
            // actionData is read from the bundle and appData from the intent; both read the same
            // extras, and a missing key gives null.
            String actionData = extras.getString("actionData");
            String appData = intent.getStringExtra("appData");
            BkUnityUtil.notifyBkPushAction(actionData, appData);
            PushActionUtil.onBkNotificationAction(actionData, appData, context);
            QuadaVan.getBKInstance().handlePushNotification(context, extras);
        }
    }
}
