package com.quadavan.activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient readers for activity payload JSON. A missing key, a JSON null or a value of the wrong
 * shape gives the default ("", 0 or false) instead of an exception.
 */
public class ActivityPayloadUtils {

    /**
     * The value as text; numbers and booleans are turned into their text. A missing key, a JSON
     * null or a null object gives "".
     */
    public static String getString(JSONObject json, String key) {
        Object value = getValue(json, key);
        // Non-string values use toString, so 5 gives "5", 5.5 gives "5.5" and true gives "true".
        return value == null ? "" : value.toString();
    }

    /**
     * The value as an int. Numbers are truncated and numeric strings such as "5" or " 5.0 " are
     * parsed. A missing key or any other value gives 0.
     */
    public static int getInt(JSONObject json, String key) {
        Object value = getValue(json, key);
        if (value instanceof Number) {
            // intValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                // The int parse comes first, so integer text is read exactly. The double fallback
                // then takes " 5.0 " to 5 and "1e3" to 1000.
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(text);
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Same reading as {@link #getInt}: an int or a numeric string such as "1"; 0 otherwise.
     */
    public static int getIntValue(JSONObject json, String key) {
        return getInt(json, key);
    }

    /**
     * True for true, "true" (any case), 1 and "1"; false for everything else, a missing key
     * included. Nothing is thrown: the clause is there for the callers that catch JSONException
     * around this read alone.
     */
    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        Object value = getValue(json, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Only exactly 1 is true; 2, 0.5 and 0 give false.
            return ((Number) value).doubleValue() == 1;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Only "1" counts as a number, so "1.0" gives false.
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        return false;
    }

    /**
     * The raw value, or null for a null object, a missing key or a JSON null.
     */
    private static Object getValue(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        Object value = json.opt(key);
        // opt returns JSONObject.NULL for a JSON null. It is mapped to null so every reader falls
        // back to its default.
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        return value;
    }
}
