package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;

/**
 * A question's "question_settings": selection type (1 single, 2 multiple) and how it is scored
 * (score_type 1 a fixed score_value, 2 the sum of the correct options' points).
 */
public class QuestionSettings implements Serializable {

    /**
     * All fields start at 0 or null until a setter runs. 0 is neither a selection type nor a score
     * type.
     */
    private int type;
    private int scoreType;
    /**
     * Meaningful only for score_type 1; with score_type 2 the options' points decide the score.
     */
    private int scoreValue;
    private int scoringLogic;
    private int maxOptions;
    private String optionsExhaust;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScoreType() {
        return scoreType;
    }

    public void setScoreType(int scoreType) {
        this.scoreType = scoreType;
    }

    public int getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }

    public void setScoringLogic(int scoringLogic) {
        this.scoringLogic = scoringLogic;
    }

    public void setMaxOptions(int maxOptions) {
        this.maxOptions = maxOptions;
    }

    public void setOptionsExhaust(String optionsExhaust) {
        this.optionsExhaust = optionsExhaust;
    }
}
