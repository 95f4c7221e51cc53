/*
 * Builds a two-tab ViewPager of FragmentPhotoIn pages with a TabPageIndicator. Each page gets its
 * arguments in a Bundle: the language read once at creation, other set to false, and an item code
 * from the items array.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 照片墙：两页 FragmentPhotoIn，用户相册（item 1）和文字配图（item 0），当前语言。
 */
public class Images extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images);
		getSupportActionBar().setTitle(R.string.discover_images);

		final String language = Config.getAppConfig(this).loadLanguage();
		final String[] titles = { getString(R.string.album), getString(R.string.post2) };
		// Parallel to titles: position 0, the album tab, gets item 1 and position 1 gets item 0.
		// Keep both arrays the same length, since getCount uses titles.
		final int[] items = { 1, 0 };

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// getItem runs only when the fragment manager has no fragment for that position,
				// so each fragment gets its arguments once.
				Bundle bundle = new Bundle();
				bundle.putString("lang", language);
				bundle.putBoolean("other", false);
				bundle.putInt("item", items[position]);
				FragmentPhotoIn fragment = new FragmentPhotoIn();
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}
}
