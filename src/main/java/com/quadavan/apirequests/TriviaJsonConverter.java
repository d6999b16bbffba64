/*
 * Turns a trivia activity JSON payload into an ActivityData that holds a TriviaData with its
 * questions, options, timer settings, labels and grade bands. It also turns the answered activity
 * back into a response JSON object. parseActivity reads the string given to the one-argument
 * constructor and calls parseQuestionType, parseOptions and parseGrades while it builds each part.
 * While parsing it adds up a maximum score for the whole activity. toJson later reads the user's
 * selections and scores from the same TriviaData, chooses a grade, and writes the grade, its
 * message and the built JSON back onto that TriviaData.
 */
package com.quadavan.apirequests;

import android.text.TextUtils;

import com.quadavan.BKEventTracker;
import com.quadavan.activity.ActivityPayloadUtils;
import com.quadavan.activity.trivia.LeaderBoardType;
import com.quadavan.activity.trivia.QuestionType;
import com.quadavan.activity.trivia.pojos.QuestionSettings;
import com.quadavan.activity.trivia.pojos.TriviaData;
import com.quadavan.activity.trivia.pojos.TriviaGrade;
import com.quadavan.activity.trivia.pojos.TriviaGrades;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BKUtils;
import com.quadavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state is the raw payload string. Every other method works on its arguments, so one
 * instance can serialize activities that it did not parse.
 */
public class TriviaJsonConverter {

    /**
     * Raw JSON payload that parseActivity reads. Only the one-argument constructor sets it, so an
     * instance made with the no-argument constructor can use toJson and parseGrades but has
     * nothing for parseActivity to read.
     */
    private String jsonInput;

    public TriviaJsonConverter() {
    }

    public TriviaJsonConverter(String jsonInput) {
        this.jsonInput = jsonInput; //json String
    }

