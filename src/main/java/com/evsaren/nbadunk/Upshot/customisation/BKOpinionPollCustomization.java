package com.evsaren.nbadunk.Upshot.customisation;

/**
 * Customisation for the opinion poll activity; it keeps the base styling.
 */
public class BKOpinionPollCustomization extends BKBaseCustomizations {
}
