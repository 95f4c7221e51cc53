/*
 * The factory methods write the image address, an optional second string and an optional click
 * listener straight into fields rather than into arguments. On recreation, onCreate restores the
 * two strings from the saved bundle; the listener is not saved. onCreateView then loads the
 * address with Universal Image Loader, initialising it with default settings on first use. It also
 * attaches the listener to the image.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnelix.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Fragment that shows the image at the given address and passes clicks on it
 * to an optional listener.
 */
public final class UserInfoHeadFragment extends Fragment {
	private static final String KEY_CONTENT = "Fragment:Content";
	private static final String KEY_SMALL = "Fragment:Small";
	/**
	 * Placeholder address used when no factory sets mContent and nothing is restored.
	 */
	private String mContent = "???";
	private String small;
	private Activity context;

	private View.OnClickListener viewClicked;

	public static UserInfoHeadFragment newInstance(String content) {
		UserInfoHeadFragment fragment = new UserInfoHeadFragment();

		fragment.mContent = content;

		return fragment;
	}

	public static UserInfoHeadFragment newInstance(String content,
			View.OnClickListener listener) {
		UserInfoHeadFragment fragment = new UserInfoHeadFragment();

		fragment.mContent = content;
		fragment.viewClicked = listener;

		return fragment;
	}

	public static UserInfoHeadFragment newInstance(String content,
			String small, View.OnClickListener listener) {
		UserInfoHeadFragment fragment = new UserInfoHeadFragment();

		fragment.mContent = content;
		fragment.small = small;
		fragment.viewClicked = listener;

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both strings are restored only when KEY_CONTENT was saved; otherwise the values set by
		// the factory stay.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
			small = savedInstanceState.getString(KEY_SMALL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.user_info_head, container,
				false);
		ImageView iv = (ImageView) layout.findViewById(R.id.image);
		// Universal Image Loader is set up once, by the first page that shows an image.
		if (!ImageLoader.getInstance().isInited()) {
			// Uses the application context, since the loader is a process-wide singleton that
			// outlives this fragment.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(inflater.getContext().getApplicationContext()));
		}
		ImageLoader.getInstance().displayImage(mContent, iv);
		// A null listener, as from the one-argument factory, leaves the image without a click
		// handler.
		iv.setOnClickListener(viewClicked);
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones read back in onCreate.
		outState.putString(KEY_CONTENT, mContent);
		outState.putString(KEY_SMALL, small);
		setUserVisibleHint(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
