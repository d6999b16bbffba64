/*
 * Runs the Unity bridge's reward-program calls against the backend rule: listing programs, rules,
 * redeeming, history and a refusal. Each call gets an Answer that stores either the response or
 * the error from its callback. await polls until one of them is set and parses it, preferring the
 * response. setUp starts the SDK before each test.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quadavan.unity.BkUnityUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reward programs at the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Rule
    public final SdkTestSupport.Backend backend = new SdkTestSupport.Backend();
    private Application app;
    private final BkUnityUtil unity = BkUnityUtil.getInstance();

    /** The answer or the error of one request. */
    private static final class Answer implements BkUnityUtil.BkUnityRewardDispatchCallback {
        /**
         * These are set on callback threads and read by the test thread, so each is held in an
         * AtomicReference.
         */
        final AtomicReference<String> response = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        public void onErrorReceived(String errorDetails) {
            error.set(errorDetails);
        }

        public void rewardsResponse(String rewards) {
            response.set(rewards);
        }

        JSONObject await() throws Exception {
            SdkTestSupport.waitFor("the answer", () -> response.get() != null || error.get() != null);
            // Whichever answer is set gets parsed as JSON, so error text that is not JSON makes
            // await throw. The unknown-program case below therefore reads the error directly.
            return new JSONObject(response.get() != null ? response.get() : error.get());
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        assertEquals("ok", SdkTestSupport.startSdk(app));
    }

    @Test
    public void statusRulesHistoryAndRedeem() throws Exception {
        Answer list = new Answer();
        // The coins program starts with a balance of 100.
        unity.getRewardsList(app, list);
        JSONObject coins = list.await().getJSONArray("programs").getJSONObject(0);
        assertEquals("coins", coins.getString("programId"));
        assertEquals(100, coins.getInt("balance"));

        Answer rules = new Answer();
        unity.getRewardRules(app, "coins", rules);
        assertEquals(2, rules.await().getJSONArray("rules").length());

        // Four redeems of 10 and one of 50 leave 100 - 40 - 50 = 10.
        for (String item : new String[]{"cap", "shirt", "ball", "pin"}) {
            Answer redeem = new Answer();
            unity.redeemRewards(app, "coins", 10, 24, item, redeem);
            redeem.await();
        }
        Answer redeem = new Answer();
        unity.redeemRewards(app, "coins", 50, 24, "ticket", redeem);
        assertEquals(10, redeem.await().getInt("balance"));

        Answer history = new Answer();
        // Asked with 2, the history answer reports 2 pages with two entries, the first being the
        // shirt redeem at -10 points.
        unity.getRewardHistory(app, "coins", 2, history);
        JSONObject page = history.await();
        assertEquals(2, page.getInt("pages"));
        assertEquals(2, page.getJSONArray("history").length());
        assertEquals("shirt", page.getJSONArray("history").getJSONObject(0).getString("reason"));
        assertEquals(-10, page.getJSONArray("history").getJSONObject(0).getInt("points"));
    }

    @Test
    public void redeemingPastTheBalanceIsRefused() throws Exception {
        Answer redeem = new Answer();
        // 500 is more than the balance of 100, so only the error callback fires, and its JSON
        // still carries the balance.
        unity.redeemRewards(app, "coins", 500, 24, "car", redeem);
        JSONObject error = redeem.await();
        assertNull(redeem.response.get());
        assertEquals("Insufficient balance", error.getString("error"));
        assertEquals(100, error.getInt("balance"));

        Answer unknown = new Answer();
        // An unknown program's error is a plain message, so the test polls the error reference
        // instead of calling await.
        unity.getRewardRules(app, "gems", unknown);
        SdkTestSupport.waitFor("the error", () -> unknown.error.get() != null);
        assertEquals("No reward program gems", unknown.error.get());
    }
}
