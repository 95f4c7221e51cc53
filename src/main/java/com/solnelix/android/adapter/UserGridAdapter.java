/*
 * Shows users as grid cells of a 120dp image, small VIP badge, type and one message line. The
 * message line shows the distance from the configured user plus the city when both users have
 * coordinates, and otherwise the city and nickname. Rows come from a UserResultList's results,
 * changed by addList and clear, with notifyDataSetChanged left to the caller.
 * setSimpleOnItemClickListener opens UserSpaceContainer the same way as the list adapter: who = 4
 * for the own profile, who = 8 plus the User for others.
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

public class UserGridAdapter extends BaseAdapter {

	private UserResultList mUserResultList;

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	public UserGridAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(this.mContext);
		mUserResultList = new UserResultList();
	}

	public UserGridAdapter() {

	}

	public void addList(UserResultList userResultList) {
		this.mUserResultList.getResults().addAll(userResultList.getResults());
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
			convertView = mLayoutInflater.inflate(R.layout.item_user_grid, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.image);
			holder.tvMessage = (TextView) convertView
					.findViewById(R.id.message);
			holder.tvType = (TextView) convertView.findViewById(R.id.type);
			holder.imgVip = (ImageView) convertView.findViewById(R.id.vip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User user = getItem(position);

		NetImageTools.getInstance().setImage(
				holder.imgIcon,
				R.drawable.ic_user,
				NetImageTools.getRealUrl(user.getHeadImg(
						1,
						DensityUtil.dip2px(mContext, 120),
						DensityUtil.dip2px(mContext, 120),
						60, null,
						1)));

		holder.tvType.setText(user.getType());

		// Same codes as the list adapter but with the small badge images; null or unknown codes
		// hide the badge.
		if("2".equals(user.getVip())) {
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.svip_s);
		} else if("0".equals(user.getVip())) {
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.vip_s);
		} else if("4".equals(user.getVip())) {
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.gold_vip);
		} else {
			holder.imgVip.setVisibility(View.GONE);
		}

		// Distance needs both of the listed user's coordinates non-null and not "0", and both of
		// the current user's non-null. With lat "31.2" and lang "0" the cell falls to the city and
		// nickname text.
		if (user.getLang() != null && !user.getLang().equals("0")
				&& user.getLat() != null && !user.getLat().equals("0")
				&& Config.getAppConfig(mContext).getUser().getLat() != null
				&& Config.getAppConfig(mContext).getUser().getLang() != null) {
			final User currentUser = Config.getAppConfig(mContext).getUser();
			final TextView messageView = holder.tvMessage;
			// The message is filled in after getView returns; any text set by an earlier bind of
			// this cell stays until the post runs.
			holder.tvMessage.post(new Runnable() {
				@Override
				public void run() {
					double distance = DistanceUtil.getDistance(
							Double.parseDouble(currentUser.getLat()),
							Double.parseDouble(currentUser.getLang()),
							Double.parseDouble(user.getLat()),
							Double.parseDouble(user.getLang()));
					// Gives the distance text, a space and the city, with an empty string for a
					// null city, so that case ends in a trailing space.
					messageView.setText(DistanceUtil
							.friendlyDistance(distance)+" "+(user.getCity() != null ? user.getCity() : ""));
				}
			});
		} else {
			// The branch tests type, not city: with a type and a null city the text is " " plus
			// the nickname; without a type only the nickname is shown.
			if (user.getType() != null){
				holder.tvMessage.setText((user.getCity() != null ? user.getCity() : "")+" "+user.getNickname());
			} else {
				holder.tvMessage.setText(user.getNickname());
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvMessage;
		TextView tvType;
		ImageView imgVip;
	}

	public void setSimpleOnItemClickListener(AbsListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				User user = (User) parent.getItemAtPosition(position);
				if (user != null) {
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

	public void clear() {
		this.mUserResultList.getResults().clear();
	}

}