    /**
     * Top-level keys "activityType" and "data", and "questions" inside data, are read with
     * throwing accessors, so a payload missing any of them fails the whole parse. Optional blocks
     * such as timer_settings and grades are wrapped so their failures are dropped. Per-question
     * problems behave differently: an unknown type skips the question, but a non-numeric type
     * string or a bad option bit_value throws out of this method.
     */
    public ActivityData parseActivity() throws JSONException {
        ActivityData activity = new ActivityData();
        ArrayList<TriviaQuestion> questions = new ArrayList<>();
        int totalScore = 0;

        JSONObject jsonObject = new JSONObject(this.jsonInput);

        BKActivityTypes activityType = BKUtils.parseActivityType(jsonObject.getString("activityType"));
        activity.setActivityType(activityType);

        // JSONObject.get throws JSONException when "data" is absent, and the cast throws
        // ClassCastException when it is present but not an object.
        JSONObject dataJson = (JSONObject) jsonObject.get("data");
        String activityId = ActivityPayloadUtils.getString(dataJson, "id");
        String campaignId = ActivityPayloadUtils.getString(dataJson, "campaignId");
        int allUsersFlag = ActivityPayloadUtils.getInt(dataJson, "allUsersFlag");

        activity.setActivityId(activityId);
        activity.setCampaignId(campaignId);
        activity.setAllUsersFlag(allUsersFlag);
        String msgId = ActivityPayloadUtils.getString(dataJson, "messageId");
        activity.setMessageId(msgId);

        // The numeric flags become booleans by comparing with 1, so a value such as 2 counts as
        // false for allowSkip, fullScreen and floatButton.
        int allowSkip = ActivityPayloadUtils.getIntValue(dataJson, "allowSkip");
        int fullscreen = ActivityPayloadUtils.getInt(dataJson, "fullScreen");
        boolean floatButtonFlag = ActivityPayloadUtils.getInt(dataJson, "floatButton") == 1;

        String thankYouMessage = ActivityPayloadUtils.getString(dataJson, "thankyouMessage");
        String description = ActivityPayloadUtils.getString(dataJson, "description");
        String descImage = ActivityPayloadUtils.getString(dataJson, "descImage");
        String descImageUrl = ActivityPayloadUtils.getString(dataJson, "descImageUrl");

        TriviaData gTriviaData = new TriviaData();

        boolean responseMandatory = ActivityPayloadUtils.getBoolean(dataJson, "responseMandatory");
        gTriviaData.setResponseMandatory(responseMandatory);
        String title = ActivityPayloadUtils.getString(dataJson, "title");
        gTriviaData.setTitle(title);
        String name = ActivityPayloadUtils.getString(dataJson, "name");
        gTriviaData.setName(name);
        String actDirPath = ActivityPayloadUtils.getString(dataJson, "actDirPath");
        gTriviaData.setActDirPath(actDirPath);
        gTriviaData.setThankYouMessage(thankYouMessage);
        gTriviaData.setDescription(description);
        gTriviaData.setDescImage(descImage);
        gTriviaData.setDescImageUrl(descImageUrl);

        String continueLabel = ActivityPayloadUtils.getString(dataJson, "continue_btn");
        gTriviaData.setContinueLabel(continueLabel);
        String thankYouButtonLabel = ActivityPayloadUtils.getString(dataJson, "tq_btn");
        gTriviaData.setThankYouButtonLabel(thankYouButtonLabel);
        String previousLabel = ActivityPayloadUtils.getString(dataJson, "prev_btn");
        gTriviaData.setPreviousLabel(previousLabel);
        String nextLabel = ActivityPayloadUtils.getString(dataJson, "next_btn");
        gTriviaData.setNextLabel(nextLabel);
        String leaderBoardTitle = ActivityPayloadUtils.getString(dataJson, "leader_board_title");
        gTriviaData.setLeaderBoardTitle(leaderBoardTitle);
        String scoreLabel = ActivityPayloadUtils.getString(dataJson, "score_label");
        gTriviaData.setScoreLabel(scoreLabel);
        String gradeLabel = ActivityPayloadUtils.getString(dataJson, "grade_label");
        gTriviaData.setGradeLabel(gradeLabel);
        String responseLabel = ActivityPayloadUtils.getString(dataJson, "response_label");
        gTriviaData.setResponseLabel(responseLabel);
        gTriviaData.setAllowSkip(allowSkip == 1);
        gTriviaData.setFullScreen(fullscreen == 1);
        gTriviaData.setFloatButton(floatButtonFlag);

        // valueOf is called only to validate the name, and its result is discarded. A null,
        // misspelled or wrongly cased name makes valueOf throw, and the stored type falls back to
        // the name of LeaderBoardType.none.
        String leaderboardType = ActivityPayloadUtils.getString(dataJson, "leaderBoardType");
        try {
            LeaderBoardType.valueOf(leaderboardType).getValue();
        } catch (Exception e) {
            leaderboardType = LeaderBoardType.none.name();
        }
        gTriviaData.setLeaderBoardType(leaderboardType);
        try {
            // opt returns null for an absent key, which skips the block. A non-object value throws
            // ClassCastException, which the broad catch swallows. Setters that already ran before
            // a failure keep their values.
            JSONObject timerSettings = (JSONObject) dataJson.opt("timer_settings");
            if (timerSettings != null) {
                boolean limit = ActivityPayloadUtils.getBoolean(timerSettings, "limit");
                gTriviaData.setTimerLimit(limit);
                int value = ActivityPayloadUtils.getInt(timerSettings, "value");
                gTriviaData.setTimerValue(value);
                int level = ActivityPayloadUtils.getInt(timerSettings, "level");
                gTriviaData.setLevelTimer(level == 1);
            }
        } catch (Exception e) {
        }
        boolean rewardUser = ActivityPayloadUtils.getBoolean(dataJson, "rewardUser");
        gTriviaData.setRewardUser(rewardUser);
        String correctAnsColor = ActivityPayloadUtils.getString(dataJson, "correctAnswerFontcolor");
        gTriviaData.setCorrectAnswerFontColor(correctAnsColor);
        String wrongAnsColor = ActivityPayloadUtils.getString(dataJson, "wrongAnswerFontcolor");
        gTriviaData.setWrongAnswerFontColor(wrongAnsColor);

        // getJSONArray throws when "questions" is missing or is not an array, which aborts the
        // parse. An empty array gives no questions and a max score of 0.
        JSONArray qJsonArray = dataJson.getJSONArray("questions");

        for (int jIndex = 0; jIndex < qJsonArray.length(); jIndex++) {

            JSONObject questionInfo = (JSONObject) qJsonArray.get(jIndex);
            TriviaQuestion question = new TriviaQuestion();
            String questionId = ActivityPayloadUtils.getString(questionInfo, "questionId");
            question.setQuestionId(questionId);


            // The type arrives as a numeric string. parseQuestionType returns null for any of the
            // four types it does not accept, and such a question is left out entirely: it is not
            // added to the list and adds nothing to the score.
            String sQuestionType = ActivityPayloadUtils.getString(questionInfo, "questionType");
            QuestionType questionType = parseQuestionType(sQuestionType);
            if (questionType == null) {
                continue;
            }
            question.setQuestionType(questionType);

            String image = ActivityPayloadUtils.getString(questionInfo, "questionImage");
            question.setQuestionImage(image);
            String imageUrl = ActivityPayloadUtils.getString(questionInfo, "questionImageUrl");
            question.setQuestionImageUrl(imageUrl);

            String qText = ActivityPayloadUtils.getString(questionInfo, "question");
            question.setQuestion(qText);

            String freeFormCommentLabel = ActivityPayloadUtils.getString(questionInfo, "freeFormCommentLabel");
            question.setFreeFormCommentLabel(freeFormCommentLabel);
            // Each question copies the activity-level timer_settings from dataJson, not anything
            // from questionInfo. Unlike the activity-level block, this catch handles only
            // JSONException, so a non-object value here throws ClassCastException out of
            // parseActivity.
            try {
                JSONObject timerSettings = (JSONObject) dataJson.opt("timer_settings");
                if (timerSettings != null) {
                    boolean limit = ActivityPayloadUtils.getBoolean(timerSettings, "limit");
                    question.setTimerLimit(limit);
                    int value = ActivityPayloadUtils.getInt(timerSettings, "value");
                    question.setTimerValue(value);
                    int level = ActivityPayloadUtils.getInt(timerSettings, "level");
                    question.setLevelTimer(level == 1);
                }
            } catch (JSONException e) {
            }
            // An absent question_settings leaves settings null. The scoring below then treats the
            // question as type 1, and toJson reports it with selectionType 1.
            JSONObject qJsonSettings = (JSONObject) questionInfo.opt("question_settings");
            QuestionSettings qSettings = null;
            if (qJsonSettings != null) {
                qSettings = new QuestionSettings();
                int type = ActivityPayloadUtils.getInt(qJsonSettings, "type");
                qSettings.setType(type);

                int sType = ActivityPayloadUtils.getInt(qJsonSettings, "score_type");
                qSettings.setScoreType(sType);
                int sValue = ActivityPayloadUtils.getInt(qJsonSettings, "score_value");
                qSettings.setScoreValue(sValue);
                int sLogic = ActivityPayloadUtils.getInt(qJsonSettings, "scoring_logic");
                qSettings.setScoringLogic(sLogic);
                int maxOptions = ActivityPayloadUtils.getInt(qJsonSettings, "max_options");
                qSettings.setMaxOptions(maxOptions);
                String optionsExhaust = ActivityPayloadUtils.getString(qJsonSettings, "options_exhaust");
                qSettings.setOptionsExhaust(optionsExhaust);

                question.setSettings(qSettings);
            }

            // Question score: the highest option's points by default, or the sum of the correct options' points
            int scorevalue = 0;
            if (questionInfo.has("optionSet")) {
                JSONObject optionSet = (JSONObject) questionInfo.get("optionSet");
                JSONArray options = optionSet.getJSONArray("options");
                ArrayList<TriviaOption> parsedOptions = parseOptions(options);
                // Worked example with option points 3, 5 and 2: with no settings or type 1 the
                // score is the highest, 5. With type 2 and score_type 2, and only the 5 and 2
                // options correct, it is 7. Type 2 with any other score_type, or any other type,
                // leaves 0 here.
                if (qSettings == null || qSettings.getType() == 1) {
                    for (TriviaOption opt : parsedOptions) {
                        scorevalue = scorevalue < opt.getPoints() ? opt.getPoints() : scorevalue;
                    }
                } else if (qSettings.getType() == 2 && qSettings.getScoreType() == 2) {
                    for (TriviaOption opt : parsedOptions) {
                        scorevalue += opt.isCorrectAnswer() ? opt.getPoints() : 0;
                    }
                }
                question.setOptions(parsedOptions);
            }
            // With type 2 and score_type 1, the fixed score_value replaces whatever the options
            // gave. This applies even when the question has no optionSet.
            if (qSettings != null && qSettings.getType() == 2 && qSettings.getScoreType() == 1) {
                scorevalue = qSettings.getScoreValue();
            }
            // The per-question scores add up to the activity's max score. Skipped question types
            // add nothing.
            totalScore += scorevalue;
            questions.add(question);
        }
        gTriviaData.setMaxScore(totalScore);
        gTriviaData.setQuestions(questions);
        try {
            // optJSONObject returns null when "grades" is absent or not an object. Any exception
            // from parseGrades is swallowed, and the grades are then left unset.
            JSONObject grades = dataJson.optJSONObject("grades");
            if (grades != null) {
                TriviaGrades aGrades = parseGrades(grades);
                gTriviaData.setGrades(aGrades);
            }
        } catch (Exception e) {
        }

        activity.setTriviaData(gTriviaData);

        return activity;
    }

