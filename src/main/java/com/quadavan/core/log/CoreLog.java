package com.quadavan.core.log;

import com.quadavan.utils.BKUtilLogger;

/**
 * Debug lines of the SDK's core.
 */
public class CoreLog {

    private CoreLog() {
    }

    public static void d(String message) {
        // Every core line uses the tag bk_core, so it can be filtered apart.
        BKUtilLogger.showDebugLog("bk_core", message);
    }
}
