/*
 * Shows each Present as a row of content, formatted time, amount and status name, reusing inflated
 * rows through a ViewHolder. addItems and clear edit the list in place without notifying, so
 * callers call notifyDataSetChanged afterwards.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.entity.Present;
import com.solnelix.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PresentRecordAdapter extends BaseAdapter {
	private List<Present> datas;
	private Context context;
	/**
	 * The given list is used directly, not copied, so edits here change the caller's list.
	 */
	public PresentRecordAdapter(Context context, List<Present> datas) {
		this.datas = datas;
		this.context = context;
	}
	public PresentRecordAdapter(Context context) {
		datas=new ArrayList<Present>();
		this.context = context;
	}
	public Present getItem(int position) {
		return datas.get(position);
	}
	public int getCount() {
		return datas.size();
	}
	public long getItemId(int position) {
		return position;
	}
	public void clear(){
		datas.clear();
	}
	public void addItems(List<Present> items){
		datas.addAll(items);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_record_present, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.content);
			holder.tvValue = (TextView) convertView.findViewById(R.id.value);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Present present = datas.get(position);
		holder.tvContent.setText(present.getContent());
		holder.tvTime.setText(StringUtils.toStringBig(present.getTime()));
		// The amount is the integer part of money divided by 10 as a float, after a fixed prefix
		// character. Money 125 shows 12.5, 120 shows 12.0, and 125.9 is truncated to 125 first, so
		// it also shows 12.5.
		holder.tvValue.setText("\uffe5"+present.getMoney().intValue()/10.0f);
		holder.tvStatus.setText(present.getStatusName());
		return convertView;
	}
	/**
	 * Caches the four text views so lookups run once per inflated row.
	 */
	class  ViewHolder {
		TextView tvContent;
		TextView tvValue;
		TextView tvTime;
		TextView tvStatus;
	}
}
