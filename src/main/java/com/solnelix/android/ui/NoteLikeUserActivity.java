/*
 * Lists the users who liked a target by paging through getLikes results for targetId. The target
 * id and title come from the launching intent or, after recreation, from the saved state bundle,
 * and onSaveInstanceState writes them back. requestData resets the adapter and swaps in a new
 * ListViewPager that fetches one page per getNext call. Only after that does it attach the adapter
 * to the list.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.solnelix.android.R;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

public class NoteLikeUserActivity extends BaseTudo{
	private ListView listView;
	private UserAdapter adapter;
	private String targetId;
	private String title;
	private ListViewPager pager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored bundle takes priority over the intent extras, so targetId and title survive
		// recreation under the same keys used in onSaveInstanceState.
		if (savedInstanceState!=null){
			targetId=savedInstanceState.getString("targetId");
			title=savedInstanceState.getString("title");
		}
		else{
			targetId=getIntent().getStringExtra("targetId");
			title=getIntent().getStringExtra("title");
		}
		setContentView(R.layout.activity_users);
		listView=(ListView) findViewById(R.id.list);
		adapter=new UserAdapter(NoteLikeUserActivity.this);
		adapter.setSimpleOnItemClickListener(listView);
		getSupportActionBar().setTitle(R.string.likes);
		requestData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("targetId", targetId);
		outState.putString("title", title);
	}
	
	/**
	 * The old pager's footer is removed before the new pager is created, so listView does not keep
	 * a stale footer from an earlier load.
	 */
	public void requestData(){
    	adapter.clear();
    	if (pager!=null)
    		pager.removeFootView();
    	pager=new ListViewPager(NoteLikeUserActivity.this, listView, new ListViewPager.PagerService(){
			@Override
			public void getNext(final int page,final ListViewPager.OnServiceFinished finished) {
				// The page number supplied by the pager is passed straight to getLikes together
				// with targetId.
				service2.getLikes(targetId, page,new ServiceFinished<UserResultList>() {
					@Override
					public void onSuccess(UserResultList object) {
						super.onSuccess(object);
						// Each page's users are appended. The list is cleared only at the start of
						// requestData.
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						finished.onFinished();
					}
				});	
			}
    	});
		// The adapter is attached only after the pager is built, so each requestData call sets it
		// on the list again.
		listView.setAdapter(adapter);
    }

}
