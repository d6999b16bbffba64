/*
 * Turns a notification action into a JSON message for the Unity game and a launch of the Unity
 * player activity. onBkNotificationAction packs the action and data under BK_ACTION and BK_DATA.
 * It sends them to onRemoteNotificationReceived on the Unity object NotificationManager when a
 * Unity activity is current, then starts UnityPlayerActivity with the same two extras.
 * CheckForPush filters an incoming intent and, when it qualifies, calls onBkNotificationAction
 * with all extras as a JSON string and a null action.
 */
package com.evsaren.nbadunk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActionUtil {

    public static void onBkNotificationAction(String bkAction,String bkData, Context context ){
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null action leaves BK_ACTION out of
            // the message.
            jsonObject.put("BK_ACTION",bkAction);
            jsonObject.put("BK_DATA", bkData);
            // Unity gets the message only while a Unity activity exists; the activity launch below
            // happens either way and carries the same values.
            if (UnityPlayer.currentActivity != null) {
                UnityPlayer.UnitySendMessage("NotificationManager", "onRemoteNotificationReceived", jsonObject.toString());
            }
            Intent launchIntent = new Intent(context, UnityPlayerActivity.class);
            launchIntent.putExtra("BK_ACTION", bkAction);
            launchIntent.putExtra("BK_DATA", bkData);
            // NEW_TASK lets a non-activity context such as a broadcast receiver start the
            // activity; SINGLE_TOP reuses an instance already on top, which then receives the
            // intent through onNewIntent.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launchIntent);
        } catch (JSONException e) {
            // A JSON failure skips both the Unity message and the activity launch.
            e.printStackTrace();
        }
    }

    /**
     * Forwards the extras of a push intent carrying a "t" key, and neither "bk" nor "sendbird", as app data.
     */
    public static void CheckForPush(Intent intent, Context context) {
        Log.e("xyz", "***** t:");
        if (intent != null) {
                Bundle data = intent.getExtras();
                if (data != null) {
                    if (data.containsKey("t")) {
                        // For example, extras {t:"x", msg:"hi"} are forwarded as BK_DATA
                        // {"t":"x","msg":"hi"}; with a "bk" or "sendbird" key present, nothing is
                        // forwarded.
                        if (!(data.containsKey("bk")) && !data.containsKey("sendbird")){
                            JSONObject jo = new JSONObject();
                            for (String key : data.keySet()) {
                                try {
                                    // A value org.json rejects, such as a NaN double, throws here,
                                    // and only that key is left out.
                                    jo.put(key, data.get(key));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            PushActionUtil.onBkNotificationAction(null, jo.toString(), context);

                }
            }
        }
    }}
}
