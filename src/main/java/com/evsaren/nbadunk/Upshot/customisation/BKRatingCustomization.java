package com.evsaren.nbadunk.Upshot.customisation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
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
 * This class extends  BKBaseCustomizations to provide customisation types for Rating activity
 * */
public class BKRatingCustomization extends BKBaseCustomizations {

    private Typeface mTypeface;
    /**
     * Resources for every bitmap decode come from this application context rather than from the
     * view's own context, so decoded images do not depend on which activity is showing.
     */
    private Context mContext = MyApplication.getAppContext();
    /**
     * This method customize the Button with  different customization types
     *
     * @param button            instance for button
     * @param btnTypes          holds {@link BKUIPrefComponents.BKActivityButtonTypes} different customisation types of button.
     * */
    @Override
    public void customizeButton(Button button, BKUIPrefComponents.BKActivityButtonTypes btnTypes) {
        // The font is loaded from the asset each time a button is styled, and the field is
        // overwritten on every call. A missing asset makes createFromAsset throw, so the file name
        // must match an entry under the fonts folder.
        mTypeface = Typeface.createFromAsset(button.getContext().getAssets(),
                "fonts/violin.ttf");
        button.setTypeface(mTypeface);
        // Only the submit button gets colours and a fixed label. Every other button type keeps the
        // font set above and whatever else the view already has.
        switch (btnTypes) {
            case BKACTIVITY_SUBMIT_BUTTON:
                button.setBackgroundColor(Color.parseColor("#179CD5"));
                button.setTextColor(Color.parseColor("#00FFFF"));
                // This literal replaces any label supplied for the submit button, so server-side
                // wording never appears on it.
                button.setText("SUBMIT");
                break;
            default:
                break;
        }
    }

    /**
     * This method customize the TextView with  different customization types
     *
     * @param tvType            holds {@link BKUIPrefComponents.BKActivityTextViewTypes} different customisation types of TextView.
     * @param textView          instance for TextView.
     * */
    @Override
    public void customizeTextView(BKUIPrefComponents.BKActivityTextViewTypes tvType, TextView textView) {
        // The base styling runs first so that the font and colours below override it rather than
        // being overwritten by it.
        super.customizeTextView(tvType, textView);
        mTypeface = Typeface.createFromAsset(textView.getContext().getAssets(),
                "fonts/violin.ttf");
        textView.setTypeface(mTypeface);
        // A type not listed here keeps the base styling plus the custom font. There is no default
        // branch, so new enum values fall through silently.
        switch (tvType) {
            case BKACTIVITY_RATING_DISLIKE_CAPTION_TV:
            case BKACTIVITY_RATING_LIKE_CAPTION_TV:
            case BKACTIVITY_QUESTION_OPTION_TV:
            case BKACTIVITY_SLIDE_MAX_LABEL_TV:
            case BKACTIVITY_SLIDE_MAX_TV:
            case BKACTIVITY_SLIDE_TEXT_TV:
            case BKACTIVITY_SLIDE_MIN_LABEL_TV:
            case BKACTIVITY_SLIDE_MIN_TV:
            case BKACTIVITY_QUESTION_TV:
                textView.setTextColor(Color.WHITE);
                break;
            // The header alone takes the accent colour; the caption, question and slider labels
            // above all share white text.
            case BKACTIVITY_HEADER_TV:
                textView.setTextColor(Color.parseColor("#00FFFF"));
                break;
            // The thank-you text carries the same full background drawable as the layout, so it
            // stays readable over the activity background.
            case BKACTIVITY_THANK_YOU_TV:
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.nfl_bg);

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
        // After the base styling, only the like and dislike images are replaced. Their selector
        // drawables supply the pressed and selected states, so no state handling is done here.
        super.customizeImageView(imageView, imgType);
        switch (imgType) {
            case BACTIVITY_RATING_DISLIKE_BUTTON:
                imageView.setBackgroundResource(R.drawable.upshot_rating_dislike_selector);
                break;
            case BACTIVITY_RATING_LIKE_BUTTON:
                imageView.setBackgroundResource(R.drawable.upshot_rating_like_selector);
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
        // Only the skip button is restyled; other image buttons keep the base result.
        super.customizeImageButton(imageButton, btnType);
        switch (btnType) {
            case BKACTIVITY_SKIP_BUTTON:
            BKUtilLogger.showDebugLog("bk_test","Customization BKTutorial_skip_BUTTON");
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
        // The base styling runs before the background is chosen, so the drawable set here is the
        // one that remains.
        super.customizeRelativeLayout(rlType, relativeLayout, useFullBackground);
        switch (rlType) {
            case BKACTIVITY_BACKGROUND_IMAGE:
                BKUtilLogger.showDebugLog("bk_test","Customization Rating BKACTIVITY_BACKGROUND_IMAGE");
                // The caller decides between the full-size and the very small background; both
                // images must exist in the drawable resources.
                if(useFullBackground)
                    relativeLayout.setBackgroundResource(R.drawable.nfl_bg);
                else
                    relativeLayout.setBackgroundResource(R.drawable.nfl_bg_vsmall);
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
        // Only the rating text box gets white text and the stroked outline drawable; other edit
        // text types are left as the base styled them.
        super.customizeEditText(etType, editText);
        switch (etType) {
            case BKACTIVITY_RATING_EDIT_TEXT:
                editText.setTextColor(Color.WHITE);
                editText.setBackground(ContextCompat.getDrawable(editText.getContext(),R.drawable.edittext_stroke));
                break;
        }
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
        // Every bitmap below is decoded on each call, whichever rating type is asked for. For a
        // star rating, the ten smiley images are decoded and then dropped.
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

        // This method fills the caller's lists in place, so they must be non-null and mutable.
        // Entries are appended after anything the base call added, not put in its place.
        switch (ratingType)
        {
            // A star rating takes one selected and one unselected image, which are presumably
            // repeated for each star.
            case BKACTIVITY_STAR_RATING:
            selectedImages.add(selectedStarImage);
            unselectedImages.add(unselectedStarImage);
            break;
            // The emoji rating adds five images to each list in the same order, from 5 down to 1.
            // Index i in the selected list therefore pairs with index i in the unselected list,
            // and both lists grow by exactly 5.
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

    /**
     * This method customizes the seek bar
     *
     * @param seekBar the SeekBar to be customized
     */
    @Override
    public void customizeSeekBar(BKUIPrefComponents.BKActivitySeekBarTypes seekBarType, SeekBar seekBar) {
        super.customizeSeekBar(seekBarType, seekBar);
        switch (seekBarType)
        {
            // The progress track and the thumb are both replaced from drawables, through
            // ContextCompat so they resolve against the seek bar's own context and theme.
            case BKACTIVITY_SEEKBAR:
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

    @Override
    public  void customizeBGColor(BKUIPrefComponents.BKBGColors bkBGColors, BKUIPrefComponents.BKActivityColorTypes colorType) {
        super.customizeBGColor(bkBGColors, colorType);
        // This switch has only a default branch, so every colour type keeps what the base call
        // set.
        switch (colorType) {
            default:
                break;
        }
    }
}
