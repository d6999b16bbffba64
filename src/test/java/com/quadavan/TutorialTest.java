/*
 * Exercises the swipe tutorial screen with tutorials served by the backend, after setUp has
 * launched the app and waited for the SDK to become active. open() requests a tutorial by tag,
 * waits for the SDK to start the screen's intent and builds that activity. The shared callback
 * merges every action's params into actions, and taken() reads the inbox row the SDK marks once a
 * tutorial ends. Other tests build the pager directly, call the placeholder utility or go through
 * the Unity bridge's showActivity.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.activity.tutorials.Tutorial;
import com.quadavan.activity.tutorials.swipetutorials.BKSwipeTutorialView;
import com.quadavan.activity.tutorials.swipetutorials.BKSwipeTutorialViewPager;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.database.QuadaVanDatabase;
import com.quadavan.inbox.InboxManager;
import com.quadavan.unity.BkUnityUtil;
import com.quadavan.utils.BKUtils;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The tutorial screen with the backend stand-in's tutorials.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();
    private Application app;
    private final Map<String, Object> actions = new HashMap<>();
    /**
     * Only performed actions are recorded, so a test sees the deep link, or an empty map when no
     * action was reported.
     */
    private final BKActivityCallback callback = new BKActivityCallback() {
        public void onActivityCreated(BKActivityTypes type) {
        }

        public void onActivityDestroyed(BKActivityTypes type) {
        }

        public void onActivityError(int error) {
        }

        public void quadaVanActivityPerformedActionWithParams(BKActivityTypes type, Map<String, Object> params) {
            actions.putAll(params);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.launchApp();
    }

    private BKSwipeTutorialView open(String tag) {
        QuadaVan.getBKInstance().getActivity(app, BKActivityTypes.ACTIVITY_TUTORIAL, tag, callback);
        // The screen is started as an intent on the application; the wait runs the main looper
        // until that intent is queued, and the next line builds the activity from it.
        SdkTestSupport.waitFor("the tutorial screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        BKSwipeTutorialView tutorial = Robolectric.buildActivity(BKSwipeTutorialView.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // The condition already holds, so this only runs one idle pass of the main looper, letting
        // pending layout and image work finish.
        SdkTestSupport.waitFor("layout", () -> true);
        return tutorial;
    }

    private int taken(String activityId) {
        // get(0) assumes the tutorial's inbox row exists; ActStatus 1 is the value the taken waits
        // below poll for.
        return QuadaVanDatabase.getInstance(app).query("SELECT ActStatus FROM inbox WHERE ActID = ?", activityId)
                .get(0).getAsInteger("ActStatus");
    }

    /**
     * Every child of the row is cast to Button, and a label that matches none fails the test with
     * an AssertionError.
     */
    private static Button button(View buttons, String text) {
        ViewGroup row = (ViewGroup) buttons;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((Button) row.getChildAt(i)).getText().toString().equals(text)) {
                return (Button) row.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void pagesDotsAndButtonsOnTheLastPage() {
        BKSwipeTutorialView tutorial = open("intro");
        ViewPager pager = tutorial.findViewById(com.quadavan.R.id.TUTORIAL_PAGER_LAYOUT_ID);
        // The intro tutorial has two pages and therefore two dots; its first page image decodes to
        // a width of 90.
        assertEquals(2, pager.getAdapter().getCount());
        ImageView firstPage = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(90, ((BitmapDrawable) firstPage.getDrawable()).getBitmap().getWidth());
        assertEquals(2, ((ViewGroup) tutorial.findViewById(com.quadavan.R.id.TUTORIAL_BOTTOM_SLIDE_LAYOUT_ID)).getChildCount());

        View buttonBar = (View) tutorial.findViewById(com.quadavan.R.id.TUTORIAL_BOTTOM_BUTTON_LAYOUT_ID).getParent();
        // The button bar is hidden on the first page and shown once the pager reaches the last
        // page, index 1.
        assertEquals(View.GONE, buttonBar.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, buttonBar.getVisibility());
    }

    @Test
    public void deepLinkButtonHandsTheFilledLinkAndEndsTheTutorial() {
        BKSwipeTutorialView tutorial = open("intro");
        ((ViewPager) tutorial.findViewById(com.quadavan.R.id.TUTORIAL_PAGER_LAYOUT_ID)).setCurrentItem(1);
        button(tutorial.findViewById(com.quadavan.R.id.TUTORIAL_BOTTOM_BUTTON_LAYOUT_ID), "Play now").performClick();
        // The user id is filled into the link's player parameter before the link reaches the
        // callback, and the same click finishes the screen.
        assertEquals("nbadunk://court?player=" + QuadaVan.getBKInstance().getUserId(app), actions.get("deepLink"));
        assertTrue(tutorial.isFinishing());
        SdkTestSupport.waitFor("the tutorial marked taken", () -> taken("tut1") == 1);
    }

    @Test
    public void badTextColourSlideAndShaderTapBuildAndRunWithoutAController() throws Exception {
        ActivityData data = new ActivityData();
        // A textColor of "#12" and an empty unit check that bad input still builds; the pager is
        // created directly with a no-op runnable and null as its last argument.
        data.setTutorial(new Tutorial(new JSONObject("{\"id\":\"t\",\"units\":[{}],\"buttons\":[{\"text\":\"Go\",\"textColor\":\"#12\"}]}"),
                InboxManager.getInboxDirectory(app), new HashMap<String, Object>()));
        BKSwipeTutorialViewPager pager = new BKSwipeTutorialViewPager(app, 0, data, () -> { }, null);
        pager.getShaderView().performClick();
        View dots = (View) pager.findViewById(pager.getBottomLayoutId()).getParent();
        for (int i = 0; i < 5; i++) {
            pager.slideUp();
        }
        // After five slideUp calls, the dot row's translationY is 200.
        assertEquals(200f, dots.getTranslationY(), 0f);
    }

    @Test
    public void placeholderValuesGoInAsPlainText() {
        Map<String, Object> values = new HashMap<>();
        // $ and backslash are special in regex replacement strings; both overloads must insert
        // them literally.
        values.put("@price", "$5 \\ coins");
        assertEquals("costs $5 \\ coins", BKUtils.replacePlaceholders("costs @price", values));
        assertEquals("costs $5 \\ coins", BKUtils.replacePlaceholders(values, "costs @price"));
    }

    @Test
    public void tapBehaviourEndsTheTutorialOnATapAndDelayedButtonsStayHidden() {
        BKSwipeTutorialView tutorial = open("tap");
        View buttonBar = (View) tutorial.findViewById(com.quadavan.R.id.TUTORIAL_BOTTOM_BUTTON_LAYOUT_ID).getParent();
        assertEquals(View.GONE, buttonBar.getVisibility());
        ViewPager pager = tutorial.findViewById(com.quadavan.R.id.TUTORIAL_PAGER_LAYOUT_ID);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(tutorial.isFinishing());
        SdkTestSupport.waitFor("the tutorial marked taken", () -> taken("tut2") == 1);
        assertTrue(actions.isEmpty());
    }

    @Test
    public void videoPageShowsTheTutorialsPreviewImage() {
        BkUnityUtil.getInstance().showActivity(app, BKActivityTypes.ACTIVITY_TUTORIAL.getValue(), "tap",
                new BkUnityUtil.BkUnityActivityListener() {
                    public void onBkActivityDidAppear(String activityType) {
                    }

                    public void onBkActivityDidDismiss(String activityType) {
                    }

                    public void onBkActivityPrformedAction(String params) {
                    }
                });
        SdkTestSupport.waitFor("the tutorial screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The preview image file is already in the inbox directory before the screen is built.
        assertTrue(new File(InboxManager.getInboxDirectory(app), "tutorial_preview.png").isFile());
        BKSwipeTutorialView tutorial = Robolectric.buildActivity(BKSwipeTutorialView.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ViewPager pager = tutorial.findViewById(com.quadavan.R.id.TUTORIAL_PAGER_LAYOUT_ID);
        pager.setCurrentItem(1);
        // Moving to page 1 and idling lays out the video page: a VideoView as its first child and
        // the preview image, 80 wide, as its second.
        SdkTestSupport.waitFor("layout", () -> true);
        ViewGroup videoPage = (ViewGroup) pager.getChildAt(1);
        assertTrue(videoPage.getChildAt(0) instanceof VideoView);
        assertEquals(80, ((BitmapDrawable) ((ImageView) videoPage.getChildAt(1)).getDrawable()).getBitmap().getWidth());
    }
}
