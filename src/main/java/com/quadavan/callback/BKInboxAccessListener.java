package com.quadavan.callback;

import java.util.HashMap;
import java.util.List;

/**
 * Receives the inbox messages, each wrapping its activities.
 */
public interface BKInboxAccessListener {
    /**
     * Each message map keeps its activities as a list under "activities".
     */
    void onMessagesAvailable(List<HashMap<String, Object>> messages);
}
