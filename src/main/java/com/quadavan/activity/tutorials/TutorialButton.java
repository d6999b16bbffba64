package com.quadavan.activity.tutorials;

import java.io.Serializable;

/**
 * One button of a tutorial's bottom bar: its text and style (the int flags are 1 for on), its
 * colours as hex codes, and its action (actionType "deeplink" opens link).
 */
public class TutorialButton implements Serializable {

    private String text;
    private float textSize;
    private int bold;
    private int italic;
    private int underline;
    private int roundedCorners;
    private String backgroundColor;
    private String textColor;
    private String link = "";
    private String actionType = "";
    private String actionId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getBold() {
        return bold;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public int getItalic() {
        return italic;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public int getRoundedCorners() {
        return roundedCorners;
    }

    public void setRoundedCorners(int roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Never null: "" when the button has no link.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link == null ? "" : link;
    }

    /**
     * Never null: "" when the button has no action type.
     */
    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType == null ? "" : actionType;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
