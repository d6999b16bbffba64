package com.quadavan.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Null when the text is null or not a JSON object.
     */
    public static JSONObject toJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Text that is a JSON array rather than an object also gives null.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
