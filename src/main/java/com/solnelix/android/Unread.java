package com.solnelix.android;

/**
 * Unread counters shown as badges.
 */
public class Unread {

	/**
	 * 未读的喜欢我的人数
	 */
	public static int unreadLikeMe;
}
