package com.quadavan.rewards;

/**
 * Hears a rewards request's answer or its error.
 */
public interface BKRewardsResponseListener {
    void rewardsResponse(Object response);

    /**
     * The error is the backend's JSON object when it parses, otherwise the text.
     */
    void onErrorReceived(Object error);
}
