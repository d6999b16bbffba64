/*
 * Plain holder for one answer option: its id, text and image, its scoring data (points, correct
 * flag, bit value) and the user's current selection. Setters fill it from the payload and while
 * the trivia runs. Getters exist only for the id, the min and max range, the bit value, the
 * points, the correct flag and the selection.
 */
package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;

/**
 * One answer option of a trivia question. selected is the user's choice, set while the trivia
 * runs; the response sums the bit values of the selected options.
 */
public class TriviaOption implements Serializable {

    private String optionId;
    private String optionText;
    /**
     * max and min are 0 until set.
     */
    private int max;
    private int min;
    private String maxLabel;
    private String minLabel;
    private boolean explanationRequired;
    private String commentLabel;
    /**
     * A long, so up to 64 options can each own a distinct bit; for example, with bit values 1, 2
     * and 4 and the second and third selected, the sum is 6.
     */
    private long bitValue;
    private int points;
    /**
     * Independent of selected: an option can be correct and unselected, or selected and wrong.
     */
    private boolean correctAnswer;
    private String optionImage;
    private String optionImageUrl;
    /**
     * False until setSelected runs, so a new option counts as not chosen.
     */
    private boolean selected;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMaxLabel(String maxLabel) {
        this.maxLabel = maxLabel;
    }

    public void setMinLabel(String minLabel) {
        this.minLabel = minLabel;
    }

    public void setExplanationRequired(boolean explanationRequired) {
        this.explanationRequired = explanationRequired;
    }

    public void setCommentLabel(String commentLabel) {
        this.commentLabel = commentLabel;
    }

    public long getBitValue() {
        return bitValue;
    }

    public void setBitValue(long bitValue) {
        this.bitValue = bitValue;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(boolean correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setOptionImage(String optionImage) {
        this.optionImage = optionImage;
    }

    public void setOptionImageUrl(String optionImageUrl) {
        this.optionImageUrl = optionImageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
