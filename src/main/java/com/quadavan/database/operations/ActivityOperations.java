package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.database.DbCallback;
import com.quadavan.database.QuadaVanDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The inbox rows and the earned badges. Reads run off the main thread; their callbacks come on
 * the main thread.
 */
public class ActivityOperations {

    /**
     * This one static thread is shared by every instance and by RewardOperations, so database work
     * runs in submission order.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Context context;

    public ActivityOperations(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The user's inbox rows: those stored for the user and those for all users.
     */
    public void fetchInboxActivities(final String userId, final int taskId, final DbCallback callback) {
        // A null user id is bound as "" because a null bind argument is rejected. Only rows with
        // an empty UserID then match, plus the rows for all users.
        read(callback, taskId, "SELECT * FROM " + QuadaVanDatabase.TABLE_INBOX + " WHERE UserID = ? OR allUsers = 1",
                userId == null ? "" : userId);
    }

    /**
     * The badge rows, each with AchievedAt when the user has earned it.
     */
    public void fetchBadges(int taskId, DbCallback callback) {
        // A badge's id is ActID followed by CampaignID, e.g. "a1" and "c7" give "a1c7". LEFT JOIN
        // keeps unearned badges, with a null AchievedAt.
        read(callback, taskId, "SELECT i.*, b.AchievedAt FROM " + QuadaVanDatabase.TABLE_INBOX + " i LEFT JOIN "
                + QuadaVanDatabase.TABLE_BADGES + " b ON b.BadgeID = i.ActID || i.CampaignID WHERE i.ActType = ?",
                String.valueOf(BKActivityTypes.ACTIVITY_BADGES.getValue()));
    }

    /**
     * Records the badge as earned now, unless it was earned before, off the main thread.
     */
    public void processPendingBadge(final String badgeId) {
        // The time is taken at the call, not when the queued write runs.
        final long now = System.currentTimeMillis();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                storeBadge(badgeId, now);
            }
        });
    }

    public void storeBadge(String badgeId, long achievedAt) {
        ContentValues row = new ContentValues();
        row.put("BadgeID", badgeId);
        row.put("AchievedAt", achievedAt);
        QuadaVanDatabase.getInstance(context).getWritableDatabase()
                .insertWithOnConflict(QuadaVanDatabase.TABLE_BADGES, null, row, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Replaces the inbox with the given rows; an activity already there keeps whether it was taken.
     */
    public void replaceInbox(List<ContentValues> rows) {
        QuadaVanDatabase database = QuadaVanDatabase.getInstance(context);
        HashMap<String, Integer> taken = new HashMap<>();
        // The newline separates the ids, so ("a", "bc") and ("ab", "c") are kept apart.
        for (ContentValues row : database.query("SELECT ActID, CampaignID, ActStatus FROM " + QuadaVanDatabase.TABLE_INBOX)) {
            taken.put(row.getAsString("ActID") + "\n" + row.getAsString("CampaignID"), row.getAsInteger("ActStatus"));
        }
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction. A failure leaves the old inbox in
            // place.
            db.delete(QuadaVanDatabase.TABLE_INBOX, null, null);
            for (ContentValues row : rows) {
                Integer status = taken.get(row.getAsString("ActID") + "\n" + row.getAsString("CampaignID"));
                // New activities start as not taken. The caller's row itself is changed.
                row.put("ActStatus", status == null ? 0 : status);
                db.insertWithOnConflict(QuadaVanDatabase.TABLE_INBOX, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Marks the activity taken (1) or not yet taken (0), off the main thread.
     */
    public void updateStatus(final String activityId, final String campaignId, final int status) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("ActStatus", status);
                QuadaVanDatabase.getInstance(context).getWritableDatabase().update(QuadaVanDatabase.TABLE_INBOX, values,
                        "ActID || CampaignID = ?", new String[]{activityId + campaignId});
            }
        });
    }

    /**
     * Runs database work on the SDK's one database thread.
     */
    public static void runInBackground(Runnable work) {
        worker.execute(work);
    }

    private void read(final DbCallback callback, final int taskId, final String sql, final String... args) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContentValues> rows;
                try {
                    rows = QuadaVanDatabase.getInstance(context).query(sql, args);
                } catch (RuntimeException e) {
                    // A failed read reaches the callback as null rows with status 1.
                    rows = null;
                }
                final ArrayList<ContentValues> result = rows;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result, (byte) (result == null ? 1 : 0), taskId);
                    }
                });
            }
        });
    }
}
