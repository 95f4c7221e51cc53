/*
 * Two purpose values chosen when posting; name() returns each constant's text as declared.
 */
package com.solnelix.android.entity.usertype;

public enum  Purpose {
    约会, //发帖时, 使用 - 约会
    聊天; //发帖时, 使用 - 聊天
}
