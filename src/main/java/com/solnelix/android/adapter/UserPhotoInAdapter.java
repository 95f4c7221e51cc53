/*
 * Shows user photos, each with its owner's like count, and wires long-press reporting and
 * tap-to-profile on a bound list. The photos live in one list that the add, remove and clear
 * methods change and getView reads by position. An owner's like count is fetched over HTTP once
 * and cached on the photo's User object, so later binds that reach the same object reuse it
 * without another request. setSimpleListener attaches both listeners to the list showing this
 * adapter: a long press leads through dialogs to a report posted with the chosen reason and the
 * owner's id, and a tap opens the owner's space or the signed-in user's own page.
 */
package com.solnelix.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.IntResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserPhoto;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.UserMySpace;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.NetImageTools;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoInAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Backing list for every row; the Context constructor creates it empty.
	 */
	private List<UserPhoto> datas;
	private int color = 2;

	class ViewHolder {
		ImageView imPicture;
		TextView tvLikeNum;
	}

	public UserPhotoInAdapter() {

	}

	public UserPhotoInAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		datas = new ArrayList<UserPhoto>();
	}

	/**
	 * Both overloads append without notifying the list, so the caller refreshes it afterwards.
	 */
	public void addItems(List<UserPhoto> photos) {
		datas.addAll(photos);
	}
	
	public void addItems(UserPhoto photo) {
		datas.add(photo);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public UserPhoto getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes by index, so an out-of-range position throws IndexOutOfBoundsException; removeItem
	 * instead removes the first element equal to the given photo.
	 */
	public void remove(int position) {
		datas.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Same holder pattern as UserPhotoAdapter: a new row gets its views looked up once, and a
		// recycled row reads them back from its tag.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater
					.inflate(R.layout.t_item_user_photo, null);

			holder.imPicture = (ImageView) convertView.findViewById(R.id.image);
			holder.tvLikeNum = (TextView) convertView
					.findViewById(R.id.likeNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserPhoto userPhoto = getItem(position);
		// The count remembers the photo it shows, so a late answer for an earlier photo of a
		// recycled cell leaves the cell alone.
		holder.tvLikeNum.setTag(userPhoto);
		// Fetch the like count once per user, then reuse the cached value
		if(!userPhoto.getUser().isLikerequest()){
			final TextView likeNumView=holder.tvLikeNum;
			// A recycled cell shows no count until this user's arrives.
			likeNumView.setText("");
		// The request carries the owner's id as targetId, and its callback runs later, after this
		// getView call has returned.
		new HttpUtil(mContext).ajax("getLikesCountByTarget?targetId="
				+ userPhoto.getUser().getId(), String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// The response text is parsed into an IntResult, whose results value
						// becomes the owner's like count.
						IntResult likeCount = Jsoner.parseObjectAgency(
								object, IntResult.class);
						userPhoto.getUser().setLikeNum(likeCount.getResults());
						// The flag is set only after the count is stored, so any later bind that
						// reaches this User reads the cached count directly.
						userPhoto.getUser().setLikerequest(true);
						if (likeNumView.getTag() == userPhoto) {
							likeNumView.setText(mContext.getString(R.string.buzz_likes,
									userPhoto.getUser().getLikeNum()));
						}
					}

				});
		}else{
			// The cached count is formatted into the buzz_likes string.
			holder.tvLikeNum.setText(mContext.getString(R.string.buzz_likes,
					userPhoto.getUser().getLikeNum()));
		}

		// qz_icon_default_photo is shown until the download finishes, and the finish callback does
		// nothing further.
		NetImageTools.getInstance().setImage(holder.imPicture,
				R.drawable.qz_icon_default_photo,
				NetImageTools.getRealUrl(userPhoto.getUrl(40)),
				new NetImageTools.OnImageLoardFinished() {

					@Override
					public void onFinished(String url, View imageView,
							Bitmap bm) {

					}
				});
		return convertView;
	}

	public void clear() {
		datas.clear();
	}

	public void removeItem(UserPhoto userPhoto) {
		datas.remove(userPhoto);
	}

	public void setSimpleListener(final AbsListView listView) {
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long-pressed photo is kept final so the nested dialogs can still report its
				// owner when they fire.
				final UserPhoto userPhoto = (UserPhoto) parent
						.getItemAtPosition(position);
				// The first dialog has a single entry, so index 0 is the only choice that leads
				// on; the cancel button just closes it.
				final String[] items = new String[] { mContext.getResources()
						.getString(R.string.spam) };
				new AlertDialog.Builder(new ContextThemeWrapper(mContext,
						R.style.AlertDialogCustom)).setItems(items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// The order of this array fixes the reason numbers sent with
									// each report: index plus one, so the fifth entry sits at
									// index 4.
									final String[] items = new String[] {
											mContext.getResources().getString(
													R.string.spam_reason_advertising),
											mContext.getResources().getString(
													R.string.spam_reason_gender_harassment),
											mContext.getResources().getString(
													R.string.spam_reason_harassment),
											mContext.getResources().getString(
													R.string.spam_not_gay),
											mContext.getResources().getString(
													R.string.spam_reason_other) };
									new AlertDialog.Builder(
											new ContextThemeWrapper(mContext,
													R.style.AlertDialogCustom))
											.setTitle(R.string.spam_reason_select)
											.setItems(items,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The last reason ("other") asks for free text
															if (which != 4) {
																// The reason is sent as the number, a colon and the
																// label. For example, which 2 sends "3:" followed by
																// the harassment text, because which + 1 is added as
																// integers before any string is joined.
																String reasonString = items[which];
																AppService
																		.getInstance(
																				mContext)
																		.postReport(
																				"0",
																				which
																						+ 1
																						+ ":"
																						+ reasonString,
																				Config.getAppConfig(mContext)
																						.getUserId(),
																				userPhoto.getUser().getId(),
																				new ServiceFinished<Result>(
																						mContext,
																						true) {
																					@Override
																					public void onSuccess(
																							Result object) {
																						super.onSuccess(object);
																						// The toast appears only in onSuccess, so a failed
																						// post shows no confirmation.
																						Toast.makeText(
																								mContext,
																								mContext.getResources()
																										.getString(
																												R.string.spam_done),
																								Toast.LENGTH_SHORT)
																								.show();
																					}
																				});
															} else {
																// The free-text field for the last reason; its text
																// is sent after a fixed prefix instead of a number.
																final EditText et=new EditText(mContext);
																new android.app.AlertDialog.Builder(
																		new ContextThemeWrapper(
																				mContext,
																				R.style.AlertDialogCustom))
																		.setTitle(
																				R.string.spam_reason_select)
																		.setView(et)
																		.setPositiveButton(
																				R.string.ok,
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						// Posted only when OK is pressed, and the typed text
																						// may be empty.
																						AppService
																								.getInstance(
																										mContext)
																								.postReport(
																										"0",
																										"其他:"
																												+ et.getText().toString(),
																										Config.getAppConfig(mContext)
																												.getUserId(),
																										userPhoto.getUser().getId(),
																										new ServiceFinished<Result>(
																												mContext,
																												true) {
																											@Override
																											public void onSuccess(
																													Result object) {
																												super.onSuccess(object);
																												Toast.makeText(
																														mContext,
																														mContext.getResources()
																																.getString(
																																		R.string.spam_done),
																														Toast.LENGTH_SHORT)
																														.show();
																											}
																										});
																					}
																				})
																		.show();
															}
														}
													}).show();
								}
							}
						}).setNegativeButton(R.string.cancel, null)
						.setCancelable(true).show();
				// Returning true consumes the long press, so no item click fires for the same
				// touch.
				return true;
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserPhoto userPhoto = (UserPhoto) parent
						.getItemAtPosition(position);
					User user = userPhoto.getUser();
					// A photo without a user does nothing on tap.
					if (user != null) {
						// The signed-in user's own photos open UserMySpace with no extras; anyone
						// else's open UserSpaceContainer with a "who" value of 8 and the
						// serialized user, as UserPhotoAdapter does for other users.
						if (user.getId().equals(
								Config.getAppConfig(mContext).getUserId())) {
							Intent intent = new Intent(mContext,
									UserMySpace.class);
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
