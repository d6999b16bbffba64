/*
 * Carries one activity from ActivityPresenter to the screen that shows it. The presenter's load
 * sets the ids and one type-specific part for the activity's type, leaving the other parts null,
 * and present then chooses the route from which part is set. The model is written into the intent
 * bundle with putSerializable, so every part it holds is serialized along with it.
 */
package com.quadavan.activitymanager;

import com.quadavan.activity.minigames.pojo.MiniGameModel;
import com.quadavan.activity.trivia.pojos.TriviaData;
import com.quadavan.activity.tutorials.Tutorial;

import java.io.Serializable;

/**
 * One activity as the backend sends it, with the type-specific part (trivia, tutorial or mini-game)
 * that its screen reads. It travels to the screens inside the intent's bundle.
 */
public class ActivityModel implements Serializable {

    /**
     * Parsed from the top-level activityType of the backend's answer; load switches on this value
     * to decide which part to fill.
     */
    private BKActivityTypes activityType;
    private String activityId;
    private String campaignId;
    private String messageId;
    private String jeId;
    /**
     * Read with optInt, so it is 0 when the backend omits it.
     */
    private int allUsersFlag;
    private TriviaData triviaData;
    /**
     * When present finds this non-null it starts the tutorial screen; any other screen-bound model
     * starts the mini-game screen.
     */
    private Tutorial tutorial;
    private MiniGameModel miniGameModel;
    /**
     * Set only for banner and custom ads; present checks it before anything else and hands a
     * banner view to the app instead of opening a screen.
     */
    private String bannerFile;

    public BKActivityTypes getActivityType() {
        return activityType;
    }

    public void setActivityType(BKActivityTypes activityType) {
        this.activityType = activityType;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getJeId() {
        return jeId;
    }

    public int getAllUsersFlag() {
        return allUsersFlag;
    }

    public void setAllUsersFlag(int allUsersFlag) {
        this.allUsersFlag = allUsersFlag;
    }

    public TriviaData getTriviaData() {
        return triviaData;
    }

    public void setTriviaData(TriviaData triviaData) {
        this.triviaData = triviaData;
    }

    public Tutorial getTutorial() {
        return tutorial;
    }

    public void setTutorial(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    public MiniGameModel getMiniGameModel() {
        return miniGameModel;
    }

    public void setMiniGameModel(MiniGameModel miniGameModel) {
        this.miniGameModel = miniGameModel;
    }

    /**
     * The image file of a banner or custom ad.
     */
    public String getBannerFile() {
        return bannerFile;
    }

    public void setBannerFile(String bannerFile) {
        this.bannerFile = bannerFile;
    }
}
