/*
 * Supplies the fallback customization that the builder returns for activity types without a class
 * of their own. Every contract method is an empty body except customizeImageButton, which gives
 * the skip button its drawable and leaves other image buttons untouched.
 */
package com.evsaren.nbadunk.Upshot.customisation;

import android.graphics.Bitmap;
import android.util.Log;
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
import com.quadavan.utils.BKUtilLogger;
import com.telrivio.nbadunk.upshot.resources.R;

import java.util.List;

/**
 * Default implementation of all {@link BKCustomizationsContract} methods.
*/
public class BKBaseCustomizations implements BKCustomizationsContract {

	/**
	 * Log tag for the image button trace below.
	 */
	private static final String TAG = "BaseBkCustomization";

	/**
	 * Empty, so the background colors holder is left as received.
	 */
	@Override
	public void customizeBGColor(BKUIPrefComponents.BKBGColors bkBGColors,
			BKUIPrefComponents.BKActivityColorTypes colorType) {

	}
	
	@Override
	public void customizeButton(Button button, BKUIPrefComponents.BKActivityButtonTypes buttonType) {

	}

	@Override
	public void customizeImageButton(ImageButton imgButton, BKUIPrefComponents.BKActivityImageButtonTypes buttonType) {
		// Calling name() on a null buttonType throws NullPointerException before the switch runs.
		Log.v(TAG, "customizeImageButton: bk : buttonType: " + buttonType.name());

		// Only the skip button is handled; every other image button type falls to default and
		// keeps its current image.
		switch (buttonType) {
			case BKACTIVITY_SKIP_BUTTON:
				BKUtilLogger.showDebugLog("bk_test","Customization BKACTIVITY_skip_BUTTON");
				// The app's R, whose skip_button id is pinned in res/values/public.xml.
				imgButton.setImageResource(R.drawable.skip_button);
				break;
		default:
			break;

		}

	}
	
	/**
	 * Empty, so the image view stays as passed in.
	 */
	@Override
	public void customizeImageView(ImageView img, BKUIPrefComponents.BKActivityImageViewType imgType) {

	}

	/**
	 * The landscape flag is ignored along with the layout in this default.
	 */
	@Override
	public void customizeRelativeLayout(BKUIPrefComponents.BKActivityRelativeLayoutTypes layoutType,
			RelativeLayout layout, boolean isLandscapeMode) {

	}

	@Override
	public void customizeForOptionsSeparatorView(View view){

	}

	@Override
	public void customizeTextView(BKUIPrefComponents.BKActivityTextViewTypes textViewType,
			TextView textView) {

	}
	
	@Override
	public void customizeRadioButton(BKUIPrefComponents.BKUICheckBox boxType,
			boolean isRadioButton) {

	}

	/**
	 * Both bitmap lists are left unchanged.
	 */
	@Override
	public void customizeRating(List<Bitmap> onResources,
			List<Bitmap> offResources, BKUIPrefComponents.BKActivityRatingTypes ratingTypes) {

	}

	/**
	 * The color list is left unchanged.
	 */
	@Override
	public void customizeForGraphColor(BKUIPrefComponents.BKGraphType graphType,
			List<Integer> colorList) {

	}

	@Override
	public void customizeSeekBar(BKUIPrefComponents.BKActivitySeekBarTypes seekBarType,
			SeekBar seekBarView) {
		
	}

	@Override
	public void customizeEditText(BKUIPrefComponents.BKActivityEditTextTypes editTextType,
			EditText editTextView) {
		
	}

	/**
	 * Empty, like the other defaults, so the linear layout keeps its current look.
	 */
	@Override
	public void customizeForLinearLayout(LinearLayout layout,
			BKUIPrefComponents.BKActivityLinearLayoutTypes linearLayoutType) {

	}
}
