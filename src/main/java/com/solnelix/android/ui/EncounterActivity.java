/*
 * Builds a UserAdapter and a ListViewPager whose getNext asks encounter for the logged-in user's
 * given page, appends the rows and reports back through finished.onFinished.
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
 * Encounter (邂逅): a paged list of users the server picks for me; a row opens that user's space.
 */
public class EncounterActivity extends BaseTudo {
	private ListView listView;
	private UserAdapter adapter;
	private ListViewPager pager;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_fans_follow);
		listView = (ListView) findViewById(R.id.list);
		adapter = new UserAdapter(this);
		adapter.setSimpleOnItemClickListener(listView);
		getSupportActionBar().setTitle(R.string.discover_xiehou);
		// Read once in onCreate; every page request uses this id.
		userId = Config.getAppConfig(this).getUserId();
		pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				// onFinished is called only on success, so a failed page never reports back to the
				// pager.
				service2.encounter(userId, page, new ServiceFinished<UserResultList>(EncounterActivity.this, false) {
					@Override
					public void onSuccess(UserResultList object) {
						super.onSuccess(object);
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						finished.onFinished();
					}
				});
			}
		});
		// The adapter is set after the pager is built, the same order the other paged lists here
		// keep.
		listView.setAdapter(adapter);
	}
}
