/*
 * Builds a pager of eleven tabs from ORDERS and TITLES. Positions below ORDERS.length are
 * FragmentUserGrid pages given the filter and that order. The next position is FragmentNar with
 * the filter, followed by FragmentRecord and FragmentGiftRecord with no arguments. The filter
 * survives recreation through the saved state, and the action bar button passes it to
 * FilterUserActivity. A returned filter replaces it and rebuilds every page through showPages.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solnelix.android.R;
import com.solnelix.android.entity.FilterUser;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Finds users: tabbed pages of users, one grid (FragmentUserGrid) per order, the nearby list
 * (FragmentNar), and the FragmentRecord and FragmentGiftRecord lists. The grids and the nearby list
 * match a FilterUser; the action-bar button opens FilterUserActivity to edit it, and the filter it
 * returns reloads those pages.
 */
public class SearchActivity extends Base {

	private static final int REQUEST_CODE_FILTER = 1;

	/** The grid pages' orders, in tab order. */
	private static final String[] ORDERS = { FragmentUserGrid.TYPE_NEW_JOIN, FragmentUserGrid.TYPE_NEW_LOGIN,
			FragmentUserGrid.TYPE_ACTIVE, FragmentUserGrid.TYPE_CHARM, FragmentUserGrid.TYPE_RICH,
			FragmentUserGrid.TYPE_POPULAR, FragmentUserGrid.TYPE_NAR, FragmentUserGrid.TYPE_ISVIP };

	/**
	 * One title per page, and its length is the page count, so it must stay three longer than
	 * ORDERS. With 8 orders, positions 8, 9 and 10 are the nearby list, the records and the gift
	 * records.
	 */
	private static final int[] TITLES = { R.string.search_tab_join, R.string.search_tab_login,
			R.string.search_tab_active, R.string.search_tab_charm, R.string.search_tab_rich,
			R.string.search_tab_popular, R.string.user_fujin, R.string.yingtao_vip,
			R.string.search_tab_nar_list, R.string.search_tab_records, R.string.gift_records };

	/**
	 * Pages read the filter only when getItem builds them, so a new filter reaches them only
	 * through showPages.
	 */
	private FilterUser filterUser;
	private ViewPager pager;
	private TabPageIndicator indicator;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", filterUser);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getSupportActionBar().setTitle(R.string.discover_search);
		if (savedInstanceState != null) {
			filterUser = (FilterUser) savedInstanceState.getSerializable("data");
		} else {
			// No condition set: any user.
			filterUser = new FilterUser();
		}
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		showPages();
		setActionBarDoSomeIcon(R.drawable.sc_dosome);
		setActionBarDoSomeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, FilterUserActivity.class);
				intent.putExtra("data", filterUser);
				startActivityForResult(intent, REQUEST_CODE_FILTER);
			}
		});
	}

	/**
	 * Puts new pages for the current filter in place of the old ones (a new adapter keeps none of
	 * the old pages' state), so each starts from page 1, and stays on the shown tab.
	 */
	private void showPages() {
		// Read before setAdapter, which moves the pager back to its first page, so the same tab
		// can be reselected afterwards.
		int current = pager.getCurrentItem();
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Fragment fragment;
				Bundle args = new Bundle();
				// For example, position 3 gives a grid ordered by ORDERS[3], TYPE_CHARM, under the
				// title search_tab_charm.
				if (position < ORDERS.length) {
					fragment = new FragmentUserGrid();
					args.putSerializable("data", filterUser);
					args.putString("orderBy", ORDERS[position]);
				} else if (position == ORDERS.length) {
					fragment = new FragmentNar();
					args.putSerializable("data", filterUser);
					args.putString("orderBy", FragmentNar.TYPE_NAR);
				} else if (position == ORDERS.length + 1) {
					// FragmentRecord and FragmentGiftRecord get an empty bundle; the filter does
					// not apply to them.
					fragment = new FragmentRecord();
				} else {
					fragment = new FragmentGiftRecord();
				}
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(TITLES[position]);
			}
		});
		// With false the pager jumps to the tab without the swipe animation.
		pager.setCurrentItem(current, false);
		// The indicator is attached again after the adapter swap, so its tabs follow the new
		// adapter.
		indicator.setViewPager(pager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FILTER && resultCode == RESULT_OK) {
			// A cancelled filter screen fails the check above and leaves the pages untouched.
			filterUser = (FilterUser) data.getSerializableExtra("data");
			showPages();
		}
	}
}
