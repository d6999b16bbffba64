/*
 * Tests event creation through BkUnityUtil and QuadaVan and delivery of the events to the test
 * backend. started() starts the SDK and returns the backend's User record, so the tests look
 * events up by id as the server received them. Most events wait until they are dispatched.
 * dispatch() forces a send and waits for its result, page views go out at once, and a dispatch
 * interval or the WorkManager push job also sends them. Ids end in a suffix by kind, "$c" for
 * custom events and "$p" for page views.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.quadavan.unity.BkUnityUtil;

import engagement.backend.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Events created, closed and dispatched to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();
    private Application app;
    /**
     * All tests share the same singleton.
     */
    private final BkUnityUtil unity = BkUnityUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    private User started() throws Exception {
        // startSdk returns "ok" on success. Any other value fails before the backend lookup.
        assertEquals("ok", SdkTestSupport.startSdk(app));
        return SdkTestSupport.backendUser(backend.server, app);
    }

    /**
     * The callback receives whether the send succeeded. waitFor holds until the callback has
     * fired, so the unboxing below never sees null.
     */
    private boolean dispatch() {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        unity.dispatchNow(app, false, sent::set);
        SdkTestSupport.waitFor("dispatch", () -> sent.get() != null);
        return sent.get();
    }

    @Test
    public void eventsBeforeAuthenticationAreRefused() {
        // Before startSdk these calls return null and nothing is queued.
        assertNull(unity.createEvent("{}", "levelUp", false));
        assertNull(unity.createPageViewEvent("home", null));
    }

    @Test
    public void customEventTakesItsParamsFirstAndItsNameSecond() throws Exception {
        User user = started();
        // The params JSON comes first and the event name second. A params string that is not JSON
        // makes the call return null.
        String eventId = unity.createEvent("{\"level\":3,\"mode\":\"arcade\"}", "levelUp", false);
        assertTrue(eventId.endsWith("$c"));
        assertTrue(dispatch());
        JSONObject event = user.event(eventId);
        assertEquals("levelUp", event.getString("name"));
        assertEquals(BKProperties.BKEventType.BK_EVENT_CUSTOM.getValue(), event.getInt("type"));
        assertEquals(3, event.getJSONObject("params").getInt("level"));
        assertNull("invalid params", unity.createEvent("not json", "levelUp", false));
    }

    @Test
    public void pageViewGoesOutAtOnceWithItsPage() throws Exception {
        User user = started();
        // The page argument overwrites pageTo in the params ("ignored" becomes "home"), and other
        // params such as "from" are kept.
        String eventId = unity.createPageViewEvent("home", "{\"pageTo\":\"ignored\",\"from\":\"menu\"}");
        assertTrue(eventId.endsWith("$p"));
        // No dispatch call is made here. The page view must reach the backend on its own.
        SdkTestSupport.waitFor("page view at the backend", () -> user.event(eventId) != null);
        JSONObject params = user.event(eventId).getJSONObject("params");
        assertEquals("home", params.getString("pageTo"));
        assertEquals("menu", params.getString("from"));
        assertEquals(BKProperties.BKEventSubType.BK_EVENT_PAGEVIEW_NATIVE.getValue(), user.event(eventId).getInt("subtype"));
    }

    @Test
    public void attributionNeedsAllFourKeys() throws Exception {
        User user = started();
        // All four keys must be present and non-empty. Emptying utm_medium or dropping
        // utm_campaign both give null. A valid event also sets the user's attribution record.
        String full = "{\"attributionSource\":\"store\",\"utm_source\":\"ad\",\"utm_medium\":\"banner\",\"utm_campaign\":\"spring\"}";
        String eventId = unity.createAttributionEvent(full);
        assertNotNull(eventId);
        assertNull(unity.createAttributionEvent(full.replace("\"banner\"", "\"\"")));
        assertNull(unity.createAttributionEvent("{\"attributionSource\":\"store\",\"utm_source\":\"ad\",\"utm_medium\":\"banner\"}"));
        assertTrue(dispatch());
        assertEquals(BKProperties.BKEventSubType.BK_EVENT_ATTRIBUTION.getValue(), user.event(eventId).getInt("subtype"));
        SdkTestSupport.waitFor("attribution at the backend", () -> user.attribution != null);
        assertEquals("spring", user.attribution.getString("utm_campaign"));
    }

    @Test
    public void locationEventCarriesTheCoordinates() throws Exception {
        User user = started();
        // The coordinates must arrive exactly, hence the zero delta below.
        String eventId = unity.createLocationEvent(12.5, 77.25);
        assertTrue(dispatch());
        JSONObject params = user.event(eventId).getJSONObject("params");
        assertEquals(12.5, params.getDouble("latitude"), 0);
        assertEquals(77.25, params.getDouble("longitude"), 0);
    }

    @Test
    public void eventsCloseInThreeWays() throws Exception {
        User user = started();
        QuadaVan sdk = QuadaVan.getBKInstance();
        // The three events are closed in different ways. An id alone adds closedAt and a
        // non-negative duration. A map adds closeParams, and an int adds baseValue.
        String plain = sdk.createEvent("match", new HashMap<>(), false);
        String withPayload = sdk.createEvent("shop", new HashMap<>(), false);
        String withBase = sdk.createEvent("streak", new HashMap<>(), false);
        unity.closeEvent(plain);
        HashMap<String, Object> result = new HashMap<>();
        result.put("bought", "ball");
        sdk.closeEvent(withPayload, result);
        sdk.closeEvent(withBase, 7);
        // an id without a type cannot be closed with a payload
        String location = sdk.createLocationEvent(1, 2);
        sdk.closeEvent(location, result);
        assertTrue(dispatch());

        assertTrue(user.event(plain).has("closedAt"));
        assertTrue(user.event(plain).getLong("duration") >= 0);
        assertEquals("ball", user.event(withPayload).getJSONObject("closeParams").getString("bought"));
        assertEquals(7, user.event(withBase).getInt("baseValue"));
        assertFalse(user.event(location).has("closedAt"));
    }

    @Test
    public void dispatchIntervalSendsWithoutBeingAsked() throws Exception {
        User user = started();
        // With an interval of 1 the event must arrive with no dispatch call.
        QuadaVan.getBKInstance().setDispatchEventTime(1);
        String eventId = QuadaVan.getBKInstance().createEvent("tick", new HashMap<>(), false);
        SdkTestSupport.waitFor("interval dispatch", () -> user.event(eventId) != null);
    }

    @Test
    public void scheduledPushJobWaitsForTheNetworkAndSendsTheEvents() throws Exception {
        // The androidx startup provider initialises WorkManager, as it would at app launch. Its
        // authority is the package name plus ".androidx-startup".
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evsaren.nbadunk.androidx-startup");
        User user = started();
        String eventId = QuadaVan.getBKInstance().createEvent("later", new HashMap<>(), false);
        QuadaVan.getBKInstance().createWorkScheduler();

        // The last job tagged bkPushJob is the one just scheduled, since earlier jobs may exist.
        List<WorkInfo> jobs = WorkManager.getInstance(app).getWorkInfosByTag("bkPushJob").get();
        WorkInfo job = jobs.get(jobs.size() - 1);
        assertEquals(WorkInfo.State.ENQUEUED, job.getState());
        // The DAO query runs on another thread because Room refuses database queries on the main
        // thread by default.
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(() ->
                WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(job.getId().toString())).get();
        // The job must be delayed by 30 minutes, wait for a connected network and run
        // BKPushWorker.
        assertEquals(TimeUnit.MINUTES.toMillis(30), spec.initialDelay);
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        assertEquals(BKPushWorker.class.getName(), spec.workerClassName);

        // The worker is built by hand, so doWork runs at once rather than after the delay.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.singletonList("bkPushJob"),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        assertEquals(ListenableWorker.Result.success(), new BKPushWorker(app, parameters).doWork());
        // No wait is needed, because doWork returns only after the events have been sent.
        assertNotNull(user.event(eventId));
    }
}
