package com.quadavan;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quadavan.analytics.EventDispatcher;

/**
 * The scheduled "bkPushJob": sends the events still waiting, and is retried when they could not
 * be sent.
 */
public class BKPushWorker extends Worker {

    public BKPushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A false result has WorkManager run the job again later under its backoff policy.
        return EventDispatcher.getInstance(getApplicationContext()).dispatchNow() ? Result.success() : Result.retry();
    }
}
