/*
 * Builds the GET request for a mini-game's sectors, carrying activity type, tag, activity id and
 * campaign id as an encoded query string.
 */
package com.quadavan.apirequests;

import android.content.Context;
import android.net.Uri;

import com.quadavan.networking.NetworkClient;

/**
 * The request for a mini-game's current sectors, with their card limits.
 */
public class SectorRequestBuilder {

    private final Context context;

    public SectorRequestBuilder(Context context) {
        this.context = context;
    }

    public NetworkClient.Request build(String activityType, String tag, String activityId, String campaignId) {
        // Uri.Builder percent-encodes each value, so a tag holding spaces or an ampersand stays a
        // single parameter.
        String query = new Uri.Builder()
                .appendQueryParameter("type", activityType)
                .appendQueryParameter("tag", tag)
                .appendQueryParameter("id", activityId)
                .appendQueryParameter("campaignId", campaignId)
                .build().getEncodedQuery();
        return new NetworkClient.Request(context, 0, "GET", "/v1/sectors?" + query, null);
    }
}
