/*
 * Pages through header images: each page is a UserInfoHeadFragment for one entry of src, and
 * tapping it opens the picture viewer at that index with the whole array. getItemPosition and
 * getItemId together make setSrc followed by notifyDataSetChanged rebuild every page with fresh
 * fragments. smalls is only stored and returned here.
 */
package com.solnelix.android.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.solnelix.android.ui.UserInfoHeadFragment;
import com.solnelix.android.utils.UIHelper;

import java.util.Arrays;

public class UserInfoHeadAdapter extends FragmentPagerAdapter {
	private String[] smalls;
	private String[] src;
	private Activity context;


	public UserInfoHeadAdapter(FragmentManager fm) {
		super(fm);
	}

	public UserInfoHeadAdapter(FragmentManager fm, String[] src) {
		super(fm);
		this.src = src;
	}

	public UserInfoHeadAdapter(FragmentManager fm, final String[] src,
			Activity context) {
		super(fm);
		this.context = context;
		this.src = src;
	}

	@Override
	public Fragment getItem(final int position) {
		Fragment fragment;
		// getCount equals src.length, so the pager itself never asks for the "ads" page; only a
		// direct call with a larger position builds it.
		if (position < src.length) {
			fragment = UserInfoHeadFragment.newInstance(src[position],
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// src and position are captured when the fragment is built. context is
							// null unless the three-argument constructor was used.
							UIHelper.toPictureShow(context, src, position);
						}
					});
		} else {
			fragment = UserInfoHeadFragment.newInstance("ads");
		}
		return fragment;
	}

	public String[] getSrc() {
		return src;
	}

	public void setSrc(String[] src) {
		this.src = src;
	}

	public String[] getSmalls() {
		return smalls;
	}

	public void setSmalls(String[] smalls) {
		this.smalls = smalls;
	}

	@Override
	public int getCount() {
		// A null src gives an empty pager instead of throwing.
		return src != null ? src.length : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-create every page on each
		// notifyDataSetChanged, not only the changed ones.
		return POSITION_NONE;
	}

	@Override
	public long getItemId(int position) {
		// The id names each page's fragment in the FragmentManager. It changes with the images,
		// so new images get new fragments rather than the old ones found by their old name.
		return ((long) Arrays.hashCode(src) << 32) + position;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "??";
	}

}
