/*
 * Starts the SDK from its config before each test and fetches the backend's record of the current
 * user. It then checks what user info, location and opt-out state become on both sides: what the
 * backend received, and what the SDK reports back through the Unity bridge.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quadavan.unity.BkUnityUtil;

import engagement.backend.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The user's profile, location, id and opt state.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();
    private Application app;
    private User user;
    private final BkUnityUtil unity = BkUnityUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        assertEquals("ok", SdkTestSupport.startSdk(app));
        // The backend user is looked up by the SDK's user id after authentication, so later
        // assertions read the same record the uploads update.
        user = SdkTestSupport.backendUser(backend.server, app);
    }

    @Test
    public void userInfoReachesTheBackendUnderTheSdksKeys() throws Exception {
        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        // appuID is stored as appuid and token as gcm, and keys the SDK does not know go under
        // others. lat and lng arrive separately as the user's location, hence the second wait.
        unity.setUserInfo("{\"firstName\":\"Ann\",\"age\":31,\"appuID\":\"player-9\",\"token\":\"push-token\","
                + "\"favouriteTeam\":\"Bulls\",\"lat\":41.88,\"lng\":-87.63}", uploaded::set);
        SdkTestSupport.waitFor("upload", () -> uploaded.get() != null);
        assertTrue(uploaded.get());
        assertEquals("Ann", user.profile.getString("firstName"));
        assertEquals(31, user.profile.getInt("age"));
        assertEquals("player-9", user.profile.getString("appuid"));
        assertEquals("push-token", user.profile.getString("gcm"));
        JSONObject others = user.profile.getJSONObject("others");
        assertEquals("Bulls", others.getString("favouriteTeam"));
        SdkTestSupport.waitFor("location", () -> user.location != null);
        assertEquals(41.88, user.location.getDouble("lat"), 1e-9);

        JSONObject stored = new JSONObject(unity.getUserInfo());
        assertEquals("Ann", stored.getString("firstName"));
        assertEquals("player-9", stored.getString("appuid"));
        // The SDK's user id is the backend's id for this user, and appUid is also kept on the
        // tracker.
        assertEquals(user.id, unity.getUpshotUserID(app));
        assertEquals("player-9", BKEventTracker.getInstance().appUid);
    }

    @Test
    public void customFieldsComeBackAsJson() throws Exception {
        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        unity.setUserInfo("{\"favouriteArena\":\"Forum\",\"jersey\":8}", uploaded::set);
        SdkTestSupport.waitFor("upload", () -> uploaded.get() != null);
        JSONObject others = new JSONObject(unity.getUserInfo()).getJSONObject("others");
        assertEquals("Forum", others.getString("favouriteArena"));
        assertEquals(8, others.getInt("jersey"));
    }

    @Test
    public void optingOutStopsEventsUntilTheUserOptsIn() {
        AtomicReference<Boolean> done = new AtomicReference<>();
        BkUnityUtil.disableUser(app, true, done::set);
        SdkTestSupport.waitFor("opt out", () -> done.get() != null);
        // While the user is opted out, createEvent returns null; the backend's flag is updated
        // asynchronously, so it is polled.
        assertNull(unity.createEvent("{}", "levelUp", false));
        SdkTestSupport.waitFor("opt state at the backend", () -> user.optOut);

        // done is cleared so the next wait sees the opt-in answer rather than the earlier opt-out
        // one.
        done.set(null);
        BkUnityUtil.disableUser(app, false, done::set);
        SdkTestSupport.waitFor("opt in", () -> done.get() != null);
        assertNotNull(unity.createEvent("{}", "levelUp", false));
        SdkTestSupport.waitFor("opt state at the backend", () -> !user.optOut);
        assertFalse(user.optOut);
    }
}
