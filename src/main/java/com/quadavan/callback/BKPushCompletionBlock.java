package com.quadavan.callback;

/**
 * Hears whether the push details reached the backend.
 */
public interface BKPushCompletionBlock {
    /**
     * false means the push details did not reach the backend.
     */
    void onCompletion(boolean success);
}