    /**
     * Each key of the object becomes a grade name, and its value must be an object or
     * getJSONObject throws. keys() order is not fixed, so the list is sorted by grade name. Worked
     * example: keys "B", "A+" and "A" come out as A, A+, B. An empty object gives an empty list.
     */
    public TriviaGrades parseGrades(JSONObject grades) throws JSONException {
        Iterator<String> itr = grades.keys();
        ArrayList<TriviaGrade> gradeList = new ArrayList<>();
        while (itr.hasNext()) {
            String key = itr.next();
            JSONObject grade = grades.getJSONObject(key);
            TriviaGrade gGrade = new TriviaGrade();
            gGrade.setGrade(key);
            int min = ActivityPayloadUtils.getInt(grade, "min");
            gGrade.setMin(min);
            int max = ActivityPayloadUtils.getInt(grade, "max");
            gGrade.setMax(max);
            String rewardType = ActivityPayloadUtils.getString(grade, "reward_type");
            gGrade.setRewardType(rewardType);
            String rewardValue = ActivityPayloadUtils.getString(grade, "reward");
            gGrade.setReward(rewardValue);
            String text = ActivityPayloadUtils.getString(grade, "localized_text");
            gGrade.setLocalizedText(text);
            int count = ActivityPayloadUtils.getInt(grade, "count");
            gGrade.setCount(count);
            gradeList.add(gGrade);
        }
        Collections.sort(gradeList, new GradeComparator());
        TriviaGrades aGrades = new TriviaGrades();
        aGrades.setGradeList(gradeList);
        return aGrades;
    }

