/*
 * Builds server request URLs from a stored host plus a shared path prefix, and names the endpoint
 * paths the client calls. The host lives in the private "cherries" SharedPreferences under
 * "host_url"; setHost writes it, and getUrl and getHostAndAction read it on every call, so a new
 * host takes effect on the next request. Endpoint constants in the nested classes are relative
 * paths appended after ACTION, and most end in "?" so callers can append query parameters
 * directly.
 */
package com.solnelix.android.net;

import android.content.Context;
import android.content.SharedPreferences;

public class RestApi {
	/**
	 * Public and not final, so reassigning it changes the prefix for every later URL; both URL
	 * builders read it on each call.
	 */
	public static String ACTION = "tong/";
	public static final String getUrl(String key, Context context){
		String url = key;
		if(!key.startsWith("http://")){
			// Preferences are read on each call rather than cached, so a host written by setHost
			// is used at once.
			SharedPreferences prefs = context.getSharedPreferences("cherries", Context.MODE_PRIVATE);
			// Falls back to a built-in default host when none is stored; no separator is added
			// before ACTION, so the host has to end with a slash.
			String hostUrl = prefs.getString("host_url", "http://203.0.113.10/");
			url =  hostUrl + ACTION + key;
		}
		return url;
	}
	/**
	 * 取得服务器地址
	 */
	public static final String getHostAndAction(Context context){
		// Reads the same preference file and key as getUrl, so both methods agree on the host.
		SharedPreferences prefs = context.getSharedPreferences("cherries", Context.MODE_PRIVATE);
		String hostUrl = prefs.getString("host_url", "http://203.0.113.10/");
		return hostUrl + ACTION;
	}
	
	/**
	 * 设置服务器地址
	 * @param host 地址
	 */
	public static final void setHost(String host,Context context ){
		// commit() writes synchronously, so a getUrl call that follows on the same thread sees the
		// new host; the value is stored exactly as given, so it needs its own trailing slash.
		SharedPreferences prefs = context.getSharedPreferences("cherries", Context.MODE_PRIVATE);
		prefs.edit().putString("host_url", host).commit();
	}
	
	/**
	 * Paths for account, profile, photo, follow, like, payment, VIP and sign-in calls; each is
	 * joined to the host and ACTION by getUrl.
	 */
	public static class User {
		public static final String register = "registerV3?"; 
		public static final String login = "loginV2?";
		public static final String signIn = "signIn?";
	    public static final String getLastDaysSign = "getLastDaysSign?";
	    public static final String getConfigAll = "getConfigAll?";
	    public static final String getUser = "getUser?";
	    public static final String getUsersV2 = "getUsersV2?";
	    public static final String getUsers = "getUsers?";
		public static final String getShieldings = "getShieldings?";
		public static final String getReports = "getReports?";
		public static final String postShielding = "postShielding?";
		public static final String modifyPassword = "modifyPassword?";
		public static final String modifyInfo = "modifyInfo?";
		public static final String findAcount = "findAcount?";
		public static final String sendMail = "sendMail?";
		public static final String setAcount = "setAcount?";
		public static final String deleteShielding = "deleteShielding?";
		public static final String checkEmail = "checkEmail?";
		public static final String uploadPhoto = "uploadPhotoV2?";
		public static final String deletePhoto = "deletePhotoV2?";
		public static final String postReport = "postReport?";
		public static final String postAttention = "postAttention?";
		public static final String deleteAttention = "deleteAttention?";
	    public static final String checkUserName = "checkUserName?";
	    public static final String modifyHeadImg = "modifyHeadImgV2?";
	    /**
	     * Unlike most entries, this path has a "user/" segment, so the final URL gains an extra
	     * level after ACTION.
	     */
	    public static final String getChatMembers = "user/getChatMembersV3?";//获取所有聊天用户(包括文字和声像)
	    public static final String getPresents = "getPresents?";
        public static final String getMoneys = "getMoneys?";

        public static final String getUserLikedUsers = "getUserLikedUsers?";
	    public static final String buyMoney = "buyMoney?";
	    public static final String getVip = "getVip?";
	    public static final String buyVip = "buyVip?";
	    public static final String doPresent = "doPresent?";
	    public static final String getAttentions = "getAttentions?";
		public static final String getFans = "getFans?";
		public static final String isAttention = "isAttentionV2?";
		public static final String isShielding = "isShielding?";
		public static final String getUsersHasPhoto = "getUsersHasPhoto?";
		public static final String addLike = "addLike?";
		public static final String setLikeUserUnlock = "setLikeUserUnlock?";
		public static final String deleteLike = "deleteLike?";
		public static final String getLikes = "getLikes?";
		public static final String getLikesUser = "getLikesUser?";
		public static final String getUserLikedNotes = "getUserLikedNotes?";

