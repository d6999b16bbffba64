/*
 * Maps an activity type to a newly created customization object. Ratings, trivia, survey and
 * opinion poll each get their own class, and every other type gets BKBaseCustomizations. No
 * instance is cached, so each call returns a separate object.
 */
package com.evsaren.nbadunk.Upshot.customisation;

import com.quadavan.activitymanager.BKActivityTypes;

/**
 * Returns the customization instance for the given {@link BKActivityTypes}.
 */
public class BKCustomizationBuilder {

	/**
	 * The private constructor keeps the class to its static factory.
	 */
	private BKCustomizationBuilder() {

	}

	public static BKCustomizationsContract getBkCustomization(BKActivityTypes activityType) {
		BKCustomizationsContract bkCustomizationsContract = null;
		// A null activityType throws NullPointerException here, because Java enum switches
		// dereference their value.
		switch (activityType) {

		case ACTIVITY_RATINGS:
			bkCustomizationsContract = new BKRatingCustomization();
			break;

		case ACTIVITY_TRIVIA:
			bkCustomizationsContract = new BKTriviaCustomization();
			break;

		case ACTIVITY_SURVEY:
			bkCustomizationsContract = new BKSurveyCustomization();
			break;

		case ACTIVITY_OPINION_POLL:
			bkCustomizationsContract = new BKOpinionPollCustomization();
			break;


		// For example, ACTIVITY_BANNER_AD or ACTIVITY_TUTORIAL ends up here and gets the no-op
		// base styling.
		default:
			bkCustomizationsContract = new BKBaseCustomizations();
			break;

		}
		return bkCustomizationsContract;
	}
}
