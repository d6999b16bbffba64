package com.quadavan.journeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's journeys, as the backend hands them out on authentication: steps that name the
 * activity to show in place of a request for a type and tag.
 */
public class JourneyManager {

    private final List<JourneyStep> steps = new ArrayList<>();

    /**
     * Steps as {"activityType", "tag", "type", "status", "activityName"}.
     */
    public JourneyManager(JSONArray journeys) {
        // A null array gives no steps, and entries that are not objects are skipped, so the step
        // list keeps the array's order.
        for (int i = 0; journeys != null && i < journeys.length(); i++) {
            JSONObject step = journeys.optJSONObject(i);
            if (step != null) {
                // A missing field reads as 0 or "", so a step without a tag matches only a null or
                // empty tag.
                steps.add(new JourneyStep(step.optInt("activityType"), step.optString("tag"), step.optString("type"),
                        step.optString("status"), step.optString("activityName")));
            }
        }
    }

    /**
     * The first step for the activity type (any type matches type 0) and tag, or null.
     */
    public JourneyStep findJourney(int activityType, String tag) {
        // Steps are checked in array order, so the first of two matching steps wins.
        for (JourneyStep step : steps) {
            // Only a request of type 0 matches every step. A step stored with type 0 matches only
            // type-0 requests.
            if ((activityType == 0 || step.activityType == activityType) && step.tag.equals(tag == null ? "" : tag)) {
                return step;
            }
        }
        return null;
    }

    public static class JourneyStep {
        private final int activityType;
        private final String tag;
        private final String type;
        private final String status;
        private final String activityName;

        JourneyStep(int activityType, String tag, String type, String status, String activityName) {
            this.activityType = activityType;
            this.tag = tag;
            this.type = type;
            this.status = status;
            this.activityName = activityName;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getActivityName() {
            return activityName;
        }
    }
}
