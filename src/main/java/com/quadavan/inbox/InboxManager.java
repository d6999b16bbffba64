package com.quadavan.inbox;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.database.QuadaVanDatabase;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BKUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Where the inbox's activity files live, and the inbox items' states.
 */
public class InboxManager {

    private final Context context;

    private InboxManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InboxManager getInstance(Context context) {
        return new InboxManager(context);
    }

    /**
     * In the app's own storage, or in its external files when the app keeps the SDK's data out of
     * its memory.
     */
    public static String getInboxDirectory(Context context) {
        File base = BKUtils.isStorageAppMemoryEnabled(context) ? context.getFilesDir() : context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "BKInbox").getAbsolutePath();
    }

    public static String getBadgesDirectory(Context context) {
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
        return fileName.substring(fileName.lastIndexOf('/') + 1);
    }

    /**
     * Shows the inbox activity whose message id is given.
     */
    public void openMessage(Context context, String messageId) {
        ArrayList<ContentValues> rows = QuadaVanDatabase.getInstance(this.context)
                .query("SELECT ActID, CampaignID, ActivityData FROM " + QuadaVanDatabase.TABLE_INBOX);
        for (ContentValues row : rows) {
            org.json.JSONObject data = com.quadavan.core.util.JsonUtils.toJsonObject(row.getAsString("ActivityData"));
            if (data != null && messageId != null && messageId.equals(data.optString("messageId"))) {
                new ActivityPresenter(this.context).showActivity(row.getAsString("ActID"));
                return;
            }
        }
        BKUtilLogger.showErrorLog("bk", "No inbox message " + messageId);
    }

    /**
     * Marks the item with the composite id (activity id joined with campaign id) taken.
     */
    public void updateItemState(String compositeId) {
        ContentValues values = new ContentValues();
        values.put("ActStatus", 1);
        QuadaVanDatabase.getInstance(context).getWritableDatabase().update(QuadaVanDatabase.TABLE_INBOX, values,
                "ActID || CampaignID = ?", new String[]{compositeId});
    }
}
