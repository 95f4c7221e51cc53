/*
 * Feeds a drawer menu from a list of maps, each giving an icon resource under "img" and a title
 * under "name". Rows are recycled through a tagged ViewHolder. Two fixed positions show a badge
 * taken from static counters in FragmentLetter and LikeUsersActivity. Those counters are read only
 * when a row is bound, so a badge changes only after the list rebinds its rows.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.ui.FragmentLetter;
import com.solnelix.android.ui.LikeUsersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;

	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 when no list is given.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(0);

	/**
	 * Leaves the inflater and context null, so getView needs one of the Context constructors.
	 */
	public MenuAdapter() {
		super();
	}

	public MenuAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);

	}

	/**
	 * Keeps the caller's list reference rather than copying it.
	 */
	public MenuAdapter(Context context, List<Map<String, Object>> data) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.drawer_list_item, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			holder.tvUnread = (TextView) convertView.findViewById(R.id.unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The "img" value must be an Integer resource id and "name" must be non-null, or this cast
		// and the toString call throw.
		holder.imgIcon.setImageResource((Integer) getItem(position).get("img"));
		holder.tvTitle.setText(getItem(position).get("name").toString());
		// Position 3 shows the unread letter count when the unread collection is non-empty.
		// Position 4 shows the unlock count when it is above zero, so an unlockCount of 2 displays
		// "2".
		if (position == 3 && FragmentLetter.messageUnreads != null && FragmentLetter.messageUnreads.size() > 0) {
			holder.tvUnread.setVisibility(View.VISIBLE);
			holder.tvUnread.setText(FragmentLetter.getUnreadCount() + "");
		} else if (position == 4 && LikeUsersActivity.unlockCount > 0) {
			holder.tvUnread.setVisibility(View.VISIBLE);
			holder.tvUnread.setText(LikeUsersActivity.unlockCount + "");
		} else {
			// Hiding the badge in every other case clears one that a recycled row may still show.
			holder.tvUnread.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvTitle;
		TextView tvUnread;
	}

}
