/*
 * Shows users as list rows of avatar, VIP badge, nickname, message, type and distance from the
 * configured user. Rows come from the results list of a UserResultList; addList, remove and clear
 * change it, and callers must call notifyDataSetChanged afterward. setSimpleOnItemClickListener
 * opens UserSpaceContainer with "who" set to 4 for the current user's own row, or 8 together with
 * the tapped User for anyone else. Only the Context constructor sets the fields that getView and
 * the count methods use.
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
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.DistanceUtil;
import com.solnelix.android.utils.NetImageTools;

public class UserAdapter extends BaseAdapter {

	private UserResultList mUserResultList;

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	public UserAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(this.mContext);
		mUserResultList = new UserResultList();
	}

	/**
	 * Leaves the list, context and inflater null; the adapter cannot be used until they are set.
	 */
	public UserAdapter() {

	}

	public void addList(UserResultList userResultList) {
		// Appends the other list's results in order; the same User objects are then held by both
		// lists.
		this.mUserResultList.getResults().addAll(userResultList.getResults());
	}

	/**
	 * Removes by equals, at most the first match.
	 */
	public void remove(User user) {
		this.mUserResultList.getResults().remove(user);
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
		return i;
	}

	public Context getmContext() {
		return mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_user, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.tvMessage = (TextView) convertView
					.findViewById(R.id.message);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.nikename);
			holder.tvType = (TextView) convertView.findViewById(R.id.type);
			holder.imgVip = (ImageView) convertView.findViewById(R.id.vip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User user = getItem(position);

		// Avatar requested at 48dp square in pixels, with ic_user shown until it loads.
		NetImageTools.getInstance().setImage(
				holder.imgIcon,
				R.drawable.ic_user,
				NetImageTools.getRealUrl(user.getHeadImg(
						1,
						DensityUtil.dip2px(mContext, 48),
						DensityUtil.dip2px(mContext, 48),
						60, null,
						1)));

		// The VIP code is compared against the literals, so a null code falls through to hiding
		// the badge. "2", "0" and "4" each pick a badge; any other value uses GONE so the badge
		// takes no space.
		if("2".equals(user.getVip())) {
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.svip);
		} else if("0".equals(user.getVip())) {
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.vip);
		} else if("4".equals(user.getVip())) {
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.gold_vip_l);
		} else {
			holder.imgVip.setVisibility(View.GONE);
		}

		holder.tvNickName.setText(user.getNickname());
		holder.tvMessage.setText(user.getMsg());
		holder.tvType.setText(user.getType());
		user.setTypeColor(holder.tvType, mContext);
		// Distance is shown only when the listed user's longitude and latitude are both present
		// and not "0", and the current user has both coordinates.
		// Double.parseDouble throws on any non-numeric coordinate.
		if (user.getLang() != null && !user.getLang().equals("0")
				&& user.getLat() != null && !user.getLat().equals("0")
				&& Config.getAppConfig(mContext).getUser().getLat() != null
				&& Config.getAppConfig(mContext).getUser().getLang() != null) {
			holder.tvDistance.setVisibility(View.VISIBLE);
			final User currentUser = Config.getAppConfig(mContext).getUser();
			final TextView distanceView = holder.tvDistance;
			// Runs later on the UI thread, after getView has returned. Posts from earlier binds of
			// the same recycled view were queued first, so the latest bind's distance is written
			// last.
			holder.tvDistance.post(new Runnable() {
				@Override
				public void run() {
					double distance = DistanceUtil.getDistance(
							Double.parseDouble(currentUser.getLat()),
							Double.parseDouble(currentUser.getLang()),
							Double.parseDouble(user.getLat()),
							Double.parseDouble(user.getLang()));
					distanceView.setText(DistanceUtil
							.friendlyDistance(distance));
				}
			});
		} else {
			// INVISIBLE keeps the distance slot's space in the row, unlike the GONE badge above.
			holder.tvDistance.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public void clear() {
		this.mUserResultList.getResults().clear();
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvNickName;
		TextView tvMessage;
		TextView tvType;
		TextView tvDistance;
		ImageView imgVip;
	}

	public void setSimpleOnItemClickListener(AbsListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				// A null item, as from a header row added without data, is ignored.
				User user = (User) parent.getItemAtPosition(position);
				if (user != null) {
					// The configured user's own row opens with who = 4 and no user extra; others
					// pass the User as a Serializable under "user".
					if (user.getId()
							.equals(Config.getAppConfig(mContext).getUserId())) {
						Intent intent = new Intent(mContext,
								UserSpaceContainer.class);
						Bundle bundle = new Bundle();
						bundle.putInt("who", 4);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								UserSpaceContainer.class);
						Bundle bundle = new Bundle();
						bundle.putInt("who", 8);
						bundle.putSerializable("user", user);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			}
		});

	}

}