    /**
     * Builds one TriviaOption per element, in array order, and each element must be a JSON object
     * for the cast to succeed.
     */
    private ArrayList<TriviaOption> parseOptions(JSONArray options) throws JSONException {
        ArrayList<TriviaOption> options_ret = new ArrayList<>();
        for (int oIndex = 0; oIndex < options.length(); oIndex++) {
            TriviaOption option = new TriviaOption();
            JSONObject optionInfo = (JSONObject) options.get(oIndex);
            String oid = ActivityPayloadUtils.getString(optionInfo, "id");
            option.setOptionId(oid);
            String optionText = ActivityPayloadUtils.getString(optionInfo, "option");
            option.setOptionText(optionText);
            int max = ActivityPayloadUtils.getInt(optionInfo, "max");
            option.setMax(max);
            int min = ActivityPayloadUtils.getInt(optionInfo, "min");
            option.setMin(min);
            String maxLable = ActivityPayloadUtils.getString(optionInfo, "max_label");
            option.setMaxLabel(maxLable);
            String minLable = ActivityPayloadUtils.getString(optionInfo, "min_label");
            option.setMinLabel(minLable);
            int i_explanationRequired = ActivityPayloadUtils.getIntValue(optionInfo, "is_explanation_required");
            // Any non-zero value marks the explanation as required, so 2 also means true.
            if (i_explanationRequired == 0) {

                option.setExplanationRequired(false);
            } else {

                option.setExplanationRequired(true);
            }
            String commentLabel = ActivityPayloadUtils.getString(optionInfo, "comment_label");
            option.setCommentLabel(commentLabel);
            // bit_value is required: get throws JSONException when it is missing. Its text is then
            // parsed as a long, so a numeric 4 parses, but a value whose text is "4.0" throws
            // NumberFormatException.
            long lnValue = Long.parseLong(optionInfo.get("bit_value").toString());
            option.setBitValue(lnValue);
            int points = ActivityPayloadUtils.getInt(optionInfo, "points");
            option.setPoints(points);
            boolean correctAnswer = ActivityPayloadUtils.getBoolean(optionInfo, "is_correct_ans");
            option.setCorrectAnswer(correctAnswer);
            String optionImgPath = ActivityPayloadUtils.getString(optionInfo, "optionImg");
            option.setOptionImage(optionImgPath);
            String optionImgUrl = ActivityPayloadUtils.getString(optionInfo, "optionImgUrl");
            option.setOptionImageUrl(optionImgUrl);
            options_ret.add(option);
        }
        return options_ret;
    }

