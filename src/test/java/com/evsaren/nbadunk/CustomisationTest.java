/*
 * Tests that BKActivityCustomizations.updateBkPreferences gives the tracker UI preferences that
 * restyle buttons, check boxes, rating bitmaps and skip buttons by activity type. setUp applies
 * the preferences and reads tracker.uiPreferences before each test, so each test starts from
 * freshly applied preferences. Bitmaps and drawables are identified through Robolectric shadows by
 * the resource id they were created from.
 */
package com.evsaren.nbadunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ImageButton;

import com.evsaren.nbadunk.Upshot.customisation.BKActivityCustomizations;
import com.quadavan.BKEventTracker;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.activitymanager.BKActivityTypes;
import com.telrivio.nbadunk.upshot.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * After updateBkPreferences the SDK's UI preferences restyle its views per activity type.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomisationTest {

    private Context context;
    private BKUIPrefComponents preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // This must run before uiPreferences is read. The tests rely on it to set the styling that
        // they check.
        BKActivityCustomizations.updateBkPreferences();
        preferences = BKEventTracker.getInstance().uiPreferences;
    }

    @Test
    public void ratingSubmitButtonGetsFontColoursAndLabel() {
        Button submit = new Button(context);
        // The label is set to "Send" first, so the assertion proves that the preference replaces
        // it with "SUBMIT".
        submit.setText("Send");
        preferences.setPreferencesForButton(submit, BKActivityTypes.ACTIVITY_RATINGS,
                BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
        assertEquals("SUBMIT", submit.getText().toString());
        // The cast requires the preference to set a plain colour background. Any other drawable
        // fails the test with a ClassCastException.
        assertEquals(Color.parseColor("#179CD5"), ((ColorDrawable) submit.getBackground()).getColor());
        assertEquals(Color.parseColor("#00FFFF"), submit.getCurrentTextColor());
        // This only checks that a custom typeface was applied, not which one.
        assertNotEquals(Typeface.DEFAULT, submit.getTypeface());
    }

    @Test
    public void surveyCheckBoxesGetTheirBitmaps() {
        BKUIPrefComponents.BKUICheckBox selected = new BKUIPrefComponents.BKUICheckBox();
        // The boolean chooses the bitmap pair. With true, selected is nfl_checkbox and unselected
        // is nfl_uncheck. With false, selected is nfl_check.
        preferences.setCheckBoxRadioSelectorResource(selected, BKActivityTypes.ACTIVITY_SURVEY, true);
        assertEquals(R.drawable.nfl_checkbox, shadowOf(selected.getSelectedCheckBox()).getCreatedFromResId());
        assertEquals(R.drawable.nfl_uncheck, shadowOf(selected.getUnselectedCheckBox()).getCreatedFromResId());

        BKUIPrefComponents.BKUICheckBox unselected = new BKUIPrefComponents.BKUICheckBox();
        preferences.setCheckBoxRadioSelectorResource(unselected, BKActivityTypes.ACTIVITY_SURVEY, false);
        assertEquals(R.drawable.nfl_check, shadowOf(unselected.getSelectedCheckBox()).getCreatedFromResId());
    }

    @Test
    public void emojiRatingFillsBothListsWithFiveBitmaps() {
        List<Bitmap> on = new ArrayList<>();
        List<Bitmap> off = new ArrayList<>();
        // Both lists are passed in empty and filled in place with five bitmaps each. Only the ends
        // are checked: on[0] is smiley5 and off[4] is unsmiley1.
        preferences.setRatingSelectorResource(on, off, BKActivityTypes.ACTIVITY_RATINGS,
                BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_EMOJI_RATING);
        assertEquals(5, on.size());
        assertEquals(5, off.size());
        assertEquals(R.drawable.smiley5, shadowOf(on.get(0)).getCreatedFromResId());
        assertEquals(R.drawable.unsmiley1, shadowOf(off.get(4)).getCreatedFromResId());
    }

    @Test
    public void skipButtonOfAnyActivityTypeGetsSkipButton() {
        // Mini games, survey and ratings must all map the skip button to the same skip_button
        // drawable.
        for (BKActivityTypes type : new BKActivityTypes[]{BKActivityTypes.ACTIVITY_MINI_GAMES, BKActivityTypes.ACTIVITY_SURVEY,
                BKActivityTypes.ACTIVITY_RATINGS}) {
            ImageButton skip = new ImageButton(context);
            preferences.setPreferencesForImageButton(skip, type, BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
            // Checking for null first makes a missing drawable fail here with a clear message, not
            // with a NullPointerException inside shadowOf.
            assertNotNull(skip.getDrawable());
            assertEquals(R.drawable.skip_button, shadowOf(skip.getDrawable()).getCreatedFromResId());
        }
    }
}
