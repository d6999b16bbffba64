package com.quadavan.activity.customactivity;

/**
 * How an activity was skipped: by its own page, by the close button after it was ready, or by the
 * close button while it was still loading.
 */
public enum BKSkipActiveMode {
    EXTERNAL(1),
    FORCE(2),
    MANUAL(3);

    /**
     * These numbers are what getValue returns; reordering the constants leaves them unchanged.
     */
    private final int value;

    BKSkipActiveMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
