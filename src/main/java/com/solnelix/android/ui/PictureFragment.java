/*
 * Builds one viewer page from the "src" argument set by newInstance. The value "ads" hides the
 * image and shows the ads view; any other value is loaded into the image through NetImageTools,
 * with the default photo drawable as placeholder.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnelix.android.R;
import com.solnelix.android.utils.NetImageTools;

/**
 * One page of the picture viewer: the picture at src, or, for src "ads", the ad page.
 */
public class PictureFragment extends BaseFragment {

	/**
	 * Keeping src in the arguments bundle lets the page build itself again after the fragment is
	 * recreated.
	 */
	public static PictureFragment newInstance(String src) {
		PictureFragment fragment = new PictureFragment();
		Bundle bundle = new Bundle();
		bundle.putString("src", src);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_picture, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		String src = getArguments().getString("src");
		if ("ads".equals(src)) {
			image.setVisibility(View.GONE);
			view.findViewById(R.id.ads).setVisibility(View.VISIBLE);
		} else {
			NetImageTools.getInstance().setImage(image, R.drawable.qz_icon_default_photo, src);
		}
		return view;
	}
}
