/*
 * Shows FragmentLetter in the content frame under a messages title. It also adds one
 * always-visible action item, id 0, labelled with the fourth entry of planets_array; choosing that
 * item opens ChatActivity.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.solnelix.android.R;

/**
 * 对话界面，显示消息列表，菜单可进入聊天
 */
public class TalkActivity extends BaseMain {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
			FragmentLetter fragment = new FragmentLetter();
			FragmentManager fragmentManager = getSupportFragmentManager();
			// replace, not add, means any fragment already in the container, such as one restored
			// on recreation, is swapped out instead of stacked under the new one.
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			getSupportActionBar().setTitle(getResources().getString(R.string.messages));
	 }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		 MenuItemCompat.setShowAsAction(menu.add(0,0, 0, 
					this.getResources().getStringArray(R.array.planets_array)[3]), 
						MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==0){
			// This activity is not finished, so going back from ChatActivity returns to the
			// message list.
			Intent intent=new Intent(this, ChatActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
}
