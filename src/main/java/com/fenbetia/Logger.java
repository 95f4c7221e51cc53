/*
 * Wraps android.util.Log so each logger writes errors under one tag, fixed at creation as the
 * given class's simple name.
 */
package com.fenbetia;

import android.util.Log;

/**
 * A named logger over android.util.Log, tagged with the class's simple name.
 */
public class Logger {

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void error(String message) {
		Log.e(tag, message);
	}
}
