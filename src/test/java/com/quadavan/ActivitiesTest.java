/*
 * Tests SDK activities requested through BkUnityUtil and QuadaVan. Each request goes to the
 * backend, and the SDK then asks Android to start a screen. The tests read that intent through the
 * shadow application and, where needed, build it as a Robolectric activity. unityListener records
 * appear, dismiss and action callbacks as strings in heard, so the tests can check their order.
 * BKEventTracker.activityPresented is cleared by hand between two showings in one test, because a
 * request made while a screen is presented is dropped.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.minigames.BKMiniGamesWebActivity;
import com.quadavan.activity.tutorials.swipetutorials.BKSwipeTutorialView;
import com.quadavan.activitymanager.ActivityModel;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.unity.BkUnityUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Activities shown by type and tag or by id, journeys, banner ads, closing screens, and the
 * Unity listener's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * The rule supplies the backend that answers activity requests; setUp launches the app so the
     * SDK is running.
     */
    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();
    private Application app;
    /**
     * Entries look like "appear 13", where 13 is the activity type the listener got for a mini
     * game.
     */
    private final List<String> heard = new ArrayList<>();
    private final BkUnityUtil.BkUnityActivityListener unityListener = new BkUnityUtil.BkUnityActivityListener() {
        @Override
        public void onBkActivityDidAppear(String activityType) {
            heard.add("appear " + activityType);
        }

        @Override
        public void onBkActivityDidDismiss(String activityType) {
            heard.add("dismiss " + activityType);
        }

        @Override
        public void onBkActivityPrformedAction(String params) {
            heard.add("action " + params);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.launchApp();
    }

    /** The screen the SDK asked Android to start, with its activity. */
    private Intent startedScreen() {
        // The start happens only after the backend answers. peek waits without consuming, and get
        // then consumes, so the next call sees the following start.
        SdkTestSupport.waitFor("a screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The SDK puts the ActivityModel in a bundle extra named "bundle", under the key "activity".
     */
    private static ActivityModel model(Intent screen) {
        return (ActivityModel) screen.getBundleExtra("bundle").getSerializable("activity");
    }

    @Test
    public void miniGameOpensAndTheUnityListenerHearsItsLife() throws Exception {
        // The mini-game type with tag "daily" resolves to activity mg1.
        BkUnityUtil.getInstance().showActivity(app, BKActivityTypes.ACTIVITY_MINI_GAMES.getValue(), "daily", unityListener);
        Intent screen = startedScreen();
        assertEquals(BKMiniGamesWebActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("mg1", model(screen).getActivityId());

        // setup drives the screen to resumed, which must fire onBkActivityDidAppear.
        ActivityController<BKMiniGamesWebActivity> game = Robolectric.buildActivity(BKMiniGamesWebActivity.class, screen).setup();
        assertEquals("appear 13", heard.get(0));
        // a second request while the game shows is dropped
        BkUnityUtil.getInstance().showActivity(app, -1, "intro", unityListener);
        // The fixed sleep gives the request time to be answered before the check that no second
        // screen started.
        Thread.sleep(500);
        SdkTestSupport.waitFor("the request's answer", () -> true);
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Destroying the game fires onBkActivityDidDismiss, which must be the last entry.
        game.pause().stop().destroy();
        assertEquals("dismiss 13", heard.get(heard.size() - 1));
    }

    @Test
    public void anyTypeAndIdRequestsOpenTheTutorial() {
        // Any type with tag "intro" resolves to the swipe tutorial screen.
        BkUnityUtil.getInstance().showActivity(app, -1, "intro", unityListener);
        Intent screen = startedScreen();
        assertEquals(BKSwipeTutorialView.class.getName(), screen.getComponent().getClassName());
        // The tutorial is never built or destroyed here, so the presented flag is cleared by hand
        // or the next request would be dropped.
        BKEventTracker.getInstance().activityPresented = false;

        // The request is by id. The started screen's model must carry activity id tut1.
        BkUnityUtil.getInstance().showActivityWithId("tut1c-tut", unityListener);
        assertEquals("tut1", model(startedScreen()).getActivityId());
    }

    @Test
    public void missingOrUnshownActivitiesReachOnActivityError() {
        final List<Integer> errors = new ArrayList<>();
        // Only onActivityError records anything; the other callbacks are left empty on purpose.
        BKActivityCallback callback = new BKActivityCallback() {
            public void onActivityCreated(BKActivityTypes type) {
            }

            public void onActivityDestroyed(BKActivityTypes type) {
            }

            public void onActivityError(int error) {
                errors.add(error);
            }

            public void quadaVanActivityPerformedActionWithParams(BKActivityTypes type, Map<String, Object> params) {
            }
        };
        // An unknown tag must produce error 404.
        QuadaVan.getBKInstance().getActivity(app, BKActivityTypes.ACTIVITY_TUTORIAL, "no-such-tag", callback);
        SdkTestSupport.waitFor("the error", () -> errors.size() == 1);
        assertEquals(404, (int) errors.get(0));
        // the backend has a survey, which has no screen here
        QuadaVan.getBKInstance().getActivity(app, BKActivityTypes.ACTIVITY_SURVEY, "season", callback);
        SdkTestSupport.waitFor("the error", () -> errors.size() == 2);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void activeJourneyStepTakesOverTheRequest() {
        // Journeys need an initialised rule engine. A mini-game request tagged "journey" then
        // opens tut1 instead of a mini game.
        assertTrue(BKEventTracker.getInstance().ruleEngine.isInitialized());
        BkUnityUtil.getInstance().showActivity(app, BKActivityTypes.ACTIVITY_MINI_GAMES.getValue(), "journey", unityListener);
        assertEquals("tut1", model(startedScreen()).getActivityId());
    }

    @Test
    public void bannerIsHandedOutAgainUntilStopped() {
        final AtomicReference<View> banner = new AtomicReference<>();
        // A banner comes back as a view through the callback, not as a screen intent.
        com.quadavan.callback.BKBannerAdCallback callback = (view, tag) -> banner.set(view);
        QuadaVan.getBKInstance().getActivity(app, BKActivityTypes.ACTIVITY_BANNER_AD, "home", callback);
        SdkTestSupport.waitFor("the banner", () -> banner.get() != null);
        BKBannerPagerView first = (BKBannerPagerView) banner.get();
        FrameLayout screen = new FrameLayout(app);
        // The banner is given a parent here, so the next request can show that it is detached.
        screen.addView(first);

        banner.set(null);
        // With a banner live, the SDK hands back the same view synchronously, with no wait, and
        // detached from its old parent so the caller can add it again.
        QuadaVan.getBKInstance().getActivity(app, BKActivityTypes.ACTIVITY_BANNER_AD, "home", callback);
        assertSame(first, banner.get());
        assertNull(first.getParent());

        // Stopping by view hides the banner, and the next request must build a new one.
        QuadaVan.getBKInstance().stopAds(first, null);
        assertEquals(View.GONE, first.getVisibility());
        banner.set(null);
        QuadaVan.getBKInstance().getActivity(app, BKActivityTypes.ACTIVITY_BANNER_AD, "home", callback);
        SdkTestSupport.waitFor("a new banner", () -> banner.get() != null);
        assertNotSame(first, banner.get());
        // Stopping by type with a null view hides the current banner.
        QuadaVan.getBKInstance().stopAds(null, BKActivityTypes.ACTIVITY_BANNER_AD);
        assertEquals(View.GONE, banner.get().getVisibility());
    }

    @Test
    public void removeTutorialAndTerminateCloseTheScreens() {
        BkUnityUtil.getInstance().showActivity(app, BKActivityTypes.ACTIVITY_TUTORIAL.getValue(), "intro", unityListener);
        BKSwipeTutorialView tutorial = Robolectric.buildActivity(BKSwipeTutorialView.class, startedScreen()).setup().get();
        // removeTutorial must finish the tutorial screen. This happens asynchronously, so
        // isFinishing is polled.
        BkUnityUtil.getInstance().removeTutorial(app);
        SdkTestSupport.waitFor("the tutorial to close", tutorial::isFinishing);

        // The flag is cleared because the tutorial was closed without going through destroy in
        // this test.
        BKEventTracker.getInstance().activityPresented = false;
        BkUnityUtil.getInstance().showActivity(app, BKActivityTypes.ACTIVITY_MINI_GAMES.getValue(), "daily", unityListener);
        BKMiniGamesWebActivity game = Robolectric.buildActivity(BKMiniGamesWebActivity.class, startedScreen()).setup().get();
        // terminate must finish the running game screen as well.
        BkUnityUtil.getInstance().terminate(app);
        SdkTestSupport.waitFor("the game to close", game::isFinishing);
    }

    @Test
    public void deepLinkOfTheGameReachesUnityWithTheActivityType() throws Exception {
        BkUnityUtil.getInstance().showActivity(app, BKActivityTypes.ACTIVITY_MINI_GAMES.getValue(), "daily", unityListener);
        ActivityController<BKMiniGamesWebActivity> game = Robolectric.buildActivity(BKMiniGamesWebActivity.class, startedScreen()).setup();
        // perform delivers a "deeplink" action from the game page with the given URI.
        MiniGameBridge.perform(game.get(), "deeplink", "nbadunk://store");
        game.pause().stop();
        // Index 1 is read because index 0 holds the appear entry. The action's JSON must carry the
        // deep link and the activity type as the string "13".
        JSONObject params = new JSONObject(heard.get(1).substring("action ".length()));
        assertEquals("nbadunk://store", params.getString("deepLink"));
        assertEquals("13", params.getString("activityType"));
        assertNotNull(game.get());
    }
}
