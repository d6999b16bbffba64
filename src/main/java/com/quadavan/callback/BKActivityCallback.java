package com.quadavan.callback;

import com.quadavan.activitymanager.BKActivityTypes;
import java.util.Map;

/**
 * Hears an activity screen appear, act and close, or fail to show.
 */
public interface BKActivityCallback {
    void onActivityCreated(BKActivityTypes activityType);

    void onActivityDestroyed(BKActivityTypes activityType);

    /**
     * An error comes as a numeric code, with no activity type.
     */
    void onActivityError(int error);

    void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType, Map<String, Object> params);
}
