/*
 * Lays out activity_i and adds FragmentUserInfo to its container on first creation only; it sets
 * no title of its own and holds no state.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.solnelix.android.R;

/**
 * The "me" screen (我), opened from the main bar's user button and from Discover: the logged-in
 * user's own space, FragmentUserInfo.
 */
public class IActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_i);
		// After a recreation the fragment manager has put the fragment back by itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new FragmentUserInfo()).commit();
		}
	}
}
