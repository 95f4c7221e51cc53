/*
 * A language option that reads as its display name wherever a CharSequence is expected, so an
 * array of them can feed a dialog's item list directly, while getValue keeps the code to filter
 * by.
 */
package com.solnelix.android;

/**
 * A language choice: the display name and the language code (null for "all"). As a
 * CharSequence it reads as its name, so it can be listed in dialogs.
 */
public class Lang implements CharSequence {

	private String name;

	private String value;

	public Lang(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int length() {
		// length, charAt and subSequence all delegate to name, so name must not be null.
		return name.length();
	}

	@Override
	public char charAt(int index) {
		return name.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return name.subSequence(start, end);
	}

	@Override
	public String toString() {
		return name;
	}
}
