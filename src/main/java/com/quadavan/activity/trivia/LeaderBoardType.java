package com.quadavan.activity.trivia;

/**
 * The leaderboard a trivia shows. The payload names the constant ("leaderBoardType"); a missing
 * or unknown name is stored as {@link #none}.
 */
public enum LeaderBoardType {
    /**
     * none is the only constant, so any other payload name is stored as none.
     */
    none(0);

    private final int value;

    LeaderBoardType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
