/*
 * Hosts four membership tabs in a ViewPager bound to a TabPageIndicator. getItem and getPageTitle
 * follow the same position order, so each tab title lines up with its fragment.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solnelix.android.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Buying a membership: tabs for VIP (FragmentVip), SVIP (FragmentSVip), gold VIP (FragmentGoldVip)
 * and the user's current membership (FramentMyVip). A bought membership sets RESULT_OK and closes
 * this screen (done by the fragments).
 */
public class BuyVipActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		getSupportActionBar().setTitle(getString(R.string.purchase) + " VIP");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new VipPagerAdapter(getSupportFragmentManager()));
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	/**
	 * The fragments start PayOrderActivity for a result; super hands it to them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class VipPagerAdapter extends FragmentPagerAdapter {

		public VipPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position from 3 up falls to FramentMyVip; getCount of 4 keeps positions within 0
			// to 3.
			switch (position) {
			case 0:
				return new FragmentVip();
			case 1:
				return new FragmentSVip();
			case 2:
				return new FragmentGoldVip();
			default:
				return new FramentMyVip();
			}
		}

		@Override
		public int getCount() {
			// Must match the cases in getItem and getPageTitle; raising it without adding cases
			// would show extra copies of the default tab.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.yingtao_vip);
			case 1:
				return getString(R.string.yingtao_svip);
			case 2:
				return getString(R.string.huangjinhuiyuan);
			default:
				return getString(R.string.my_vip);
			}
		}
	}
}
