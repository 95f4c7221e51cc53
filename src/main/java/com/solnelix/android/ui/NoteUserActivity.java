/*
 * Shows the current user's own notes as note events: cached data appears first, then pages fetched
 * by getEventNotes for the configured user id. The cache entry is keyed by CACHE_KEY plus the user
 * id. It is read once in onCreate and overwritten whenever page 1 arrives, at which point the
 * adapter is cleared before appending. Tapping a row opens either WebClient or NoteDetailActivity
 * and zeroes that event's new like and reply counts. onRestart redraws the list when the screen
 * comes back.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.NoteEventAdapter;
import com.solnelix.android.cache.Cache;
import com.solnelix.android.cache.CacheService;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteEvent;
import com.solnelix.android.entity.NoteEventResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class NoteUserActivity extends BaseTudo{
	private NoteEventAdapter adapter;
	private ListView listView;
	private ListViewPager pager;
	private static final String CACHE_KEY="cache_key_noteuser";
	private static final String STATUS_DENGDAI="1";
	private static final String STATUS_TONGGUO="0";
	private static final String STATUS_BUTONGGUO="2";
	private String curStatus;
	@Override
	protected void onRestart() {
		super.onRestart();
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_user);
		getSupportActionBar().setTitle(getResources().getString(R.string.mypost));
		
		listView=(ListView) findViewById(R.id.list);
		
		// The header's delete button hides only the adpanel view. The header stays in the list,
		// which is why item clicks must account for position 0.
		final View headView=LayoutInflater.from(NoteUserActivity.this).inflate(R.layout.view_divide, null);
		listView.addHeaderView(headView);
		View delete=headView.findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				headView.findViewById(R.id.adpanel).setVisibility(View.GONE);
			}
		});
		
		adapter=new NoteEventAdapter(NoteUserActivity.this);
		listView.setAdapter(adapter);
		
		mPullToRefreshAttacher.addRefreshableView(listView, new PullToRefreshAttacher.OnRefreshListener(){
			@Override
			public void onRefreshStarted(View view) {
				requestData(curStatus);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header. Positions above 5 where (position-1) is a multiple of
				// 10, such as 11 and 21, are also ignored. Other positions are shifted back by
				// (position-1)/10: position 15 reads the item at position 14, while position 3
				// reads position 3.
				if(position==0||(position>5&&(position-1)%10==0))
					return;
				else{
					NoteEvent noteEvent=(NoteEvent) parent.getItemAtPosition(position-(position-1)/10);
					Note note=noteEvent.getNote();
					// Content of type "3" is split on "||". The first part goes to the "name"
					// extra and the second to the "data" extra for WebClient.
					if(note.getType().equals("3")){
						Intent intent=new Intent(NoteUserActivity.this,WebClient.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("data",note.getContent().split("\\|\\|")[1] );
						intent.putExtra("name", note.getContent().split("\\|\\|")[0]);
						intent.putExtra("imageUrl", note.getPicture());
						startActivity(intent);
					}else{
						Intent intent=new Intent(NoteUserActivity.this,NoteDetailActivity.class);
						intent.putExtra("data", note);
						// The "noteEvent" flag is set only when the event had unseen likes or
						// replies. The counts are then zeroed on the same event object, so the row
						// shows none once onRestart redraws.
						if (noteEvent.getNewLikeCount()>0||noteEvent.getNewReplyCount()>0) {
							intent.putExtra("noteEvent", true);
						}
						noteEvent.setNewReplyCount(0);
						noteEvent.setNewLikeCount(0);
						startActivity(intent);
					}
				}
			}
		});
		getCache();
		requestData(curStatus);
	}

	/**
	 * Reads the entry keyed by the current user's id, the same key requestData writes when page 1
	 * arrives.
	 */
	private void getCache() {
		Cache cache= CacheService.getCache(NoteUserActivity.this, CACHE_KEY+Config.getAppConfig(this).getUserId());
		if (cache!=null&&cache.getContent()!=null){
			NoteEventResultList eventResultList=Jsoner.parseObjectAgency(cache.getContent(),NoteEventResultList.class);
			adapter.addItems(eventResultList.getResults());
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes the old pager's footer and builds a new pager. The adapter is kept until page 1
	 * succeeds, so cached rows stay visible meanwhile.
	 */
	public void requestData(final String status){
    	if (pager!=null)
    		pager.removeFootView();
    	pager=new ListViewPager(NoteUserActivity.this, listView, new ListViewPager.PagerService(){
			@Override
			public void getNext(final int page,final ListViewPager.OnServiceFinished finished) {
				service2.getEventNotes(Config.getAppConfig(NoteUserActivity.this).getUserId(), page,
						new ServiceFinished<NoteEventResultList>(){
					@Override
					public void onSuccess(NoteEventResultList object) {
						super.onSuccess(object);
						// Page 1 drops cached or earlier rows and overwrites the cache entry with
						// the new first page.
						if (page==1){
							adapter.clear();
							Cache cache=new Cache();
							cache.setContent(JSON.toJSONString(object));
							cache.setUrl(CACHE_KEY+Config.getAppConfig(NoteUserActivity.this).getUserId());
							CacheService.saveOrUpdate(NoteUserActivity.this, cache);
						}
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
