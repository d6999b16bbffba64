/*
 * Holds one trivia question as plain mutable state: what is shown (text, image, comment label,
 * options), how it is timed, and the values from answering it. All reads and writes go through the
 * accessors, which only get or set a field. Serializing a question also serializes its settings
 * and each of its options, so those need to be Serializable as well.
 */
package com.quadavan.activity.trivia.pojos;

import com.quadavan.activity.trivia.QuestionType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One trivia question with its options. score, attempted, givenTime and answerTime record the
 * user's answer (times in seconds) and go into the response.
 */
public class TriviaQuestion implements Serializable {

    private String questionId;
    private QuestionType questionType;
    private String questionImage;
    private String questionImageUrl;
    private String question;
    private String freeFormCommentLabel;
    private boolean timerLimit;
    private int timerValue;
    private boolean levelTimer;
    /**
     * Null until setSettings runs; getSettings hands out this same object, not a copy.
     */
    private QuestionSettings settings;
    /**
     * The concrete ArrayList type is itself Serializable, so the whole list travels with the
     * question provided each TriviaOption can be serialized.
     */
    private ArrayList<TriviaOption> options;
    /**
     * Until their setters run, these four keep Java's defaults, so a fresh question reports score
     * 0, attempted false and both times 0.
     */
    private int score;
    private boolean attempted;
    private int givenTime;
    private int answerTime;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public void setQuestionType(QuestionType questionType) {
        this.questionType = questionType;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public void setQuestionImageUrl(String questionImageUrl) {
        this.questionImageUrl = questionImageUrl;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setFreeFormCommentLabel(String freeFormCommentLabel) {
        this.freeFormCommentLabel = freeFormCommentLabel;
    }

    public boolean isTimerLimit() {
        return timerLimit;
    }

    public void setTimerLimit(boolean timerLimit) {
        this.timerLimit = timerLimit;
    }

    public int getTimerValue() {
        return timerValue;
    }

    public void setTimerValue(int timerValue) {
        this.timerValue = timerValue;
    }

    public boolean isLevelTimer() {
        return levelTimer;
    }

    public void setLevelTimer(boolean levelTimer) {
        this.levelTimer = levelTimer;
    }

    public QuestionSettings getSettings() {
        return settings;
    }

    public void setSettings(QuestionSettings settings) {
        this.settings = settings;
    }

    /**
     * Null when the question had no optionSet.
     */
    public ArrayList<TriviaOption> getOptions() {
        return options;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getOptions.
     */
    public void setOptions(ArrayList<TriviaOption> options) {
        this.options = options;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isAttempted() {
        return attempted;
    }

    public int getGivenTime() {
        return givenTime;
    }

    public void setGivenTime(int givenTime) {
        this.givenTime = givenTime;
    }

    public int getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(int answerTime) {
        this.answerTime = answerTime;
    }
}
