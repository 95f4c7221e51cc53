/*
 * Activity that only shows the activity_tiaokuan layout, adding nothing to Base's setup.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.solnelix.android.R;

public class Terms extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiaokuan);
	}

}
