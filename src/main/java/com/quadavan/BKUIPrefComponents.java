/*
 * Defines the hook through which the host app restyles the SDK's activity screens. Each method
 * receives a view or value, the activity type being built, and an enum naming which element it is,
 * so one implementation can switch on those. The methods return void except
 * getPositionPercentageFromBottom, so an implementation changes the passed view or holder in
 * place. BKBGColors and BKUICheckBox are such holders for colours and check-box bitmaps, and the
 * lists passed for ratings and graphs work the same way.
 */
package com.quadavan;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.activitymanager.BKActivityTypes;

import java.util.List;

/**
 * UI preferences the host app sets with QuadaVan.setUIPreferences; the SDK's screens call it for
 * each view they build, and the implementation restyles the view in place.
 */
public interface BKUIPrefComponents {

    /**
     * Names the button passed to setPreferencesForButton: submit, or survey navigation.
     */
    enum BKActivityButtonTypes {
        BKACTIVITY_SUBMIT_BUTTON,
        BKACTIVITY_SURVEY_NEXT_BUTTON,
        BKACTIVITY_SURVEY_PREVIOUS_BUTTON,
        BKACTIVITY_SURVEY_CONTINUE_BUTTON
    }

    enum BKActivityImageButtonTypes {
        BKACTIVITY_SKIP_BUTTON
    }

    /**
     * Names the text view passed to setPreferencesForTextView, from headers and questions to
     * slider and rating captions.
     */
    enum BKActivityTextViewTypes {
        BKACTIVITY_HEADER_TV,
        BKACTIVITY_QUESTION_TV,
        BKACTIVITY_QUESTION_OPTION_TV,
        BKACTIVITY_OPTION_TV,
        BKACTIVITY_THANK_YOU_TV,
        BKACTIVITY_SURVEY_DESC_TV,
        BKACTIVITY_SEPARATOR_LABEL,
        BKACTIVITY_SLIDE_MIN_TV,
        BKACTIVITY_SLIDE_MAX_TV,
        BKACTIVITY_SLIDE_MIN_LABEL_TV,
        BKACTIVITY_SLIDE_MAX_LABEL_TV,
        BKACTIVITY_SLIDE_TEXT_TV,
        BKACTIVITY_RATING_LIKE_CAPTION_TV,
        BKACTIVITY_RATING_DISLIKE_CAPTION_TV
    }

    /**
     * Names the like and dislike images of a rating, passed to setPreferencesForImageView.
     */
    enum BKActivityImageViewType {
        BACTIVITY_RATING_LIKE_BUTTON,
        BACTIVITY_RATING_DISLIKE_BUTTON
    }

    enum BKActivityRelativeLayoutTypes {
        BKACTIVITY_BACKGROUND_IMAGE
    }

    /**
     * Has no constants, so setPreferencesForLinearLayout can only receive null as its layout type.
     */
    enum BKActivityLinearLayoutTypes {
    }

    enum BKActivityRatingTypes {
        BKACTIVITY_STAR_RATING,
        BKACTIVITY_EMOJI_RATING
    }

    /**
     * Names the slider passed to setPreferencesForSeekBar.
     */
    enum BKActivitySeekBarTypes {
        BKACTIVITY_SEEKBAR
    }

    enum BKActivityEditTextTypes {
        BKACTIVITY_SURVEY_EDIT_TEXT,
        BKACTIVITY_RATING_EDIT_TEXT
    }

    /**
     * Names the pagination colours passed in a BKBGColors holder to setPreferencesForUIColor.
     */
    enum BKActivityColorTypes {
        BKACTIVITY_PAGINATION_ANSWERED_COLOR,
        BKACTIVITY_PAGINATION_DEFAULT_COLOR
    }

    /**
     * Has no constants either, so setPreferencesForGraphColor can only receive null as its graph
     * type.
     */
    enum BKGraphType {
    }

    enum BKViewType {
        BKACTIVITY_BUTTON_SECTION_VIEW,
        BKACTIVITY_PAGINATION_VIEW
    }

    /**
     * A colour the SDK is about to use, handed out so the preferences can replace it.
     */
    class BKBGColors {
        /**
         * Not final, because setColor is the only way an implementation can hand back its colour
         * from a void method.
         */
        private int color;

        public BKBGColors(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    /**
     * The bitmaps of a check box or radio button in its selected and unselected states.
     */
    class BKUICheckBox {
        /**
         * Both bitmaps are null until set.
         */
        private Bitmap selectedCheckBox;
        private Bitmap unselectedCheckBox;

        public Bitmap getSelectedCheckBox() {
            return selectedCheckBox;
        }

        public void setSelectedCheckBox(Bitmap selectedCheckBox) {
            this.selectedCheckBox = selectedCheckBox;
        }

        public Bitmap getUnselectedCheckBox() {
            return unselectedCheckBox;
        }

        public void setUnselectedCheckBox(Bitmap unselectedCheckBox) {
            this.unselectedCheckBox = unselectedCheckBox;
        }
    }

    /**
     * isLandscapeMode lets the background be chosen per orientation.
     */
    void setPreferencesForRelativeLayout(RelativeLayout layout, BKActivityTypes activityType,
                                         BKActivityRelativeLayoutTypes layoutType, boolean isLandscapeMode);

    void setPreferencesForImageButton(ImageButton button, BKActivityTypes activityType, BKActivityImageButtonTypes buttonType);

    void setPreferencesForButton(Button button, BKActivityTypes activityType, BKActivityButtonTypes buttonType);

    void setPreferencesForTextView(TextView view, BKActivityTypes activityType, BKActivityTextViewTypes textViewType);

    void setPreferencesForImageView(ImageView view, BKActivityTypes activityType, BKActivityImageViewType imageViewType);

    void setPreferencesForOptionsSeparatorView(View view, BKActivityTypes activityType);

    /**
     * isRadio tells whether the pair is for a radio button rather than a check box; the
     * implementation supplies the bitmaps through the holder's setters.
     */
    void setCheckBoxRadioSelectorResource(BKUICheckBox checkBox, BKActivityTypes activityType, boolean isRadio);

    /**
     * The two lists hold the on and off bitmaps; since the method returns void, replacements must
     * be made in the lists themselves.
     */
    void setRatingSelectorResource(List<Bitmap> ratingOnResources, List<Bitmap> ratingOffResources,
                                   BKActivityTypes activityType, BKActivityRatingTypes ratingType);

    void setPreferencesForUIColor(BKBGColors bkBGColors, BKActivityTypes activityType, BKActivityColorTypes colorType);

    /**
     * The only method that returns a value: a percentage measured from the bottom for the button
     * section or the pagination view.
     */
    int getPositionPercentageFromBottom(BKActivityTypes activityType, BKViewType viewType);

    /**
     * The colours are given as a list that the implementation edits in place.
     */
    void setPreferencesForGraphColor(BKGraphType graphType, List<Integer> colorList, BKActivityTypes activityType);

    void setPreferencesForSeekBar(SeekBar seekBar, BKActivityTypes activityType, BKActivitySeekBarTypes seekBarType);

    /**
     * Names which text field is passed: the survey's or the rating's.
     */
    void setPreferencesForEditText(EditText editText, BKActivityTypes activityType, BKActivityEditTextTypes editTextType);

    void setPreferencesForLinearLayout(LinearLayout layout, BKActivityTypes activityType, BKActivityLinearLayoutTypes linearLayoutType);
}
