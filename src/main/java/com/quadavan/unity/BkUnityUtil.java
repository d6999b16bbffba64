/*
 * Converts JSON-string arguments into the Bundle, Map and typed values that the SDK instance from
 * QuadaVan.getBKInstance() expects, and turns the SDK's callback results back into strings or JSON
 * text. Static helpers and instance methods on the eager singleton both forward to that SDK
 * instance, and most parse failures are printed and swallowed. Private adapter classes wrap the
 * nested string-based listener interfaces, so typed SDK callbacks arrive as plain strings. The
 * state held here is the singleton's push listener and the static init listener. getInbox and
 * getAchievements block the calling thread on a latch until the SDK's callback has filled their
 * result.
 */
package com.quadavan.unity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.quadavan.BKEventTracker;
import com.quadavan.QuadaVan;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKBadgeAccessListener;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.callback.BKPushCompletionBlock;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.callback.QuadaVanUserStateCompletion;
import com.quadavan.rewards.BKRewardsResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.JsonMapUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BkUnityUtil {

    /**
     * Eagerly created single instance; the private constructor means every getInstance call
     * returns this same object, so pushListener is effectively one global slot.
     */
    private static final BkUnityUtil instance = new BkUnityUtil();
    /**
     * Replaced on every startQuadaVanEngine call, so only the most recent listener is kept; public
     * and static, so it is reachable without the singleton.
     */
    public static BkUnityInitListener bkUnityAuthCallback;
    /**
     * Null until registerBkPushListener runs; while null, notifyBkPushAction drops actions without
     * error.
     */
    private BkUnityPushListener pushListener;
    /**
     * Flattens only the top-level keys, each stored as a string via optString, so numbers and
     * nested values become their text. For example, {"a":1,"b":{"c":2}} gives a="1" and
     * b="{\"c\":2}".
     */
    private static Bundle toBundle(JSONObject jsonObject) {
        Bundle b = new Bundle();
        for (Iterator iter = jsonObject.keys(); iter.hasNext(); ) {
            String key = (String) iter.next();
            b.putString(key, jsonObject.optString(key));
        }
        return b;
    }

    private BkUnityUtil() { }

    /**
     * If data is not valid JSON, the exception is printed and the SDK is not called.
     */
    public static void buildEnhancedPushNotification(Context context, String data, boolean isDownloaded) {
        try {
            final Bundle bundle = toBundle(new JSONObject(data));
            QuadaVan.getBKInstance().buildEnhancedPushNotification(context,bundle,isDownloaded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Note the SDK takes the flag before the context, the reverse of this method's parameter
     * order.
     */
    public static void disableUser(Context context, boolean isUserDisabling,
                                   QuadaVanUserStateCompletion userStateCompletion) {
        QuadaVan.getBKInstance().disableUser(isUserDisabling,context,userStateCompletion);
    }
    /**
     * Returns each permission the manifest requests that is not currently granted, as an array in
     * HashSet order, with duplicates collapsed. For example, if INTERNET is granted and
     * ACCESS_FINE_LOCATION is not, the result is just the location permission.
     */
    public static String[] getAllDeniedPermissions(Context context) {
        Set<String> deniedPermissions = new HashSet<>();
        // Below API 23 permissions are granted at install time, so there is nothing to report.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[0];
        }
        try {
            final String packageName = context.getPackageName();
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(
                            packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests no permissions, hence the
            // null check.
            String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null) {
                for (String p : declaredPermissions) {
                    int check = ContextCompat.checkSelfPermission(context, p);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(p);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deniedPermissions.toArray(new String[0]);
    }

    public static BkUnityUtil getInstance() {
        return instance;
    }

    /**
     * Lets a caller supply the nested BkUnityDispatchCallback where the SDK expects a
     * BKDispatchCallback; the completion flag is forwarded unchanged.
     */
    private static class DispatchCallbackAdapter implements BKDispatchCallback {
        private final BkUnityDispatchCallback dispatchCallback;

        public DispatchCallbackAdapter(BkUnityDispatchCallback dispatchCallback) {
            this.dispatchCallback = dispatchCallback;
        }

        public void onDispatchComplete(boolean flag) {
            this.dispatchCallback.onDispatchComplete(flag);
        }
    }

    public interface BkUnityDispatchCallback {
        void onDispatchComplete(boolean flag);
    }

    /**
     * Static entry point that reaches the singleton's listener and invokes it synchronously on the
     * calling thread.
     */
    public static void notifyBkPushAction(String type, String paramData) {
        BkUnityPushListener listener = BkUnityUtil.getInstance().pushListener;
        if (listener != null) {
            listener.onBkPushAction(type, paramData);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public static void registerBkPushListener(BkUnityPushListener listener) {
        getInstance().pushListener = listener;
    }

    /**
     * Builds a map with exactly the keys pushPayload, userInfo and tag from the top-level JSON,
     * copying only the first level of each nested object. Nested values keep their org.json types
     * rather than becoming maps. For example, {"tag":"t1"} sends two empty maps plus tag "t1".
     */
    public static void sendPushDetails(Context context, String data, BKPushCompletionBlock pushCompletionBlock) {
        Map<String, Object> messageData = new HashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            // A missing "pushPayload" or "userInfo" object is sent as an empty map.
            JSONObject pushPayloadJson = json.optJSONObject("pushPayload");
            if (pushPayloadJson == null) {
                pushPayloadJson = new JSONObject();
            }
            Map<String, Object> pushPayloadMap = new HashMap<>();
            for (Iterator iter = pushPayloadJson.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                pushPayloadMap.put(key, pushPayloadJson.get(key));
            }
            messageData.put("pushPayload", pushPayloadMap);
            JSONObject userInfoJson = json.optJSONObject("userInfo");
            if (userInfoJson == null) {
                userInfoJson = new JSONObject();
            }
            Map<String, Object> userInfoMap = new HashMap<>();
            for (Iterator iter = userInfoJson.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                userInfoMap.put(key, userInfoJson.get(key));
            }
            messageData.put("userInfo", userInfoMap);
            // optString yields an empty string when tag is absent rather than leaving the key out.
            messageData.put("tag", json.optString("tag"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so invalid data still reaches the SDK, with an empty or
        // partly filled map.
        QuadaVan.getBKInstance().sendPushDetails(context, messageData, pushCompletionBlock);
    }

    public void closeEvent(String value) {
        QuadaVan.getBKInstance().closeEvent(value);
    }


    /**
     * Stores the listener first, then gathers the denied permissions and reads the SDK config.
     * When the config's location flag is set, every denied permission whose name contains
     * "LOCATION" is added to the set, which always starts with WRITE_EXTERNAL_STORAGE.
     */
    public void startQuadaVanEngine(Activity context, BkUnityInitListener listener) {
        bkUnityAuthCallback = listener;
        String[] deniedPermissions = getAllDeniedPermissions(context);
        Set<String> allPermissions = new HashSet<>();
        allPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");

        try {
            JSONObject obj = BKEventTracker.readUpshotConfig(context);
            BKUtilLogger.devV(" upshotconfig location:" +obj.optBoolean("location"));
            // optBoolean is false when the key is missing or not boolean-like. For example, with
            // {"location":true} and ACCESS_COARSE_LOCATION denied, the set ends with
            // WRITE_EXTERNAL_STORAGE and ACCESS_COARSE_LOCATION.
            if(obj.optBoolean("location")) {
                for (String perm : deniedPermissions) {
                    if (perm.contains("LOCATION")) {
                        allPermissions.add(perm);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public void setApplicationPlatform() {

    }

    /**
     * Converts the JSON through JsonMapUtils.toHashMap into a String-to-String map and returns the
     * SDK's result string, or null when data is not valid JSON.
     */
    public String createAttributionEvent(String data) {
        try {
            JSONObject jobject = new JSONObject(data);
            HashMap<String, String> hashMap = JsonMapUtils.toHashMap(jobject);
            return QuadaVan.getBKInstance().createAttributionEvent(hashMap);
        } catch (JSONException e) {
            e.printStackTrace();
            BKUtilLogger.showErrorLog("BkUnityUtil","BK create event, invalid payload.", e);
            return null;
        }

    }

    /**
     * Returns the SDK's result for the created event, or null when paramsJson cannot be parsed, in
     * which case no event is created.
     */
    public String createEvent(String paramsJson, String eventName, boolean isImmediateDispatch) {
        try {
            // The JSON params come first and the event name second; keep this order when calling
            // createEvent.
            JSONObject jsonObject = new JSONObject(paramsJson);
            Map<String, Object> newDataMap = JsonMapUtils.toMap(jsonObject);

            return QuadaVan.getBKInstance().createEvent(eventName,
                    (HashMap<String, Object>) newDataMap, isImmediateDispatch);
        } catch (JSONException e) {
            e.printStackTrace();
            BKUtilLogger.showErrorLog("BkUnityUtil","BK create event, invalid payload.", e);
        }

        return null;
    }

    public String createLocationEvent(double latitude, double longitude) {
        return QuadaVan.getBKInstance().createLocationEvent(latitude, longitude);
    }

    /**
     * Always creates the event named "pageViewNative" with immediate dispatch. For example,
     * ("Home", "{\"level\":3}") sends {level=3, pageTo=Home}, and invalid JSON returns null
     * without creating an event.
     */
    public String createPageViewEvent(String pageName, String paramsJson) {
        try {
            Map<String, Object> newParams;
            // An empty or null paramsJson gives an event whose only param is pageTo.
            if (TextUtils.isEmpty(paramsJson))  {
                newParams = new HashMap<>();
            } else {
                JSONObject paramsObject = new JSONObject(paramsJson);
                newParams = JsonMapUtils.toMap(paramsObject);
            }
            // Set after parsing, so it overrides any "pageTo" key in paramsJson.
            newParams.put("pageTo", pageName);
            return QuadaVan.getBKInstance().createEvent("pageViewNative", (HashMap<String, Object>) newParams, true);
        } catch (JSONException e) {
            e.printStackTrace();
            BKUtilLogger.showErrorLog("BkUnityUtil","BK createPageViewEvent, paramsJson is invalid", e);

        }
        return null;
    }

    /**
     * A fresh adapter is made on each call, so several dispatches can each report to their own
     * callback.
     */
    public void dispatchNow(Context context, boolean showProgress, BkUnityDispatchCallback callback) {
        QuadaVan.getBKInstance().dispatchNow(context, showProgress, new DispatchCallbackAdapter(callback));
    }

    /**
     * The SDK reports results as plain Objects; this adapter hands each one on as its toString
     * text, so the receiver sees whatever string form that object gives.
     */
    private static class RewardsListenerAdapter implements BKRewardsResponseListener {
        private final BkUnityRewardDispatchCallback rewardCallback;

        public RewardsListenerAdapter(BkUnityRewardDispatchCallback rewardCallback) {
            this.rewardCallback = rewardCallback;
        }

        @Override
        public void onErrorReceived(Object errorDetails) {
            this.rewardCallback.onErrorReceived(errorDetails.toString());

        }

        @Override
        public void rewardsResponse(Object rewardsObj) {
            this.rewardCallback.rewardsResponse(rewardsObj.toString());

        }
    }

    public interface BkUnityRewardDispatchCallback {
        void onErrorReceived(String errorDetails);
        void rewardsResponse(String rewardsObj);
    }

    /**
     * An exception thrown while starting the request is printed and swallowed, and the listener is
     * not notified of it; page is passed through unchecked.
     */
    public void getRewardHistory(Context context, String programId, int page, BkUnityRewardDispatchCallback listener) {
        try {
            QuadaVan.getBKInstance().getRewardHistoryForProgramId(context, programId, page, new RewardsListenerAdapter(listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same failure handling as getRewardHistory: a thrown exception is printed and the listener
     * hears nothing.
     */
    public void getRewardRules(Context context, String programId, BkUnityRewardDispatchCallback listener) {
        try {
            QuadaVan.getBKInstance().getRewardDetailsForProgramId(context, programId,
                    new RewardsListenerAdapter(listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the status across all programs, with no program id, and reports through the same
     * adapter.
     */
    public void getRewardsList(Context context, BkUnityRewardDispatchCallback listener) {
        try {
            QuadaVan.getBKInstance().getRewardsStatusWithCompletionBlock(context, new RewardsListenerAdapter(listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points, expiry hours and reward name are passed to the SDK unvalidated; a thrown exception
     * is only printed.
     */
    public void redeemRewards(Context context, String programId, int points, int expiryHours, String rewardname, BkUnityRewardDispatchCallback listener) {
        try {
            QuadaVan.getBKInstance().redeemRewardsWithProgramId(context, programId, points, expiryHours, rewardname,
                    new RewardsListenerAdapter(listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSDKVersion() {
        return QuadaVan.getBKInstance().getSdkVersion();
    }

    /**
     * Renames known profile keys to the names the bundle uses, for example token to gcm and appuID
     * to appuid, while most keep their own name. Every key not in the table goes into a nested
     * "others" map instead. For example, {"firstName":"A","age":30,"lat":1.0,"lng":2.0} sets
     * firstName="A", age as int 30, puts lat and lng under others, then calls setLocation(1.0,
     * 2.0).
     */
    public void setUserInfo(String data, BKUserInfoCallback callback) {
        Map<String, String> otherKeysMap = new HashMap<String, String>();
        otherKeysMap.put("lastName", "lastName");
        otherKeysMap.put("middleName", "middleName");
        otherKeysMap.put("firstName", "firstName");
        otherKeysMap.put("language", "language");
        otherKeysMap.put("occupation", "occupation");
        otherKeysMap.put("qualification", "qualification");
        otherKeysMap.put("phone", "phone");
        otherKeysMap.put("localeCode", "localeCode");
        otherKeysMap.put("userName", "userName");
        otherKeysMap.put("email", "email");
        otherKeysMap.put("appuID", "appuid");
        otherKeysMap.put("facebookID", "facebook");
        otherKeysMap.put("twitterID", "twitter");
        otherKeysMap.put("foursquareID", "foursquare");
        otherKeysMap.put("linkedinID", "linkedin");
        otherKeysMap.put("googleplusID", "googleplus");
        otherKeysMap.put("enterpriseUID", "enterpriseuid");
        otherKeysMap.put("advertisingID", "advertisingid");
        otherKeysMap.put("instagramID", "instagramID");
        otherKeysMap.put("pinterest", "pinterest");
        otherKeysMap.put("token", "gcm");
        otherKeysMap.put("gender", "gender");
        otherKeysMap.put("maritalStatus", "maritalStatus");
        otherKeysMap.put("year", "year");
        otherKeysMap.put("month", "month");
        otherKeysMap.put("day", "day");
        otherKeysMap.put("age", "age");
        otherKeysMap.put("email_opt", "email_opt");
        otherKeysMap.put("push_opt", "push_opt");
        otherKeysMap.put("sms_opt", "sms_opt");
        otherKeysMap.put("data_opt", "data_opt");
        otherKeysMap.put("ip_opt", "ip_opt");
        try
        {
            // Invalid JSON is printed and swallowed, so neither the bundle nor the location is
            // sent and this method never invokes the callback.
            JSONObject profile = new JSONObject(data);
            JSONObject others = new JSONObject();
            Bundle userinfo = new Bundle();
            for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = profile.get(key);
                if (otherKeysMap.containsKey(key))
                {
                    String newKey = otherKeysMap.get(key);
                    // org.json parses whole numbers within int range as Integer, so larger ones
                    // arrive as Long and fall through to the string branch; doubles are narrowed
                    // to float, and booleans become "true" or "false".
                    if ((value instanceof Integer)) {
                        userinfo.putInt(newKey, profile.optInt(key));
                    }else if ((value instanceof Float) || (value instanceof Double)) {
                        userinfo.putFloat(newKey, (float)profile.optDouble(key));
                    }else {
                        userinfo.putString(newKey, profile.optString(key));
                    }
                }
                else
                {
                    others.put(key, value);
                }
            }
            // The "others" entry is added only when at least one unknown key was seen, so its
            // absence means every key was recognised.
            if (others.length() != 0)
            {
                Map<String, Object> customParams = JsonMapUtils.toMap(others);
                userinfo.putSerializable("others", (HashMap<String, Object>) customParams);
            }
            QuadaVan.getBKInstance().setUserInfoBundle(userinfo, callback);
            // Location is set only after the profile bundle, and only when both lat and lng exist;
            // a non-numeric value gives NaN from optDouble.
            if ((profile.has("lat")) && (profile.has("lng")))
            {
                double lat = profile.optDouble("lat");
                double lng = profile.optDouble("lng");
                QuadaVan.getBKInstance().setLocation(lat, lng);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getUpshotUserID(Context context) {
        return QuadaVan.getBKInstance().getUserId(context);
    }

    /**
     * Copies each user detail into a JSON object and returns its text; the SDK is asked for
     * details with a null argument.
     */
    public String getUserInfo() {
        Map<String, Object> userDetails = QuadaVan.getBKInstance().getUserDetails(null);

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : userDetails.entrySet()) {
            try {
                // A null value leaves the key out, and a value put rejects, such as a non-finite
                // double, is printed and skipped while the other entries are still returned.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }


    public void terminate(Context context) {
        QuadaVan.getBKInstance().terminate(context);
    }

    /**
     * Valid JSON is flattened through toBundle. For text that is not JSON, such as "abc", the SDK
     * instead gets a bundle holding the raw text under the key "bk".
     */
    public void handlePushNotification(Context context, String pushPayload) {
        try {
            JSONObject json = new JSONObject(pushPayload);
            final Bundle bundle = toBundle(json);// Complete push payload is passed from unity
            QuadaVan.getBKInstance().handlePushNotification(context, bundle);
        } catch (JSONException e) {
            final Bundle bundle = new Bundle();
            bundle.putString("bk", pushPayload);
            QuadaVan.getBKInstance().handlePushNotification(context, bundle);
        }
    }
    /**
     * Turns the SDK's typed activity callbacks into the string-based BkUnityActivityListener
     * calls, sending activity types as their numeric value in decimal text.
     */
    private static class ActivityListenerAdapter implements BKActivityCallback {

        private final BkUnityActivityListener activityListener;

        public ActivityListenerAdapter(BkUnityActivityListener activityListener) {
            this.activityListener = activityListener;
        }
        @Override
        public void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType, Map<String, Object> params) {
            // Writes into the SDK's own params map, so that map must accept changes; an existing
            // activityType key is overwritten.
            params.put("activityType", String.valueOf(activityType.getValue()));

            // params should be sent in json format to unity
            JSONObject jsonObject = new JSONObject();
            for (String key : params.keySet()) {
                try {
                    jsonObject.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.activityListener.onBkActivityPrformedAction(jsonObject.toString());
        }

        @Override
        public void onActivityCreated(BKActivityTypes activityType) {
            this.activityListener.onBkActivityDidAppear(String.valueOf(activityType.getValue()));
        }

        @Override
        public void onActivityDestroyed(BKActivityTypes activityType) {
            this.activityListener.onBkActivityDidDismiss(String.valueOf(activityType.getValue()));
        }

        /**
         * Errors are only logged; the wrapped listener is not told about them.
         */
        @Override
        public void onActivityError(int error) {
            BKUtilLogger.showErrorLog("BkUnityUtil","BK Acitivity error: " + error);
        }
    }

    /**
     * Receives activity types as decimal strings and action params as JSON object text that
     * includes an activityType key.
     */
    public interface BkUnityActivityListener {
        void onBkActivityDidAppear(String activityType);
        void onBkActivityDidDismiss(String activityType);
        void onBkActivityPrformedAction(String params);
    }


    /**
     * -1 stands for no particular type and is mapped to ACTIVITY_ANY's value; any other number
     * goes through BKActivityTypes.parse unchanged.
     */
    public void showActivity(Context context, int activityType, String activityId, BkUnityActivityListener listener) {
        if (activityType == -1) {
            activityType = BKActivityTypes.ACTIVITY_ANY.getValue();
        }

        QuadaVan.getBKInstance().getActivity(context,
                BKActivityTypes.parse(activityType), activityId, new ActivityListenerAdapter(listener));
    }

    /**
     * Looks the activity up by id alone, with no context or type, reporting through the same
     * adapter as showActivity.
     */
    public void showActivityWithId(String activityId, BkUnityActivityListener listener) {
        QuadaVan.getBKInstance().getActivity(activityId,
                new ActivityListenerAdapter(listener));
    }

    public interface BkUnityInboxCallback {
        void onInboxReceived(String messages);
    }
    /**
     * Blocks the calling thread until the SDK delivers the messages, then calls the callback on
     * that same thread with {"Activities":[...]}, one JSON object per message in delivery order.
     * If the wait is interrupted, the callback still runs with whatever items were added.
     */
    public void getInbox(final BkUnityInboxCallback bkUnityMessageInboxCallback){
        final CountDownLatch latch = new CountDownLatch(1);
        final JSONArray items =new JSONArray();
        QuadaVan.getBKInstance().fetchInboxInfo(new BKInboxAccessListener() {
            @Override
            public void onMessagesAvailable(List<HashMap<String, Object>> messages) {
                for (HashMap<String, Object> map:messages) {
                    JSONObject json = new JSONObject();
                    Set set = map.entrySet();
                    Iterator itr = set.iterator();

                    while(itr.hasNext()){

                        Map.Entry entry = (Map.Entry)itr.next();
                        try {
                            String eventKey=(String)entry.getKey();
                            // An "activities" entry holds the message's one activity map, which is
                            // wrapped in a one-element JSON array.
                            if(eventKey.equalsIgnoreCase("activities"))
                            {
                                // Only element 0 of the list is read and treated as a
                                // String-to-String map; later elements are ignored. For example,
                                // {"id":"m1","activities":[{"type":"survey"}]} keeps the same
                                // shape in the output.
                                HashMap<String,String> activities = (HashMap<String, String>) ((List<?>) entry.getValue()).get(0);
                                JSONObject activity = new JSONObject();
                                Iterator<Map.Entry<String,String>> it = activities.entrySet().iterator();
                                while(it.hasNext()){
                                    Map.Entry<String,String> pair = it.next();
                                    activity.put(pair.getKey(),pair.getValue());
                                }
                                JSONArray activityArray = new JSONArray();
                                activityArray.put(activity);
                                json.put(eventKey,activityArray);
                            }
                            else
                            {
                                // All other values are stored as they are, without conversion.
                                json.put(eventKey,entry.getValue());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    items.put(json);
                }
                // Counting down only after every message is appended means the waiting thread sees
                // the complete array.
                latch.countDown();
            }
        });


        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JSONObject bkMessageDictionary = new JSONObject();
        try {
            bkMessageDictionary.put("Activities",items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bkUnityMessageInboxCallback.onInboxReceived(bkMessageDictionary.toString());// need to call after getting list of messages
    }

    public void removeTutorial(Context context) {
        QuadaVan.getBKInstance().removeTutorial(context);
    }

    public void resetQuadaVanData(Context context) {
        QuadaVan.getBKInstance().resetQuadaVanData(context);
    }
    /**
     * Blocks until the SDK reports badges, then returns
     * {"active_list":[...],"inactive_list":[...]} as text; an interrupted wait returns whatever
     * was filled so far.
     */
    public String getAchievements() {
        final CountDownLatch latch = new CountDownLatch(1);

        final JSONObject achievements = new JSONObject();
        final JSONArray activeList = new JSONArray();
        final JSONArray inactiveList = new JSONArray();
        try {
            // The arrays are stored by reference before the callback runs, so badges appended
            // later still appear in the returned text.
            achievements.put("active_list",activeList);
            achievements.put("inactive_list",inactiveList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QuadaVan.getBKInstance().getBadges(new BKBadgeAccessListener() {
            @Override
            public void onBadgesAvailable(HashMap<String, List<HashMap<String, Object>>> badgeLists) {
                // Each list name maps to its badges, and any name other than active_list, ignoring
                // case, is filed under inactive_list.
                for ( Map.Entry listEntry : badgeLists.entrySet()) {

                    String listName = (String) listEntry.getKey();
                    List<HashMap<String, Object>> badgeList =badgeLists.get(listName);
                    for (HashMap<String, Object> badge : badgeList) {
                        JSONObject achievement = new JSONObject();
                        Set set = badge.entrySet();
                        Iterator itr = set.iterator();
                        while(itr.hasNext()){
                            Map.Entry entry = (Map.Entry)itr.next();
                            String eventKey = (String) entry.getKey();
                            final Object value = entry.getValue();
                            try {
                                // Renames id to badge, desc to badgeDesc, image to imagePath and
                                // at to achivedTime, and copies five other keys as they are; all
                                // other keys are dropped. For example,
                                // {"id":"b1","at":123,"color":"red"} becomes
                                // {"badge":"b1","achivedTime":123}.
                                if(eventKey.equals("id")) {
                                    achievement.put("badge", value);
                                }
                                if(eventKey.equals("desc")) {
                                    achievement.put("badgeDesc", value);
                                }
                                if(eventKey.equals("image")) {
                                    achievement.put("imagePath", value);
                                }
                                if(eventKey.equals("activityName")) {
                                    achievement.put("activityName", value);
                                }
                                if(eventKey.equals("title")) {
                                    achievement.put("title", value);
                                }
                                if(eventKey.equals("tags")) {
                                    achievement.put("tags", value);
                                }
                                if(eventKey.equals("status")) {
                                    achievement.put("status", value);
                                }
                                if(eventKey.equals("campaignName")) {
                                    achievement.put("campaignName", value);
                                }
                                if(eventKey.equals("at")) {
                                    achievement.put("achivedTime", value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        //Compare badge type with string "active_list" or "inactive_list".
                        if(listName.equalsIgnoreCase("active_list"))
                        {
                            activeList.put(achievement);
                        }
                        else
                        {
                            inactiveList.put(achievement);
                        }
                    }
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return achievements.toString();
    }
    /**
     * The listener passed to startQuadaVanEngine, kept in the static bkUnityAuthCallback field.
     */
    public interface BkUnityInitListener {
        void onAuthenticationSuccess();
        void onAuthenticationError(String error);
    }

    /**
     * Receives the type and paramData strings given to notifyBkPushAction, unchanged.
     */
    public interface BkUnityPushListener {
        void onBkPushAction(String type, String paramData);
    }
}
