package com.quadavan.activity.tutorials;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tutorial part of an activity, read from its data: its pages (units) with their files in
 * folderPath, the bottom buttons and how the screen behaves. Click behavior 2 ends the tutorial on
 * a page tap. The buttons show on the last page: at once when buttonDelay is 0, otherwise only
 * when buttonVisibility is 1. Button links may hold the placeholders given here.
 */
public class Tutorial implements Serializable {

    private final String activityId;
    private final String campaignId;
    private final int buttonDelay;
    private final boolean flowButtons;
    private final int buttonVisibility;
    /**
     * Filled only in the constructor. The getters return these lists themselves.
     */
    private final List<TutorialButton> buttons = new ArrayList<>();
    private final int clickBehavior;
    private final String folderPath;
    private final int maxPosition;
    private final String mediaFileName;
    private final HashMap<String, Object> placeholderParams;
    private final int playbackMode;
    private final List<TutorialUnit> units = new ArrayList<>();
    private final boolean partialScreen;

    public Tutorial(JSONObject data, String folderPath, HashMap<String, Object> placeholderParams) {
        activityId = data.optString("id");
        campaignId = data.optString("campaignId");
        // Missing keys read as 0 for ints and "" for strings, so a tutorial without buttonDelay
        // shows its buttons at once.
        buttonDelay = data.optInt("buttonDelay");
        // Only the value 1 turns flow buttons on. Any other number, or a missing key, leaves them
        // off.
        flowButtons = data.optInt("flowButtons") == 1;
        buttonVisibility = data.optInt("buttonVisibility");
        clickBehavior = data.optInt("clickBehavior");
        maxPosition = data.optInt("maxPosition");
        mediaFileName = data.optString("mediaFile");
        playbackMode = data.optInt("playbackMode");
        // Same rule as flowButtons: partialScreen is on only for exactly 1.
        partialScreen = data.optInt("partialScreen") == 1;
        this.folderPath = folderPath;
        // The map is kept as given, so later changes by the caller show through
        // getPlaceholderParams.
        this.placeholderParams = placeholderParams;
        JSONArray unitArray = data.optJSONArray("units");
        // A missing units array gives no pages and a page count of 0. The same holds for buttons
        // below.
        for (int i = 0; unitArray != null && i < unitArray.length(); i++) {
            units.add(new TutorialUnit(unitArray.optJSONObject(i)));
        }
        JSONArray buttonArray = data.optJSONArray("buttons");
        for (int i = 0; buttonArray != null && i < buttonArray.length(); i++) {
            buttons.add(new TutorialButton(buttonArray.optJSONObject(i)));
        }
    }

    public String getActivityId() {
        return activityId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public int getButtonDelay() {
        return buttonDelay;
    }

    /**
     * True for the smaller "flow" buttons.
     */
    public boolean getButtonSectionHeight() {
        return flowButtons;
    }

    public int getButtonVisibility() {
        return buttonVisibility;
    }

    public List<TutorialButton> getButtons() {
        return buttons;
    }

    public int getClickBehavior() {
        return clickBehavior;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    public String getMediaFileName() {
        return mediaFileName;
    }

    public Map<String, Object> getPlaceholderParams() {
        return placeholderParams;
    }

    public int getPlaybackMode() {
        return playbackMode;
    }

    public List<TutorialUnit> getUnits() {
        return units;
    }

    public int getPageCount() {
        return units.size();
    }

    public boolean isPartialScreen() {
        return partialScreen;
    }
}
