package com.quadavan.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells a listener when the app's first activity comes to the foreground, when the last one leaves
 * it, and when the last activity is destroyed while the app is in the background (its task was
 * removed). An activity re-created for a configuration change is neither.
 */
public class BKAppStatusUtil implements Application.ActivityLifecycleCallbacks {

    /**
     * There is one instance per process, so the counts cover every activity of the app.
     */
    private static final BKAppStatusUtil instance = new BKAppStatusUtil();
    private BKAppStatusListener listener;
    private int startedActivities;
    private int createdActivities;
    private boolean changingConfigurations;

    public interface BKAppStatusListener {
        void onAppComesForeground(Activity activity);

        void onAppGoesBackground();

        void onAppRemovedFromRecentsList();
    }

    private BKAppStatusUtil() {
    }

    public static BKAppStatusUtil getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier listener and starts counting afresh.
     */
    public void register(Application application, BKAppStatusListener listener) {
        // Unregistering first keeps a second register call from delivering each callback twice.
        application.unregisterActivityLifecycleCallbacks(this);
        this.listener = listener;
        // Counting starts at zero here: activities running before registration are not counted.
        startedActivities = 0;
        createdActivities = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Counts live activity instances. onActivityDestroyed takes them off again.
        createdActivities++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // A start that follows a configuration-change stop is not reported. Any start then clears
        // the flag.
        if (startedActivities == 1 && !changingConfigurations && listener != null) {
            listener.onAppComesForeground(activity);
        }
        changingConfigurations = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // A rotation stops and restarts the activity without the app leaving the foreground.
        changingConfigurations = activity.isChangingConfigurations();
        if (startedActivities == 0 && !changingConfigurations && listener != null) {
            listener.onAppGoesBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivities--;
        // Both counts are zero: the last activity is gone while nothing was started, as when the
        // task is removed. A configuration change is excluded because a new instance follows.
        if (createdActivities == 0 && startedActivities == 0 && !activity.isChangingConfigurations() && listener != null) {
            listener.onAppRemovedFromRecentsList();
        }
    }
}
