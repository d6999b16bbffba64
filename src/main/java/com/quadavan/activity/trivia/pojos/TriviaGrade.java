package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;

/**
 * One grade of a trivia: the total-score range [min, max] (both ends inclusive), its reward and
 * text, and how many responses fell into it.
 */
public class TriviaGrade implements Serializable {

    private String grade;
    /**
     * Nothing here keeps ranges apart. With 0–10 and 10–20, a total of 10 falls in both.
     */
    private int min;
    private int max;
    private String rewardType;
    private String reward;
    private String localizedText;
    /**
     * Starts at 0. setCount replaces the value rather than adding to it.
     */
    private int count;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    /**
     * The same value as {@link #getReward}.
     */
    public String getRewardValue() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getLocalizedText() {
        return localizedText;
    }

    public void setLocalizedText(String localizedText) {
        this.localizedText = localizedText;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
