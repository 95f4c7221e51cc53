/*
 * Lists money records, one row per Money entry, from a list that addItems grows and clear empties.
 * Each bind reuses the row's tagged ViewHolder and fills in the content. It maps the record's
 * money type code to a fixed Chinese label, formats the time, and shows the amount with a sign
 * chosen by the record's type. The amount is shown divided by ten with a 元 suffix.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.entity.Money;
import com.solnelix.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MoneyRecordAdapter extends BaseAdapter {
	private List<Money> datas;
	private Context context;

	/**
	 * Keeps the caller's list reference, so addItems and clear change that list too.
	 */
	public MoneyRecordAdapter(Context context,List<Money> datas) {
		super();
		this.datas=datas;
		this.context=context;
	}
	/**
	 * Starts with an empty list, ready for addItems.
	 */
	public MoneyRecordAdapter(Context context) {
		this.datas = new ArrayList<Money>();
		this.context=context;
	}

	@Override
	public Money getItem(int position) {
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

			
			// Inflated only when no view is recycled; the holder is then stored as the tag so
			// later binds skip the lookups.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_record_money, null);
			viewHolder = new ViewHolder();
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.content);
			viewHolder.tvValue = (TextView) convertView.findViewById(R.id.value);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.time);
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Money money = datas.get(position);

		viewHolder.tvContent.setText(money.getContent());
		// Each of the ten known codes, such as "ADD_CHONGZHI" or "SUB_VIDEO", maps to its own
		// label; a code matching none of them sets no label.
		if (money.getMoneyType() != null) {
			if (money.getMoneyType().equals("ADD_CHONGZHI")) {
				viewHolder.tvType.setText("充值");
			} else if (money.getMoneyType().equals("ADD_CAPTURE")) {
				viewHolder.tvType.setText("照片被查看");
			} else if (money.getMoneyType().equals("ADD_IMAGE")) {
				viewHolder.tvType.setText("图片被查看");
			} else if (money.getMoneyType().equals("ADD_VOICE")) {
				viewHolder.tvType.setText("语音被播放");
			} else if (money.getMoneyType().equals("ADD_VIDEO")) {
				viewHolder.tvType.setText("视频被播放");
			} else if (money.getMoneyType().equals("SUB_TIXIAN")) {
				viewHolder.tvType.setText("提现");
			} else if (money.getMoneyType().equals("SUB_CAPTURE")) {
				viewHolder.tvType.setText("查看照片");
			} else if (money.getMoneyType().equals("SUB_IMAGE")) {
				viewHolder.tvType.setText("查看图片");
			} else if (money.getMoneyType().equals("SUB_VOICE")) {
				viewHolder.tvType.setText("播放语音");
			} else if (money.getMoneyType().equals("SUB_VIDEO")) {
				viewHolder.tvType.setText("播放视频");
			}
		}else{
			viewHolder.tvContent.setText(money.getContent());
		}
		// The record's time is turned into relative text by StringUtils, using the context.
		viewHolder.tvTime.setText(StringUtils.friendly_time(context, money.getTime()));
		// Type 0 gets a plus sign and any other value gets a minus, so getType and getMoney must
		// be non-null. The amount is truncated to an int and divided by 10.0, so 125 shows
		// "+12.5元" and 30 shows "+3.0元".
		if(money.getType().equals(0)){
			viewHolder.tvValue.setText("+"+money.getMoney().intValue()/10.0+"元");
			
		}else{
			viewHolder.tvValue.setText("-"+money.getMoney().intValue()/10.0+"元");
		}
		
		return convertView;
	}


	class ViewHolder {
		TextView tvValue;
		TextView tvContent;
		TextView tvTime;
		TextView tvType;
	}

	/**
	 * Empties the list without notifying the list view, so callers must refresh it.
	 */
	public void clear() {
		this.datas.clear();
	}

	/**
	 * Appends without notifying the list view, so callers must refresh it.
	 */
	public void addItems(List<Money> results) {
		this.datas.addAll(results);
	}


}
