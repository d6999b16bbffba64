package com.quadavan.callback;

/**
 * Hears whether the user's profile was uploaded.
 */
public interface BKUserInfoCallback {
    /**
     * false means the profile upload did not succeed.
     */
    void onUserInfoUploaded(boolean success);
}
