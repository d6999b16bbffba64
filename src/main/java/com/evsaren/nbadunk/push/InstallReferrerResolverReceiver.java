/*
 * Fans one incoming broadcast out to three other receivers, each looked up by class name and
 * created by reflection. Each one's onReceive gets the same context and intent, in the order
 * listed. A receiver class that is absent, lacks a public no-argument constructor or cannot be
 * instantiated is logged and skipped, and the next one still runs.
 */
package com.evsaren.nbadunk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class InstallReferrerResolverReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReferrerResolverReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        broadcast(context, intent, "com.appsflyer.MultipleInstallBroadcastReceiver");
        broadcast(context, intent, "com.tapjoy.InstallReferrerReceiver");
        Log.d("BroadcastReceiver", "onReceive: " );
        broadcast(context, intent, "com.evsaren.blitz.InstallReferrerReceiver");
    }

    private void broadcast(Context context, Intent intent, String broadcastReceiverClassName) {
        try {
            // Needs a public no-argument constructor; an object that is not a BroadcastReceiver is
            // dropped without a call.
            Object receiver = Class.forName(broadcastReceiverClassName).getConstructor().newInstance();
            // Only creation failures are caught, so an exception thrown from inside the delegated
            // onReceive passes up and stops the receivers after it.
            if (receiver instanceof BroadcastReceiver) {
                ((BroadcastReceiver) receiver).onReceive(context, intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        
    }
}
