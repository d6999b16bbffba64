package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Test receiver under one of the class names the install-referrer fan-out loads.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Static and never cleared in this class, so intents from earlier cases stay until a test
     * clears the list.
     */
    public static final List<Intent> received = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
