/*
 * Shows notes for one tag, displays the tag as "#tag#" and pages through getNotes results filtered
 * by it. Cached JSON from the last first page, keyed by CACHE_KEY plus the tag, is loaded into the
 * adapter before the network request starts, so earlier content appears at once. When page 1
 * arrives, the adapter is cleared, the new page is cached and its results are appended; later
 * pages only append. Pull-to-refresh reruns requestData. onRestart redraws the list when
 * NoteAdapter's static postComment collection is non-empty.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.R;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.cache.Cache;
import com.solnelix.android.cache.CacheService;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class NoteTagActivity extends BaseTudo{
	private NoteAdapter adapter;
	private ListView listView;
	private ListViewPager pager;
	private TextView tvTag;
	private String tag;
	/**
	 * Prefix for cache keys. The tag is appended, so each tag gets its own cache entry.
	 */
	private static final String CACHE_KEY="cache_key_note_tag";
	@Override
	protected void onRestart() {
		super.onRestart();
		if (NoteAdapter.postComment.size()>0)
			adapter.notifyDataSetChanged();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("data", tag);
	}
	
	/**
	 * Does nothing when there is no cache entry or it has no content. Otherwise it parses the
	 * stored NoteResultList and appends its results.
	 */
	private void getCache() {
		Cache cache= CacheService.getCache(NoteTagActivity.this, CACHE_KEY+tag);
		if (cache!=null&&cache.getContent()!=null){
			NoteResultList noteResultList=Jsoner.parseObjectAgency(cache.getContent(),NoteResultList.class);
			adapter.addItems(noteResultList.getResults());
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_tag);
		listView=(ListView) findViewById(R.id.list);
		
		// The header's delete button hides only the adpanel view inside it. The header itself
		// stays in the list.
		final View headView=LayoutInflater.from(NoteTagActivity.this).inflate(R.layout.view_divide, null);
		listView.addHeaderView(headView);
		View delete=headView.findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				headView.findViewById(R.id.adpanel).setVisibility(View.GONE);
			}
		});
		
		adapter=new NoteAdapter(NoteTagActivity.this);
		listView.setAdapter(adapter);
		// The tag is restored from the bundle key "data", which matches onSaveInstanceState, or
		// else read from the intent extra of the same name.
		if (savedInstanceState!=null){
			tag=savedInstanceState.getString("data");
		}
		else
			tag=getIntent().getStringExtra("data");
		tvTag=(TextView) findViewById(R.id.tagname);
		tvTag.setText("#"+tag+"#");
		getSupportActionBar().setTitle(tag);
		adapter.setSimpleListener(listView);
		mPullToRefreshAttacher.addRefreshableView(listView, new PullToRefreshAttacher.OnRefreshListener(){
			@Override
			public void onRefreshStarted(View view) {
				requestData(tag);
			}
		});
		// getCache must run after adapter and tag are set, because the cache key includes the tag
		// and the cached items go into the adapter.
		getCache();
		requestData(tag);
	}
	
    /**
     * Unlike NoteAppActivity, the adapter is not cleared here. It is cleared only when page 1
     * succeeds, so cached or existing items stay visible until fresh data replaces them.
     */
    public void requestData(final String tag){
    	if (pager!=null)
    		pager.removeFootView();
    	pager=new ListViewPager(NoteTagActivity.this, listView, new ListViewPager.PagerService(){
			@Override
			public void getNext(final int page,final ListViewPager.OnServiceFinished finished) {
				service2.getNotes(null, tag, null, null,"0", null,false, page,NoteTagActivity.this, new ServiceFinished<NoteResultList>(){
					@Override
					public void onSuccess(NoteResultList object) {
						super.onSuccess(object);
						// Page 1 replaces the list and becomes the new cache entry. For example,
						// for tag "x" it is saved under CACHE_KEY+"x", the same key getCache
						// reads.
						if (page==1){
							adapter.clear();
							Cache cache=new Cache();
							cache.setContent(JSON.toJSONString(object));
							cache.setUrl(CACHE_KEY+tag);
							CacheService.saveOrUpdate(NoteTagActivity.this, cache);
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
