package com.quadavan.activity.tutorials;

import java.io.Serializable;

/**
 * One page of a tutorial. Media type 0 is an image (fileName in the tutorial's folder, imageOption
 * 1 fits it, anything else crops it); any other type is a video from videoSource.
 */
public class TutorialUnit implements Serializable {

    private String fileName;
    private int imageOption;
    private int mediaType;
    private String videoSource;
    private int videoOptions;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getImageOption() {
        return imageOption;
    }

    public void setImageOption(int imageOption) {
        this.imageOption = imageOption;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public int getVideoOptions() {
        return videoOptions;
    }

    public void setVideoOptions(int videoOptions) {
        this.videoOptions = videoOptions;
    }
}
