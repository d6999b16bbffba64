/*
 * Robolectric tests of app start-up: MyApplication's notification channel, SDK configuration when
 * the launcher activity comes to the foreground, and the session across a recreate. Tests that
 * need the SDK to reach a server use the backend rule, and the rotation test reads the server's
 * record of the user through SdkTestSupport.backendUser.
 */
package com.evsaren.nbadunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.evsaren.nbadunk.Upshot.customisation.MyApplication;
import com.quadavan.BKEventTracker;
import com.quadavan.BKProperties;
import com.quadavan.SdkTestSupport;
import com.quadavan.utils.PreferenceStore;
import com.unity3d.player.UnityPlayerActivity;

import engagement.backend.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The notification channel, the SDK started from UpshotConfig.json when the launcher activity
 * comes to the foreground, and a rotation that is neither background nor foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The rule supplies the server the SDK talks to. The rotation test reads sessions and events
     * from backend.server after the activity is stopped.
     */
    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();

    /**
     * Robolectric has already run the application's onCreate before each test, so the first test
     * sees the channel without calling onCreate itself.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void onCreateMakesTheFirstNotificationsChannel() {
        // After onCreate the first channel id must exist with IMPORTANCE_HIGH.
        NotificationChannel channel = notifications.getNotificationChannel("notifications_1");
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void onCreateKeepsAnExistingChannelsId() {
        // With notifications_1 gone and notifications_3 present, a second onCreate must reuse the
        // existing channel: it neither recreates notifications_1 nor adds notifications_4.
        notifications.deleteNotificationChannel("notifications_1");
        notifications.createNotificationChannel(new NotificationChannel("notifications_3", "n", NotificationManager.IMPORTANCE_DEFAULT));
        app.onCreate();
        assertNull(notifications.getNotificationChannel("notifications_1"));
        assertNull(notifications.getNotificationChannel("notifications_4"));
        assertNotNull(notifications.getNotificationChannel("notifications_3"));
    }

    @Test
    public void launcherInTheForegroundStartsTheSdkFromTheConfigFile() {
        // Bringing the launcher to the foreground must set the tracker's context and write appId,
        // ownerId and api from UpshotConfig.json into PreferenceStore. The empty-string defaults
        // make a missing key fail the equality checks.
        SdkTestSupport.launchApp();
        assertEquals(app, BKEventTracker.getContext());
        PreferenceStore store = PreferenceStore.getInstance(app);
        assertEquals("nbadunk-app", store.getString("appId", ""));
        assertEquals("evsaren-owner", store.getString("ownerId", ""));
        assertEquals("http://127.0.0.1:8091", store.getString("api", ""));
    }

    @Test
    public void rotationStartsNoSecondSessionAndTheBackgroundStillTerminates() {
        // setup drives create, start and resume. waitFor blocks until authentication has turned
        // sdkActive on.
        ActivityController<UnityPlayerActivity> launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        SdkTestSupport.waitFor("authentication", () -> BKEventTracker.getInstance().sdkActive);
        User user = SdkTestSupport.backendUser(backend.server, app);
        // recreate destroys and rebuilds the activity as a rotation does, and sdkActive must stay
        // on across it.
        launcher.recreate();
        assertTrue(BKEventTracker.getInstance().sdkActive);
        // Pausing and stopping puts the app in the background, which must switch sdkActive off at
        // once and send the session event.
        launcher.pause().stop();
        assertFalse(BKEventTracker.getInstance().sdkActive);
        SdkTestSupport.waitFor("the session's events at the backend",
                () -> !user.events(BKProperties.BKEventType.BK_EVENT_SESSION.getValue()).isEmpty());
        // Exactly one session and one session event show that the recreate opened no second
        // session.
        assertEquals(1, user.sessions);
        assertEquals(1, user.events(BKProperties.BKEventType.BK_EVENT_SESSION.getValue()).size());
    }
}
