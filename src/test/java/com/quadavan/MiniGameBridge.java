/*
 * Reaches the mini-game screen's web view and invokes, by reflection, methods of the JavaScript
 * interface registered under "AndroidHandler", so tests drive the screen the way the loaded page
 * would. perform wraps an action and a value into the {"a","v"} JSON string that performAction
 * receives.
 */
package com.quadavan;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quadavan.activity.minigames.BKMiniGamesWebActivity;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Calls the mini-game screen's JS bridge as the game page does.
 */
public final class MiniGameBridge {

    private MiniGameBridge() {
    }

    public static WebView webView(BKMiniGamesWebActivity game) {
        return game.findViewById(com.quadavan.R.id.ID_INNER_LAYOUT);
    }

    /**
     * Takes the first declared method with a matching name, whatever its parameters, so overloads
     * are not told apart. It makes that method accessible before invoking it, and throws
     * NoSuchMethodException when no name matches.
     */
    public static Object call(BKMiniGamesWebActivity game, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView(game)).getJavascriptInterface("AndroidHandler");
        for (Method candidate : bridge.getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(method)) {
                candidate.setAccessible(true);
                return candidate.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static void perform(BKMiniGamesWebActivity game, String action, String value) throws Exception {
        call(game, "performAction", new JSONObject().put("a", action).put("v", value).toString());
    }
}
