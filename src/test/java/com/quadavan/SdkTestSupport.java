package com.quadavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quadavan.analytics.EventDispatcher;
import com.quadavan.callback.BKAuthCallback;

import com.unity3d.player.UnityPlayerActivity;

import engagement.backend.EngagementBackend;
import engagement.backend.User;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the SDK's tests: the backend stand-in in-process on its port, waiting while the main
 * looper runs, and the SDK's state as a new process has it.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Per test: the SDK's state reset and the backend stand-in running on its port. */
    public static final class Backend extends ExternalResource {
        public EngagementBackend server;

        @Override
        protected void before() throws IOException {
            resetSdk();
            // Port 8091 must match the "api" option the tests pass. stubs/backend is resolved
            // against the working directory.
            server = EngagementBackend.start(8091, new File("stubs/backend"));
        }

        @Override
        protected void after() {
            // a later test's application gets its own dispatcher: this one's timer stops here
            EventDispatcher.getInstance(RuntimeEnvironment.getApplication()).setDispatchInterval(0);
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock. Each pass advances the main looper by 20 ms and sleeps 20 ms
        // so other threads can post results. The final idle() runs what the last pass posted, so
        // callers see its effects even when the condition held at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The singletons' state as a new process starts with it. */
    public static void resetSdk() {
        BKEventTracker tracker = BKEventTracker.getInstance();
        tracker.authenticated = false;
        tracker.sdkActive = false;
        tracker.sessionStarted = false;
        tracker.dataOptState = 0;
        tracker.activityPresented = false;
        tracker.dispatchSuspended = false;
        tracker.dispatchPending = false;
        tracker.activityCallback = null;
        tracker.uiPreferences = null;
        tracker.ruleEngine = null;
        tracker.journeyManager = null;
        // The list is cleared in place, so holders of the same instance see it empty too.
        tracker.pendingActivities.clear();
        QuadaVan.getBKInstance().setQuadavanCallback(null);
    }

    /** Starts the SDK from UpshotConfig.json; the answer: "ok" or the error. */
    public static String startSdk(Context context) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        QuadaVan.initialiseQuadaVan(context, new BKAuthCallback() {
            @Override
            public void onAuthenticationSuccess() {
                result.set("ok");
            }

            @Override
            public void onAuthenticationError(String error) {
                result.set(error);
            }
        });
        waitFor("authentication", () -> result.get() != null);
        return result.get();
    }

    /** Starts the launcher, whose coming to the foreground starts the SDK, and waits for authentication. */
    public static UnityPlayerActivity launchApp() {
        UnityPlayerActivity launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Launching gives no callback to wait on, so sdkActive is polled instead.
        waitFor("authentication", () -> BKEventTracker.getInstance().sdkActive);
        return launcher;
    }

    /** The stand-in's state of the SDK's current user. */
    public static User backendUser(EngagementBackend backend, Context context) {
        return backend.user(QuadaVan.getBKInstance().getUserId(context));
    }
}
