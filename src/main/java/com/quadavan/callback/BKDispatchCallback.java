package com.quadavan.callback;

/**
 * Hears whether the waiting events were sent.
 */
public interface BKDispatchCallback {
    /**
     * success is also true when nothing was waiting to send.
     */
    void onDispatchComplete(boolean success);
}
