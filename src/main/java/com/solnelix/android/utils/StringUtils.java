/*
 * Turns a Date into relative-time text from string resources, falls back to the calendar date for
 * older dates, and formats full timestamps.
 */
package com.solnelix.android.utils;

import android.content.Context;

import com.solnelix.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text for dates.
 */
public class StringUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * How long ago the date was: "just now" under a minute (a date in the future counts as just
	 * now), then minutes, hours and days, and from 30 days on the date itself ("yyyy-MM-dd").
	 */
	public static String friendly_time(Context context, Date time) {
		long diff = System.currentTimeMillis() - time.getTime();
		if (diff < MINUTE) {
			return context.getString(R.string.friendly_time_just_now);
		}
		if (diff < HOUR) {
			// Integer division rounds down: 119 seconds is 1 minute, and 90 minutes is 1 hour.
			return context.getString(R.string.friendly_time_minutes, (int) (diff / MINUTE));
		}
		if (diff < DAY) {
			return context.getString(R.string.friendly_time_hours, (int) (diff / HOUR));
		}
		if (diff < 30 * DAY) {
			// 29.9 days still shows as 29 days; from exactly 30 days on, the date is shown
			// instead.
			return context.getString(R.string.friendly_time_days, (int) (diff / DAY));
		}
		// Formatted in the default time zone, with a new formatter on every call.
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * The full date and time, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String toStringBig(Date time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
	}
}
