/*
 * Holds one trivia's settings and the user's results as plain fields, filled through setters by
 * the code that reads the payload and runs the trivia. Only a few values can be read back: the
 * name, the layout and timer settings, the questions, the grades, and the recorded times and
 * grade. The total score is not stored; each call sums it from the questions, apart from the
 * configured maxScore.
 */
package com.quadavan.activity.trivia.pojos;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The trivia part of an activity: texts and labels, flags, timer settings, the questions and the
 * grades. The time fields, grade and gradeMessage record the user's run (times in seconds);
 * responseJson is the last response built and is not serialised.
 */
public class TriviaData implements Serializable {

    private boolean responseMandatory;
    private String title;
    private String name;
    private String actDirPath;
    private String thankYouMessage;
    private String description;
    private String descImage;
    private String descImageUrl;
    private String continueLabel;
    private String thankYouButtonLabel;
    private String previousLabel;
    private String nextLabel;
    private String leaderBoardTitle;
    private String scoreLabel;
    private String gradeLabel;
    private String responseLabel;
    private boolean allowSkip;
    private boolean fullScreen;
    private boolean floatButton;
    /**
     * Kept as text, not as a LeaderBoardType constant.
     */
    private String leaderBoardType;
    private boolean timerLimit;
    private int timerValue;
    private boolean levelTimer;
    private boolean rewardUser;
    private String correctAnswerFontColor;
    private String wrongAnswerFontColor;
    /**
     * The configured highest score; getTotalScore neither reads it nor is bounded by it.
     */
    private int maxScore;
    /**
     * Null until setQuestions runs, which getTotalScore treats as no questions.
     */
    private ArrayList<TriviaQuestion> questions;
    private TriviaGrades grades;
    /**
     * givenTime and answerTime are both 0 until the run records them.
     */
    private int givenTime;
    private int answerTime;
    private String grade;
    private String gradeMessage;
    private transient JSONObject responseJson;

    public void setResponseMandatory(boolean responseMandatory) {
        this.responseMandatory = responseMandatory;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActDirPath(String actDirPath) {
        this.actDirPath = actDirPath;
    }

    public void setThankYouMessage(String thankYouMessage) {
        this.thankYouMessage = thankYouMessage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescImage(String descImage) {
        this.descImage = descImage;
    }

    public void setDescImageUrl(String descImageUrl) {
        this.descImageUrl = descImageUrl;
    }

    public void setContinueLabel(String continueLabel) {
        this.continueLabel = continueLabel;
    }

    public void setThankYouButtonLabel(String thankYouButtonLabel) {
        this.thankYouButtonLabel = thankYouButtonLabel;
    }

    public void setPreviousLabel(String previousLabel) {
        this.previousLabel = previousLabel;
    }

    public void setNextLabel(String nextLabel) {
        this.nextLabel = nextLabel;
    }

    public void setLeaderBoardTitle(String leaderBoardTitle) {
        this.leaderBoardTitle = leaderBoardTitle;
    }

    public void setScoreLabel(String scoreLabel) {
        this.scoreLabel = scoreLabel;
    }

    public void setGradeLabel(String gradeLabel) {
        this.gradeLabel = gradeLabel;
    }

    public void setResponseLabel(String responseLabel) {
        this.responseLabel = responseLabel;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setFloatButton(boolean floatButton) {
        this.floatButton = floatButton;
    }

    public void setLeaderBoardType(String leaderBoardType) {
        this.leaderBoardType = leaderBoardType;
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

    /**
     * True for one timer over the whole trivia, false for a timer per question.
     */
    public boolean isLevelTimer() {
        return levelTimer;
    }

    public void setLevelTimer(boolean levelTimer) {
        this.levelTimer = levelTimer;
    }

    public void setRewardUser(boolean rewardUser) {
        this.rewardUser = rewardUser;
    }

    public void setCorrectAnswerFontColor(String correctAnswerFontColor) {
        this.correctAnswerFontColor = correctAnswerFontColor;
    }

    public void setWrongAnswerFontColor(String wrongAnswerFontColor) {
        this.wrongAnswerFontColor = wrongAnswerFontColor;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public ArrayList<TriviaQuestion> getQuestions() {
        // Returns the stored list itself, so edits made through it are seen by the next
        // getTotalScore.
        return questions;
    }

    public void setQuestions(ArrayList<TriviaQuestion> questions) {
        // The list is kept as given, not copied.
        this.questions = questions;
    }

    /**
     * Null when the payload had no grades.
     */
    public TriviaGrades getGrades() {
        return grades;
    }

    public void setGrades(TriviaGrades grades) {
        this.grades = grades;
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

    /**
     * The sum of the questions' scores; 0 without questions.
     */
    public int getTotalScore() {
        int total = 0;
        // A null list or null entries add nothing; for example, scores 3, null and 5 give 8.
        if (questions != null) {
            for (TriviaQuestion question : questions) {
                if (question != null) {
                    // Each question's score comes from TriviaQuestion.getScore and is recomputed
                    // on every call, not cached here.
                    total += question.getScore();
                }
            }
        }
        return total;
    }

    /**
     * The grade of the last response built, "-" when none matched.
     */
    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setGradeMessage(String gradeMessage) {
        this.gradeMessage = gradeMessage;
    }

    public void setResponseJson(JSONObject responseJson) {
        this.responseJson = responseJson;
    }
}
