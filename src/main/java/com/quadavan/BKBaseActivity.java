/*
 * Gives every SDK screen a way to be closed from outside. onCreate registers a local-broadcast
 * receiver for "<package>.removeall", onDestroy unregisters it, and a broadcast of that action
 * finishes each open screen.
 */
package com.quadavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base of the SDK's screens: each closes when terminate broadcasts the remove-all action.
 */
public class BKBaseActivity extends FragmentActivity {

    private final BroadcastReceiver removeAllReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static String getRemoveAllAction(Context context) {
        // For package p the action is p + ".removeall", so the broadcast stays within the host
        // app's own name space.
        return context.getPackageName() + ".removeall";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Senders must build the action with getRemoveAllAction, or no screen will match the
        // filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(removeAllReceiver, new IntentFilter(getRemoveAllAction(this)));
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy, so a finished screen gets no further
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeAllReceiver);
        super.onDestroy();
    }
}
