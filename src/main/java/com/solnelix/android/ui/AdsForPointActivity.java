/*
 * Shows the free-points layout with its action bar title and adds no behavior beyond what Base
 * provides.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.solnelix.android.R;

public class AdsForPointActivity extends Base {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adsforpoint);
		getSupportActionBar().setTitle(R.string.ylp_free_points);
		
	}
}
