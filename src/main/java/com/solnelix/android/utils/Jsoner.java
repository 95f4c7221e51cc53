/*
 * Wraps fastjson parsing so that null input, or any failure while parsing, yields null after the
 * stack trace is printed.
 */
package com.solnelix.android.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON to object parsing with fastjson.
 */
public class Jsoner {

	/**
	 * Parses json into clazz. A null or unparsable text gives null; nothing is thrown.
	 */
	public static <T> T parseObjectAgency(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
