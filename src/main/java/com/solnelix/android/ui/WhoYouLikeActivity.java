/*
 * Builds a paged list of the users the signed-in user liked. ListViewPager asks for each page,
 * service2 fetches that page for the stored user id, and the success callback appends the rows and
 * tells the pager the page is done.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

/**
 * The users the signed-in user has liked, paged; a row opens that user's space.
 */
public class WhoYouLikeActivity extends Base {
	private ListView listView;
	private UserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_users);
		listView = (ListView) findViewById(R.id.list);
		adapter = new UserAdapter(this);
		adapter.setSimpleOnItemClickListener(listView);
		getSupportActionBar().setTitle(R.string.who_you_like);
		final String userId = Config.getAppConfig(this).getUserId();
		new ListViewPager(this, listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				service2.getUserLikedUsers(userId, page, new ServiceFinished<UserResultList>() {
					@Override
					public void onSuccess(UserResultList object) {
						super.onSuccess(object);
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						// Only the success path reports back; ListViewPager then compares row
						// counts to decide whether paging goes on.
						finished.onFinished();
					}
				});
			}
		});
		// The adapter is set after the pager is built; the pager ignores scroll callbacks while
		// the list has no adapter, so page 1 starts on the first layout after this.
		listView.setAdapter(adapter);
	}
}
