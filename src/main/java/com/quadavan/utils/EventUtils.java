package com.quadavan.utils;

import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.InvalidPayloadException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks and cleans event names and parameters before they are stored.
 */
public class EventUtils {

    private EventUtils() {
    }

    public static String convertEventName(String eventName) {
        // Null becomes "" and spaces are trimmed, so "  " becomes "" and isValidEventName then
        // refuses it.
        return eventName == null ? "" : eventName.trim();
    }

    public static boolean isValidEventName(String eventName) {
        // TextUtils.isEmpty is false for whitespace, so names should go through convertEventName
        // first.
        if (TextUtils.isEmpty(eventName)) {
            BKUtilLogger.showErrorLog("bk", "Event name should not be empty");
            return false;
        }
        return true;
    }

    /**
     * A copy without null keys; values other than text, numbers, booleans, maps and lists are sent
     * as their text.
     */
    public static HashMap<String, Object> sanitizeData(HashMap<String, Object> data) throws InvalidPayloadException {
        if (data == null) {
            throw new InvalidPayloadException("Event data is null");
        }
        HashMap<String, Object> clean = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() == null) {
                // A HashMap can hold one null key, and it is dropped here.
                continue;
            }
            // Null values stay. Nested maps and lists are kept without checking their contents.
            if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Map || value instanceof List)) {
                // For example, a Date becomes its toString text.
                value = value.toString();
            }
            clean.put(entry.getKey(), value);
        }
        return clean;
    }

    /**
     * The closing payload of an event: its type's value and its parameters.
     */
    public static Object[] buildPayload(HashMap<String, Object> properties, BKProperties.BKEventType type) throws InvalidPayloadException {
        if (type == null) {
            throw new InvalidPayloadException("Event id does not name an event type");
        }
        // The type's value comes first, then the properties, which are not sanitized here.
        return new Object[]{type.getValue(), properties};
    }
}
