/*
 * Checks that a trivia activity JSON is parsed into ActivityData with three results: only the
 * question types the SDK shows, a maximum score from each question's settings, and its grades in
 * order. It then checks that, after options are selected and scores set, toJson turns the same
 * data into the response JSON with bit values, total score and grade. The TRIVIA fixture's inline
 * comments give the expected score of each question.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quadavan.activity.trivia.pojos.TriviaData;
import com.quadavan.activity.trivia.pojos.TriviaGrade;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.TriviaJsonConverter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A trivia activity parsed, answered and turned into its response JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class TriviaJsonConverterTest {

    /**
     * Builds one option's JSON with the id doubling as its text; each question in the fixture
     * gives its options distinct powers of two as bit values.
     */
    private static String option(String id, int points, long bit, boolean correct) {
        return "{\"id\":\"" + id + "\",\"option\":\"" + id + "\",\"points\":" + points + ",\"bit_value\":" + bit
                + ",\"is_correct_ans\":" + correct + "}";
    }

    /**
     * There are four questions; q4 is dropped, so parsing keeps three with maximum scores 10, 10
     * and 7. The grades are listed B then A, with ranges 0 to 14 and 15 to 27, and only A carries
     * a reward.
     */
    private static final String TRIVIA = "{\"activityType\":\"11\",\"data\":{\"id\":\"t1\",\"campaignId\":\"c1\","
            + "\"messageId\":\"m1\",\"name\":\"Quiz\",\"allUsersFlag\":1,\"questions\":["
            // no settings: worth its best option (10)
            + "{\"questionId\":\"q1\",\"questionType\":\"1\",\"optionSet\":{\"options\":["
            + option("a", 5, 1, false) + "," + option("b", 10, 2, true) + "," + option("c", 3, 4, false) + "]}},"
            // type 2, score type 2: the sum of the correct options (4 + 6)
            + "{\"questionId\":\"q2\",\"questionType\":\"2\",\"question_settings\":{\"type\":2,\"score_type\":2},"
            + "\"optionSet\":{\"options\":[" + option("d", 4, 1, true) + "," + option("e", 6, 2, true) + ","
            + option("f", 9, 4, false) + "]}},"
            // type 2, score type 1: the fixed score value (7), even without options
            + "{\"questionId\":\"q3\",\"questionType\":\"1\",\"question_settings\":{\"type\":2,\"score_type\":1,\"score_value\":7}},"
            // a type this SDK does not show: dropped
            + "{\"questionId\":\"q4\",\"questionType\":\"9\",\"optionSet\":{\"options\":[" + option("g", 50, 1, true) + "]}}"
            + "],\"grades\":{\"B\":{\"min\":0,\"max\":14,\"localized_text\":\"Good\"},"
            + "\"A\":{\"min\":15,\"max\":27,\"localized_text\":\"Great\",\"reward_type\":\"9\",\"reward\":\"gold.png\"}}}}";

    @Test
    public void parseKeepsTheShownQuestionsWithTheirMaximumScoreAndSortedGrades() throws Exception {
        ActivityData activity = new TriviaJsonConverter(TRIVIA).parseActivity();
        assertEquals(BKActivityTypes.ACTIVITY_TRIVIA, activity.getActivityType());
        assertEquals("t1", activity.getActivityId());
        assertEquals("c1", activity.getCampaignId());
        TriviaData trivia = activity.getTriviaData();
        assertEquals(3, trivia.getQuestions().size());
        assertEquals("q3", trivia.getQuestions().get(2).getQuestionId());
        // 27 is q1's best option 10, plus q2's correct options 4 and 6, plus q3's fixed
        // score_value 7.
        assertEquals(10 + 10 + 7, trivia.getMaxScore());
        List<TriviaGrade> grades = trivia.getGrades().getGradeList();
        // A comes first although B is listed first in the JSON.
        assertEquals("A", grades.get(0).getGrade());
        assertEquals("gold.png", grades.get(0).getRewardValue());
        assertEquals("B", grades.get(1).getGrade());
    }

    @Test
    public void toJsonGivesTheResponsesBitValuesScoreAndGrade() throws Exception {
        TriviaJsonConverter converter = new TriviaJsonConverter(TRIVIA);
        ActivityData activity = converter.parseActivity();
        List<TriviaQuestion> questions = activity.getTriviaData().getQuestions();
        // Selecting b in q1 and d and e in q2, with scores set by hand, gives total_score 10 + 10
        // = 20, which falls in A's range of 15 to 27.
        questions.get(0).getOptions().get(1).setSelected(true);
        questions.get(0).setScore(10);
        questions.get(1).getOptions().get(0).setSelected(true);
        questions.get(1).getOptions().get(1).setSelected(true);
        questions.get(1).setScore(10);
        // q3 was skipped: left out of the responses

        JSONObject json = converter.toJson(activity);
        assertEquals(20, json.getInt("total_score"));
        assertEquals("A", json.getString("grade"));
        assertEquals(BKActivityTypes.ACTIVITY_TRIVIA.getValue(), json.getInt("activityType"));
        JSONArray responses = json.getJSONArray("responses");
        assertEquals(2, responses.length());
        // q1's response carries b's bit value 2; q2's carries 3, from d (1) and e (2) together.
        assertEquals(2, responses.getJSONObject(0).getLong("bit_value"));
        assertEquals("b", responses.getJSONObject(0).getJSONArray("response").getJSONObject(0).getString("option_id"));
        assertEquals(3, responses.getJSONObject(1).getLong("bit_value"));
        assertEquals(2, responses.getJSONObject(1).getInt("selectionType"));
        assertEquals("A", activity.getTriviaData().getGrade());
    }

    @Test
    public void noMatchingGradeGivesAnEmptyGradeAndADash() throws Exception {
        // Setting B's max to -1 gives B the empty range 0 to -1. With nothing selected the score
        // is 0, below A's min of 15, so no grade matches.
        TriviaJsonConverter converter = new TriviaJsonConverter(TRIVIA.replace("\"max\":14", "\"max\":-1"));
        ActivityData activity = converter.parseActivity();
        JSONObject json = converter.toJson(activity);
        // No match gives an empty grade string in the JSON but "-" on the TriviaData, and there
        // are no responses because no option was selected.
        assertEquals("", json.getString("grade"));
        assertEquals("-", activity.getTriviaData().getGrade());
        assertFalse(json.getJSONArray("responses").length() > 0);
    }
}
