/*
 * Gives the screen its layout and, on first creation only, adds FragmentUserInfo to the container.
 * Nothing is read from the intent.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.solnelix.android.R;

/**
 * My own space: hosts FragmentUserInfo, which shows the signed-in user read from Config. The
 * optional "data" extra (a User) that some callers send is not needed for that.
 */
public class UserMySpace extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_my_space);
		// After a recreation the fragment manager has put the fragment back by itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new FragmentUserInfo()).commit();
		}
	}
}
