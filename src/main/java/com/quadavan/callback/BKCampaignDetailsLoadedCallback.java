package com.quadavan.callback;

/**
 * Set by the host app to hear about loaded campaign details.
 */
public interface BKCampaignDetailsLoadedCallback {
}
