/*
 * Builds one FragmentPopular page per tab and tells each page, through its arguments, which word
 * list to show, in which language and with the other flag. CONTENT supplies both the page count
 * and the tab titles. Positions 0 to 4 map to word types, and the hot page also gets yesterday's
 * date.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solnelix.android.ui.FragmentPopular;
import com.solnelix.android.utils.DateUtil;

import java.util.Calendar;

public class WordFragmentAdapter extends FragmentPagerAdapter {
	
	protected String[] CONTENT;
	private String language;
	private Context mContext;
	private boolean other;

	public WordFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	
	/**
	 * The one-argument constructor leaves CONTENT null, and getCount and getPageTitle read it.
	 */
	public WordFragmentAdapter(FragmentManager fm,Context context,String lang,boolean other,String[] content) {
		super(fm);
		this.mContext=context;
		this.language=lang;
		this.other=other;
		this.CONTENT=content;
	}

	/**
	 * FragmentPagerAdapter calls this only when it holds no fragment for the position, so the hot
	 * page's date is fixed when that fragment is first built; positions past 4 get only lang and
	 * other.
	 */
	@Override
	public Fragment getItem(int position) {
			Calendar cal=Calendar.getInstance();
			Calendar now=Calendar.getInstance();
			Bundle bundle=new Bundle();
			bundle.putString("lang",language);
			bundle.putBoolean("other",other);
			switch (position) {
			case 0:
				bundle.putString("wordType", FragmentPopular.WordType.hot.toString());
				// Hot words are taken from one day back
				long time = now.getTimeInMillis()
						- 24 * 60 * 60 * 1000;
				cal.setTimeInMillis(time);
				bundle.putString("date", DateUtil.dateToString(cal.getTime()));
				break;
			case 1:
				bundle.putString("wordType", FragmentPopular.WordType.last.toString());
				break;
			case 2:
				bundle.putString("wordType", FragmentPopular.WordType.nar.toString());
				break;
			case 3:
				bundle.putString("wordType", FragmentPopular.WordType.attention.toString());
				break;
			case 4:
				bundle.putString("wordType",  FragmentPopular.WordType.vip.toString());
				break;
			}
			FragmentPopular fragment=new FragmentPopular();
			fragment.setArguments(bundle);
			return fragment;
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles come straight from CONTENT, so its order must match the cases in getItem.
		return CONTENT[position ];
	}
}
