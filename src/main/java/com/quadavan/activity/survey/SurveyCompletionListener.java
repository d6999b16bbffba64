package com.quadavan.activity.survey;

/**
 * Told when an activity screen has been completed by the user, so its host can close it.
 */
public interface SurveyCompletionListener {

    /**
     * Takes no result; the host closes the screen in response.
     */
    void onComplete();
}
