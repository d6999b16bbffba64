package com.quadavan.callback;

/**
 * The host app's catch-all listener, used wherever a call was made without its own listener.
 */
public interface QuadaVanCallback extends BKActivityCallback, BKBadgeAccessListener, BKBannerAdCallback,
        BKInboxAccessListener, BKUserInfoCallback {
}
