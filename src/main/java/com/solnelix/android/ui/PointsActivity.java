/*
 * Gives the points screen its layout and title. On first creation only, it puts FragmentPoints
 * into content_frame; later creations rely on the fragment manager to restore it.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.solnelix.android.R;

/**
 * Points (积分) page: hosts FragmentPoints (current points, daily sign-in, buying points and the
 * point records).
 */
public class PointsActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points);
		getSupportActionBar().setTitle(R.string.points);
		// After a recreation the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new FragmentPoints()).commit();
		}
	}
}
