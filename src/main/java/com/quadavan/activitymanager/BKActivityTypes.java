package com.quadavan.activitymanager;

/**
 * The kinds of activity the SDK shows. Each value equals its ordinal, so BKUtils.parseActivityType
 * and parse map a number to the same constant.
 */
public enum BKActivityTypes {
    ACTIVITY_ANY,
    ACTIVITY_SURVEY,
    ACTIVITY_RATINGS,
    ACTIVITY_BANNER_AD,
    ACTIVITY_FULLSCREEN_AD,
    ACTIVITY_CUSTOM_AD,
    ACTIVITY_OPINION_POLL,
    ACTIVITY_TUTORIAL,
    ACTIVITY_IN_APP_MESSAGE,
    ACTIVITY_BADGES,
    ACTIVITY_SCREEN_TIPS,
    ACTIVITY_TRIVIA,
    ACTIVITY_WEB_COMPONENT,
    ACTIVITY_MINI_GAMES;

    public int getValue() {
        // The value is the declaration position, so inserting or reordering a constant renumbers
        // every later type. For example, ACTIVITY_BADGES is 9.
        return ordinal();
    }

    /**
     * Unknown numbers give ACTIVITY_ANY.
     */
    public static BKActivityTypes parse(int value) {
        for (BKActivityTypes type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Negative numbers and numbers of 14 or more land here.
        return ACTIVITY_ANY;
    }
}
