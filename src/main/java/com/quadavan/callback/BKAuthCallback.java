package com.quadavan.callback;

/**
 * Hears the result of the SDK's authentication.
 */
public interface BKAuthCallback {
    void onAuthenticationSuccess();

    /**
     * The error arrives as text, not as a code.
     */
    void onAuthenticationError(String error);
}