    /**
     * Maps the numeric code to a constant name through QuestionType.getNameForValue. Only four
     * types are accepted, and any other known type or an empty name gives null. Integer.parseInt
     * throws NumberFormatException for a null or non-numeric string, and nothing here catches it.
     */
    private QuestionType parseQuestionType(String questionType) {
        String val = QuestionType.getNameForValue(Integer.parseInt(questionType));
        if (!TextUtils.isEmpty(val)) {
            QuestionType qtype = QuestionType.valueOf(val);
            switch (qtype) {
                case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:

                    return QuestionType.Q_SINGLE_SELECTION_WITHOUT_FREE_FORM;
                case Q_IMAGE_BASED_QUESTION:

                    return QuestionType.Q_IMAGE_BASED_QUESTION;
                case Q_ANSWER_CONTAINS_IMAGE:

                    return QuestionType.Q_ANSWER_CONTAINS_IMAGE;
                case Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER:

                    return QuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER;
            }
        }
        return null;
    }

    /**
     * The reverse of parseQuestionType for the four accepted types. Any other constant falls back
     * to 1. A null qType makes the enum switch throw NullPointerException.
     */
    private int getQuestionTypeId(QuestionType qType) {
        switch (qType) {
            case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
                return QuestionType.Q_SINGLE_SELECTION_WITHOUT_FREE_FORM.getValue();
            case Q_IMAGE_BASED_QUESTION:
                return QuestionType.Q_IMAGE_BASED_QUESTION.getValue();
            case Q_ANSWER_CONTAINS_IMAGE:
                return QuestionType.Q_ANSWER_CONTAINS_IMAGE.getValue();
            case Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER:
                return QuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER.getValue();
        }
        return 1;
    }

