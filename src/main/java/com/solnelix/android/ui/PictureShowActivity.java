/*
 * Pages through picture urls with a ViewPager whose PictureShowAdapter receives the url array. The
 * urls and the page to show come from the intent on first start, and from the saved state after a
 * recreation.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.solnelix.android.R;
import com.solnelix.android.adapter.PictureShowAdapter;

/**
 * Full-screen picture viewer opened by UIHelper.toPictureShow: extras "data" (the picture urls)
 * and "index" (the page shown first). One PictureFragment per picture.
 */
public class PictureShowActivity extends Base {
	private String[] urls;
	private int index;
	private ViewPager pager;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("data", urls);
		// Saves the page the user has swiped to, not the starting index, so a recreation reopens
		// on the same picture.
		outState.putInt("index", pager.getCurrentItem());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			urls = savedInstanceState.getStringArray("data");
			index = savedInstanceState.getInt("index");
		} else {
			urls = getIntent().getStringArrayExtra("data");
			index = getIntent().getIntExtra("index", 0);
		}
		setContentView(R.layout.activity_picture_show);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PictureShowAdapter(getSupportFragmentManager(), urls));
		// Follows setAdapter because a pager without an adapter has no pages to move to.
		pager.setCurrentItem(index);
	}
}
