package com.quadavan.activity.tutorials;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tutorial part of an activity: its pages (units) with their files in folderPath, the bottom
 * buttons and how the screen behaves. Click behavior 2 ends the tutorial on a page tap. The
 * buttons show on the last page: at once when buttonDelay is 0, otherwise only when
 * buttonVisibility is 1.
 */
public class Tutorial implements Serializable {

    private String activityId;
    private String campaignId;
    private int buttonDelay;
    private boolean buttonSectionHeight;
    private int buttonVisibility;
    private List<TutorialButton> buttons = new ArrayList<>();
    private int clickBehavior;
    private String folderPath;
    private int maxPosition;
    private String mediaFileName;
    private Map<String, Object> placeholderParams;
    private int playbackMode;
    private List<TutorialUnit> units = new ArrayList<>();
    private boolean partialScreen;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public int getButtonDelay() {
        return buttonDelay;
    }

    public void setButtonDelay(int buttonDelay) {
        this.buttonDelay = buttonDelay;
    }

    /**
     * True for the flow (smaller) button bar height.
     */
    public boolean getButtonSectionHeight() {
        return buttonSectionHeight;
    }

    public void setButtonSectionHeight(boolean buttonSectionHeight) {
        this.buttonSectionHeight = buttonSectionHeight;
    }

    public int getButtonVisibility() {
        return buttonVisibility;
    }

    public void setButtonVisibility(int buttonVisibility) {
        this.buttonVisibility = buttonVisibility;
    }

    public List<TutorialButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<TutorialButton> buttons) {
        this.buttons = buttons;
    }

    public int getClickBehavior() {
        return clickBehavior;
    }

    public void setClickBehavior(int clickBehavior) {
        this.clickBehavior = clickBehavior;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = maxPosition;
    }

    public String getMediaFileName() {
        return mediaFileName;
    }

    public void setMediaFileName(String mediaFileName) {
        this.mediaFileName = mediaFileName;
    }

    /**
     * The number of units; 0 without units.
     */
    public int getPageCount() {
        return units == null ? 0 : units.size();
    }

    public Map<String, Object> getPlaceholderParams() {
        return placeholderParams;
    }

    public void setPlaceholderParams(Map<String, Object> placeholderParams) {
        this.placeholderParams = placeholderParams;
    }

    public int getPlaybackMode() {
        return playbackMode;
    }

    public void setPlaybackMode(int playbackMode) {
        this.playbackMode = playbackMode;
    }

    public List<TutorialUnit> getUnits() {
        return units;
    }

    public void setUnits(List<TutorialUnit> units) {
        this.units = units;
    }

    public boolean isPartialScreen() {
        return partialScreen;
    }

    public void setPartialScreen(boolean partialScreen) {
        this.partialScreen = partialScreen;
    }
}
