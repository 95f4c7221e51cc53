/*
 * Shows a short toast from the point_toast string, so toast(ctx, 5, "+") fills that format with
 * "+" and 5.
 */
package com.solnelix.android.ui;

import android.content.Context;
import android.widget.Toast;

import com.solnelix.android.R;

/**
 * Tells the user the points a post or comment earned, e.g. "+5 points".
 */
public class PointToast {

	public static void toast(Context context, int points, String sign) {
		Toast.makeText(context, context.getString(R.string.point_toast, sign, points),
				Toast.LENGTH_SHORT).show();
	}
}
