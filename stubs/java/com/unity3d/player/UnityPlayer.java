/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not part of this project).
 * It keeps the current game activity and, instead of delivering UnitySendMessage to C# scripts,
 * records and logs each message so that runs and tests can read what the game would have heard.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, message});
        }
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
