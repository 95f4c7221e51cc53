/*
 * Holds one name and value pair, set only in the constructor, with no setters.
 */
package com.solnelix.android.adapter;

/**
 * One label/value row of a user's profile list (see UserInfoAdapter). The value may be null.
 */
public class UserInfo {
	private String name;
	private String value;

	public UserInfo(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
