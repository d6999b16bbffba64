package com.evsaren.nbadunk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Forwards a non-QuadaVan push action to the game with a null action and only the "appData"
 * extra.
 */
public class PaniniPushAction extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Bundle PaniniPushAction", ""+ intent.getExtras());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String appData = intent.getStringExtra("appData");
            PushActionUtil.onBkNotificationAction(null, appData, context);
        }
    }
}
