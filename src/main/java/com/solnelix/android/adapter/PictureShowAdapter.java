package com.solnelix.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solnelix.android.ui.PictureFragment;

import java.util.Arrays;

/**
 * Pager over picture sources, with one PictureFragment per entry in src.
 */
public class PictureShowAdapter extends FragmentPagerAdapter {

	private String[] src;

	private String[] smalls;

	public PictureShowAdapter(FragmentManager fm) {
		super(fm);
	}

	public PictureShowAdapter(FragmentManager fm, String[] src) {
		super(fm);
		this.src = src;
	}

	@Override
	public Fragment getItem(int i) {
		if (i < src.length) {
			return PictureFragment.newInstance(src[i]);
		} else {
			return PictureFragment.newInstance("ads");
		}
	}

	public String[] getSrc() {
		return src;
	}

	public void setSrc(String[] src) {
		this.src = src;
	}

	@Override
	public int getCount() {
		// A null src gives an empty pager.
		return src != null ? src.length : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "??";
	}

	public String[] getSmalls() {
		return smalls;
	}

	public void setSmalls(String[] smalls) {
		this.smalls = smalls;
	}

	/**
	 * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged. That way a new
	 * array from setSrc is shown instead of the old fragments.
	 */
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * The id names each page's fragment in the FragmentManager. It changes with the sources, so
	 * new sources get new fragments rather than the old ones found by their old name.
	 */
	@Override
	public long getItemId(int position) {
		return ((long) Arrays.hashCode(src) << 32) + position;
	}
}
