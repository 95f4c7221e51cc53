/*
 * Integer codes for notification action types, starting at 2; each value is distinct, so they work
 * as switch cases.
 */
package com.solnelix.android.receiver;

public class NotiIDs {
    public static final int ACTION_MYPOST_COMMENT = 2; //评论
    public static final int ACTION_FOLLOW_POST = 3;//版块
    public static final int ACTION_CHAT_CLOSE = 4;//消息(约会、聊天)
    public static final int ACTION_LETTER = 5;//私信
    public static final int ACTION_FOLLOW_ME = 6;//新增关注
    public static final int ACTION_LIKE_NOTE = 7;//喜欢
    /**
     * Shares its label with ACTION_LIKE_NOTE but has its own value, so the two stay
     * distinguishable.
     */
    public static final int ACTION_LIKE_USER = 8;//喜欢
}
