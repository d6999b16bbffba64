/*
 * Checks push taps, push payloads, push details and enhanced notifications under Robolectric with
 * the backend rule. setUp starts the SDK, looks up the backend user, and registers a push listener
 * that appends each call to heard as "type|data", so tests can read in order what reached Unity.
 * pushEvents dispatches queued events, waits until the tracker has no dispatch pending, and
 * returns the activity events the backend user holds. Tests index that list by arrival order.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evsaren.nbadunk.push.BkUnityPushAction;
import com.quadavan.activitymanager.ActivityModel;
import com.quadavan.unity.BkUnityUtil;
import com.unity3d.player.UnityPlayerActivity;

import engagement.backend.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Push taps and push data, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();
    private Application app;
    private User user;
    /**
     * Holds each listener call, with the type and data joined by "|".
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        assertEquals("ok", SdkTestSupport.startSdk(app));
        user = SdkTestSupport.backendUser(backend.server, app);
        // The listener is registered through a static method on the bridge, and again before each
        // test.
        BkUnityUtil.registerBkPushListener((type, data) -> heard.add(type + "|" + data));
    }

    private List<JSONObject> pushEvents() {
        QuadaVan.getBKInstance().dispatchNow(app, false, null);
        // Dispatch runs asynchronously, so the list is read only after dispatchPending clears.
        SdkTestSupport.waitFor("dispatch", () -> !BKEventTracker.getInstance().dispatchPending);
        return user.events(BKProperties.BKEventType.BK_EVENT_ACTIVITY.getValue());
    }

    @Test
    public void tapTellsUnityLaunchesTheGameAndLetsTheSdkHandleThePush() throws Exception {
        // The tap carries an action, app data and metadata. The receiver passes the action and
        // data to the listener, launches the Unity activity with them as BK_ACTION and BK_DATA,
        // and records an event with the metadata's cid.
        Intent tap = new Intent().putExtra("actionData", "open-store").putExtra("appData", "{\"item\":\"ball\"}")
                .putExtra("bkMetadata", "{\"cid\":\"c-push\",\"msgId\":\"m-push\"}");
        new BkUnityPushAction().onReceive(app, tap);
        assertEquals("open-store|{\"item\":\"ball\"}", heard.get(0));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("open-store", launch.getStringExtra("BK_ACTION"));
        assertEquals("{\"item\":\"ball\"}", launch.getStringExtra("BK_DATA"));
        assertEquals("c-push", pushEvents().get(0).getJSONObject("params").getString("cid"));

        // With an intent that has no extras, the listener is not called and no activity starts.
        new BkUnityPushAction().onReceive(app, new Intent());
        assertEquals(1, heard.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushPayloadRecordsItsReceiptAndOpensTheInboxMessage() throws Exception {
        // bkMetadata is itself a JSON string inside the payload. Its activity value leads to tut1
        // being opened, and actionId shows up as buttonId in the recorded event.
        BkUnityUtil.getInstance().handlePushNotification(app,
                "{\"bkMetadata\":\"{\\\"cid\\\":\\\"c-tut\\\",\\\"msgId\\\":\\\"m-tut\\\",\\\"activity\\\":1}\",\"actionId\":\"b2\",\"isLocal\":\"false\"}");
        SdkTestSupport.waitFor("the inbox message", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("tut1", ((ActivityModel) shadowOf(app).getNextStartedActivity().getBundleExtra("bundle")
                .getSerializable("activity")).getActivityId());
        JSONObject params = pushEvents().get(0).getJSONObject("params");
        assertEquals("m-tut", params.getString("msgId"));
        assertEquals("b2", params.getString("buttonId"));
        assertTrue(params.getBoolean("isLocal"));

        // A payload without actionId or activity gives an event with no buttonId and with isLocal
        // false. It is the second event, at index 1.
        BkUnityUtil.getInstance().handlePushNotification(app, "{\"bkMetadata\":\"{\\\"cid\\\":\\\"c2\\\",\\\"msgId\\\":\\\"m2\\\"}\"}");
        params = pushEvents().get(1).getJSONObject("params");
        assertFalse(params.has("buttonId"));
        assertFalse(params.getBoolean("isLocal"));
    }

    @Test
    public void payloadThatIsNotJsonGoesUnderBk() {
        ShadowLog.clear();
        // Text that is not JSON is logged under bk_test as "bk=" followed by the text, and it
        // creates no event.
        BkUnityUtil.getInstance().handlePushNotification(app, "plain text push");
        assertTrue(ShadowLog.getLogsForTag("bk_test").toString().contains("bk=plain text push"));
        assertTrue(pushEvents().isEmpty());
    }

    @Test
    public void pushDetailsReachTheBackend() throws Exception {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // The details reach the backend as pushPayload, userInfo and tag, and the completion
        // callback receives true.
        BkUnityUtil.sendPushDetails(app, "{\"pushPayload\":{\"token\":\"abc\"},\"userInfo\":{\"level\":4},\"tag\":\"promo\"}", sent::set);
        SdkTestSupport.waitFor("the completion", () -> sent.get() != null);
        assertTrue(sent.get());
        JSONObject details = user.pushDetails.get(0);
        assertEquals("abc", details.getJSONObject("pushPayload").getString("token"));
        assertEquals(4, details.getJSONObject("userInfo").getInt("level"));
        assertEquals("promo", details.getString("tag"));

        sent.set(null);
        // Without pushPayload, the backend receives an empty pushPayload object alongside the
        // userInfo.
        BkUnityUtil.sendPushDetails(app, "{\"userInfo\":{\"level\":5},\"tag\":\"promo\"}", sent::set);
        SdkTestSupport.waitFor("the completion", () -> sent.get() != null);
        assertEquals(0, user.pushDetails.get(1).getJSONObject("pushPayload").length());
        assertEquals(5, user.pushDetails.get(1).getJSONObject("userInfo").getInt("level"));
    }

    @Test
    public void enhancedNotificationIsPostedAndItsTapReachesThePushReceiver() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String payload = "{\"title\":\"Finals tonight\",\"text\":\"Dunk for double points\",\"actionData\":\"finals\",\"appData\":\"{}\"}";
        // With false as the last argument nothing is posted; with true, the notification takes its
        // title and text from the payload.
        BkUnityUtil.buildEnhancedPushNotification(app, payload, false);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        BkUnityUtil.buildEnhancedPushNotification(app, payload, true);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Finals tonight", shadowOf(notification).getContentTitle().toString());
        assertEquals("Dunk for double points", shadowOf(notification).getContentText().toString());
        // Sending the content intent reaches the push receiver, which passes "finals" and "{}" to
        // the listener and starts the game with BK_ACTION set.
        notification.contentIntent.send();
        SdkTestSupport.waitFor("the tap", () -> !heard.isEmpty());
        assertEquals("finals|{}", heard.get(0));
        assertEquals("finals", shadowOf(app).getNextStartedActivity().getStringExtra("BK_ACTION"));
    }
}
