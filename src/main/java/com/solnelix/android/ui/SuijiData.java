/*
 * One static, mutable list of Chat objects shared by whatever code reads or adds to it.
 */
package com.solnelix.android.ui;

import com.solnelix.android.entity.Chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 随机聊天的暂存消息：随机聊天界面不在前台时，推送来的消息先放在这里，回到界面时取出显示。
 */
public class SuijiData {

	public static List<Chat> data = new ArrayList<Chat>();
}
