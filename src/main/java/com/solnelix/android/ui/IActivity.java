package com.solnelix.android.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.User;
import com.solnelix.android.utils.NetImageTools;

/**
 * The "me" screen (我), opened from the main bar's user button and from Discover: shows the
 * logged-in user.
 */
public class IActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_i);
		User user = Config.getAppConfig(this).getUser();
		getSupportActionBar().setTitle(user.getNickname());
		((TextView) findViewById(R.id.nickname)).setText(user.getNickname());
		NetImageTools.getInstance().setImage((ImageView) findViewById(R.id.headimg),
				R.drawable.ic_user, user.getHeadImg());
	}
}
