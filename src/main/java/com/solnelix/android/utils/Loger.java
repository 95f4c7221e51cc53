/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.solnelix.android.utils;

import android.util.Log;

/**
 * App log.
 */
public class Loger {

	private static final String TAG = "Loger";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
