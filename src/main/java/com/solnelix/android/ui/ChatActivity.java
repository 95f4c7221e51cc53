/*
 * Puts one FragmentChat into content_frame on first creation and titles the action bar with entry
 * 3 of planets_array; all chat logic lives in the fragment.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.solnelix.android.R;

/**
 * 随机聊天界面，内容在 FragmentChat。
 */
public class ChatActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, new FragmentChat()).commit();
		}
		getSupportActionBar().setTitle(getResources().getStringArray(R.array.planets_array)[3]);
	}
}
