/*
 * Supplies rows for a list of users, each showing a head image, nickname, message, type and, when
 * both locations are known, the distance to the signed-in user. Results passed to addList are
 * appended to one UserResultList, which getCount, getItem and getView all read, so rows keep the
 * order they were added in until clear empties them. setSimpleOnItemClickListener binds a list so
 * that tapping a row opens UserSpaceContainer, with extras that depend on whether the tapped user
 * is the signed-in one.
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

public class UserPhotoAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds every appended user; only the Context constructor creates it, so the methods below
	 * assume that constructor was used.
	 */
	private UserResultList mUserResultList;

	/**
	 * Caches a row's child views on the row itself through setTag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView imgIcon;
		TextView tvNickName, tvMessage, tvType, tvDistance;
	}

	public UserPhotoAdapter() {

	}

	public UserPhotoAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mUserResultList = new UserResultList();
	}

	/**
	 * Appends rather than replaces, and sends no change notification, so the caller calls
	 * notifyDataSetChanged to redraw the list.
	 */
	public void addList(UserResultList list) {
		mUserResultList.getResults().addAll(list.getResults());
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
	public long getItemId(int position) {
		return position;
	}

	public Context getmContext() {
		return mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// attached; otherwise the existing holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_user, null);

			holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.message);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.nikename);
			holder.tvType = (TextView) convertView.findViewById(R.id.type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User user = getItem(position);
		 // The head image is requested at 48 dp converted to pixels for both sides, and ic_user is
		 // shown until it arrives.
		 NetImageTools.getInstance().setImage(holder.imgIcon, R.drawable.ic_user,
		 NetImageTools.getRealUrl(user.getHeadImg(1, DensityUtil.dip2px(mContext, 48), DensityUtil.dip2px(mContext, 48),
		 60, null, 1)));
		 holder.tvNickName.setText(user.getNickname());
		 holder.tvMessage.setText(user.getMsg());

		holder.tvType.setText(user.getType());
		// Show the distance only when the listed user and the signed-in user have a known location
		if(user.getLang()!=null&&!user.getLang().equals("0")&&user.getLat()!=null&&!user.getLat().equals("0")
				&&Config.getAppConfig(mContext).getUser().getLat()!=null&&Config.getAppConfig(mContext).getUser().getLang()!=null){
			holder.tvDistance.setVisibility(View.VISIBLE);
			final User currentUser = Config.getAppConfig(mContext).getUser();
			final TextView distanceView = holder.tvDistance;
			// The distance is worked out in a Runnable posted to the view, so it runs on the UI
			// thread after this getView call has returned; the coordinates are stored as strings
			// and parsed to doubles there.
			holder.tvDistance.post(new Runnable() {
				
				@Override
				public void run() {
					double distance = DistanceUtil.getDistance(Double.parseDouble(currentUser.getLat()),
							Double.parseDouble(currentUser.getLang()),
							Double.parseDouble(user.getLat()),
							Double.parseDouble(user.getLang()));
					distanceView.setText(DistanceUtil.friendlyDistance(distance));
				}
			});
		}else{
			// INVISIBLE rather than GONE keeps the row's layout the same whether or not a distance
			// is shown.
			holder.tvDistance.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Like addList, this sends no change notification to the list.
	 */
	public void clear() {
		mUserResultList.getResults().clear();
	}

	public void setSimpleOnItemClickListener(AbsListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = (User) parent.getItemAtPosition(position);
				if (user != null) {
					// For the signed-in user only the "who" value is passed; for anyone else the
					// User object is also serialized into the extras.
					if (user.getId().equals(
							Config.getAppConfig(mContext).getUserId())) {
						Intent intent = new Intent();
						intent.setClass(mContext, UserSpaceContainer.class);
						Bundle bundle = new Bundle();
						bundle.putInt("who", 4);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, UserSpaceContainer.class);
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
