/*
 * Lists gift records as item_gift_record rows: gift picture, name in the gift's color, price, the
 * attached text, and avatars of the two users involved. Tapping either avatar opens
 * UserSpaceContainer. It uses who=4 and no user when that avatar is the signed-in user per Config,
 * and who=8 with that user otherwise. The first constructor shares the caller's list by reference,
 * and addList and clear leave redrawing to the caller.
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

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;

import java.util.ArrayList;
import java.util.List;

public class GiftRecordAdapter extends BaseAdapter{
	private List<Giftuser> datas;
	private Context context;
	
	public GiftRecordAdapter(Context context,List<Giftuser> datas) {
		this.datas = datas;
		this.context=context;
	}

	public GiftRecordAdapter(Context context) {
		this.datas=new ArrayList<Giftuser>();
		this.context=context;
	}
	public void addList(List<Giftuser> lists){
		datas.addAll(lists);
	}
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
		// Inflate and look up child views only for new rows; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_record, null);
			viewHolder = new ViewHolder();
			viewHolder.ivPic = (ImageView)convertView.findViewById(R.id.image);
			viewHolder.tvContent = (TextView)convertView.findViewById(R.id.content);
			viewHolder.ivIcon2 = (ImageView)convertView.findViewById(R.id.icon2);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.name);
			viewHolder.ivIcon = (ImageView)convertView.findViewById(R.id.icon);
			viewHolder.tvPrice = (TextView)convertView.findViewById(R.id.point);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Giftuser gu = datas.get(position);

		NetImageTools.getInstance().setImage(viewHolder.ivPic,
				R.drawable.ic_user, NetImageTools.getRealUrl(gu.getGift().getPicurl()));

		viewHolder.tvName.setText(gu.getGift().getName());
		viewHolder.tvContent.setText(gu.getContent());
		// The gift's color value is used as a color resource id and resolved through the app
		// resources.
		viewHolder.tvName.setTextColor(context.getResources().getColor(gu.getGift().getColor()));
		// Appending an empty string turns the price into text; an int passed straight to setText
		// would be looked up as a string resource id.
		viewHolder.tvPrice.setText(gu.getGift().getPrice()+"");
		// Both avatars request images sized to 36dp converted to pixels for this screen's density,
		// using the same getHeadImg arguments.
		NetImageTools.getInstance().setImage(viewHolder.ivIcon, 
				R.drawable.ic_user, NetImageTools.getRealUrl(gu.getUserByAid().getHeadImg(1, 
						DensityUtil.dip2px(context, 36), 
						DensityUtil.dip2px(context, 36), 
						60, null, 1)));
		NetImageTools.getInstance().setImage(viewHolder.ivIcon2, 
				R.drawable.ic_user, NetImageTools.getRealUrl(gu.getUserByBid().getHeadImg(1, 
						DensityUtil.dip2px(context, 36), 
						DensityUtil.dip2px(context, 36), 
						60, null, 1)));
		viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Compares the A-side user's id with the signed-in user id from Config; a match
				// opens UserSpaceContainer with who=4 and no user extra.
				if(gu.getUserByAid().getId().equals(Config.getAppConfig(context).getUserId())){
					Intent intent = new Intent(context,UserSpaceContainer.class);
					Bundle bundle = new Bundle();
					bundle.putInt("who", 4);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,UserSpaceContainer.class);
					Bundle bundle = new Bundle();
					bundle.putInt("who", 8);
					bundle.putSerializable("user", gu.getUserByAid());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		viewHolder.ivIcon2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same check for the B-side avatar, passing the B-side user when it is someone
				// else.
				if(gu.getUserByBid().getId().equals(Config.getAppConfig(context).getUserId())){
					Intent intent = new Intent(context,UserSpaceContainer.class);
					Bundle bundle = new Bundle();
					bundle.putInt("who", 4);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,UserSpaceContainer.class);
					Bundle bundle = new Bundle();
					bundle.putInt("who", 8);
					bundle.putSerializable("user", gu.getUserByBid());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	class ViewHolder {
		ImageView ivPic;// 礼物图
		TextView tvContent;// 评论内容
		ImageView ivIcon;// 一方头像
		ImageView ivIcon2;// 另一方头像
		TextView tvName;// 名字
		TextView tvPrice;//价格
	}
	/**
	 * Empties the shared list without notifying the view.
	 */
	public void clear() {
		datas.clear();
	}
}
