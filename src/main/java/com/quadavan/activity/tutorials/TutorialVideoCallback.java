package com.quadavan.activity.tutorials;

/**
 * Told when a tutorial page's video has played to its end.
 */
public interface TutorialVideoCallback {

    /**
     * Called from the page VideoView's completion listener when playback ends.
     */
    void onVideoCompleted();
}
