package com.quadavan.activity.tutorials;

/**
 * Driven by the tutorial's slide view: a tap on its shader, and the end of the slide.
 */
public interface SlideController {

    void onShaderClicked();

    /**
     * Called by the slide view when its slide has ended.
     */
    void onSlideEnd();
}
