package com.quadavan.activity.trivia;

/**
 * Trivia question kinds. The payload's "questionType" is the number {@link #getValue} gives.
 */
public enum QuestionType {
    /**
     * getNameForValue matches these numbers, not ordinals, so they must stay as the payload sends
     * them.
     */
    Q_SINGLE_SELECTION_WITHOUT_FREE_FORM(1),
    Q_IMAGE_BASED_QUESTION(2),
    Q_ANSWER_CONTAINS_IMAGE(3),
    Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER(4);

    private final int value;

    QuestionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant name for a payload number, or "" when no constant has that number.
     */
    public static String getNameForValue(int value) {
        for (QuestionType type : values()) {
            if (type.value == value) {
                return type.name();
            }
        }
        // For example 0 or 5 gives "".
        return "";
    }
}
