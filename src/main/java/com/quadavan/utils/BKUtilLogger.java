package com.quadavan.utils;

import android.util.Log;

/**
 * The SDK's log lines. Debug and info lines are written only while debug logging is on (the
 * "debugLogs" setting of UpshotConfig.json); errors always are.
 */
public class BKUtilLogger {

    /**
     * Debug logging is on until setDebugEnabled(false), so lines written before the configuration
     * is read still appear.
     */
    private static boolean debugEnabled = true;

    private BKUtilLogger() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void showDebugLog(String tag, String message) {
        if (debugEnabled) {
            // String.valueOf turns a null message into "null", which Log accepts. Log refuses a
            // null message.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void showInfoLog(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void showErrorLog(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void showErrorLog(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    /**
     * Dev lines use tag "bk_dev" and follow the debug switch.
     */
    public static void devV(String message) {
        showDebugLog("bk_dev", message);
    }
}
