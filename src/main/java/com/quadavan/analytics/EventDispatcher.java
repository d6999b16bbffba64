/*
 * Queues analytics records in the events table and posts them to the backend in one batch. Stores,
 * close records and every send run on the single scheduled worker thread, so inserts and sends
 * never overlap and records leave in RecordID order. The dispatch method and the interval timer
 * both call sendWaiting, which deletes rows only once the backend answers with code 0; dispatchNow
 * blocks its caller on the same worker. The BKEventTracker flags dispatchSuspended and
 * dispatchPending gate each dispatch, and terminate sets dispatchSuspended so dispatch and the
 * timer skip their sends.
 */
package com.quadavan.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.BKEventTracker;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.database.QuadaVanDatabase;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseListener;
import com.quadavan.ruleengine.BkRuleEngine;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps events and their closings in the database until they are sent to the backend: on
 * request, every dispatch interval, and when the SDK terminates. All database and network work
 * runs on one background thread; callbacks come on the main thread.
 */
public class EventDispatcher {

    /**
     * Shared instance, replaced whenever a caller passes a context whose application context
     * differs.
     */
    private static EventDispatcher instance;
    private final Context context;
    /**
     * One thread for all database and network work, so records are inserted and sent in the order
     * they were submitted and two sends never run side by side.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * The repeating dispatch, kept so setDispatchInterval can cancel it before scheduling another.
     */
    private ScheduledFuture<?> intervalTask;

