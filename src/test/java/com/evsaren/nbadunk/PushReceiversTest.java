/*
 * Tests push handling for pushes meant for the game, forwarding of the install referrer, and
 * BackgroundService's stickiness and restart alarm. setUp clears UnityPlayer.currentActivity and
 * the sent messages. A test therefore sees a Unity message only when it sets an activity itself.
 */
package com.evsaren.nbadunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.evsaren.nbadunk.push.BackgroundService;
import com.evsaren.nbadunk.push.InstallReferrerResolverReceiver;
import com.evsaren.nbadunk.push.PaniniPushAction;
import com.evsaren.nbadunk.push.PushActionUtil;
import com.quadavan.SdkTestSupport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Other pushes, the install-referrer fan-out and the keep-alive service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A null current activity means Unity has no activity, so the first test expects a launch
        // but no message.
        UnityPlayer.currentActivity = null;
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void checkForPushLaunchesTheGameWithTheExtrasAsJson() throws Exception {
        // A push with a "t" extra and neither a "bk" nor a "sendbird" extra launches
        // UnityPlayerActivity. All its extras go as JSON into BK_DATA, for example t=daily and
        // score=12 become {"t":"daily","score":"12"}, and BK_ACTION is not set.
        Intent push = new Intent().putExtra("t", "daily").putExtra("score", "12");
        PushActionUtil.CheckForPush(push, app);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        assertNull(launch.getStringExtra("BK_ACTION"));
        JSONObject data = new JSONObject(launch.getStringExtra("BK_DATA"));
        assertEquals("daily", data.getString("t"));
        assertEquals("12", data.getString("score"));
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue("Unity has no activity yet", UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void pushesOfTheSdkOrChatStartNothing() {
        // Pushes marked with "bk" or "sendbird", and an intent without "t", must start no
        // activity.
        PushActionUtil.CheckForPush(new Intent().putExtra("t", "x").putExtra("bk", "{}"), app);
        PushActionUtil.CheckForPush(new Intent().putExtra("t", "x").putExtra("sendbird", "{}"), app);
        PushActionUtil.CheckForPush(new Intent().putExtra("other", "x"), app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void paniniPushTellsUnityWhileItsActivityExists() throws Exception {
        // With a current activity set, PaniniPushAction both launches the game and sends exactly
        // one message to NotificationManager.onRemoteNotificationReceived.
        UnityPlayer.currentActivity = SdkTestSupport.launchApp();
        new PaniniPushAction().onReceive(app, new Intent().putExtra("appData", "{\"level\":3}"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        // The appData string is passed through unchanged as BK_DATA. The Unity message carries it
        // again inside a JSON object.
        assertEquals("{\"level\":3}", launch.getStringExtra("BK_DATA"));
        assertEquals(1, UnityPlayer.sentMessages.size());
        String[] message = UnityPlayer.sentMessages.get(0);
        assertEquals("NotificationManager", message[0]);
        assertEquals("onRemoteNotificationReceived", message[1]);
        assertEquals("{\"level\":3}", new JSONObject(message[2]).getString("BK_DATA"));
    }

    @Test
    public void installReferrerReachesOnlyThePresentReceivers() {
        // The receiver keeps received intents in a static list. Clearing it first makes the count
        // belong to this test only.
        com.tapjoy.InstallReferrerReceiver.received.clear();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        // The resolver forwards the referrer intent to the receivers present in the app. The one
        // checked here gets exactly one copy with the referrer extra intact.
        new InstallReferrerResolverReceiver().onReceive(app, referrer);
        assertEquals(1, com.tapjoy.InstallReferrerReceiver.received.size());
        assertEquals("utm_source=test", com.tapjoy.InstallReferrerReceiver.received.get(0).getStringExtra("referrer"));
    }

    @Test
    public void serviceIsStickyAndAsksForARestartAfterTaskRemoval() {
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        // START_STICKY asks Android to restart the service after it is killed. A null intent is
        // passed, which is what a sticky restart delivers.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        // The time is read just before onTaskRemoved, because the alarm is expected exactly 5000
        // ms after this reading.
        long removedAt = SystemClock.elapsedRealtime();
        service.onTaskRemoved(new Intent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm uses time since boot and wakes the device.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(removedAt + 5000, alarm.getTriggerAtMs());
        // The alarm's pending intent starts BackgroundService itself again.
        assertEquals(BackgroundService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
