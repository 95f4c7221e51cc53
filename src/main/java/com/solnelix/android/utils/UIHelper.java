/*
 * Starts PictureShowActivity with the url array under "data" and the start position under "index".
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.content.Intent;

import com.solnelix.android.ui.PictureShowActivity;

/**
 * Opens the full-screen picture viewer over a set of picture urls.
 */
public class UIHelper {

	/**
	 * Starts at the first picture. Every caller passes false for flag, whose meaning the code
	 * does not show; it changes nothing here.
	 */
	public static void toPictureShow(Context context, String[] urls, boolean flag) {
		toPictureShow(context, urls, 0);
	}

	/**
	 * startIndex is passed on unchecked; the viewer receives whatever position is given.
	 */
	public static void toPictureShow(Context context, String[] urls, int startIndex) {
		Intent intent = new Intent(context, PictureShowActivity.class);
		intent.putExtra("data", urls);
		intent.putExtra("index", startIndex);
		context.startActivity(intent);
	}
}
