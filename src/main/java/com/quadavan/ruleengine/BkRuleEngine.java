/*
 * Guards a BkJsEngine with two volatile flags. init creates the engine and sets initialized only
 * if the wrapper script is evaluated without throwing. prepareEngine waits up to about one second
 * for that flag, prepares aggregates and rules, and then sets jsEnginePrepared. processEvent,
 * setSurveyRules and evaluateSurveyResponse log and drop their work until the engine exists and is
 * prepared. The page-view, attribution and lifecycle senders go through processEvent and share
 * that gate. sendSessionDuration and processInbox call the engine directly.
 */
package com.quadavan.ruleengine;

import android.content.Context;
import android.os.SystemClock;

import com.quadavan.BKProperties;
import com.quadavan.utils.BKUtilLogger;
import com.squareup.duktape.Duktape;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class BkRuleEngine {

    /**
     * Replaced on every init call. It is assigned before initialize runs, so a failed init leaves
     * it non-null while initialized stays false.
     */
    private volatile BkJsEngine jsEngine;
    private final BkJsEngine.EngineLogger engineLogger;
    private final BkJsEngine.BkRuleEngineListener engineListener;
    /**
     * Both flags only ever go from false to true here. Being volatile, a value written by the init
     * thread is seen by the thread polling in prepareEngine.
     */
    private volatile boolean initialized;
    private volatile boolean jsEnginePrepared;

    public BkRuleEngine(BkJsEngine.EngineLogger engineLogger, BkJsEngine.BkRuleEngineListener engineListener) {
        this.engineLogger = engineLogger;
        this.engineListener = engineListener;
    }

    // must be called on background thread
    public void prepareEngine(String aggregatesDefs, String aggregateVals, String rulesJs,
                              String localStorageMap, Context context) {

        // Checks before each sleep, so an engine that is already initialized skips waiting.
        // Otherwise it polls every 100 ms and gives up once 1000 ms have passed. For example, if
        // init finishes at 350 ms, the loop exits after its fourth sleep.
        long startTime = System.currentTimeMillis();
        //Instead of while true, we are giving some timeout for rule Engine to be initialized and return if it is not ready till timeout
        while (!initialized) {
            SystemClock.sleep(100);
            if (System.currentTimeMillis() - startTime >= 1000) {
                BKUtilLogger.showErrorLog("bk", "BK JS ENGINE not initialized, preparation skipped");
                return;
            }
        }
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: prepareEngine before");
        jsEngine.prepareEngine(aggregatesDefs, aggregateVals, rulesJs, localStorageMap, context);
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: prepareEngine after");
        // Set only after the call returns; if it throws, the flag stays false. It is also set when
        // BkJsEngine returned early because Duktape was null.
        jsEnginePrepared = true;

    }

    public void processEvent(String eventData) {
        if (jsEngine == null || !jsEnginePrepared) {
            BKUtilLogger.showErrorLog("bk_test", "BKRuleEngine:: bk rule engine not prepared yet. bkJsEngine :" + jsEngine + ", jsEnginePrepared : " + jsEnginePrepared);
            return;
        }
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: processEvent before");
        jsEngine.processEvent(eventData);
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: processEvent after");
    }

    public void setSurveyRules(String evaluatingRules) {
        if (jsEngine == null || !jsEnginePrepared) {
            BKUtilLogger.showErrorLog("bk_test", "BKRuleEngine in setSurveyRules :: bk rule engine not prepared yet. bkJsEngine :" + jsEngine + ", jsEnginePrepared : " + jsEnginePrepared);
            return;
        }
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: setSurveyRules before");
        jsEngine.setSurveyRules(evaluatingRules);
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: setSurveyRules after");
    }

    /**
     * Skips the prepared check. Any exception is printed, including one from unboxing a null
     * duration or from a jsEngine that init never created.
     */
    public void sendSessionDuration(Long durationInSeconds) {
        try {
            jsEngine.sendSessionDuration(durationInSeconds);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * params is stored as a plain string, so the script gets text such as "{\"screen\":\"home\"}"
     * rather than a nested object.
     */
    public void sendPageViewEvent(String params, long duration) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", BKProperties.BKEventType.BK_EVENT_PAGEVIEW.getValue());
            jsonObject.put("subtype", "PageViews");
            jsonObject.put("timer", duration);
            jsonObject.put("params", params);

            processEvent(jsonObject.toString());
        } catch (Exception e) {
            BKUtilLogger.showErrorLog("bk_test", "BKRuleEngine:: event not processed", e);
        }
    }

    /**
     * A null map gives an empty params object. Values are copied key by key into a nested JSON
     * object.
     */
    public void sendAttributionEvent(HashMap<String, Object> attributionMap) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", BKProperties.BKEventType.BK_EVENT_SESSION.getValue());
            jsonObject.put("subtype", "Attribution");
            jsonObject.put("timer", 0);
            JSONObject tempParams = new JSONObject();


            if (attributionMap != null) {
                Iterator iterator = attributionMap.keySet().iterator();
                while (iterator.hasNext()) {

                    // Keys must be Strings, otherwise the cast throws and the whole attribution
                    // event is dropped and logged.
                    String key = (String) iterator.next();
                    tempParams.put(key, attributionMap.get(key));
                }
            }
            jsonObject.put("params", tempParams);
            processEvent(jsonObject.toString());

        } catch (Exception e) {
            BKUtilLogger.showErrorLog("bk_test", "BKRuleEngine:: attribution event not processed", e);
        }
    }

    /**
     * Any sessionType other than the app-launch value is reported as "AppInstall". No "timer" key
     * is sent, and params is the bare name string.
     */
    public void sendAppLifecycleEvent(int sessionType) {
        String sessionName = "AppInstall";
        if (sessionType == BKProperties.BKEventSubType.BK_EVENT_APP_LAUNCH.getValue()) {
            sessionName = "AppLaunch";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", BKProperties.BKEventType.BK_EVENT_SESSION.getValue());
            jsonObject.put("subtype", "Sessions");
            jsonObject.put("params", sessionName);

            processEvent(jsonObject.toString());
        } catch (Exception e) {
            BKUtilLogger.showErrorLog("bk_test", "BKRuleEngine:: event not processed", e);
        }
    }

    /**
     * If initialize throws, for example on a script evaluation error, the method returns with
     * initialized still false, so a later prepareEngine times out and skips preparation.
     */
    public void init(Context context, String wrapperJS, Duktape duktape) {
        jsEngine = new BkJsEngine(duktape);
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: init before");
        try {
            jsEngine.initialize(wrapperJS, engineLogger, engineListener);
        } catch (Exception e) {
            BKUtilLogger.showDebugLog("bk_test", "Syntax error in rules.js, clearing rules file in cache and db.");
            e.printStackTrace();
            return;
        }
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: init after");
        initialized = true;

    }


    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Not gated on preparation; it needs init to have run so that jsEngine is set.
     */
    public String processInbox(String msgDefs, String eventData) {
        return jsEngine.processInbox(msgDefs, eventData);
    }


    /**
     * Returns null when the engine is not prepared, or when the script yields no result.
     */
    public String evaluateSurveyResponse(String params) {
        String surveyResponse = null;
        if (jsEngine == null || !jsEnginePrepared) {
            BKUtilLogger.showErrorLog("bk_test", "BKRuleEngine in evaluateSurveyResponse :: bk rule engine not prepared yet. bkJsEngine :" + jsEngine + ", jsEnginePrepared : " + jsEnginePrepared);
            return surveyResponse;
        }
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: evaluateSurveyResponse before");
        surveyResponse = jsEngine.evaluateSurveyResponse(params);
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: evaluateSurveyResponse after : " + surveyResponse);

        return surveyResponse;
    }
}
