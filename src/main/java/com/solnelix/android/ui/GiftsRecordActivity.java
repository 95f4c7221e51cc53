/*
 * Sets the gift-records title and, on first creation only, places a FragmentGifts in
 * content_frame; all listing and refreshing happens in that fragment.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.solnelix.android.R;

/**
 * Everybody's gift records: hosts FragmentGifts (newest or most precious first, pull to refresh).
 */
public class GiftsRecordActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifts_record);
		getSupportActionBar().setTitle(R.string.gift_records);
		// After a recreation the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new FragmentGifts()).commit();
		}
	}
}