    /**
     * Builds the response from the state left on the TriviaData by the answering flow. It also
     * writes the chosen grade, its message and this JSON back onto the TriviaData, and it
     * increments the count of each matching grade. Calling it twice therefore counts twice. A
     * JSONException stops the build and returns the object as filled so far.
     */
    public JSONObject toJson(ActivityData activity) {
        JSONObject mJsonObj = null;
        try {
            mJsonObj = new JSONObject();

            mJsonObj.put("activityId", activity.getActivityId());
            // The same flag is sent under two keys, "allUsersFlag" and "allUsers".
            mJsonObj.put("allUsersFlag", activity.getAllUsersFlag());
            mJsonObj.put("allUsers", activity.getAllUsersFlag());
            mJsonObj.put("appuid", BKEventTracker.getInstance().appUid);

            mJsonObj.put("activityType", BKActivityTypes.ACTIVITY_TRIVIA.getValue());
            mJsonObj.put("campaignId", activity.getCampaignId());
            mJsonObj.put("msgId", activity.getMessageId());
            mJsonObj.put("jeId", activity.getJeId());

            JSONObject platformJSon = new JSONObject();
            platformJSon.put("platform", DeviceUtils.platform);
            platformJSon.put("version", DeviceUtils.getVersion());
            platformJSon.put("deviceName", DeviceUtils.getDeviceName());
            mJsonObj.put("platform", platformJSon);

            TriviaData gAct = activity.getTriviaData();
            try {
                // The answer time is multiplied by 1000, so 12 becomes 12000. It has its own catch
                // so a failure here does not stop the rest of the build.
                mJsonObj.put("responseTime", gAct.getAnswerTime() * 1000);
            } catch (JSONException ex) {

            }
            JSONObject session = new JSONObject();
            session.put("gtime", gAct.getGivenTime());
            session.put("atime", gAct.getAnswerTime());
            // The timer type is 1 for a level timer and 2 otherwise.
            session.put("type", gAct.isLevelTimer() ? 1 : 2);

            mJsonObj.put("timer", session);

            JSONArray respArray = new JSONArray();
            ArrayList<TriviaQuestion> questions = gAct.getQuestions();
            String grade = "";
            String grade_msg = "";
            // One response entry is built per question, but only questions that are marked
            // attempted or have at least one selected option are added to the array.
            for (int k = 0; k < questions.size(); k++) {

                TriviaQuestion aQ = questions.get(k);
                ArrayList<TriviaOption> options = questions.get(k).getOptions();
                JSONObject response = new JSONObject();
                response.put("question_id", aQ.getQuestionId());
                response.put("score", aQ.getScore());
                response.put("selectionType", aQ.getSettings() == null ? 1 : aQ.getSettings().getType());
                response.put("question_type", getQuestionTypeId(aQ.getQuestionType()));
                // Selected options add their bit values together. Worked example: selections with
                // bit values 1 and 4 give 5. A question with null options gets neither "bit_value"
                // nor "response".
                long bitValue = 0;
                boolean answered = false;
                if (options != null) {
                    JSONArray resArray = new JSONArray();
                    for (int ln = 0; ln < options.size(); ln++) {
                        JSONObject res = new JSONObject();
                        TriviaOption gD = options.get(ln);
                        if (gD.isSelected()) {
                            bitValue += gD.getBitValue();
                            String value = gD.getOptionId();
                            res.put("option_id", value);
                            resArray.put(res);
                            answered = true;
                        }
                    }
                    response.put("bit_value", bitValue);
                    response.put("response", resArray);
                }
                JSONObject timer = new JSONObject();
                timer.put("gtime", aQ.getGivenTime());
                timer.put("atime", aQ.getAnswerTime());
                response.put("timer", timer);
                if (aQ.isAttempted() || answered) {
                    respArray.put(response);
                }
            }
            // Every grade whose inclusive [min, max] range holds the total score has its count
            // incremented. When ranges overlap, the last match in sorted order supplies the grade
            // and message. Worked example: a total of 7 with A 0–5 and B 6–10 picks B. Exceptions
            // are swallowed and leave no grade.
            try {
                TriviaGrades grades = gAct.getGrades();
                if (grades != null) {
                    ArrayList<TriviaGrade> gradesList = grades.getGradeList();
                    for (TriviaGrade g : gradesList) {
                        if (gAct.getTotalScore() >= g.getMin() && gAct.getTotalScore() <= g.getMax()) {
                            grade = g.getGrade();
                            grade_msg = g.getLocalizedText();
                            g.setCount(g.getCount() + 1);
                        }
                    }
                }
            } catch (Exception ex) {

            }
            // With no matching grade, the stored grade is "-", while the JSON below sends the
            // empty string.
            gAct.setGrade(TextUtils.isEmpty(grade) ? "-" : grade);
            gAct.setGradeMessage(grade_msg);

            mJsonObj.put("grade", grade);
            mJsonObj.put("total_score", gAct.getTotalScore());
            mJsonObj.put("responses", respArray);
            // The finished JSON is stored on the TriviaData before it is logged and returned.
            gAct.setResponseJson(mJsonObj);
            BKUtilLogger.showDebugLog("bk_test", "json object ===" + mJsonObj.toString());
        } catch (JSONException e) {

        }
        return mJsonObj;
    }

    /**
     * Orders grades for parseGrades. As an inner class it needs an enclosing converter instance.
     */
    public class GradeComparator implements Comparator<TriviaGrade> {

        @Override
        public int compare(TriviaGrade lhs, TriviaGrade rhs) {
            // A null lhs sorts first, and a null rhs puts lhs after it.
            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            // String.compareTo is case-sensitive and orders by character value, so "Z" sorts
            // before "a" and "A" before "A+".
            return lhs.getGrade().compareTo(rhs.getGrade());
        }

    }
}