    private EventDispatcher(Context context) {
        // Held as the application context so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized EventDispatcher getInstance(Context context) {
        // Application contexts are compared by identity; a different one builds a new dispatcher
        // with its own worker thread.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EventDispatcher(context);
        }
        return instance;
    }

    /**
     * Queues one record ("event" or "close") for the next dispatch.
     */
    public void store(final String eventId, final String kind, final JSONObject payload) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues row = new ContentValues();
                row.put("EventID", eventId);
                row.put("Kind", kind);
                row.put("Payload", payload.toString());
                // Runs on the worker, so the row is in the table before any send queued after this
                // call; the autoincremented RecordID fixes its place in the send order.
                QuadaVanDatabase.getInstance(context).getWritableDatabase().insert(QuadaVanDatabase.TABLE_EVENTS, null, row);
            }
        });
    }

    /**
     * Closes the event now; the payload holds its type and the parameters to close it with.
     */
    public void closeEventWithPayload(String eventId, Object[] payload) {
        // Every close record starts with the event id and the current time in epoch milliseconds.
        JSONObject close = closing(eventId);
        try {
            // A null payload stores only id and time; otherwise payload[0] is the type and
            // payload[1] the params, so a non-null payload needs at least two elements.
            if (payload != null) {
                close.put("type", payload[0]);
                // A null params becomes an empty object; JSONObject.wrap turns maps and
                // collections into their JSON forms.
                close.put("params", payload[1] == null ? new JSONObject() : JSONObject.wrap(payload[1]));
            }
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk", "Close payload invalid", e);
            // A payload that cannot be put drops the whole close rather than storing a partial
            // record.
            return;
        }
        store(eventId, "close", close);
    }

    /**
     * Closes the event with a number, e.g. 5 gives {eventId, time, baseValue: 5} as a "close"
     * record.
     */
    public void closeEventWithBaseValue(String eventId, int baseValue) {
        JSONObject close = closing(eventId);
        try {
            close.put("baseValue", baseValue);
        } catch (JSONException e) {
            return;
        }
        store(eventId, "close", close);
    }

    private JSONObject closing(String eventId) {
        JSONObject close = new JSONObject();
        try {
            close.put("eventId", eventId);
            close.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk", "Close record invalid", e);
        }
        return close;
    }

    /**
     * Sends what waits, unless dispatching is suspended or one is already queued; the callback
     * hears whether the backend took it.
     */
    public void dispatch(final BKDispatchCallback callback, boolean showProgress) {
        final BKEventTracker tracker = BKEventTracker.getInstance();
        // Suspended after terminate, pending while a queued dispatch has not finished; either way
        // the call returns and the callback is never invoked.
        if (tracker.dispatchSuspended || tracker.dispatchPending) {
            BKUtilLogger.showInfoLog("bk", "Dispatch held back");
            return;
        }
        // Set before queueing, so a second call made before the worker runs is turned away.
        tracker.dispatchPending = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final boolean sent = sendWaiting();
                // Cleared on the worker once the send ends, whether it succeeded or not.
                tracker.dispatchPending = false;
                if (callback != null) {
                    // Posted to the main looper so the host can touch views from the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDispatchComplete(sent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends what waits on the calling thread (a background worker's); true when nothing is left.
     */
    public boolean dispatchNow() {
        try {
            // Runs sendWaiting on the worker and blocks until it ends, so it comes after any
            // stores already queued; any failure or interruption reads as false. Called from a
            // task already on the worker, it would wait on its own thread forever.
            return worker.submit(this::sendWaiting).get();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dispatches every timeInSeconds from now on; 0 or less stops the timer.
     */
    public synchronized void setDispatchInterval(long timeInSeconds) {
        // Cancelled without interrupting, so a send already running finishes.
        if (intervalTask != null) {
            intervalTask.cancel(false);
            intervalTask = null;
        }
        if (timeInSeconds > 0) {
            // The delay counts from the end of each run: 60 seconds gives a first send one minute
            // from now and each later one a minute after the previous finished.
            intervalTask = worker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Checked on every tick, so terminate also silences runs that were already
                    // scheduled.
                    if (!BKEventTracker.getInstance().dispatchSuspended) {
                        sendWaiting();
                    }
                }
            }, timeInSeconds, timeInSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Sends what waits one last time and stops dispatching until the next start; the rule engine
     * hears the session's length in seconds since it started.
     */
    public void terminate() {
        BkRuleEngine engine = BKEventTracker.getInstance().ruleEngine;
        if (engine != null) {
            // Falls back to now when no start was stored, giving a duration of 0; a start 90500 ms
            // ago reports 90 seconds, as integer division drops the remainder.
            long start = PreferenceStore.getInstance(context).getLong("bkInitialiseTime", System.currentTimeMillis());
            engine.sendSessionDuration((System.currentTimeMillis() - start) / 1000);
        }
        // The timer stops and the flag is set before the last send is queued, so dispatch calls
        // made from here on are refused.
        setDispatchInterval(0);
        BKEventTracker.getInstance().dispatchSuspended = true;
        PreferenceStore.getInstance(context).putBoolean("bkSessionActive", false);
        // This final send still happens, since it calls sendWaiting directly instead of going
        // through the suspended check.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                sendWaiting();
            }
        });
    }

    /**
     * Posts every waiting record in one body and returns true when the table was empty or the
     * backend accepted the batch.
     */
    private boolean sendWaiting() {
        QuadaVanDatabase database = QuadaVanDatabase.getInstance(context);
        // All waiting rows in insertion order, with no limit on their number.
        ArrayList<ContentValues> rows = database.query("SELECT RecordID, Kind, Payload FROM " + QuadaVanDatabase.TABLE_EVENTS
                + " ORDER BY RecordID");
        // An empty table counts as success without any request.
        if (rows.isEmpty()) {
            return true;
        }
        JSONArray records = new JSONArray();
        try {
            for (ContentValues row : rows) {
                // Each record is its stored payload plus a kind field, e.g. a close becomes
                // {eventId, time, ..., kind: "close"}.
                JSONObject record = new JSONObject(row.getAsString("Payload"));
                record.put("kind", row.getAsString("Kind"));
                records.put(record);
            }
            JSONObject body = new JSONObject().put("events", records);
            // An array so the listener can write to it; it stays false unless the listener has
            // reported code 0 by the time executeNow returns.
            final boolean[] sent = new boolean[1];
            NetworkClient.executeNow(new NetworkClient.Request(context, "events", 0, "POST", "/v1/events", body.toString()),
                    new ResponseListener() {
                        @Override
                        public void onResponse(int requestCode, String requestURL, int responseCode, Object data, String requestMethod) {
                            sent[0] = responseCode == 0;
                        }
                    });
            if (!sent[0]) {
                return false;
            }
            // Deletes up to the last RecordID in the body and no further, so rows stored later
            // stay for the next send.
            String lastRecord = rows.get(rows.size() - 1).getAsString("RecordID");
            database.getWritableDatabase().delete(QuadaVanDatabase.TABLE_EVENTS, "RecordID <= ?", new String[]{lastRecord});
            return true;
        } catch (JSONException e) {
            // One unreadable payload fails the whole batch and leaves every row for the next try.
            BKUtilLogger.showErrorLog("bk", "Stored event unreadable", e);
            return false;
        }
    }
}
