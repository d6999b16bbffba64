package com.quadavan.utils;

import android.os.Build;

/**
 * The platform and device details that go into activity responses.
 */
public class DeviceUtils {

    /**
     * This fixed text is what responses carry as the platform.
     */
    public static final String platform = "android";

    /**
     * The Android release, for example "14".
     */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Manufacturer and model, for example "Google Pixel 7".
     */
    public static String getDeviceName() {
        // The manufacturer is always prefixed, e.g. "samsung SM-G991B".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
