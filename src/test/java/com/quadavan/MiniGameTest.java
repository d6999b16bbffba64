/*
 * Drives the mini-game web screen through its JS bridge for the backend's wheel game, and checks
 * what the screen, the database and the backend user then show. setUp runs its steps in order:
 * update the preferences, launch the app, look up the backend user, then ask the Unity bridge for
 * the daily mini game. The started intent is built into a live activity, and the test waits for
 * the page to load. Tests call bridge actions through MiniGameBridge and poll with waitFor,
 * because dialogs, evaluated scripts and status writes appear asynchronously. Event checks come
 * after dispatchNow.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsaren.nbadunk.Upshot.customisation.BKActivityCustomizations;
import com.quadavan.activity.minigames.BKMiniGamesWebActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.database.QuadaVanDatabase;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The mini-game screen and its JS bridge, against the backend stand-in's wheel game.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameTest {

    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();
    private Application app;
    /**
     * The backend-side record of the user: tests read its sector request count, cards, badges and
     * received events.
     */
    private User user;
    private BKMiniGamesWebActivity game;
    /**
     * Its callbacks are empty; showActivity takes it as an argument, but no test asserts anything
     * through it.
     */
    private final BkUnityUtil.BkUnityActivityListener unityListener = new BkUnityUtil.BkUnityActivityListener() {
        public void onBkActivityDidAppear(String activityType) {
        }

        public void onBkActivityDidDismiss(String activityType) {
        }

        public void onBkActivityPrformedAction(String params) {
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BKActivityCustomizations.updateBkPreferences();
        SdkTestSupport.launchApp();
        // The user is looked up after launch, against the server of the backend rule.
        user = SdkTestSupport.backendUser(backend.server, app);
        // Requests the mini-games activity type with "daily"; the screen's intent is then started
        // on the application.
        BkUnityUtil.getInstance().showActivity(app, BKActivityTypes.ACTIVITY_MINI_GAMES.getValue(), "daily", unityListener);
        SdkTestSupport.waitFor("the game screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent screen = shadowOf(app).getNextStartedActivity();
        game = Robolectric.buildActivity(BKMiniGamesWebActivity.class, screen).setup().get();
        // Bridge calls in the tests happen after the first page load, which this wait covers.
        SdkTestSupport.waitFor("the game page", () -> shadowOf(MiniGameBridge.webView(game)).getLastLoadedUrl() != null);
    }

    /**
     * Returns the text of the newest dialog, or null when no dialog has been shown.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : findText(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first TextView text it finds, so a dialog with several
     * texts yields whichever comes first in the view tree.
     */
    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * The last script the screen evaluated in the web view, or null before any script has run.
     */
    private String lastScript() {
        return shadowOf(MiniGameBridge.webView(game)).getLastEvaluatedJavascript();
    }

    /**
     * Reads the ActStatus of the mg1 inbox row, where tests treat 1 as taken. get(0) is read
     * unchecked, so a missing row throws.
     */
    private int taken() {
        return QuadaVanDatabase.getInstance(app).query("SELECT ActStatus FROM inbox WHERE ActID = 'mg1'")
                .get(0).getAsInteger("ActStatus");
    }

    @Test
    public void progressCloseButtonAndReady() throws Exception {
        ImageButton close = game.findViewById(com.quadavan.R.id.IAM_ID_CLOSE_BUTTON);
        assertEquals(com.quadavan.R.drawable.skip_button, shadowOf(close.getDrawable()).getCreatedFromResId());
        // The progress container sits two levels above the progress bar, and its visibility is
        // what the ready action changes.
        View progress = (View) game.findViewById(com.quadavan.R.id.progressBarLoadingRecite).getParent().getParent();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The game page is loaded from a local file URL.
        assertEquals("file", android.net.Uri.parse(shadowOf(MiniGameBridge.webView(game)).getLastLoadedUrl()).getScheme());

        MiniGameBridge.perform(game, "ready", "");
        // The ready action hides the progress container asynchronously, so the test polls for
        // GONE.
        SdkTestSupport.waitFor("the progress to hide", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void pageLinksLoadOnlyOnTheGamesOwnOrigin() {
        android.webkit.WebView web = MiniGameBridge.webView(game);
        String page = shadowOf(web).getLastLoadedUrl();
        // A link to another origin leaves the last loaded URL unchanged, while a fragment on the
        // game's own page is loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/grab.html");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "#spin");
        assertEquals(page + "#spin", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void gameWithoutItsModelOrSectorsClosesInsteadOfCrashing() throws Exception {
        // An empty bundle carries no activity model, so the screen finishes during create.
        Intent empty = new Intent(app, BKMiniGamesWebActivity.class).putExtra("bundle", new android.os.Bundle());
        assertTrue(Robolectric.buildActivity(BKMiniGamesWebActivity.class, empty).create().get().isFinishing());

        com.quadavan.activitymanager.ActivityModel model = (com.quadavan.activitymanager.ActivityModel)
                game.getIntent().getBundleExtra("bundle").getSerializable("activity");
        // The payload of the model taken from the intent is edited to drop sectors and set back,
        // and a second screen is built from that intent.
        JSONObject payload = new JSONObject(model.getMiniGameModel().getPayload());
        payload.remove("sectors");
        model.getMiniGameModel().setPayload(payload.toString());
        BKMiniGamesWebActivity noSectors = Robolectric.buildActivity(BKMiniGamesWebActivity.class, game.getIntent()).setup().get();
        // Even without sectors, removeGame is expected to close the screen.
        MiniGameBridge.perform(noSectors, "removeGame", "");
        SdkTestSupport.waitFor("the game to close", noSectors::isFinishing);
    }

    @Test
    public void sectorsAreAskedAgainForTheCardLimitAfterTheThird() throws Exception {
        // setUp has already made one sector request to the backend.
        assertEquals(1, user.sectorRequests);
        JSONObject payload = new JSONObject((String) MiniGameBridge.call(game, "getPayload"));
        // Index 3 is the fourth sector, the first after the third, and it reports cards_left as 2.
        assertEquals(2, payload.getJSONArray("sectors").getJSONObject(3).getInt("cards_left"));
    }

    @Test
    public void responsesWithTheLimitOnReportTheBackendsLimitStatus() throws Exception {
        // A response for s4 first shows the wait dialog; the screen then calls wheel.limitStatus
        // with the backend's answer as an escaped JSON string.
        MiniGameBridge.perform(game, "response", "{\"sector\":\"s4\"}");
        SdkTestSupport.waitFor("the wait message", () -> "Checking your cards...".equals(dialogText()));
        SdkTestSupport.waitFor("the limit status", () -> lastScript() != null);
        assertEquals("wheel.limitStatus(\"{\\\"limitReached\\\":false}\");", lastScript());

        // A second response for s4 reaches the limit: limitReached becomes true and names the
        // sector, and the backend user now holds 2 s4 cards.
        MiniGameBridge.perform(game, "response", "{\"sector\":\"s4\"}");
        SdkTestSupport.waitFor("the limit reached", () -> lastScript().contains("true"));
        assertEquals("wheel.limitStatus(\"{\\\"limitReached\\\":true,\\\"cardsLimitReached\\\":\\\"s4\\\"}\");", lastScript());
        assertEquals(2, (int) user.cards.get("s4"));
    }

    @Test
    public void removeGameWithARewardRecordsItShowsTheMessageAndMarksTheGameTaken() throws Exception {
        // The reward is set first so that removeGame with sector s1 and reward 10 records it. The
        // message dialog appears, the screen closes, and mg1's ActStatus becomes 1.
        MiniGameBridge.perform(game, "reward", "r1");
        MiniGameBridge.perform(game, "removeGame", "{\"sector\":\"s1\",\"reward\":\"10\"}");
        SdkTestSupport.waitFor("the reward message", () -> "You won a prize!".equals(dialogText()));
        SdkTestSupport.waitFor("the game to close", game::isFinishing);
        SdkTestSupport.waitFor("the game marked taken", () -> taken() == 1);
        // Events are sent on dispatchNow, and the test then waits for an activity event carrying
        // sector s1.
        QuadaVan.getBKInstance().dispatchNow(app, false, null);
        SdkTestSupport.waitFor("the response event", () -> !user.events(BKProperties.BKEventType.BK_EVENT_ACTIVITY.getValue()).isEmpty()
                && user.events(BKProperties.BKEventType.BK_EVENT_ACTIVITY.getValue()).toString().contains("\"sector\":\"s1\""));
    }

    @Test
    public void skipSendsASkipEventAndCloses() throws Exception {
        // skip finishes the screen at once, since it is asserted without a wait. The reason
        // travels inside the ActivitySkip event.
        MiniGameBridge.perform(game, "skip", "bored");
        assertTrue(game.isFinishing());
        QuadaVan.getBKInstance().dispatchNow(app, false, null);
        SdkTestSupport.waitFor("the skip event", () -> user.events(BKProperties.BKEventType.BK_EVENT_ACTIVITY.getValue()).toString().contains("ActivitySkip"));
        assertTrue(user.events(BKProperties.BKEventType.BK_EVENT_ACTIVITY.getValue()).toString().contains("\"reason\":\"bored\""));
    }

    @Test
    public void newlyEarnedBadgeIsShownThenAKnownOneJustCloses() throws Exception {
        // Reward b1 plus a response for s5 earns badge b1mg1 at the backend. removeGame then shows
        // the badge title and hides the web view before closing.
        MiniGameBridge.perform(game, "reward", "b1");
        MiniGameBridge.perform(game, "response", "{\"sector\":\"s5\"}");
        SdkTestSupport.waitFor("the badge at the backend", () -> user.badges.containsKey("b1mg1"));
        MiniGameBridge.perform(game, "removeGame", "{\"sector\":\"s5\"}");
        TextView title = game.findViewById(com.quadavan.R.id.minigame_tv);
        SdkTestSupport.waitFor("the achieved badge", () -> "Gold badge achieved!".equals(title.getText().toString()));
        assertEquals(View.GONE, MiniGameBridge.webView(game).getVisibility());
        SdkTestSupport.waitFor("the game to close", game::isFinishing);

        // the next start knows the reward: the game closes without the badge
        game.finish();
        // The restart makes the next game start with the badge already known.
        SdkTestSupport.resetSdk();
        assertEquals("ok", SdkTestSupport.startSdk(app));
        BkUnityUtil.getInstance().showActivity(app, BKActivityTypes.ACTIVITY_MINI_GAMES.getValue(), "daily", unityListener);
        SdkTestSupport.waitFor("the game screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        BKMiniGamesWebActivity again = Robolectric.buildActivity(BKMiniGamesWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MiniGameBridge.perform(again, "reward", "b1");
        MiniGameBridge.perform(again, "removeGame", "{\"sector\":\"s5\"}");
        SdkTestSupport.waitFor("the game to close", again::isFinishing);
        // The second time, the title does not show the badge message.
        assertFalse("Gold badge achieved!".equals(((TextView) again.findViewById(com.quadavan.R.id.minigame_tv)).getText().toString()));
    }
}
