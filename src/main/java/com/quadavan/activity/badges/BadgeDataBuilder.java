/*
 * Turns stored badge rows into the two lists the app receives, one map per badge. Title,
 * description, image file and tags come from each row's ActivityData JSON. A row counts as earned
 * exactly when its AchievedAt column is set.
 */
package com.quadavan.activity.badges;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.core.util.JsonUtils;
import com.quadavan.inbox.InboxManager;
import com.quadavan.utils.BKUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Splits the badge rows into "active_list" (earned, with the time) and "inactive_list".
 */
public class BadgeDataBuilder {

    private BadgeDataBuilder() {
    }

    public static HashMap<String, List<HashMap<String, Object>>> build(Context context, ArrayList<ContentValues> rows) {
        List<HashMap<String, Object>> active = new ArrayList<>();
        List<HashMap<String, Object>> inactive = new ArrayList<>();
        for (ContentValues row : rows) {
            JSONObject data = JsonUtils.toJsonObject(row.getAsString("ActivityData"));
            // Missing or unparsable ActivityData becomes an empty object, so the badge still
            // appears, with empty title, description and image.
            if (data == null) {
                data = new JSONObject();
            }
            HashMap<String, Object> badge = new HashMap<>();
            // The id joins ActID and CampaignID through BKUtils.concat.
            badge.put("id", BKUtils.concat(row.getAsString("ActID"), row.getAsString("CampaignID")));
            badge.put("title", data.optString("title"));
            badge.put("desc", data.optString("description"));
            badge.put("activityName", row.getAsString("ActName"));
            badge.put("campaignName", data.optString("campaignName"));
            String fileName = data.optString("filename");
            // With no filename the image is "", not a directory path.
            badge.put("image", fileName.isEmpty() ? "" : InboxManager.getBadgesDirectory(context) + File.separator
                    + InboxManager.getClientFileName(fileName));
            List<String> tags = new ArrayList<>();
            JSONArray tagArray = data.optJSONArray("tag");
            // A missing "tag" array leaves the tag list empty.
            for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
                tags.add(tagArray.optString(i));
            }
            badge.put("tags", tags);
            Long achievedAt = row.getAsLong("AchievedAt");
            // For example, AchievedAt 1700 gives status 1, "at" 1700 and a place in active_list. A
            // null AchievedAt gives status 0, no "at" key and a place in inactive_list.
            badge.put("status", achievedAt != null ? 1 : 0);
            if (achievedAt != null) {
                badge.put("at", achievedAt);
                active.add(badge);
            } else {
                inactive.add(badge);
            }
        }
        HashMap<String, List<HashMap<String, Object>>> badges = new HashMap<>();
        badges.put("active_list", active);
        badges.put("inactive_list", inactive);
        return badges;
    }
}
