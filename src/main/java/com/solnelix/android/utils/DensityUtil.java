/*
 * Converts dp lengths to pixels using the screen density.
 */
package com.solnelix.android.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

	/**
	 * dp to pixels at the screen density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
