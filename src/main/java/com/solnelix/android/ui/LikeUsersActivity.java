/*
 * Lists the users who liked the current user, page by page, through ListViewPager, and counts the
 * locked rows into the static unlockCount as the pages arrive. A row click either hands off to the
 * adapter's own listener for unlocked rows or starts unlock. Unlocking runs as a chain: confirm
 * dialog, local point check, point record, server unlock, local point deduction, then requestData
 * reloads from the first page.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.Unread;
import com.solnelix.android.adapter.LikeUserAdapter;
import com.solnelix.android.entity.LikeUser;
import com.solnelix.android.entity.LikeUserResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

/**
 * Who likes me. Likes not unlocked yet show blurred (LikeUserAdapter); tapping one offers to
 * unlock them all for points (point type VIEWWHOLIKEME), after which the list is reloaded.
 * Unlocked rows open the liker's space. Opening the screen clears the unread-likes count.
 */
public class LikeUsersActivity extends Base {
	/**
	 * Likes still locked among the rows loaded; the drawer shows it as a badge.
	 */
	public static int unlockCount;
	/**
	 * Points to unlock the likes, before the user's own discount (User.getRealPrice).
	 */
	private static final int PRICE = 100;
	private ListView listView;
	private LikeUserAdapter adapter;
	private ListViewPager pager;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_users);
		listView = (ListView) findViewById(R.id.list);
		adapter = new LikeUserAdapter(this);
		adapter.setSimpleOnItemClickListener(listView);
		// The adapter's own click listener is captured before being replaced, and is then called
		// only for unlocked rows.
		final AdapterView.OnItemClickListener openSpace = listView.getOnItemClickListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LikeUser user = (LikeUser) parent.getItemAtPosition(position);
				// Positions with no item are ignored.
				if (user == null) {
					return;
				}
				// A null Readed counts as locked, the same way requestData counts it.
				if (user.getReaded() != null && user.getReaded()) {
					openSpace.onItemClick(parent, view, position, id);
				} else {
					unlock();
				}
			}
		});
		getSupportActionBar().setTitle(R.string.who_likes_me);
		userId = Config.getAppConfig(this).getUserId();
		Unread.unreadLikeMe = 0;
		requestData();
	}

	private void requestData() {
		// Restarts from the first page: clears the rows, the locked count and the old pager's
		// footer, so a reload does not stack a second footer.
		adapter.clear();
		unlockCount = 0;
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				service2.getLikesUsers(userId, page, new ServiceFinished<LikeUserResultList>() {
					@Override
					public void onSuccess(LikeUserResultList object) {
						super.onSuccess(object);
						// The count grows with every page, so it covers only the pages loaded so
						// far.
						for (LikeUser user : object.getResults()) {
							if (user.getReaded() == null || !user.getReaded()) {
								unlockCount++;
							}
						}
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						// The pager is told the page is done only on success.
						finished.onFinished();
					}
				});
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * Asks, then checks the stored points against the price before any request; the points are
	 * recorded first, then the likes are unlocked and the price taken off the stored user.
	 */
	private void unlock() {
		// The price is computed once, when the dialog is built, and the same value is used for
		// both the check and the deduction.
		final int price = Config.getAppConfig(this).getUser().getRealPrice(PRICE);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(getString(R.string.spend_point_to_see_likes, price))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked against the points stored on the device, before any request is
						// made.
						if (Config.getAppConfig(LikeUsersActivity.this).getUser().getPoint() >= price) {
							service2.postPointrecord("View Who Like Me", price, 1, "VIEWWHOLIKEME",
									new ServiceFinished(LikeUsersActivity.this, true) {
										@Override
										public void onSuccess(Object object) {
											super.onSuccess(object);
											service2.setLikeUserUnlock(userId,
													new ServiceFinished<LikeUserResultList>(LikeUsersActivity.this, true) {
														@Override
														public void onSuccess(LikeUserResultList object) {
															super.onSuccess(object);
															User user = Config.getAppConfig(LikeUsersActivity.this).getUser();
															// The stored points drop only after both server
															// calls succeed.
															user.setPoint(user.getPoint() - price);
															Config.getAppConfig(LikeUsersActivity.this).setUser(user);
															requestData();
														}
													});
										}
									});
						} else {
							PointsDecline.showDecline(LikeUsersActivity.this,
									getString(R.string.bid_current_points_not_enough));
						}
					}
				}).setNegativeButton(R.string.cancle, null).show();
	}
}