		public static final String getChatMembersOfNotRead = "user/getChatMembersOfNotRead?";//获取所有没看聊天用户(包括文字和声像)
		public static final String postPointrecord = "postPointrecord?";
	    public static final String getPointRecords= "getPointRecords?";
		public static final String canPresent = "canPresent?";
		public static final String getPointByUserId = "getPointByUserId?";
		public static final String encounter = "encounter?";
		public static final String bindUser = "bindUser?";

        public static final String addMoney = "addMoney?";

        public static final String autoRegisterOrLoginFromDeviceId = "autoRegisterOrLoginFromDeviceIdV2?";

        /**
         * No trailing "?", so callers add their own separator before any parameters.
         */
        public static final String isSignIn = "isSignIn";
	}
	
	/**
	 * Paths for chat messages and talk sessions, joined to the host in the same way as the user
	 * paths.
	 */
	public static class Talk {
		/**
		 * These two delete paths also sit under the "user/" segment.
		 */
		public static final String deleteChat = "user/deleteChat?";
		public static final String deleteChatsOfUser = "user/deleteChatsOfUser?";
		public static final String getChats = "getChatsV2?";
		public static final String getLatestChat = "getLatestChat?";
	    public static final String postChat = "postChatV2?";
        public static final String postChatV3 = "postChatV3?";
		public static final String ogle = "ogle?";
		public static final String joinTalk = "joinTalk?";
		public static final String closeJoinTalk = "closeJoinTalk?";
		public static final String getTalkCount = "getTalkCount?";
		public static final String checkOnTalk = "checkOnTalk?";
		public static final String closeTalk = "closeTalk?";
		public static final String getChat = "getChat?";

		public static final String viewMoneyChat = "user/viewMoneyChat?";//偷窥声音、视频
		/**
		 * No trailing "?", unlike the other chat paths, so query text needs its own separator.
		 */
		public static final String getChatByMoneyId = "getChatByMoneyId";
	}
	
	/**
	 * Paths for notes, comments, tags and event groups.
	 */
	public static class Note {
		public static final String getHotNotes = "getHotNotes?";
		/**
		 * These two entries end without "?", and buypic is all lower case; both are sent exactly
		 * as written.
		 */
		public static final String isBuyed = "isBuyed";
		public static final String buyPic = "buypic";
		public static final String postNote = "postNoteV2?";
	    public static final String recTags = "recTagsV2?";
	    public static final String getNotes = "getNotesV2?";
	    public static final String deleteNote = "deleteNote?";
	    public static final String getNote = "getNote?";
	    public static final String getComments = "getComments?";
	    public static final String getComment = "getComment?";
	    public static final String deleteComment = "deleteComment?";
		public static final String postComment = "postCommentV2?";
		public static final String setIsReaded = "setIsReaded?";
		public static final String getNoteByUserId = "getNoteByUserId?";
		public static final String passNote = "passNote?";
		public static final String getNoteHasPhoto = "getNoteHasPhoto?";

		public static final String getEventNotes = "getEventNotes?";//获得同城、兴趣小组贴子
		public static final String checkNoteEvent = "checkNoteEvent?";//检测是否已经加入同城、兴趣小组
		public static final String deleteNoteEvent = "deleteNoteEvent?";//退出同城、兴趣小组

	}
	
	/**
	 * Paths for listing gifts, giving a gift and reading gift records.
	 */
	public static class Gift {
		public static final String getGifts = "getGifts?";
		public static final String getGiftsOfUser = "getGiftsOfUser?";
		public static final String giveGift = "giveGift?";
		public static final String getGiftRecords = "getGiftRecords?";
	}
	
	/**
	 * Paths for the latest version check and the games list; getGames has no trailing "?".
	 */
	public static class Index {
		public static final String getLatestVersionInfo = "getLatestVersionInfo?";
		public static final String getGames = "getGames";
	}
	/**
	 * Paths for listing events, counting unread ones, marking one read and deleting one.
	 */
	public static class Event {
		public static final String getEvents = "getEvents?";
		public static final String getEventsCountNotRead = "getEventsCountNotRead?";
		public static final String setEventIsRead = "setEventIsRead?";
		public static final String deleteEvent = "deleteEvent?";
	}
}
