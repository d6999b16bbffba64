/*
 * Keeps the application context in a static field and, as the app-status listener, opens a
 * QuadaVan session each time the app comes to the foreground and ends it when the app goes to the
 * background. On Android 8.0 and later, onCreate also makes sure a high-importance notification
 * channel whose id contains "notifications" exists, re-creating it under a new numbered id when
 * the existing one sits below default importance. onCreate must run before initQuadaVan or
 * getAppContext is used, since both read the static context.
 */
package com.evsaren.nbadunk.Upshot.customisation;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.utils.BKAppStatusUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the application context for static callers and ties the QuadaVan session to the app's
 * foreground and background transitions.
 */
public class MyApplication extends Application implements BKAppStatusUtil.BKAppStatusListener {
    /**
     * Set once in onCreate; it is null until then, so static callers reached before the
     * application is created get null.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // A builder with no detect calls yields a VM policy that checks nothing, and setting it
        // replaces whatever VM policy was in force.
        StrictMode.VmPolicy.Builder builder =new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        context = getApplicationContext();
        // Notification channels exist only from API 26, so older devices skip the channel setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerStatusChannel();
        }
        // Registering the application as listener makes the status utility call
        // onAppComesForeground and onAppGoesBackground below, which start and end the QuadaVan
        // session.
        BKAppStatusUtil.getInstance().register(this, this);
    }

    private void registerStatusChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String existingChannelId = null;
        NotificationChannel existingChannel = null;
        int existingChId = 0;
        // Only the first channel whose id contains "notifications" is used, because the loop
        // breaks on it.
        for (
                NotificationChannel ch : notificationManager.getNotificationChannels()
        ) {
            String id = ch.getId();
            if (id.contains("notifications")) {
                // The first digit run gives the numeric suffix, so "notifications_3" gives 3. An
                // id without digits leaves existingChId at 0, and a digit run outside int range
                // makes Integer.valueOf throw NumberFormatException.
                String[] matches = extractRegexMatches(id, "\\d+");
                if (matches.length > 0) {
                    existingChId = Integer.valueOf(matches[0]);
                }
                existingChannelId = id;
                existingChannel = ch;
                break;
            }
        }


        // A user-lowered channel cannot have its importance raised again, so a channel below
        // default importance is deleted and re-created under the next id.
        if (existingChannel != null && existingChannel.getImportance() < NotificationManager.IMPORTANCE_DEFAULT) {
            notificationManager.deleteNotificationChannel(existingChannel.getId());
            existingChannelId = null;
        }

        String channelId;
        // A found channel keeps its own id; otherwise "notifications_" plus existingChId + 1 is
        // used, "notifications_1" when no channel was found.
        channelId = existingChannelId != null
                ? existingChannel.getId()
                : "notifications_" + (existingChId + 1);

        NotificationChannel statusChannel = new NotificationChannel(channelId, "notifications", NotificationManager.IMPORTANCE_HIGH);
        statusChannel.setLightColor(Color.GREEN);
        statusChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationManager.createNotificationChannel(statusChannel);
    }

    /**
     * Returns every non-overlapping match of regex in text, in order, as a new array; the array is
     * empty when nothing matches.
     */
    public String[] extractRegexMatches(String text, String regex)
    {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        List<String> result = new ArrayList<>();

        while (matcher.find())
            result.add(matcher.group());

        return result.toArray(new String[0]);
    }

    public static Context getAppContext() {
        return context;
    }
    @Override
    public void onAppComesForeground(Activity activity) {
        // Runs on every foreground transition, so QuadaVan is initialised again after each return
        // from the background.
        initQuadaVan( activity );
    }

    public static void initQuadaVan( Activity activity ) {

        // Any exception from initialisation is printed and swallowed, so the caller carries on
        // without a session.
        try {
            QuadaVan.initialiseQuadaVan(context, new BKAuthCallback() {
                @Override
                public void onAuthenticationError(String err) {

                }

                @Override
                public void onAuthenticationSuccess() {


                }});
        }
        catch (Exception bke){
            bke.printStackTrace();
        }
    }

    /**
     * Ends the QuadaVan session on background; failures are ignored.
     */
    @Override
    public void onAppGoesBackground() {
        try {
            QuadaVan.getBKInstance().terminate(context);
        }
        catch (Exception bke){

        }

    }

    @Override
    public void onAppRemovedFromRecentsList() {

    }
}
