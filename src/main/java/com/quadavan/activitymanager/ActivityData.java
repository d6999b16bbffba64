package com.quadavan.activitymanager;

/**
 * The name the trivia and tutorial code use for {@link ActivityModel}; it is the same model.
 */
public class ActivityData extends ActivityModel {
}
