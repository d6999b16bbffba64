/*
 * Declares the styling hooks that a per-activity customization implements, one hook for each kind
 * of view or resource the SDK asks about. BKCustomizationBuilder returns an implementation chosen
 * by activity type, and BKActivityCustomizations calls it from each SDK callback.
 * BKBaseCustomizations implements every hook as an empty body apart from the skip button image.
 */
package com.evsaren.nbadunk.Upshot.customisation;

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

import com.quadavan.BKUIPrefComponents;

import java.util.List;

/**
 * Implementations style the passed objects in place; every hook returns void.
 */
public interface BKCustomizationsContract
{

	void customizeForGraphColor(BKUIPrefComponents.BKGraphType graphType, List<Integer> colorList);

	void customizeBGColor(BKUIPrefComponents.BKBGColors bkBGColors, BKUIPrefComponents.BKActivityColorTypes colorType);

	void customizeButton(Button button, BKUIPrefComponents.BKActivityButtonTypes buttonType);

	void customizeImageButton(ImageButton imgButton, BKUIPrefComponents.BKActivityImageButtonTypes buttonType);

	void customizeImageView(ImageView img, BKUIPrefComponents.BKActivityImageViewType imgType);

	void customizeRelativeLayout(BKUIPrefComponents.BKActivityRelativeLayoutTypes layoutType, RelativeLayout layout, boolean isLandscapeMode);

	void customizeForOptionsSeparatorView(View view);

	void customizeTextView(BKUIPrefComponents.BKActivityTextViewTypes textViewType, TextView textView);

	/**
	 * The only hook that receives no view, just the checkbox kind and whether it is a radio
	 * button.
	 */
	void customizeRadioButton(BKUIPrefComponents.BKUICheckBox boxType, boolean isRadioButton);

	/**
	 * Receives the on and off bitmap lists for a rating type; they are the same list objects the
	 * SDK passed in.
	 */
	void customizeRating(List<Bitmap> onResources, List<Bitmap> offResources, BKUIPrefComponents.BKActivityRatingTypes ratingTypes);

	void customizeSeekBar(BKUIPrefComponents.BKActivitySeekBarTypes seekBarType, SeekBar seekBarView);

	void customizeEditText(BKUIPrefComponents.BKActivityEditTextTypes editTextType, EditText editTextView);

	void customizeForLinearLayout(LinearLayout layout, BKUIPrefComponents.BKActivityLinearLayoutTypes linearLayoutType);
}
