package com.quadavan.callback;

/**
 * Hears whether the user's opt-out or opt-in state was stored.
 */
public interface QuadaVanUserStateCompletion {
    /**
     * false means the opt-out or opt-in state was not stored.
     */
    void onCompletion(boolean success);
}
