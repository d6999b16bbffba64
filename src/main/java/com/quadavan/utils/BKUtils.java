/*
 * Provides stateless static helpers for the SDK's UI. They build single-state drawables and
 * bitmaps, load images through Glide, tokenize, join and fill placeholders in strings, and turn a
 * numeric string into an activity type. The only outside state read is one flag in
 * PreferenceStore.
 */
package com.quadavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.StateSet;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavan.R;
import com.quadavan.activitymanager.BKActivityTypes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class BKUtils {

	public static void showToast(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The WILD_CARD state matches every view state, so the button looks the same whether pressed,
	 * focused or idle.
	 */
	public static Drawable createRoundedRectDrawable(int actBgColor, int textColor, boolean isFlow) {
		GradientDrawable drawable = new GradientDrawable();

		// GradientDrawable takes this radius in raw pixels, so it is not scaled by screen density.
		drawable.setCornerRadius(8);

		drawable.setShape(GradientDrawable.RECTANGLE);

		drawable.setColor(actBgColor);

		if (isFlow) {
			// Only flow buttons get a 1 px border, drawn in the text color.
			drawable.setStroke(1, textColor);
		}
		StateListDrawable dr = new StateListDrawable();

		dr.addState(StateSet.WILD_CARD, drawable);

		return dr;
	}

	/**
	 * getDimension returns pixels already scaled for the screen; the int cast truncates, e.g.
	 * 48.75 becomes 48.
	 */
	public static int getButtonHeight(Context ctx, boolean isFlow) {
		float height = isFlow ? ctx.getResources().getDimension(R.dimen.bk_action_flow_button_height)
				: ctx.getResources().getDimension(R.dimen.bk_action_button_height);
		return (int) height;
	}

	public static void loadImageResource(Context context, int resId, ImageView imgView, boolean isRoundedImage) {
		if (isRoundedImage) {
			// circleCropTransform crops the image to a circle before Glide puts it into the view.
			Glide.with(context).load(resId).apply(RequestOptions.circleCropTransform()).into(imgView);
		} else {
			Glide.with(context).load(resId).into(imgView);
		}
	}

	/**
	 * StringTokenizer splits on its default whitespace delimiters and drops empty tokens, so "a
	 * b\tc" gives [a, b, c] and "" gives an empty list; a null string throws NullPointerException.
	 */
	public static List<String> tokenize(String tokenString) {
		List<String> tokens = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(tokenString);
		while (tokenizer.hasMoreElements()) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens;
	}

	/**
	 * Each map key starting with "@" is replaced by its value, both taken as plain text. A null
	 * value for a matching key throws NullPointerException. Null or empty input returns "".
	 */
	public static String replacePlaceholders(String srcStr,
											 Map<String, Object> customPlaceholders) {
		if (srcStr == null || srcStr.length() == 0) {
			return "";
		}

		if (customPlaceholders != null) {
			// Keys are replaced in the map's iteration order, so overlapping keys can clash: with
			// "@n" mapped to "X" handled before "@name", the text "@name" becomes "Xame".
			for (String placeHolder : customPlaceholders.keySet()) {
				if (placeHolder.startsWith("@")) {
					// The contains check skips replace when the literal key is absent from the
					// string.
					if (srcStr.contains(placeHolder)) {
						srcStr = srcStr.replace(placeHolder,
								customPlaceholders.get(placeHolder).toString());
					}
				}
			}
		}
		return srcStr;
	}

	/**
	 * A null element throws NullPointerException when it is unboxed; [3, 5] gives {3, 5}.
	 */
	public static int[] toIntArray(List<Integer> list)  {
		if(list == null || list.size() == 0){
			return new int[0];
		}
		int[] ret = new int[list.size()];
		for(int i = 0;i < ret.length;i++)
			ret[i] = list.get(i);
		return ret;
	}

	public static BKActivityTypes parseActivityType(String type){
		// The string is an enum ordinal, e.g. "2" selects values()[2]; non-numeric text throws
		// NumberFormatException and an ordinal outside the enum throws
		// ArrayIndexOutOfBoundsException.
		int activityType = Integer.parseInt(type);
		BKActivityTypes renderType = BKActivityTypes.values()[activityType];
		switch (renderType){
			case ACTIVITY_ANY:
				return BKActivityTypes.ACTIVITY_ANY;
			case ACTIVITY_SURVEY:
				return BKActivityTypes.ACTIVITY_SURVEY;
			case ACTIVITY_RATINGS:
				return BKActivityTypes.ACTIVITY_RATINGS;
			case ACTIVITY_BANNER_AD:
				return BKActivityTypes.ACTIVITY_BANNER_AD;
			case ACTIVITY_FULLSCREEN_AD:
				return BKActivityTypes.ACTIVITY_FULLSCREEN_AD;
			case ACTIVITY_CUSTOM_AD:
				return BKActivityTypes.ACTIVITY_CUSTOM_AD;
			case ACTIVITY_OPINION_POLL:
				return BKActivityTypes.ACTIVITY_OPINION_POLL;
			case ACTIVITY_TUTORIAL:
				return BKActivityTypes.ACTIVITY_TUTORIAL;
			case ACTIVITY_IN_APP_MESSAGE:
				return BKActivityTypes.ACTIVITY_IN_APP_MESSAGE;
			case ACTIVITY_BADGES:
				return BKActivityTypes.ACTIVITY_BADGES;
			case ACTIVITY_SCREEN_TIPS:
				return BKActivityTypes.ACTIVITY_SCREEN_TIPS;
			case ACTIVITY_TRIVIA:
				return BKActivityTypes.ACTIVITY_TRIVIA;
			case ACTIVITY_WEB_COMPONENT:
				return BKActivityTypes.ACTIVITY_WEB_COMPONENT;
			case ACTIVITY_MINI_GAMES:
				return BKActivityTypes.ACTIVITY_MINI_GAMES;
		}
		// Reached only by a constant that the switch does not list, which maps to ACTIVITY_ANY.
		return BKActivityTypes.ACTIVITY_ANY;
	}

	/**
	 * Returns null when the map is null, the key is absent, or the stored value is null; otherwise
	 * it returns the value's toString().
	 */
	public static String getMapString(Map<String, Object> map, String key){
		if(map != null){
			Object object = map.get(key);
			if(object != null){
				return object.toString();
			}
		}
		return null;
	}

	/**
	 * Draws a filled circle into a new square bitmap; any exception is printed and null is
	 * returned.
	 */
	public static Bitmap createColorBitmap(int color, Context context){
		try {
			int alpha = Color.alpha(color);
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			// reduce brightness
			hsv[2] -= 0.1;
			Color.HSVToColor(alpha, hsv);
			// increase brightness
			hsv[2] += 0.3;
			Color.HSVToColor(alpha, hsv);
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(color);
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(StateSet.WILD_CARD, drawable);
			// The size is 8 dp in pixels, e.g. density 2.0 gives 16 and then a 16x16 bitmap.
			float length = 8 * context.getResources().getDisplayMetrics().density;
			int width = Math.round(length);
			int height = Math.round(length);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The drawable's bounds must be set to the canvas size, or it draws into an empty
			// area.
			stateListDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			stateListDrawable.draw(canvas);
			return bitmap;
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * The same single-state pattern as the rounded rectangle, with an oval shape and an optional 1
	 * px stroke.
	 */
	public static Drawable createOvalDrawable(int bgColor, int strColor, boolean applyStroke){
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(bgColor);
		if(applyStroke) {
			drawable.setStroke(1, strColor);
		}
		StateListDrawable dr = new StateListDrawable();
		dr.addState(StateSet.WILD_CARD, drawable);
		return dr;
	}

	/**
	 * A plain rectangle with no corner radius and an optional 1 px stroke.
	 */
	public static Drawable createTypedRectDrawable(int bgColor, int strColor, boolean applyStroke, BKActivityTypes type){
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(bgColor);
		if(applyStroke) {
			drawable.setStroke(1, strColor);
		}
		StateListDrawable dr = new StateListDrawable();
		dr.addState(StateSet.WILD_CARD, drawable);
		return dr;
	}

	/**
	 * Puts a comma between items only, so ["a","b","c"] gives "a,b,c"; a null element is appended
	 * as the text "null".
	 */
	public static String joinWithCommas(List<String> list){
		if(list == null || list.size() == 0){
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for(int i = 0;i < list.size();i++){
			if(i == list.size() - 1){
				builder.append(list.get(i));
			}else {
				builder.append(list.get(i)).append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * String concatenation turns a null argument into "null", e.g. concat(null, "x") gives
	 * "nullx".
	 */
	public static String concat(String arg1, String arg2){
		return arg1+arg2;
	}

	public static boolean isAdType(BKActivityTypes type){
		// Only banner and custom ads count; ACTIVITY_FULLSCREEN_AD returns false.
		return type == BKActivityTypes.ACTIVITY_BANNER_AD || type == BKActivityTypes.ACTIVITY_CUSTOM_AD;
	}

	public static boolean isStorageAppMemoryEnabled(Context context) {
		// Passes true as the default for the "bkStorageAppMemory" flag.
		return PreferenceStore.getInstance(context).getBoolean("bkStorageAppMemory", true);
	}

	/**
	 * The same as loadImageResource, except that the string is parsed into a Uri before Glide
	 * loads it.
	 */
	public static void loadImageUri(Context context, String uri, ImageView imgView, boolean isRoundedImage) {
		if (isRoundedImage) {
			Glide.with(context).load(Uri.parse(uri)).apply(RequestOptions.circleCropTransform()).into(imgView);
		} else {
			Glide.with(context).load(Uri.parse(uri)).into(imgView);
		}
	}

	/**
	 * The same logic as the other replacePlaceholders with the parameters swapped, including the
	 * key-order effect and the NullPointerException on a null value.
	 */
	public static String replacePlaceholders(Map<String, Object> customPlaceholders, String srcStr) {
		if (srcStr == null || srcStr.length() == 0) {
			return "";
		}

		if (customPlaceholders != null) {
			for (String placeHolder : customPlaceholders.keySet()) {
				if (placeHolder.startsWith("@")) {
					if (srcStr.contains(placeHolder)) {
						srcStr = srcStr.replace(placeHolder,
								customPlaceholders.get(placeHolder).toString());
					}
				}
			}
		}
		return srcStr;
	}

	public static String emptyIfNull(String text){
		// Lets callers put text into views or concatenate it without null checks.
		return text == null ? "" : text;
	}
}
