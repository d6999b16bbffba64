package com.evsaren.nbadunk.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.quadavan.QuadaVan;
import com.quadavan.unity.BkUnityUtil;
import com.unity3d.player.UnityPlayerActivity;

import engagement.backend.EngagementBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the app as Android would, under Robolectric, with the engagement backend stand-in
 * (started here unless one already runs on port 8091): the manifest's Application and its start-up
 * provider, then the launcher activity created (where the game registers its SDK listener, as the
 * Unity side does), started and resumed, which brings the app to the foreground and starts the
 * SDK. Prints what the SDK reports and ends. Run with `mvn -B -q -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // This sends log lines, the SDK's included, to standard output.
        ShadowLog.stream = System.out;
        EngagementBackend backend = null;
        try {
            // A BindException means port 8091 is taken. The backend already listening there is
            // used, and none is stopped at the end.
            backend = EngagementBackend.start(8091, new File("stubs/backend"));
        } catch (BindException e) {
            System.out.println("== using the backend stand-in already running on port 8091");
        }
        // The start-up provider runs under the authority the manifest declares, so its
        // initializers run as they would on a device.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evsaren.nbadunk.androidx-startup");
        System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());
        final AtomicReference<String> result = new AtomicReference<>();
        // Only create here, so the listener is registered before start brings the app to the
        // foreground.
        ActivityController<UnityPlayerActivity> launcher = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        BkUnityUtil.getInstance().startQuadaVanEngine(launcher.get(), new BkUnityUtil.BkUnityInitListener() {
            @Override
            public void onAuthenticationSuccess() {
                result.set("authenticated");
            }

            @Override
            public void onAuthenticationError(String error) {
                result.set("authentication error: " + error);
            }
        });
        // Start and resume make the app come to the foreground, which starts the SDK.
        launcher.start().resume();
        // This waits at most 300 × 50 ms = 15 s. Each round lets the network threads run and
        // advances the paused main looper, so posted callbacks are delivered.
        for (int i = 0; i < 300 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        QuadaVan sdk = QuadaVan.getBKInstance();
        // If neither callback ran in time, the result prints as "null".
        System.out.println("== SDK " + sdk.getSdkVersion() + ": " + result.get() + "; user id \""
                + sdk.getUserId(RuntimeEnvironment.getApplication()) + "\"");
        // Only a backend started here is stopped.
        if (backend != null) {
            backend.stop();
        }
    }
}
