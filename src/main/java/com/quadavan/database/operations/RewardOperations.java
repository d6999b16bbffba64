/*
 * Keeps the rewards the backend reports and looks them up by composite id. Lookups run on the
 * database thread shared with ActivityOperations and answer on the main thread; replaceRewards
 * runs on its caller's thread and swaps the whole table inside one transaction.
 */
package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.database.QueryCallback;
import com.quadavan.database.QuadaVanDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The rewards the user already holds, by composite id (reward id joined with activity id).
 */
public class RewardOperations {

    private final Context context;

    public RewardOperations(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The stored rows of the reward; the callback comes on the main thread.
     */
    public void queryReward(final String rewardId, final int taskId, final QueryCallback callback) {
        // Queued on the shared database thread, behind any inbox or badge work already waiting.
        ActivityOperations.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Every row stored under the id, an empty list when none; the status byte passed
                // on is always 0.
                final ArrayList<ContentValues> rows = QuadaVanDatabase.getInstance(context)
                        .query("SELECT * FROM " + QuadaVanDatabase.TABLE_REWARDS + " WHERE RewardID = ?", rewardId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onQueryResult(rows, (byte) 0, taskId);
                    }
                });
            }
        });
    }

    /**
     * Replaces the stored rewards with the given ones ({"id": composite id, "type": reward type}).
     */
    public void replaceRewards(JSONArray rewards) {
        SQLiteDatabase db = QuadaVanDatabase.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(QuadaVanDatabase.TABLE_REWARDS, null, null);
            for (int i = 0; i < rewards.length(); i++) {
                JSONObject reward = rewards.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (reward == null) {
                    continue;
                }
                ContentValues row = new ContentValues();
                // A missing id is stored as an empty string and a missing type as 0.
                row.put("RewardID", reward.optString("id"));
                row.put("RewardType", reward.optInt("type"));
                // The whole entry is kept as text in Data.
                row.put("Data", reward.toString());
                row.put("CreatedAt", System.currentTimeMillis());
                db.insert(QuadaVanDatabase.TABLE_REWARDS, null, row);
            }
            // Without this mark endTransaction rolls back, so an exception part-way through keeps
            // the earlier rewards.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
