package com.quadavan.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON from the Unity side into the maps the SDK's API takes.
 */
public class JsonMapUtils {

    private JsonMapUtils() {
    }

    /**
     * A HashMap with nested objects as maps and arrays as lists; JSON null becomes null.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get returns JSONObject.NULL for a JSON null, and toValue maps it to null.
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    /**
     * Every value as its text, for string-only maps such as attribution data.
     */
    public static HashMap<String, String> toHashMap(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A nested object becomes its JSON text, e.g. {"a":1}, and a number its digits, e.g. 2
            // becomes "2".
            map.put(key, json.isNull(key) ? null : json.get(key).toString());
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        // NULL is a single shared object, so identity comparison is enough.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Arrays are converted element by element, so a JSON null inside becomes a null
                // entry.
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans are kept as they are.
        return value;
    }
}
