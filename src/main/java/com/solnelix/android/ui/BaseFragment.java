/*
 * Every fragment extending this is reported to MobclickAgent as a page named by its class name,
 * started on resume and ended on pause, so each visible span is paired.
 */
package com.solnelix.android.ui;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of all the app's fragments: reports the page to Umeng analytics.
 */
public class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}
}
