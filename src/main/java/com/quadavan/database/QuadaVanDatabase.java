/*
 * Opens the SDK's SQLite file at schema version 1 and creates its four tables on first open.
 * getInstance hands out one shared helper and rebuilds it when the file has been deleted, which
 * recreates empty tables. query turns any SELECT into a list of ContentValues rows.
 */
package com.quadavan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The SDK's database "QuadaVan": the events waiting to be sent, the inbox rows, the earned
 * badges and the recorded rewards.
 */
public class QuadaVanDatabase extends SQLiteOpenHelper {

    /**
     * Table names that the operation classes and the dispatcher build their SQL from.
     */
    public static final String TABLE_EVENTS = "events";
    public static final String TABLE_INBOX = "inbox";
    public static final String TABLE_BADGES = "badges";
    public static final String TABLE_REWARDS = "rewards";

    private static QuadaVanDatabase instance;

    private QuadaVanDatabase(Context context) {
        super(context.getApplicationContext(), "QuadaVan", null, 1);
    }

    /**
     * A new helper once the database file is gone (resetQuadaVanData deletes it).
     */
    public static synchronized QuadaVanDatabase getInstance(Context context) {
        // Checked on every call, so after the file is deleted the next caller closes the old
        // helper and opens a fresh one.
        if (instance == null || !context.getApplicationContext().getDatabasePath("QuadaVan").exists()) {
            if (instance != null) {
                instance.close();
            }
            instance = new QuadaVanDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // RecordID autoincrements, which gives the send order EventDispatcher relies on.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (RecordID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "EventID TEXT, Kind TEXT, Payload TEXT)");
        // One row per activity and campaign pair; inserting the same pair again with
        // CONFLICT_REPLACE overwrites the earlier row.
        db.execSQL("CREATE TABLE " + TABLE_INBOX + " (ActID TEXT, CampaignID TEXT, ActName TEXT, triviaId TEXT, "
                + "allUsers INTEGER, ActType INTEGER, ActStatus INTEGER, ActivityData TEXT, UserID TEXT, "
                + "PRIMARY KEY (ActID, CampaignID))");
        // BadgeID is the key, so each badge is held once.
        db.execSQL("CREATE TABLE " + TABLE_BADGES + " (BadgeID TEXT PRIMARY KEY, AchievedAt INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_REWARDS + " (RewardID TEXT, RewardType INTEGER, Data TEXT, CreatedAt INTEGER)");
    }

    /**
     * With the version fixed at 1 there is no upgrade step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The rows the query gives, each as ContentValues.
     */
    public ArrayList<ContentValues> query(String sql, String... args) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        // The arguments bind to the ? placeholders in order.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        } finally {
            // Closed in finally so a failed read does not leave the cursor open.
            cursor.close();
        }
        return rows;
    }
}
