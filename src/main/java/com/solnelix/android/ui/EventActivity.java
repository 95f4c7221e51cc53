/*
 * Lists the user's events page by page through ListViewPager and getEvents, and at the same time
 * tells the server they are read. The read call does not wait for any page to load.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.EventAdapter;
import com.solnelix.android.entity.EventResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

/**
 * The user's events (the main screen's news row): EventAdapter's rows, paged from getEvents for
 * the user as bid; opening the screen marks them read.
 */
public class EventActivity extends BaseTudo {
	private ListView listView;
	private EventAdapter adapter;
	private ListViewPager pager;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_users);
		listView = (ListView) findViewById(R.id.list);
		adapter = new EventAdapter(this);
		adapter.setSimpleOnItemClickListener(listView);
		getSupportActionBar().setTitle(R.string.drawer_events);
		userId = Config.getAppConfig(this).getUserId();
		pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				// Only the second filter argument is set, to the user id; the first and third are
				// null. As in the other paged lists, finished.onFinished runs only after a
				// successful page.
				service2.getEvents(null, userId, null, page, new ServiceFinished<EventResultList>() {
					@Override
					public void onSuccess(EventResultList object) {
						super.onSuccess(object);
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						finished.onFinished();
					}
				});
			}
		});
		listView.setAdapter(adapter);
		// The empty callback ignores the result; a failure leaves the events unread on the server
		// without telling the user.
		service2.setEventIsRead(userId, new ServiceFinished<Result>() {
		});
	}
}
