/*
 * Chooses, on first creation only, the space fragment that fills content_frame from the "who"
 * extra. The fragment for another user is built from the User in extra "user".
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solnelix.android.R;
import com.solnelix.android.entity.User;

/**
 * Hosts a user's space. Extra "who": 4 shows my own space (FragmentUserInfo), 8 shows another
 * user's space (FragmentUserInfoOther) for the User in extra "user".
 */
public class UserSpaceContainer extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_space);
		// After a recreation the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			Fragment fragment = null;
			// getInt gives 0 when "who" is absent, which matches neither case.
			switch (extras.getInt("who")) {
				case 4:
					fragment = new FragmentUserInfo();
					break;
				case 8:
					// newInstence receives the User deserialized from the extras.
					fragment = FragmentUserInfoOther.newInstence((User) extras.getSerializable("user"));
					break;
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}
	}

	/**
	 * The fragments start BuyVipActivity and PhotosActivity for a result; super hands it to them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
