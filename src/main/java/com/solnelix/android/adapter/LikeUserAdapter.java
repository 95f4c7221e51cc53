/*
 * Shows a list of LikeUser records held in a LikeUserResultList, whose results addList appends to
 * and remove and clear shrink. Rows are recycled through a tagged ViewHolder. Each bind checks the
 * record's read flag to choose between showing the nickname with the overlay hidden, or a fixed
 * prompt with the overlay visible. setSimpleOnItemClickListener gives a list view a click handler
 * that opens UserSpaceContainer, either for the signed-in user or for the tapped one. Only the
 * Context constructor sets up the inflater, list and context that the other methods use.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.LikeUser;
import com.solnelix.android.entity.LikeUserResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;

public class LikeUserAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private LikeUserResultList mUserResultList;
	private Context mContext;

	/**
	 * Leaves every field null, so getView, getCount and the list methods need the Context
	 * constructor instead.
	 */
	public LikeUserAdapter() {

	}

	public LikeUserAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mUserResultList = new LikeUserResultList();
	}

	/**
	 * Appends only the incoming list's results; the incoming holder object itself is not kept.
	 */
	public void addList(LikeUserResultList list) {
		mUserResultList.getResults().addAll(list.getResults());
	}

	/**
	 * Removes the first result equal to the given user, as decided by the entity's equals.
	 */
	public void remove(User user) {
		mUserResultList.getResults().remove(user);
	}

	@Override
	public int getCount() {
		return mUserResultList.getResults().size();
	}

	@Override
	public LikeUser getItem(int position) {
		// The results list must hold LikeUser instances, or this throws.
		return mUserResultList.getResults().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Context getmContext() {
		return mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated only for new rows; recycled rows reuse the holder read from their tag.
			convertView = mLayoutInflater.inflate(R.layout.item_user_like, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.nikename);
			holder.tvMengBan = (TextView) convertView.findViewById(R.id.mengban);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LikeUser user = getItem(position);

		// A null read flag counts as unread, and the null check must come before the flag is
		// unboxed.
		if (user.getReaded() != null && user.getReaded()) {
			holder.tvNickName.setText(user.getNickname());
			// Read rows show the real nickname and a 48 dp avatar converted to pixels.
			NetImageTools.getInstance().setImage(holder.imgIcon, R.drawable.ic_user, NetImageTools.getRealUrl(user.getHeadImg(1, DensityUtil.dip2px(mContext, 48), DensityUtil.dip2px(mContext, 48), 60, null, 1)));
			holder.tvMengBan.setVisibility(View.GONE);
		} else {
			// Unread rows replace the nickname with a fixed prompt and request the same avatar
			// with 1 instead of 60 as the fourth argument.
			holder.tvNickName.setText("快看看是谁吧");
			NetImageTools.getInstance().setImage(holder.imgIcon, R.drawable.ic_user, NetImageTools.getRealUrl(user.getHeadImg(1, DensityUtil.dip2px(mContext, 48), DensityUtil.dip2px(mContext, 48), 1, null, 1)));
			// Visibility is set in both branches because a recycled row may still carry the other
			// state.
			holder.tvMengBan.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvNickName;
		TextView tvMengBan;
	}

	public void clear() {
		mUserResultList.getResults().clear();
	}

	public void setSimpleOnItemClickListener(AbsListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tapped item is fetched through the list view and cast to User; a null item
				// ends the handler.
				User user = (User) parent.getItemAtPosition(position);
				if (user == null)
					return;

				// A match with the signed-in id from Config opens UserSpaceContainer with "who" 4
				// and no user extra; any other id passes "who" 8 and the serialized user.
				if (user.getId().equals(Config.getAppConfig(mContext).getUserId())) {
					Intent intent = new Intent(mContext, UserSpaceContainer.class);
					Bundle bundle = new Bundle();
					bundle.putInt("who", 4);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, UserSpaceContainer.class);
					Bundle bundle = new Bundle();
					bundle.putInt("who", 8);
					bundle.putSerializable("user", user);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
	}

}
