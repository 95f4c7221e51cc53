/*
 * Backs a list of chat partners with one UserResultList that addList, removeItem and clear change
 * in place. None of them notifies, so the caller must call notifyDataSetChanged. getView reuses
 * rows through a ViewHolder kept in each row's tag and loads the avatar over the network. Each
 * time a row is bound, it reads that user's unread count from FragmentLetter.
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
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.ui.FragmentLetter;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;

/**
 * 私信会话列表：每行一个聊过天的用户，带头像、昵称、签名和未读条数。
 */
public class ChatUserAdapter extends BaseAdapter {

	private UserResultList mUserResultList;

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	public ChatUserAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(this.mContext);
		// Created empty so the adapter can be attached before any data arrives.
		mUserResultList = new UserResultList();
	}

	public void addList(UserResultList userResultList) {
		// Appends without notifying; the caller calls notifyDataSetChanged.
		this.mUserResultList.getResults().addAll(userResultList.getResults());
	}

	public void removeItem(User user) {
		// List.remove drops only the first entry equal to user by its equals.
		this.mUserResultList.getResults().remove(user);
	}

	public void clear() {
		this.mUserResultList.getResults().clear();
	}

	@Override
	public int getCount() {
		return mUserResultList.getResults().size();
	}

	@Override
	public User getItem(int position) {
		return mUserResultList.getResults().get(position);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so ids shift when rows are removed.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_chat_user, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.nikename);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.message);
			holder.tvUnread = (TextView) convertView.findViewById(R.id.unread);
			// The holder in the tag saves the findViewById calls when the row is reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = getItem(position);

		// The avatar is asked for at 48dp, converted to pixels, on both sides; R.drawable.ic_user
		// shows until the image loads.
		NetImageTools.getInstance().setImage(
				holder.imgIcon,
				R.drawable.ic_user,
				NetImageTools.getRealUrl(user.getHeadImg(
						1,
						DensityUtil.dip2px(mContext, 48),
						DensityUtil.dip2px(mContext, 48),
						60, null,
						1)));
		holder.tvNickName.setText(user.getNickname());
		holder.tvMessage.setText(user.getMsg());

		// 未读条数来自推送记下的未读表
		long unread = FragmentLetter.getUnreadCount(user.getId());
		// Both branches set visibility, because a reused row may still show the count of the user
		// it showed before.
		if (unread > 0) {
			holder.tvUnread.setVisibility(View.VISIBLE);
			// Appending "" turns the long into its decimal text.
			holder.tvUnread.setText(unread + "");
		} else {
			holder.tvUnread.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvNickName;
		TextView tvMessage;
		TextView tvUnread;
	}
}
