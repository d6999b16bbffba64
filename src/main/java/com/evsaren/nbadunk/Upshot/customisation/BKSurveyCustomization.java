package com.evsaren.nbadunk.Upshot.customisation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.utils.BKUtilLogger;
import com.telrivio.nbadunk.upshot.resources.R;

import java.util.List;

/**
 *
 * This class extends  BKBaseCustomizations to provide customisation types for Survey activity
 * */
public class BKSurveyCustomization extends BKBaseCustomizations {

    private Typeface mTypeface;
    /**
     * The application context is captured when the object is created and is used for every bitmap
     * decode in this class.
     */
    private Context mContext = MyApplication.getAppContext();

    @Override
    public void customizeSeekBar(BKUIPrefComponents.BKActivitySeekBarTypes seekBarType, SeekBar seekBar) {
        // The base styling runs first, so the track and thumb drawables set below take its place.
        super.customizeSeekBar(seekBarType, seekBar);
        switch (seekBarType)
        {
            case BKACTIVITY_SEEKBAR:
                BKUtilLogger.showDebugLog("bk_test","Customization BKACTIVITY_SEEKBAR");
                // The progress drawable and thumb are replaced on every API level; ContextCompat
                // handles the lookup against the seek bar's context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    seekBar.setProgressDrawable(ContextCompat.getDrawable(seekBar.getContext(), R.drawable.progress_slide_control));
                    seekBar.setThumb(ContextCompat.getDrawable(seekBar.getContext(), R.drawable.slider_control1));
                } else {
                    seekBar.setProgressDrawable(ContextCompat.getDrawable(seekBar.getContext(), R.drawable.progress_slide_control));
                    seekBar.setThumb(ContextCompat.getDrawable(seekBar.getContext(), R.drawable.slider_control1));
                }
                break;
        }
    }

    /**
     * This method customize ImageButton with  different customization types
     *
     * @param imageButton             instance for ImageButton
     * @param btnType           holds {@link BKUIPrefComponents.BKActivityImageButtonTypes} different customisation types of ImageButton.
     * */
    @Override
    public void customizeImageButton(ImageButton imageButton, BKUIPrefComponents.BKActivityImageButtonTypes btnType) {
        // Only the skip button gets the custom image; other image buttons stay as the base styled
        // them.
        super.customizeImageButton(imageButton, btnType);
        switch (btnType) {
            case BKACTIVITY_SKIP_BUTTON:
                BKUtilLogger.showDebugLog("bk_test","Customization BKACTIVITY_skip_BUTTON");
                imageButton.setImageResource(R.drawable.skip_button);
                break;
        }
    }

    /**
     * This method customize RelativeLayout type .
     *
     * @param rlType        holds {@link BKUIPrefComponents.BKActivityRelativeLayoutTypes} customisation types of RelativeLayout.
     * @param relativeLayout    instance for RelativeLayout
     * @param  useFullBackground True to use the full-size background image
     * */
    @Override
    public void customizeRelativeLayout(BKUIPrefComponents.BKActivityRelativeLayoutTypes rlType, RelativeLayout relativeLayout, boolean useFullBackground) {
        // The base call runs first so the background chosen below is the final one.
        super.customizeRelativeLayout(rlType, relativeLayout, useFullBackground);
        switch (rlType) {
            case BKACTIVITY_BACKGROUND_IMAGE:
                BKUtilLogger.showDebugLog("bk_test","Customization Survey BKACTIVITY_BACKGROUND_IMAGE");
                // The caller's flag picks between the full-size and the very small background
                // image.
                if(useFullBackground)
                    relativeLayout.setBackgroundResource(R.drawable.nfl_bg);
                else
                    relativeLayout.setBackgroundResource(R.drawable.nfl_bg_vsmall);
                break;
        }
    }

    /**
     * This method customize RadioButton with  different customization types
     *
     * @param isRadioButton     true for a radio button, false for a check box
     * @param checkBox          It contains the Selected and Unselected state bitmaps for the check box.
     * */
    @Override
    public void customizeRadioButton(BKUIPrefComponents.BKUICheckBox checkBox, boolean isRadioButton) {
        // The selected-state bitmap depends on isRadioButton, while the unselected bitmap is the same
        // in both cases. Each call decodes fresh bitmaps and hands them to the check box holder.
        // Unlike the other methods here, the base version is not called, so this replaces it
        // entirely.
        if (isRadioButton) {
            checkBox.setSelectedCheckBox(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nfl_checkbox));
        } else {
            checkBox.setSelectedCheckBox(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nfl_check));
        }
        checkBox.setUnselectedCheckBox(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nfl_uncheck));
    }

    /**
     * This method customize Button with  different customization types
     *
     * @param button             instance for Button
     * @param btnType           holds {@link BKUIPrefComponents.BKActivityButtonTypes} different customisation types of button.
     * */
    @Override
    public void customizeButton(Button button, BKUIPrefComponents.BKActivityButtonTypes btnType) {
        // Base styling runs first; the font below is loaded from the asset on every call and must
        // exist under the fonts folder, or createFromAsset throws.
        super.customizeButton(button, btnType);
        mTypeface = Typeface.createFromAsset(button.getContext().getAssets(),
                "fonts/violin.ttf");
        button.setTypeface(mTypeface);
        // Next, previous, submit and continue all get the same colour pair; any other button type
        // keeps only the font.
        switch (btnType) {
            case BKACTIVITY_SURVEY_NEXT_BUTTON:
            BKUtilLogger.showDebugLog("bk_test","Customization Survey BKACTIVITY_SURVEY_NEXT_BUTTON");
             button.setBackgroundColor(Color.parseColor("#179CD5"));
            button.setTextColor(Color.parseColor("#00FFFF"));
            break;
            case BKACTIVITY_SURVEY_PREVIOUS_BUTTON:
                BKUtilLogger.showDebugLog("bk_test","Customization Survey BKACTIVITY_SURVEY_PREVIOUS_BUTTON");
                button.setBackgroundColor(Color.parseColor("#179CD5"));
                button.setTextColor(Color.parseColor("#00FFFF"));
                break;
            case BKACTIVITY_SUBMIT_BUTTON:
                BKUtilLogger.showDebugLog("bk_test","Customization Survey BKACTIVITY_SUBMIT_BUTTON");
                button.setBackgroundColor(Color.parseColor("#179CD5"));
                button.setTextColor(Color.parseColor("#00FFFF"));
                break;
            case BKACTIVITY_SURVEY_CONTINUE_BUTTON:
                BKUtilLogger.showDebugLog("bk_test","Customization Survey BKACTIVITY_SURVEY_CONTINUE_BUTTON");
                button.setBackgroundColor(Color.parseColor("#179CD5"));
                button.setTextColor(Color.parseColor("#00FFFF"));
                break;
        }
    }

    /**
     * This method customizes the different BKGradientColor customizations
     *
     * @param bkBGColors          color holder to be customized.
     * @param colorType        holds {@link BKUIPrefComponents.BKActivityColorTypes} different customisation types of BKGradientColor.
     * */
    @Override
    public  void customizeBGColor(BKUIPrefComponents.BKBGColors bkBGColors, BKUIPrefComponents.BKActivityColorTypes colorType) {
        // The colour holder is changed in place. Answered pagination markers take the accent
        // colour, default markers white, and all other colour types keep the base value.
        super.customizeBGColor(bkBGColors, colorType);
        switch (colorType) {
            case BKACTIVITY_PAGINATION_ANSWERED_COLOR:
                bkBGColors.setColor(Color.parseColor("#00FFFF"));
                break;
            case BKACTIVITY_PAGINATION_DEFAULT_COLOR:
                bkBGColors.setColor(Color.WHITE);
                break;
        }
    }

    /**
     * This method customize TextView type .
     *
     * @param tvType        holds {@link BKUIPrefComponents.BKActivityTextViewTypes} customisation types of TextView.
     * @param textView      instance for TextView.
     * */
    @Override
    public void customizeTextView(BKUIPrefComponents.BKActivityTextViewTypes tvType, TextView textView) {
        // The base styling is applied first, then the font and colours below override it.
        super.customizeTextView(tvType, textView);
        mTypeface = Typeface.createFromAsset(textView.getContext().getAssets(),
                "fonts/violin.ttf");
        textView.setTypeface(mTypeface);
        // Listed types get white text; types not listed keep the base colours but still take the
        // custom font.
        switch (tvType) {
            case BKACTIVITY_SLIDE_MIN_TV:
            case BKACTIVITY_SLIDE_MIN_LABEL_TV:
            case BKACTIVITY_SLIDE_MAX_LABEL_TV:
            case BKACTIVITY_SLIDE_MAX_TV:
            case BKACTIVITY_OPTION_TV:
            case BKACTIVITY_SLIDE_TEXT_TV:
            case BKACTIVITY_SEPARATOR_LABEL:
            case BKACTIVITY_QUESTION_OPTION_TV:
                textView.setTextColor(Color.WHITE);
                break;
            // The header is the only text given a fixed size, 20 scaled pixels, so it follows the
            // user's font-scale setting.
            case BKACTIVITY_HEADER_TV:
                textView.setTextColor(Color.parseColor("#00FFFF"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            // The thank-you text uses the same full background drawable as the layout, with white
            // text on top.
            case BKACTIVITY_THANK_YOU_TV:
                textView.setBackgroundResource(R.drawable.nfl_bg);
                textView.setTextColor(Color.WHITE);
                break;
            case BKACTIVITY_SURVEY_DESC_TV:
            case BKACTIVITY_QUESTION_TV:
                textView.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * This method customize ImageView type .
     *
     * @param imgType      holds {@link BKUIPrefComponents.BKActivityImageViewType} customisation types of ImageView.
     * @param imageView    instance for ImageView.
     * */
    @Override
    public void customizeImageView(ImageView imageView, BKUIPrefComponents.BKActivityImageViewType imgType) {
        super.customizeImageView(imageView, imgType);
        // There is only a default branch, so every image view type keeps the base styling.
        switch (imgType) {
            default:
            break;

        }
    }

    /**
     * This method customizes EditText with different customisation types.
     *
     * @param etType        holds {@link BKUIPrefComponents.BKActivityEditTextTypes} different customisation types of EditText.
     * @param editText          instance for editText.
     * */
    @Override
    public void customizeEditText(BKUIPrefComponents.BKActivityEditTextTypes etType, EditText editText) {
        super.customizeEditText(etType, editText);
        switch (etType) {
            // Only the survey text box is restyled, with white text and the stroked outline
            // background.
            case BKACTIVITY_SURVEY_EDIT_TEXT:
            editText.setTextColor(Color.WHITE);
            editText.setBackground(ContextCompat.getDrawable(editText.getContext(),R.drawable.edittext_stroke));
            break;
        }
    }

    /**
     * This method customizes the separator view between options.
     *
     * @param separatorView divider/separator view to be customized
     *
     */
    @Override
    public void customizeForOptionsSeparatorView(View separatorView) {
        // The separator is drawn white after the base call, which matches the white option text.
        super.customizeForOptionsSeparatorView(separatorView);
        separatorView.setBackgroundColor(Color.WHITE);
    }

    /**
     * This method customizes the different rating types.
     *
     * @param selectedImages        List contains selected images
     * @param unselectedImages          List of unselected images
     * @param ratingType        holds {@link BKUIPrefComponents.BKActivityRatingTypes} different customisation of rating types.
     */
    @Override
    public void customizeRating(List<Bitmap> selectedImages, List<Bitmap> unselectedImages, BKUIPrefComponents.BKActivityRatingTypes ratingType) {
        // All twelve bitmaps are decoded on each call, whatever the rating type.
        super.customizeRating(selectedImages, unselectedImages, ratingType);
        Bitmap selectedStarImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.yellow_star);
        Bitmap unselectedStarImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.grey_star);
        Bitmap smiley5Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smiley5);
        Bitmap smiley4Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smiley4);
        Bitmap smiley3Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smiley3);
        Bitmap smiley2Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smiley2);
        Bitmap smiley1Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smiley1);
        Bitmap unsmiley5Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.unsmiley5);
        Bitmap unsmiley4Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.unsmiley4);
        Bitmap unsmiley3Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.unsmiley3);
        Bitmap unsmiley2Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.unsmiley2);
        Bitmap unsmiley1Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.unsmiley1);

        // The caller's lists are appended to in place, so they must be mutable and non-null.
        switch (ratingType)
        {
            case BKACTIVITY_STAR_RATING:
                selectedImages.add(selectedStarImage);
                unselectedImages.add(unselectedStarImage);
                break;
            // Five images go into each list in matching order, 5 down to 1, so index i of the
            // selected list pairs with index i of the unselected list.
            case BKACTIVITY_EMOJI_RATING:
                selectedImages.add(smiley5Bitmap);
                selectedImages.add(smiley4Bitmap);
                selectedImages.add(smiley3Bitmap);
                selectedImages.add(smiley2Bitmap);
                selectedImages.add(smiley1Bitmap);
                unselectedImages.add(unsmiley5Bitmap);
                unselectedImages.add(unsmiley4Bitmap);
                unselectedImages.add(unsmiley3Bitmap);
                unselectedImages.add(unsmiley2Bitmap);
                unselectedImages.add(unsmiley1Bitmap);
                break;
        }
    }
}
