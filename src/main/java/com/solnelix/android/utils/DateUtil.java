/*
 * Formats a Date as a 24-hour timestamp in the device's default time zone, building a new
 * formatter on every call.
 */
package com.solnelix.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting for the server and for display.
 */
public class DateUtil {

	/**
	 * Formats as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String dateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
