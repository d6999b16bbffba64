package com.quadavan.callback;

import java.util.HashMap;
import java.util.List;

/**
 * Receives the badges split into "active_list" and "inactive_list".
 */
public interface BKBadgeAccessListener {
    /**
     * Each list holds one map per badge, keyed by field name.
     */
    void onBadgesAvailable(HashMap<String, List<HashMap<String, Object>>> badges);
}
