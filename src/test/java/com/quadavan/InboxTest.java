/*
 * Checks, under Robolectric, how the inbox is reported through the Unity bridge, the inbox screen
 * and opening a message from it, badges shown as achievements, and data reset, all with the
 * Backend rule in place. Before each test, setUp starts the SDK and requires the answer "ok".
 * Bridge calls that block run on a separate thread through fromUnityThread, and the test thread
 * polls until an answer is stored. inbox() then indexes the reported activities by id so tests can
 * look up single rows. File deletions and SQL edits act on the same stored data that the bridge
 * reads.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.quadavan.activitymanager.ActivityModel;
import com.quadavan.database.QuadaVanDatabase;
import com.quadavan.inbox.BKInboxActivity;
import com.quadavan.inbox.InboxManager;
import com.quadavan.unity.BkUnityUtil;
import com.quadavan.utils.PreferenceStore;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Inbox, badges as achievements and reset, with the backend stand-in's inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * JUnit applies this rule around each test, and each test gets a fresh instance of the class
     * and so a fresh rule.
     */
    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();
    private Application app;
    /**
     * This bridge singleton is used by every helper below.
     */
    private final BkUnityUtil unity = BkUnityUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A failed start stops the test here, before any inbox call is made.
        assertEquals("ok", SdkTestSupport.startSdk(app));
    }

    /** Runs a blocking call on a thread of its own, as the Unity side does. */
    private static String fromUnityThread(Consumer<AtomicReference<String>> call) {
        // The call stores its answer here. A stored null cannot be told apart from no answer, so
        // the wait below keeps polling in that case.
        AtomicReference<String> result = new AtomicReference<>();
        // The thread is never joined; the wait only checks that an answer has been stored.
        new Thread(() -> call.accept(result)).start();
        SdkTestSupport.waitFor("the answer", () -> result.get() != null);
        return result.get();
    }

    /**
     * Maps each activityId to the first activity of each message in the "Activities" array of the
     * getInbox answer. For example, a message whose activities list starts with id "mg1c-wheel" is
     * stored under that key. A later message with the same id replaces the earlier entry.
     */
    private Map<String, JSONObject> inbox() throws Exception {
        // getInbox answers through a callback, so result::set is handed to it, and fromUnityThread
        // waits for that callback.
        JSONArray messages = new JSONObject(fromUnityThread(result -> unity.getInbox(result::set))).getJSONArray("Activities");
        Map<String, JSONObject> byId = new HashMap<>();
        for (int i = 0; i < messages.length(); i++) {
            // Only the first entry of each message's activities list is read.
            JSONObject activity = messages.getJSONObject(i).getJSONArray("activities").getJSONObject(0);
            byId.put(activity.getString("activityId"), activity);
        }
        return byId;
    }

    private JSONObject achievements() throws Exception {
        // getAchievements returns its answer directly, so the helper thread stores it at once.
        return new JSONObject(fromUnityThread(result -> result.set(unity.getAchievements())));
    }

    @Test
    public void inboxListsTheStoredActivitiesAndWhetherTheirFilesAreThere() throws Exception {
        Map<String, JSONObject> inbox = inbox();
        // Six rows are expected, and the trivia row checked next is not among them.
        assertEquals(6, inbox.size());
        assertFalse("trivia rows are left out", inbox.containsKey("tv1c-trivia"));
        JSONObject game = inbox.get("mg1c-wheel");
        assertEquals("Daily Wheel", game.getString("actName"));
        assertEquals(13, game.getInt("type"));
        assertTrue(game.getBoolean("isActive"));
        assertTrue(inbox.get("tut1c-tut").getBoolean("isActive"));

        // Deleting a message image and the badge image makes the next inbox report those entries
        // as inactive. That includes the game whose reward is that badge.
        new File(InboxManager.getInboxDirectory(app), "tutorial1.png").delete();
        new File(InboxManager.getBadgesDirectory(app), "gold_badge.png").delete();
        inbox = inbox();
        assertFalse(inbox.get("tut1c-tut").getBoolean("isActive"));
        assertFalse("the game's badge reward is missing", inbox.get("mg1c-wheel").getBoolean("isActive"));
        assertFalse(inbox.get("b1mg1").getBoolean("isActive"));

        // Corrupting the stored ActivityData of tut1 checks that the row is still listed with an
        // empty name, rather than the whole inbox call failing.
        QuadaVanDatabase.getInstance(app).getWritableDatabase().execSQL("UPDATE inbox SET ActivityData = 'not json' WHERE ActID = 'tut1'");
        assertEquals("", inbox().get("tut1c-tut").getString("actName"));
    }

    @Test
    public void inboxScreenListsTheMessagesAndATapOpensOne() {
        // showInbox needs a started game activity as its caller; it answers by starting the inbox
        // screen, and the test picks up that intent next.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        QuadaVan.getBKInstance().showInbox(game, null);
        Intent screen = shadowOf(game).getNextStartedActivity();
        BKInboxActivity inbox = Robolectric.buildActivity(BKInboxActivity.class, screen).setup().get();
        // The list fills asynchronously, so the adapter count is polled until all six messages are
        // present.
        SdkTestSupport.waitFor("the messages", () -> findList(inbox).getAdapter().getCount() == 6);
        // Holds the position of the row titled "Welcome"; if several rows match, the last one
        // wins.
        int tutorial = -1;
        for (int i = 0; i < 6; i++) {
            if ("Welcome".equals(findList(inbox).getAdapter().getItem(i))) {
                tutorial = i;
            }
        }
        // The view argument is null, and both the position and the id are the row index.
        findList(inbox).performItemClick(null, tutorial, tutorial);
        // The message is started on the application rather than on the inbox screen, so the
        // application shadow is read.
        SdkTestSupport.waitFor("the tutorial", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("tut1", ((ActivityModel) shadowOf(app).getNextStartedActivity().getBundleExtra("bundle")
                .getSerializable("activity")).getActivityId());
    }

    private static ListView findList(BKInboxActivity inbox) {
        // Relies on the list being the first child of the screen's content view; if another view
        // comes first, the cast fails.
        return (ListView) ((android.view.ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void messageOfAPushOpensItsActivity() {
        // m-wheel is a message id. Opening it starts mg1, which is passed as an ActivityModel
        // under "activity" in the "bundle" extra.
        InboxManager.getInstance(app).openMessage(app, "m-wheel");
        SdkTestSupport.waitFor("the game", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("mg1", ((ActivityModel) shadowOf(app).getNextStartedActivity().getBundleExtra("bundle")
                .getSerializable("activity")).getActivityId());
    }

    @Test
    public void badgesAreAchievementsOnceEarnedOrPendingAtStart() throws Exception {
        // Before anything is earned, the active list is empty, and the first inactive badge,
        // b1mg1, carries its description and image path but no achieved time.
        JSONObject before = achievements();
        assertEquals(0, before.getJSONArray("active_list").length());
        JSONObject badge = before.getJSONArray("inactive_list").getJSONObject(0);
        assertEquals("b1mg1", badge.getString("badge"));
        assertEquals("Won the wheel's top prize", badge.getString("badgeDesc"));
        assertTrue(badge.getString("imagePath").endsWith("badges/gold_badge.png"));
        assertFalse(badge.has("achivedTime"));

        // A badge left in the PendingBadges set is expected to be granted at the next start. The
        // SDK is reset and started again, and start gives a lower bound for the achieved time.
        PreferenceStore.getInstance(app).putStringSet("PendingBadges", Collections.singleton("b1mg1"));
        SdkTestSupport.resetSdk();
        long start = System.currentTimeMillis();
        assertEquals("ok", SdkTestSupport.startSdk(app));
        JSONObject after = achievements();
        assertEquals(0, after.getJSONArray("inactive_list").length());
        assertTrue(after.getJSONArray("active_list").getJSONObject(0).getLong("achivedTime") >= start);
        // Once the badge is granted, the pending set is expected to be empty.
        assertTrue(PreferenceStore.getInstance(app).getStringSet("PendingBadges").isEmpty());
    }

    @Test
    public void resetRemovesTheInboxFilesAndTheDatabase() throws Exception {
        // Reset is expected to remove the inbox directory and the QuadaVan database; the inbox is
        // then reported as empty rather than as an error.
        unity.resetQuadaVanData(app);
        assertFalse(new File(InboxManager.getInboxDirectory(app)).exists());
        assertFalse(app.getDatabasePath("QuadaVan").exists());
        assertTrue(inbox().isEmpty());
    }
}
