package com.evsaren.nbadunk.Upshot.customisation;

/**
 * Customisation for the Trivia activity; it keeps the base styling.
 */
public class BKTriviaCustomization extends BKBaseCustomizations {
}
