/*
 * Wraps one Duktape JavaScript context. initialize binds the Java logger and listener into the
 * context as globals and then evaluates the wrapper script. The later calls invoke processEvent,
 * processInbox, prepareAggregateMap and the $BK$ object, so these must exist in the context by
 * then. Each call builds a JavaScript expression in which every Java string goes through jsonArg,
 * so scripts receive JSON text without string splicing. Every entry point checks for a null
 * Duktape first and returns early, or returns null.
 */
package com.quadavan.ruleengine;

import android.content.Context;

import com.quadavan.BKProperties;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceStore;
import com.squareup.duktape.Duktape;

import org.json.JSONObject;

public class BkJsEngine {

    /**
     * Null only when the constructor was given null; each public method tests for that case.
     */
    private Duktape duktape;

    public BkJsEngine(Duktape duktape) {
        this.duktape = duktape;
    }

    /**
     * The bindings happen before evaluation, so top-level code in the wrapper script can already
     * call engineLogger and engineListener.
     */
    public void initialize(String wrapperJS, final EngineLogger engineLogger, final BkRuleEngineListener engineListener) {
        if (duktape == null) {
            BKUtilLogger.showInfoLog("bk_test", "duktape is null");
            return;
        }
        duktape.set("engineLogger", EngineLogger.class, engineLogger);
        duktape.set("engineListener", BkRuleEngineListener.class, engineListener);

        BKUtilLogger.showInfoLog("bk_test", "BkJsEngine loaded ;; updated engineLogger and engineListener");

        duktape.evaluate(wrapperJS, "wrapperJS");
        BKUtilLogger.showInfoLog("bk_test", "BkJsEngine loaded wrapperJS");
    }

    public void processEvent(String eventData) {
        if (duktape == null) {
            BKUtilLogger.showInfoLog("bk_test", "duktape is null");
            return;
        }
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: processEvent.. " + eventData);

        // Example: eventData {"a":1} becomes
        // processEvent(JSON.stringify(JSON.parse("{\"a\":1}"))), so the script receives normalized
        // JSON text. Input that is not valid JSON makes JSON.parse throw inside evaluate.
        duktape.evaluate("processEvent(JSON.stringify(" + jsonArg(eventData) + "))");
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: processEvent.. --");
    }

    public void setSurveyRules(String evaluatingRules) {
        if (duktape == null) {
            BKUtilLogger.showInfoLog("bk_test", "setSurveyRules duktape is null");
            return;
        }

        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: before setSurveyRules.. " + evaluatingRules);
        duktape.evaluate("$BK$.setSurveyRules(JSON.stringify(" + jsonArg(evaluatingRules) + "));");
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: after setSurveyRules.. --");
    }

    /**
     * Returns toString of whatever the script returns, or null when Duktape is missing or the
     * script returns nothing.
     */
    public String processInbox(String msgDefs, String eventData) {
        Object result = null;
        if (duktape == null) {
            BKUtilLogger.showInfoLog("bk_test", "duktape is null");
        } else {
            result = duktape.evaluate("processInbox(JSON.stringify(" + jsonArg(msgDefs) + "),JSON.stringify(" + jsonArg(eventData) + "));");
        }
        return result != null ? result.toString() : null;
    }

    /**
     * Runs in this order: build the aggregate map, store the init time, load the rules, then send
     * a session event with a timer of 0, so the rules see that event with the aggregates already
     * in place. prepareAggregateMap takes the values first and the definitions second.
     */
    public void prepareEngine(String aggregatesDefs, final String aggregateVals, String rulesJs,
                              String localStorageMap, Context context) {
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: prepareEngine.. before prepareAggregateMap");
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: aggDefs:" + aggregatesDefs);
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: aggVales:" + aggregateVals);
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: localMap:" + localStorageMap);

        // jsonArg("") would produce JSON.parse(""), which throws, so an empty or missing map
        // becomes an empty JSON array.
        if (localStorageMap == null || localStorageMap.isEmpty()) {
            localStorageMap = "[]";
        }
        if (duktape == null) {
            BKUtilLogger.showInfoLog("bk_test", "duktape is null");
            return;
        }
        duktape.evaluate("prepareAggregateMap(" + jsonArg(aggregateVals) + "," + jsonArg(aggregatesDefs) + "," + jsonArg(localStorageMap) + ");");
        // The timestamp is saved under "bkInitialiseTime" only when a context is given.
        if (context != null) {
            PreferenceStore.getInstance(context).putLong("bkInitialiseTime", System.currentTimeMillis());
        }


        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: prepareEngine.. after prepreAggregateMap");

        duktape.evaluate("$BK$.loadRules(JSON.stringify(" + jsonArg(rulesJs) + "));");
        sendSessionDuration(0L);
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: prepareEngine.. after loadRules");

    }

    /**
     * Builds a session event such as {"type":<session>,"subtype":"Sessions","timer":0,"params":{}}
     * and passes it through processEvent.
     */
    public void sendSessionDuration(long duration) {
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: createSessionEventWithDuration.. " + duration);

        // If a put fails, the error is printed and the object is still sent with the keys it
        // already holds.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", BKProperties.BKEventType.BK_EVENT_SESSION.getValue());
            jsonObject.put("subtype", "Sessions");
            jsonObject.put("timer", duration);
            jsonObject.put("params", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sessionEventJson = jsonObject.toString();
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: createSessionEventWithDuration sessionEventJson.. " + sessionEventJson);

        processEvent(sessionEventJson);

    }

    /**
     * Returns the script result as text, or null in the same cases as processInbox.
     */
    public String evaluateSurveyResponse(String params) {
        Object result = null;
        if (duktape == null) {
            BKUtilLogger.showInfoLog("bk_test", "duktape is null");
        } else {
            result = duktape.evaluate("$BK$.evaluateSurveyResponse(JSON.stringify(" + jsonArg(params) + "));");
        }
        return result != null ? result.toString() : null;
    }

    private static String jsonArg(String json) {
        if (json == null) {
            return "null";
        }
        String literal = JSONObject.quote(json).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        return "JSON.parse(" + literal + ")";
    }


    /**
     * Bound into the context as the global engineListener, so scripts call these methods; every
     * data argument crosses as a string.
     */
    public interface BkRuleEngineListener {
        public void onActionReceived(String campaignId, String messageId, String actionId, String actionType, String actionDataJson, String eventParamsJson);

        public void onAggregatesUpdate(String aggregatesJson);
    }

    /**
     * Bound into the context as the global engineLogger.
     */
    public interface EngineLogger {
        public void log(String message);
    }
}
