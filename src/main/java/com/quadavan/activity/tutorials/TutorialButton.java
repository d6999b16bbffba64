package com.quadavan.activity.tutorials;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One button of a tutorial's bottom bar: its text and style (the int flags are 1 for on), its
 * colours as hex codes, and its action (actionType "deeplink" opens link).
 */
public class TutorialButton implements Serializable {

    private final String text;
    private final float textSize;
    private final int bold;
    private final int italic;
    private final int underline;
    private final int roundedCorners;
    private final String backgroundColor;
    private final String textColor;
    private final String link;
    private final String actionType;
    private final String actionId;

    public TutorialButton(JSONObject button) {
        text = button.optString("text");
        // Defaults to 16 when the key is missing or not a number, then is narrowed to float.
        textSize = (float) button.optDouble("textSize", 16);
        // The style flags read 0 when missing, so a button stays plain unless the data says 1.
        bold = button.optInt("bold");
        italic = button.optInt("italic");
        underline = button.optInt("underline");
        roundedCorners = button.optInt("roundedCorners");
        backgroundColor = button.optString("bgColor");
        // A missing textColor gives white (#FFFFFF), while a missing bgColor gives "".
        textColor = button.optString("textColor", "#FFFFFF");
        link = button.optString("link");
        actionType = button.optString("actionType");
        actionId = button.optString("actionId");
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getBold() {
        return bold;
    }

    public int getItalic() {
        return italic;
    }

    public int getUnderline() {
        return underline;
    }

    public int getRoundedCorners() {
        return roundedCorners;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    /**
     * Never null: "" when the button has no link.
     */
    public String getLink() {
        return link;
    }

    /**
     * Never null: "" when the button has no action type.
     */
    public String getActionType() {
        return actionType;
    }

    public String getActionId() {
        return actionId;
    }
}
