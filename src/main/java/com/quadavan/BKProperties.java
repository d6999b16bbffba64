/*
 * Maps event types and subtypes to the integers the backend uses. createEvent writes getValue into
 * each event's "type" and "subtype" fields, so changing a number changes what is sent and stored.
 */
package com.quadavan;

/**
 * Event types and subtypes as the backend numbers them.
 */
public class BKProperties {

    /**
     * A holder of the two enums only; it is never instantiated.
     */
    private BKProperties() {
    }

    public enum BKEventType {
        BK_EVENT_SESSION(1),
        BK_EVENT_CUSTOM(2),
        BK_EVENT_PAGEVIEW(3),
        BK_EVENT_IN_APP_PURCHASE(4),
        BK_EVENT_LOCATION(5),
        BK_EVENT_ACTIVITY(6);

        private final int value;

        BKEventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * createEvent compares subtypes against the attribution and app-launch values to route events
     * to the rule engine.
     */
    public enum BKEventSubType {
        BK_EVENT_APP_LAUNCH(1),
        BK_EVENT_ATTRIBUTION(2),
        BK_EVENT_PAGEVIEW_NATIVE(3),
        BK_EVENT_PAGEVIEW_WEB(4),
        BK_EVENT_LOCATION(5),
        BK_SEVENT_ACTIVITY_PUSH_RECEIVED(6);

        private final int value;

        BKEventSubType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
