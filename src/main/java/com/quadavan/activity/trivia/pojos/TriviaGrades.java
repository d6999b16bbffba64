package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A trivia's grades, sorted by grade name.
 */
public class TriviaGrades implements Serializable {

    /**
     * Stored as given; the order comes from whoever sets it.
     */
    private ArrayList<TriviaGrade> gradeList;

    public ArrayList<TriviaGrade> getGradeList() {
        return gradeList;
    }

    public void setGradeList(ArrayList<TriviaGrade> gradeList) {
        this.gradeList = gradeList;
    }

    /**
     * The same list as {@link #getGradeList}.
     */
    public ArrayList<TriviaGrade> getGrades() {
        // Returns the stored list itself, so changes made through either getter affect the grades.
        return gradeList;
    }
}
