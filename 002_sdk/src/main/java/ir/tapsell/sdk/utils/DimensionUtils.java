/*
 * Converts dp and sp values to pixels using the display metrics of the given Resources.
 */
package ir.tapsell.sdk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimensionUtils {
	public static float dpToPxRounded(Resources resources, float dpValue){
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Returns an unrounded float; the added 0.5 rounds only after a cast to int, e.g. 3dp at
		// density 1.5 gives 5.0.
		return (dpValue * metrics.density) + 0.5f;
	}

	public static float spToPx(Resources resources,float value){
		return value * resources.getDisplayMetrics().scaledDensity;
	}

	public static float dpToPx(Resources resources, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, resources.getDisplayMetrics());
	}
}
