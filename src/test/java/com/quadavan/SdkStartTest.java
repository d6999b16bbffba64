/*
 * Drives the SDK's start against the backend that the rule runs on port 8091. A Unity activity
 * reaching the foreground, or a direct call with an options bundle or a config asset,
 * authenticates the SDK and reports "ok" or an error string through a Result. Asynchronous answers
 * are awaited with SdkTestSupport.waitFor, which runs the main looper, while refusals that come
 * back synchronously are checked at once. Later steps build on the started SDK: events sent when
 * the app goes to the background, a restart after an unended session, and terminate, which a
 * service context does not end but the application does.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.quadavan.callback.BKAuthCallback;
import com.quadavan.unity.BkUnityUtil;
import com.quadavan.utils.PreferenceStore;
import com.unity3d.player.UnityPlayerActivity;

import engagement.backend.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App start against the backend stand-in, SDK start and authentication, terminate.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * Before each test this resets the SDK singletons and starts the backend on port 8091;
     * afterwards it stops this application's dispatch timer and the server.
     */
    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The api address points at the rule's backend port, so only the owner id varies between
     * tests, and a mismatched owner gets the backend's refusal.
     */
    private Bundle options(String ownerId) {
        Bundle options = new Bundle();
        options.putString("bkApplicationID", "nbadunk-app");
        options.putString("bkApplicationOwnerID", ownerId);
        options.putString("api", "http://127.0.0.1:8091");
        return options;
    }

    /**
     * Holds "ok" on success or the error text; null means no answer yet, which is what each
     * waitFor condition polls. AtomicReference makes a value set on another thread visible to the
     * polling test thread.
     */
    private static final class Result implements BKAuthCallback, BkUnityUtil.BkUnityInitListener {
        final AtomicReference<String> value = new AtomicReference<>();

        @Override
        public void onAuthenticationSuccess() {
            value.set("ok");
        }

        @Override
        public void onAuthenticationError(String error) {
            value.set(error);
        }
    }

    @Test
    public void foregroundAuthenticatesAndBackgroundSendsTheWaitingEvents() {
        ActivityController<UnityPlayerActivity> launcher = Robolectric.buildActivity(UnityPlayerActivity.class);
        Result unity = new Result();
        // The engine is started with the created activity before start and resume, so the
        // foreground transition that follows is what leads to authentication.
        BkUnityUtil.getInstance().startQuadaVanEngine(launcher.create().get(), unity);
        launcher.start().resume();
        SdkTestSupport.waitFor("authentication", () -> unity.value.get() != null);
        assertEquals("ok", unity.value.get());
        assertTrue(QuadaVan.getBKInstance().isBkAuthenticated());
        User user = SdkTestSupport.backendUser(backend.server, app);
        // The device id the SDK stored in its preferences must be the one the backend registered;
        // the empty default would fail if nothing was stored.
        assertEquals(app.getSharedPreferences("QuadaVanPrefs", 0).getString("bkDeviceId", ""), user.deviceId);

        String eventId = QuadaVan.getBKInstance().createEvent("levelUp", new java.util.HashMap<>(), false);
        // Going to the background sends the waiting events, and the wait below polls the backend
        // until the levelUp event with this id arrives.
        launcher.pause().stop();
        SdkTestSupport.waitFor("the events at the backend", () -> user.event(eventId) != null);
        // the session event of the start went out with it
        assertEquals(1, user.events(BKProperties.BKEventType.BK_EVENT_SESSION.getValue()).size());
    }

    @Test
    public void restartWithoutAppStorageAfterAnUnendedSessionTakesCalls() {
        Bundle options = options("evsaren-owner");
        // Because app-memory storage is off, the second start must work from what the first start
        // persisted.
        options.putBoolean("bkStorageAppMemory", false);
        Result first = new Result();
        QuadaVan.initialiseQuadaVan(app, options, first);
        SdkTestSupport.waitFor("authentication", () -> first.value.get() != null);
        // the process ends without terminate; a new one starts
        SdkTestSupport.resetSdk();
        Result second = new Result();
        QuadaVan.initialiseQuadaVan(app, options, second);
        SdkTestSupport.waitFor("authentication", () -> second.value.get() != null);
        assertEquals("ok", second.value.get());
        assertTrue(QuadaVan.getBKInstance().isBkAuthenticated());
        assertNotNull(QuadaVan.getBKInstance().createEvent("levelUp", new java.util.HashMap<>(), false));
    }

    @Test
    public void wrongOwnerGetsTheBackendsRefusal() {
        Result result = new Result();
        QuadaVan.initialiseQuadaVan(app, options("someone-else"), result);
        SdkTestSupport.waitFor("refusal", () -> result.value.get() != null);
        // The backend's refusal text reaches the callback unchanged, and the SDK stays
        // unauthenticated.
        assertEquals("Unknown appId/ownerId: nbadunk-app/someone-else", result.value.get());
        assertFalse(QuadaVan.getBKInstance().isBkAuthenticated());
    }

    @Test
    public void missingOptionsAreInvalid() {
        Result result = new Result();
        // A null bundle is answered synchronously, so no waitFor is needed before the result is
        // read.
        QuadaVan.initialiseQuadaVan(app, null, result);
        assertEquals("Invalid parameters", result.value.get());
    }

    @Test
    public void launchOptionsOfTheRunningSessionAreRefused() throws Exception {
        assertEquals("ok", SdkTestSupport.startSdk(app));
        // The running session's event id is read from the preference key the SDK writes it under;
        // an empty value would mean no session started.
        String sessionEventId = PreferenceStore.getInstance(app).getString("Session_Event_ID", "");
        assertNotEquals("", sessionEventId);
        Bundle options = options("evsaren-owner");
        // The current session's own event id, passed as launch options, is refused synchronously.
        options.putString("bkApplicationLaunchOptions", sessionEventId);
        Result result = new Result();
        QuadaVan.initialiseQuadaVan(app, options, result);
        assertEquals("Session already exists", result.value.get());
    }

    @Test
    public void configFileWithoutAppIdIsRefused() throws Exception {
        // A temporary zip named as an APK holds only an assets config whose JSON has an ownerId
        // but no appId.
        File apk = File.createTempFile("config", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/UpshotConfig.json"));
            zip.write("{\"ownerId\":\"evsaren-owner\"}".getBytes(StandardCharsets.UTF_8));
        }
        // The AssetManager constructor and addAssetPath are reached by reflection to load assets
        // from that zip; the ContextWrapper below hands them to the SDK instead of the app's own
        // assets.
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Context withoutAppId = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        try {
            // Unlike the bundle path, a config missing appId makes initialisation throw rather
            // than call back, so fail() marks a start that got through.
            QuadaVan.initialiseQuadaVan(withoutAppId, new Result());
            fail("started without appId");
        } catch (Exception e) {
            assertEquals("QuadaVan:: appId and/or ownerId missing in UpshotConfig.json", e.getMessage());
        }
    }

    @Test
    public void terminateRefusesAServiceContext() throws Exception {
        assertEquals("ok", SdkTestSupport.startSdk(app));
        assertEquals("1.6.5", BkUnityUtil.getInstance().getSDKVersion());
        ServiceController<com.evsaren.nbadunk.push.BackgroundService> service =
                Robolectric.buildService(com.evsaren.nbadunk.push.BackgroundService.class).create();
        // A service's context does not end the SDK: sdkActive stays true until terminate is called
        // with the application.
        BkUnityUtil.getInstance().terminate(service.get());
        assertTrue(BKEventTracker.getInstance().sdkActive);
        BkUnityUtil.getInstance().terminate(app);
        assertFalse(BKEventTracker.getInstance().sdkActive);
        assertFalse(QuadaVan.getBKInstance().isBkAuthenticated());
    }
}
