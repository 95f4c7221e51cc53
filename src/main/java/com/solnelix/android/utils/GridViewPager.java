/*
 * Drives page-by-page loading for a ListView: a scroll listener asks the supplied PagerService for
 * the next page, and the service reports back through OnServiceFinished. keepOnAppending blocks
 * new requests while one is outstanding, and hasMore stops them once a finished request leaves the
 * item count unchanged. The first constructor loads when the end is shown, under a loading footer;
 * the pull variant loads when the top row shows, uses a loading header and records scroll offsets
 * at idle.
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnelix.android.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class GridViewPager {
	
	private PagerService pagerService;
	
	public void setOnListScrollCopy(OnListScrollCopy onListScrollCopy){
		this.onListScrollCopy = onListScrollCopy;
	}
	public interface PagerService {
		void getNext(int page, OnServiceFinished onServiceFinished);
	}
	
	private int scrolledX;
	private int scrolledY;
	
	private OnListScrollCopy onListScrollCopy;
	
	public interface OnListScrollCopy{
		void onScroll();
	}
	
	public interface OnServiceFinished {
		void onFinished();
	}
	
	public void removeFootView(){
		listView.removeFooterView(loadingLayout);
	}
	
	private Integer page = 1;
	private Boolean hasMore = true;
	private Integer lastItem = 0;
	private ListView listView;
	/**
	 * Cleared before each service call and set again in onFinished; if the service never calls
	 * onFinished, no further page is requested.
	 */
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
	private AbsListView.OnScrollListener onScrollListener;
	
	private LinearLayout loadingLayout;
	
	public GridViewPager(Context context,ListView mListView,PagerService service){
		
		
		reset();
		
		listView = mListView;
		
		loadingLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_loading_layout,null);
		listView.addFooterView(loadingLayout);
		
		
		
		onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				

				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (hasMore && keepOnAppending.get()) {
					
					lastItem = firstVisibleItem + visibleItemCount - 1;
					// Fires when the last visible position reaches the end, footer included: first
					// 5, 10 visible and 15 total means loading starts.
					if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
							getData(service);
						
					}
				}
			}
		};
		
		listView.setOnScrollListener(onScrollListener);
	}
	public GridViewPager(Context context,ListView mListView,boolean isPullToRefresh,PagerService service){

		
		if (isPullToRefresh) {
			
			reset();
			
			listView = mListView;
			
			loadingLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_loading_layout,null);
			listView.addHeaderView(loadingLayout);
			
			
			
			onScrollListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					// Offsets are captured only when scrolling stops, and are readable through
					// getScrolledX and getScrolledY.
					if(scrollState==SCROLL_STATE_IDLE){
						scrolledX = listView.getScrollX() ;  
						scrolledY = listView.getScrollY() ;	                    
					}
					
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (hasMore && keepOnAppending.get()) {
						
						// Any scroll event while the first row, the loading header, is visible
						// requests a page, gated by the same two flags.
						if (firstVisibleItem==0) {
								getPullData(service);
							
						}
					}
				}
			};
			
			listView.setOnScrollListener(onScrollListener);
		
		}
	
	}

	/**
	 * Restores page 1 and re-enables loading; it does not re-add a header or footer removed when
	 * the data ran out.
	 */
	public void reset(){		

		page = 1;
		lastItem = 0;
		hasMore = true;
		keepOnAppending.set(true);
	}
	public void requestData(){
		
	}
	
	private void getPullData(PagerService service){
		final int pCount = listView.getCount();
		keepOnAppending.set(false);	
		
		// The current page is passed and then incremented, so successive calls ask for pages 1, 2,
		// 3 and so on.
		service.getNext(page++, new OnServiceFinished() {
			@Override
			public void onFinished() {
				// A count equal to the one taken before the call means the service added no rows,
				// so paging stops and the header is removed.
				if (listView.getCount() == pCount) {
					hasMore = false;
					listView.removeHeaderView(loadingLayout);
				}
				keepOnAppending.set(true);
			}
		});
	}
	
	private void getData(PagerService service){
		final int pCount = listView.getCount();
		keepOnAppending.set(false);	
		
		service.getNext(page++, new OnServiceFinished() {
			@Override
			public void onFinished() {
				if (listView.getCount() == pCount) {
					hasMore = false;
					listView.removeFooterView(loadingLayout);
				}
				keepOnAppending.set(true);
			}
		});
	}
	
		public int getScrolledX() {
			return scrolledX;
		}
		public void setScrolledX(int scrolledX) {
			this.scrolledX = scrolledX;
		}
		public int getScrolledY() {
			return scrolledY;
		}
		public void setScrolledY(int scrolledY) {
			this.scrolledY = scrolledY;
		}
}
