/*
 * Registers itself with the QuadaVan SDK as the UI preference handler and sends every view-styling
 * callback to a customization object chosen by activity type. Nothing reaches this class until
 * updateBkPreferences passes a new instance to the SDK singleton. Each callback asks
 * BKCustomizationBuilder for the customization that matches the activity type, then forwards the
 * view and its type enum, swapping argument order where the contract's signature differs. No state
 * is kept between callbacks, because the builder creates a new customization object on every call.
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
import com.quadavan.QuadaVan;
import com.quadavan.activitymanager.BKActivityTypes;

import java.util.List;

/**
 * Forwards QuadaVan UI preference callbacks to the customization for the given activity type.
 */
public class BKActivityCustomizations implements BKUIPrefComponents {

	/**
	 * Hands a new handler instance to the SDK singleton; this is the only shown place that
	 * registers the class, so the callbacks below depend on it having run.
	 */
	public static void updateBkPreferences()
	{
		Log.v("", "customizeButton: bk : updateBkPreferences");
		QuadaVan bkInstance = QuadaVan.getBKInstance();
		bkInstance.setUIPreferences(new BKActivityCustomizations());
	}

	@Override
	public void setPreferencesForRelativeLayout(RelativeLayout layout,
												BKActivityTypes activityType, BKActivityRelativeLayoutTypes layoutType, boolean isLandscapeMode) {

		// Types without their own customization get BKBaseCustomizations, so this is not null for
		// a non-null type; a null activityType throws NullPointerException in the builder's enum
		// switch.
		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		// The contract takes the layout type first, so the arguments are reordered here.
		customization.customizeRelativeLayout(layoutType, layout, isLandscapeMode);

	}

	@Override
	public void setPreferencesForImageButton(ImageButton button, BKActivityTypes activityType, BKActivityImageButtonTypes buttonType) {

		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		// The button is styled in place; nothing is returned to the SDK.
		customization.customizeImageButton(button, buttonType);

	}

	@Override
	public void setPreferencesForButton(Button button, BKActivityTypes activityType, BKActivityButtonTypes buttonType) {

		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		customization.customizeButton(button, buttonType);

	}

	@Override
	public void setPreferencesForTextView(TextView view, BKActivityTypes activityType, BKActivityTextViewTypes textViewType) {

		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		// The text view type goes first in the contract's signature.
		customization.customizeTextView(textViewType, view);

	}

	@Override
	public void setPreferencesForImageView(ImageView view, BKActivityTypes activityType, BKActivityImageViewType imageViewType) {

		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		customization.customizeImageView(view, imageViewType);

	}

	@Override
	public void  setPreferencesForOptionsSeparatorView(View view, BKActivityTypes activityType) {

		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		// The activity type only picks the customization; the separator view has no type enum of
		// its own.
		customization.customizeForOptionsSeparatorView(view);

	}

	@Override
	public void setCheckBoxRadioSelectorResource(BKUICheckBox checkBoxType,
												 BKActivityTypes activityType, boolean isRadio) {

		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		// No view is passed, only the checkbox kind and the radio flag, so any styling has to work
		// through those values.
		customization.customizeRadioButton(checkBoxType, isRadio);

	}

	@Override
	public void setRatingSelectorResource(List<Bitmap> ratingOnResources, List<Bitmap> ratingOffResources,
										  BKActivityTypes activityType, BKActivityRatingTypes ratingType) {

		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		// The lists are passed by reference, so any change the customization makes to them is
		// visible to the SDK caller.
		customization.customizeRating(ratingOnResources, ratingOffResources, ratingType);

	}

	@Override
	public void setPreferencesForUIColor(BKBGColors bkBGColors,
										 BKActivityTypes activityType, BKActivityColorTypes colorType) {

		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		// Colors go through the bkBGColors holder rather than a view.
		customization.customizeBGColor(bkBGColors, colorType);
	}

	@Override
	public int getPositionPercentageFromBottom(BKActivityTypes activityType,
											   BKViewType viewType) {

		// Returns 0 for every activity and view type, without asking any customization.
		return 0;
	}

	@Override
	public void setPreferencesForGraphColor(BKGraphType purposeOfGraph,
											List<Integer> colorList, BKActivityTypes activityType) {

		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		// The color list is passed by reference, like the rating bitmaps.
		customization.customizeForGraphColor(purposeOfGraph, colorList);

	}


	@Override
	public void setPreferencesForSeekBar(SeekBar seekBar, BKActivityTypes activityType, BKActivitySeekBarTypes seekBarType) {
		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		// The seek bar type goes first in the contract's signature.
		customization.customizeSeekBar(seekBarType, seekBar);
	}

	@Override
	public void setPreferencesForEditText(EditText editText, BKActivityTypes activityType, BKActivityEditTextTypes editTextType) {
		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);

		// The edit text type goes first in the contract's signature.
		customization.customizeEditText(editTextType , editText);
	}

	@Override
	public void setPreferencesForLinearLayout(LinearLayout layout,
			BKActivityTypes activityType, BKActivityLinearLayoutTypes linearLayoutType) {
		BKCustomizationsContract customization = BKCustomizationBuilder.getBkCustomization(activityType);
		// The argument order here matches the contract, so nothing is reordered.
		customization.customizeForLinearLayout(layout, linearLayoutType);
		
	}
}
