/*
 * Holds app-wide static state shared across screens, such as gift user results, refresh flags and
 * a note counter; afterCheck always returns true.
 */
package com.solnelix.android;

import com.solnelix.android.entity.GiftuserResultList;

public class AppContext {
	
	public static GiftuserResultList mGiftuserResultList;
	public static long old;
	
	public static int eventNoteCount = 0;
	public static boolean needRefreshUserIcon = false;
	public static boolean needRefreshUserPhotos = false;
	public static final boolean DEBUG = false;
	
	public static boolean afterCheck(){
		return true;
	}
}
