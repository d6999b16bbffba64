/*
 * Parses a mini-game activity's JSON payload once, in the constructor, into fixed display fields;
 * the payload string itself can be replaced later with setPayload. Strings are read leniently
 * through ActivityPayloadUtils, while numbers and flags use org.json's opt readers with their own
 * defaults.
 */
package com.quadavan.activity.minigames.pojo;

import com.quadavan.activity.ActivityPayloadUtils;
import com.quadavan.core.util.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A mini-game activity: its page, look and messages, read from the activity's data, and the
 * payload (that data, sectors included) that the game page asks for through the JS bridge.
 */
public class MiniGameModel implements Serializable {

    /**
     * Not final: setPayload swaps in the string handed to the game page, while the parsed fields
     * keep the values read from the constructor's payload.
     */
    private String payload;
    private final String gameUrl;
    private final String iconUrl;
    private final String backgroundImage;
    private final String backgroundColor;
    private final String textColor;
    private final String waitMessage;
    private final String resultMessage;
    private final String rewardMessage;
    private final String badgeMessage;
    private final int rewardMessageType;
    private final int cornerStyle;
    private final boolean fullScreen;
    private final boolean closeEnabled;
    private final boolean limitEnabled;
    /**
     * Runtime state set by the screen rather than read from the payload; false until set.
     */
    private boolean closeVisible;
    private boolean sectorLimitType;
    private boolean started;

    public MiniGameModel(String payload) {
        this.payload = payload;
        JSONObject data = JsonUtils.toJsonObject(payload);
        // An unparsable payload gives an empty object, so every string field is "", every int 0
        // and every flag false.
        if (data == null) {
            data = new JSONObject();
        }
        // The JSON keys differ from some field names: "bgImage" and "bgColor" feed the background
        // fields, and "allowSkip" feeds closeEnabled.
        gameUrl = ActivityPayloadUtils.getString(data, "gameUrl");
        iconUrl = ActivityPayloadUtils.getString(data, "iconUrl");
        backgroundImage = ActivityPayloadUtils.getString(data, "bgImage");
        backgroundColor = ActivityPayloadUtils.getString(data, "bgColor");
        textColor = ActivityPayloadUtils.getString(data, "textColor");
        waitMessage = ActivityPayloadUtils.getString(data, "waitMessage");
        resultMessage = ActivityPayloadUtils.getString(data, "resultMessage");
        rewardMessage = ActivityPayloadUtils.getString(data, "rewardMessage");
        badgeMessage = ActivityPayloadUtils.getString(data, "badgeMessage");
        // optInt gives 0 for a missing or non-numeric value.
        rewardMessageType = data.optInt("rewardMessageType");
        cornerStyle = data.optInt("cornerStyle");
        // Only a value reading as 1 turns the flag on; 0, 2 or a missing key leave it false.
        fullScreen = data.optInt("fullScreen") == 1;
        closeEnabled = data.optInt("allowSkip") == 1;
        // optBoolean takes true or the text "true"; unlike the two flags above, a number 1 here
        // reads as false.
        limitEnabled = data.optBoolean("limitEnabled");
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getWaitMessage() {
        return waitMessage;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getRewardMessage() {
        return rewardMessage;
    }

    public String getBadgeMessage() {
        return badgeMessage;
    }

    public int getRewardMessageType() {
        return rewardMessageType;
    }

    public int getCornerStyle() {
        return cornerStyle;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public boolean isLimitEnabled() {
        return limitEnabled;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    public void setSectorLimitType(boolean sectorLimitType) {
        this.sectorLimitType = sectorLimitType;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
