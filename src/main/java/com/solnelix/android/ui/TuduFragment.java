/*
 * Fragment that adds no behaviour of its own beyond BaseFragment's view setup.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;

public class TuduFragment extends BaseFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
