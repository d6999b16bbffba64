/*
 * Keeps the local inbox in step with the backend and locates its files. sync fetches the
 * activities on its caller's thread; store turns each into an inbox row, downloads any named file
 * into the inbox folder or, for badges, its badges subfolder, then replaces the inbox, records
 * earned badges and replaces the rewards. Every path helper derives from getInboxDirectory, so
 * changing the storage choice moves all files together. openMessage and updateItemState work on
 * the stored rows from the database thread.
 */
package com.quadavan.inbox;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.BKEventTracker;
import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.database.QuadaVanDatabase;
import com.quadavan.database.operations.ActivityOperations;
import com.quadavan.database.operations.RewardOperations;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BKUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: fetched from the backend, where its activity files live, and its items' states.
 */
public class InboxManager {

    private final Context context;

    private InboxManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call builds a new manager; it holds nothing but the application context.
     */
    public static InboxManager getInstance(Context context) {
        return new InboxManager(context);
    }

    /**
     * In the app's own storage, or in its external files when the app keeps the SDK's data out of
     * its memory.
     */
    public static String getInboxDirectory(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and internal
        // storage is used then.
        File base = BKUtils.isStorageAppMemoryEnabled(context) ? context.getFilesDir() : context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // The folder is only named here, not created.
        return new File(base, "BKInbox").getAbsolutePath();
    }

    public static String getBadgesDirectory(Context context) {
        // Badge images sit in a badges folder inside the inbox folder.
        return getInboxDirectory(context) + File.separator + "badges";
    }

    public static String getActivityFilePath(Context context, String clientFileName) {
        return getInboxDirectory(context) + File.separator + clientFileName;
    }

    /**
     * The last part of the backend's file name or address, e.g. "game.html" for
     * "/v1/files/game.html".
     */
    public static String getClientFileName(String fileName) {
        // With no slash lastIndexOf gives -1, so the whole name is kept.
        return fileName.substring(fileName.lastIndexOf('/') + 1);
    }

    /**
     * The backend's file in the folder, fetched on the calling (background) thread unless it is
     * already there.
     */
    public static File fetchFile(Context context, String fileName, String folder) {
        // Named after the last path part only, so two backend files that share it share one local
        // file.
        File file = new File(folder, getClientFileName(fileName));
        // A file already present is reused as is; nothing checks whether it is current.
        if (!file.exists()) {
            NetworkClient.download(context, fileName, file);
        }
        return file;
    }

    /**
     * Fetches the user's inbox on the calling (background) thread: its rows, the files they name
     * (badge images into the badges folder), the badges earned and the rewards won.
     */
    public void sync() {
        NetworkClient.executeNow(new NetworkClient.Request(context, 0, "GET", "/v1/activities", null), new ResponseListener() {
            @Override
            public void onResponse(int requestCode, String requestURL, int responseCode, Object data, String requestMethod) {
                JSONObject answer = responseCode == 0 ? JsonUtils.toJsonObject(String.valueOf(data)) : null;
                // A failed or non-object reply leaves the stored inbox, badges and rewards
                // untouched.
                if (answer == null) {
                    BKUtilLogger.showErrorLog("bk", "Inbox not fetched: " + data);
                    return;
                }
                store(answer);
            }
        });
    }

    private void store(JSONObject answer) {
        ActivityOperations operations = new ActivityOperations(context);
        List<ContentValues> rows = new ArrayList<>();
        JSONArray activities = answer.optJSONArray("activities");
        for (int i = 0; activities != null && i < activities.length(); i++) {
            JSONObject activity = activities.optJSONObject(i);
            // Entries without a data object get no row.
            JSONObject data = activity == null ? null : activity.optJSONObject("data");
            if (data == null) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put("ActID", data.optString("id"));
            row.put("CampaignID", data.optString("campaignId"));
            row.put("ActName", data.optString("name"));
            row.put("triviaId", data.optString("triviaId"));
            // allUsers 1 makes the row visible to every user in fetchInboxActivities; other rows
            // match only this UserID.
            row.put("allUsers", data.optInt("allUsersFlag"));
            row.put("ActType", activity.optInt("activityType"));
            row.put("ActivityData", data.toString());
            row.put("UserID", BKEventTracker.getInstance().userId);
            rows.add(row);
            String fileName = data.optString("filename");
            if (!fileName.isEmpty()) {
                // Downloads run inside the loop, so the new rows are stored only after every file
                // fetch has returned.
                fetchFile(context, fileName, activity.optInt("activityType") == BKActivityTypes.ACTIVITY_BADGES.getValue()
                        ? getBadgesDirectory(context) : getInboxDirectory(context));
            }
        }
        // Activities already stored keep their taken status in the new rows.
        operations.replaceInbox(rows);
        JSONArray badges = answer.optJSONArray("badges");
        for (int i = 0; badges != null && i < badges.length(); i++) {
            // Every badges entry must be an object; storeBadge ignores an id already held, so the
            // first AchievedAt stays.
            operations.storeBadge(badges.optJSONObject(i).optString("id"), badges.optJSONObject(i).optLong("at"));
        }
        // A missing rewards array still clears the table.
        new RewardOperations(context).replaceRewards(answer.optJSONArray("rewards") == null ? new JSONArray() : answer.optJSONArray("rewards"));
    }

    /**
     * Shows the inbox activity whose message id is given.
     */
    public void openMessage(Context context, final String messageId) {
        // The lookup reads the database, so it runs on the database thread.
        ActivityOperations.runInBackground(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContentValues> rows = QuadaVanDatabase.getInstance(InboxManager.this.context)
                        .query("SELECT ActID, CampaignID, ActivityData FROM " + QuadaVanDatabase.TABLE_INBOX);
                for (ContentValues row : rows) {
                    JSONObject data = JsonUtils.toJsonObject(row.getAsString("ActivityData"));
                    // Matches the messageId in each row's stored data; the first match wins and a
                    // null id matches nothing.
                    if (data != null && messageId != null && messageId.equals(data.optString("messageId"))) {
                        // Only the activity id is passed on, not its campaign id.
                        new ActivityPresenter(InboxManager.this.context).showActivity(row.getAsString("ActID"));
                        return;
                    }
                }
                BKUtilLogger.showErrorLog("bk", "No inbox message " + messageId);
            }
        });
    }

    /**
     * Marks the item with the composite id (activity id joined with campaign id) taken.
     */
    public void updateItemState(String compositeId) {
        // updateStatus compares ActID || CampaignID with activityId + campaignId, so the composite
        // id with an empty campaign id finds the same row; activity "a1" in campaign "c7" is
        // matched by "a1c7".
        new ActivityOperations(context).updateStatus(compositeId, "", 1);
    }
}
