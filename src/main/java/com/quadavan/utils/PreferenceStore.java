/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each getInstance call
 * builds a new wrapper over the same file. Every setter commits with apply. Sets are copied in
 * both directions, so callers never share the instance SharedPreferences holds.
 */
package com.quadavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's own shared preferences ("QuadaVanPrefs").
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // The application context keeps the wrapper from holding an activity.
        preferences = context.getApplicationContext().getSharedPreferences("QuadaVanPrefs", Context.MODE_PRIVATE);
    }

    /**
     * A fresh handle on each call, so no context outlives its application.
     */
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so reads in this
        // process see the new value immediately.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * A copy of the stored set, empty when none is stored.
     */
    public Set<String> getStringSet(String key) {
        // The set SharedPreferences returns must not be modified, so callers get a copy they may
        // change.
        return new HashSet<>(preferences.getStringSet(key, new HashSet<String>()));
    }

    public void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, new HashSet<>(values)).apply();
    }
}
