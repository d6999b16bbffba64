/*
 * Checks the rule engine the SDK sets up at start. Events from the app and from the SDK itself
 * feed aggregates kept in preferences under bkAggregates, and rules start activities when an
 * aggregate reaches its threshold. Tests read the aggregates straight from PreferenceStore and
 * watch the application for a started activity that carries an ActivityModel. A restart shows that
 * the kept aggregates carry over to the next start. processInbox and the survey calls are checked
 * directly on the engine.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.quadavan.activitymanager.ActivityModel;
import com.quadavan.ruleengine.BkRuleEngine;
import com.quadavan.unity.BkUnityUtil;
import com.quadavan.utils.PreferenceStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The backend's engine script and rules run on the events the app creates, the SDK's own
 * (launch, page views, attribution, session length) in the engine's shapes.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {

    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        assertEquals("ok", SdkTestSupport.startSdk(app));
    }

    private void levelUp() {
        // A levelUp event with no parameters; each one adds 1 to levelUps.
        QuadaVan.getBKInstance().createEvent("levelUp", new HashMap<>(), false);
    }

    @Test
    public void aggregatesAreKeptAndTheRuleFiresItsActivityAtTheThreshold() throws Exception {
        assertTrue(BKEventTracker.getInstance().ruleEngine.isInitialized());
        levelUp();
        levelUp();
        HashMap<String, Object> score = new HashMap<>();
        score.put("points", 40);
        // The score event adds its points value, 40, to the points aggregate.
        QuadaVan.getBKInstance().createEvent("score", score, false);
        JSONObject aggregates = new JSONObject(PreferenceStore.getInstance(app).getString("bkAggregates", "{}"));
        assertEquals(2, aggregates.getInt("levelUps"));
        assertEquals(40, aggregates.getInt("points"));
        // Two level-ups are below the rule's threshold, so no activity has started yet.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // the next start goes on from the kept aggregates
        SdkTestSupport.resetSdk();
        assertEquals("ok", SdkTestSupport.startSdk(app));
        levelUp();
        SdkTestSupport.waitFor("the rule's activity", () -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityModel shown = (ActivityModel) shadowOf(app).getNextStartedActivity().getBundleExtra("bundle").getSerializable("activity");
        assertEquals("tut1", shown.getActivityId());
    }

    @Test
    public void pageViewsAttributionLaunchAndSessionLengthReachTheEngineInItsShapes() throws Exception {
        BkUnityUtil unity = BkUnityUtil.getInstance();
        // Counts two page views, one attribution and the launch from setUp. The second page view
        // satisfies the page-view rule, which starts tut2.
        unity.createPageViewEvent("home", null);
        unity.createAttributionEvent("{\"attributionSource\":\"store\",\"utm_source\":\"ad\",\"utm_medium\":\"banner\",\"utm_campaign\":\"spring\"}");
        assertNull(shadowOf(app).peekNextStartedActivity());
        unity.createPageViewEvent("court", null);
        JSONObject aggregates = new JSONObject(PreferenceStore.getInstance(app).getString("bkAggregates", "{}"));
        assertEquals(2, aggregates.getInt("pageViews"));
        assertEquals(1, aggregates.getInt("attributions"));
        assertEquals(1, aggregates.getInt("launches"));
        SdkTestSupport.waitFor("the page-view rule's activity", () -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityModel shown = (ActivityModel) shadowOf(app).getNextStartedActivity().getBundleExtra("bundle").getSerializable("activity");
        assertEquals("tut2", shown.getActivityId());

        // a session of 90 s ends
        PreferenceStore.getInstance(app).putLong("bkInitialiseTime", System.currentTimeMillis() - 90000);
        unity.terminate(app);
        aggregates = new JSONObject(PreferenceStore.getInstance(app).getString("bkAggregates", "{}"));
        assertEquals(90, aggregates.getInt("sessionSeconds"));
    }

    @Test
    public void inboxAndSurveyRulesAnswerOnRequest() {
        BkRuleEngine engine = BKEventTracker.getInstance().ruleEngine;
        levelUp();
        String messages = "[{\"id\":\"m1\",\"aggregate\":\"levelUps\",\"threshold\":1},"
                + "{\"id\":\"m2\",\"aggregate\":\"levelUps\",\"threshold\":3}]";
        // With levelUps at 1, only m1's threshold of 1 is met. The second call adds 2 for that
        // evaluation, giving 1 + 2 = 3, so m2 qualifies too.
        assertEquals("[\"m1\"]", engine.processInbox(messages, "{}"));
        assertEquals("[\"m1\",\"m2\"]", engine.processInbox(messages, "{\"add\":{\"levelUps\":2}}"));

        // The rule sends q1 answered yes on to q3; any other option for q1 gives next as null.
        engine.setSurveyRules("[{\"questionId\":\"q1\",\"optionId\":\"yes\",\"next\":\"q3\"}]");
        assertEquals("{\"next\":\"q3\"}", engine.evaluateSurveyResponse("{\"questionId\":\"q1\",\"optionId\":\"yes\"}"));
        assertEquals("{\"next\":null}", engine.evaluateSurveyResponse("{\"questionId\":\"q1\",\"optionId\":\"no\"}"));
    }
}
