/*
 * Builds a tab container in which WordFragmentAdapter supplies the pages of a ViewPager and a
 * TabPageIndicator shows their titles. The language and "other" values come from saved state when
 * present, otherwise from the arguments, and are saved again so a recreated fragment builds the
 * same tabs. The static POSITION flag lets the next onResume switch to tab 1.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnelix.android.R;
import com.solnelix.android.adapter.WordFragmentAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class FragmentWords extends BaseFragment {

	/**
	 * Shared by all instances. When it is 1 at onResume, the pager moves to tab 1 and the flag is
	 * reset to 0; any other value is ignored.
	 */
	public static int POSITION = 0;
	WordFragmentAdapter mAdapter;
	ViewPager mPager;
	private String language;
	private boolean other;
	PageIndicator mIndicator;
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
		outState.putString("lang", language);
		outState.putBoolean("other", other);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(savedInstanceState!=null){
			language = savedInstanceState.getString("lang");
			other = savedInstanceState.getBoolean("other");
		}else{
			language = getArguments().getString("lang");
			other = getArguments().getBoolean("other");
		}
		View view = inflater.inflate(R.layout.fragment_words,
				container, false);
		String[] sectionNames = getResources().getStringArray(R.array.planets_array);
		// Five tab titles, with the second string-array entry placed before the first, so
		// planets_array needs at least two entries.
		String[] content = {sectionNames[1],sectionNames[0],getString(R.string.user_fujin),getString(R.string.following_title),"VIP"};
		mAdapter = new WordFragmentAdapter(getChildFragmentManager(),
				getActivity(), language, other,content);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		TabPageIndicator indicator = (TabPageIndicator) view
				.findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		mIndicator = indicator;
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((BaseMain)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
	/**
	 * mIndicator is only set in onCreateView, so this method must not run before the view exists.
	 */
	public void setItemPosition(int position){
		mIndicator.setCurrentItem(position);
	}
	
	@Override
	public void onResume() {
		if(POSITION==1){
			setItemPosition(1);
			POSITION = 0;
		}
		super.onResume();
	}
}
