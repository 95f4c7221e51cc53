/*
 * Gives an identifier for this install, preferring the system ANDROID_ID and otherwise generating
 * one and persisting it.
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.solnelix.android.Config;

import java.util.UUID;

/**
 * Device helpers.
 */
public class AndroidUtil {

	/**
	 * The id guests log in with: the system ANDROID_ID, or, where the system has none, a random
	 * UUID made once and kept in the app's preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			SharedPreferences prefs = context.getSharedPreferences("cherries", Context.MODE_PRIVATE);
			id = prefs.getString(Config.CONF_APP_UNIQUEID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit writes synchronously, so the id is stored before it is returned, and
				// later calls read the same value instead of making a new UUID.
				prefs.edit().putString(Config.CONF_APP_UNIQUEID, id).commit();
			}
		}
		return id;
	}
}
