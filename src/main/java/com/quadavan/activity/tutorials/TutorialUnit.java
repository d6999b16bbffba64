/*
 * Reads one tutorial page's values from its JSON object once, at construction, and keeps them
 * final. A key missing from the object falls back to the org.json defaults of "" for strings and 0
 * for ints.
 */
package com.quadavan.activity.tutorials;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One tutorial page: an image file (media type 0, imageOption 1 fits it) or a video.
 */
public class TutorialUnit implements Serializable {

    private final String fileName;
    private final int imageOption;
    private final int mediaType;
    private final String videoSource;
    private final int videoOptions;

    public TutorialUnit(JSONObject unit) {
        fileName = unit.optString("fileName");
        imageOption = unit.optInt("imageOption");
        // A missing mediaType key gives 0, so such a page counts as an image page.
        mediaType = unit.optInt("mediaType");
        videoSource = unit.optString("videoSource");
        videoOptions = unit.optInt("videoOptions");
    }

    public String getFileName() {
        return fileName;
    }

    public int getImageOption() {
        return imageOption;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public int getVideoOptions() {
        return videoOptions;
    }
}
