/*
 * Shows a paged list of notes from getNotes, called with the fixed arguments "3" and "0" and the
 * app's configured language. onCreate attaches a NoteAdapter to the list and calls requestData.
 * requestData empties the adapter and builds a new ListViewPager, whose getNext callback fetches
 * one page, appends its results and signals the pager. Pull-to-refresh reruns requestData, and the
 * refresh indicator is stopped as each page request ends.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class NoteAppActivity extends BaseTudo{
	private NoteAdapter adapter;
	private ListView listView;
	private ListViewPager pager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_user);
		listView=(ListView) findViewById(R.id.list);
		adapter=new NoteAdapter(NoteAppActivity.this);
		listView.setAdapter(adapter);
		adapter.setSimpleListener(listView);
		getSupportActionBar().setTitle(R.string.promotion);
		mPullToRefreshAttacher.addRefreshableView(listView, new PullToRefreshAttacher.OnRefreshListener(){
			@Override
			public void onRefreshStarted(View view) {
				requestData();
			}
		});
		requestData();
	}
	
    /**
     * Restarts paging from page one. The adapter is emptied first so new pages don't pile onto the
     * old list, and the previous pager's footer is removed before a new pager replaces it, so no
     * stale footer stays on listView.
     */
    public void requestData(){
    	adapter.clear();
    	if (pager!=null)
    		pager.removeFootView();
    	pager=new ListViewPager(NoteAppActivity.this, listView, new ListViewPager.PagerService(){
			@Override
			public void getNext(final int page,final ListViewPager.OnServiceFinished finished) {
				// The page number comes from the pager. Each successful response appends its
				// results, redraws the list and calls finished.onFinished() to report the page as
				// done.
				service2.getNotes(null, null, "3", Config.getAppConfig(NoteAppActivity.this).loadLanguage(), "0", null,false, page,NoteAppActivity.this, new ServiceFinished<NoteResultList>(){
					@Override
					public void onSuccess(NoteResultList object) {
						super.onSuccess(object);
						adapter.addItems(object.getResults());
						adapter.notifyDataSetChanged();
						finished.onFinished();
					}
					
					@Override
					public void onFinished() {
						super.onFinished();
						mPullToRefreshAttacher.setRefreshComplete();
					}
				});
			}
    	});
    }
}
