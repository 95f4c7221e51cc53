/*
 * Shows name and value pairs from a list of UserInfo objects, one two-text row each. The
 * two-argument constructor keeps the caller's list itself, so clear and addItems also change that
 * list, and the caller's own changes appear after notifyDataSetChanged.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelix.android.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfoAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfo> datas;

	public UserInfoAdapter(Context context, List<UserInfo> datas) {
		// Stores the caller's list by reference; a null list makes getCount throw.
		this.datas = datas;
		this.context = context;
	}

	public UserInfoAdapter(Context context) {
		this.datas = new ArrayList<UserInfo>();
		this.context = context;
	}

	@Override
	public UserInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			// The inflater is looked up from the context on each new row; recycled rows reuse the
			// holder in their tag.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_info, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.tvValue = (TextView) convertView
					.findViewById(R.id.value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserInfo data = datas.get(position);

		viewHolder.tvName.setText(data.getName());
		viewHolder.tvValue.setText(data.getValue());
		return convertView;
	}

	public void clear() {
		// Empties the backing list, which with the two-argument constructor is the caller's list.
		this.datas.clear();
	}

	public void addItems(List<UserInfo> results) {
		this.datas.addAll(results);

	}

	class ViewHolder {
		TextView tvName;
		TextView tvValue;
	}

}
