package com.quadavan.location;

import android.content.Context;

import com.quadavan.UserDataHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's location to the backend with the user's data.
 */
public class LocationReporter {

    private final Context context;

    public LocationReporter(Context context) {
        this.context = context;
    }

    public void updateLocation(double latitude, double longitude) {
        // JSONObject.put refuses only NaN and infinite numbers. Such a location is dropped and
        // nothing is sent.
        try {
            new UserDataHandler(context).send("location", new JSONObject().put("lat", latitude).put("lng", longitude), null);
        } catch (JSONException e) {
            // finite numbers always fit
        }
    }
}
