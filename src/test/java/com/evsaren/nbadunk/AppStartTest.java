package com.evsaren.nbadunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.evsaren.nbadunk.Upshot.customisation.MyApplication;
import com.quadavan.BKEventTracker;
import com.quadavan.utils.PreferenceStore;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1 without a backend: the notification channel, and the SDK started from UpshotConfig.json when
 * the launcher activity comes to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void onCreateMakesTheFirstNotificationsChannel() {
        NotificationChannel channel = notifications.getNotificationChannel("notifications_1");
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void onCreateKeepsAnExistingChannelsId() {
        notifications.deleteNotificationChannel("notifications_1");
        notifications.createNotificationChannel(new NotificationChannel("notifications_3", "n", NotificationManager.IMPORTANCE_LOW));
        app.onCreate();
        assertNull(notifications.getNotificationChannel("notifications_1"));
        assertNull(notifications.getNotificationChannel("notifications_4"));
        assertNotNull(notifications.getNotificationChannel("notifications_3"));
    }

    @Test
    public void launcherInTheForegroundStartsTheSdkFromTheConfigFile() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(app, BKEventTracker.getContext());
        PreferenceStore store = PreferenceStore.getInstance(app);
        assertEquals("nbadunk-app", store.getString("appId", ""));
        assertEquals("evsaren-owner", store.getString("ownerId", ""));
        assertEquals("http://127.0.0.1:8091", store.getString("api", ""));
    }
}
