/*
 * Shows a list of received gifts, one row per Giftuser record, from a list that addList grows and
 * clear empties. getView inflates a row layout only when no view is recycled and caches the child
 * views in a ViewHolder stored as the view's tag. It then binds the gift picture, name, colour,
 * price, message and time, plus the giver's nickname and avatar. Tapping the avatar opens
 * UserSpaceContainer for the giver. Neither addList nor clear notifies the list view, so callers
 * must refresh it themselves.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftuserAdapter extends BaseAdapter {
	private List<Giftuser> datas;
	private Context context;

	/**
	 * Keeps the caller's list reference rather than copying it, so addList and clear also change
	 * that list.
	 */
	public GiftuserAdapter(Context context,List<Giftuser> datas) {
		super();
		this.datas=datas;
		this.context=context;
	}

	/**
	 * Starts with an empty list, ready for addList.
	 */
	public GiftuserAdapter(Context context) {
		this.datas = new ArrayList<Giftuser>();
		this.context=context;
	}

	public void addList(List<Giftuser> lists) {
		this.datas.addAll(lists);
	}

	@Override
	public Giftuser getItem(int position) {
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

			viewHolder = new ViewHolder();
			// Inflating with a null parent means the row layout's root layout params are not
			// applied.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_gift_user, null);
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.content);
			viewHolder.tvGifter = (TextView)convertView.findViewById(R.id.gifter);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.name);
			viewHolder.tvTime =(TextView) convertView.findViewById(R.id.date);
			viewHolder.ivIcon =(ImageView) convertView.findViewById(R.id.icon);
			viewHolder.tvPrice=(TextView) convertView.findViewById(R.id.point);
			// The tag carries the holder, so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below captures this row's record.
		final Giftuser gu = datas.get(position);
		NetImageTools.getInstance().setImage(viewHolder.ivPic, R.drawable.ic_user, NetImageTools.getRealUrl(gu.getGift().getPicurl()));
		viewHolder.tvName.setText(gu.getGift().getName());
		viewHolder.tvContent.setText(gu.getContent());
		viewHolder.tvGifter.setText(gu.getUserByAid().getNickname());
		// The gift's colour value is used as a colour resource id.
		viewHolder.tvName.setTextColor(this.context.getResources().getColor(gu.getGift().getColor()));
		viewHolder.tvTime.setText(StringUtils.friendly_time(context, gu.getTime()));
		// Concatenating with an empty string passes text, so the number is shown instead of being
		// taken as a string resource id.
		viewHolder.tvPrice.setText(gu.getGift().getPrice() + "");
		// The giver's avatar is requested at 36 dp on each side, converted to pixels for this
		// screen, with the placeholder shown until it loads.
		NetImageTools.getInstance().setImage(viewHolder.ivIcon, R.drawable.ic_user, NetImageTools.getRealUrl(gu.getUserByAid().getHeadImg(1, DensityUtil.dip2px(context, 36), DensityUtil.dip2px(context, 36), 60, null, 1)));
		// A fresh listener is set on every bind, so a recycled row never opens the previous row's
		// user.
		viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GiftuserAdapter.this.context, UserSpaceContainer.class);
				Bundle bundle = new Bundle();
				// Passes the giver as a serialized "user" extra beside the fixed "who" value of 8.
				bundle.putInt("who", 8);
				bundle.putSerializable("user", gu.getUserByAid());
				intent.putExtras(bundle);
				GiftuserAdapter.this.context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tvPrice;
		TextView tvGifter;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		ImageView ivIcon;
	}

	public void clear() {
		this.datas.clear();
	}


}
