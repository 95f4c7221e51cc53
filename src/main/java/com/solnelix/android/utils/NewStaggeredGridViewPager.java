/*
 * Pages data into a StaggeredGridView: each scroll event that shows the last position, loading
 * footer included, requests the next page from the PagerService, and the OnServiceFinished
 * callback decides whether more pages remain. keepOnAppending blocks requests until the current
 * one finishes, and hasMore stops paging once a page adds no items.
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.solnelix.android.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * staggeredGridView滚动控件
 * 
 * 
 */
public class NewStaggeredGridViewPager {

	private PagerService pagerService;

	/**
	 * 每页数据回掉
	 * 
	 * 
	 */
	public interface OnServiceFinished {
		void onFinished();
	}

	/**
	 * Listview 滚动的服务回调
	 * 
	 * 
	 */
	public interface PagerService {
		void getNext(int page, OnServiceFinished onServiceFinished);
	}

	private Integer page = 1;
	private Boolean hasMore = true;
	private Integer lastItem = 0;
	private StaggeredGridView listView;
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
	private AbsListView.OnScrollListener onScrollListener;

	private LinearLayout loadingLayout;

	public static NewStaggeredGridViewPager mNewStaggeredGridViewPager;

	public NewStaggeredGridViewPager(Context context, StaggeredGridView mListView, PagerService service) {

		reset();

		listView = mListView;

		loadingLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_loading_layout, null);
		listView.addFooterView(loadingLayout);


		onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (hasMore && keepOnAppending.get()) {

					lastItem = firstVisibleItem + visibleItemCount - 1;
					// For example, first visible 20, 8 visible and 28 total including the footer
					// means the footer is on screen, so a load starts.
					if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
						getData(service);

					}
				}
			}
		};

		listView.setOnScrollListener(onScrollListener);

	}

	public void removeFootView() {
		listView.removeFooterView(loadingLayout);
	}

	public void reset() {

		page = 1;
		lastItem = 0;
		hasMore = true;
		keepOnAppending.set(true);
	}

	public void requestData() {

	}

	public void reRequest() {
		page = 1;
		lastItem = 0;
		hasMore = true;
		keepOnAppending.set(true);

	}

	/**
	 * pCount is the item count before the call, compared in onFinished to see whether the service
	 * added any items.
	 */
	private void getData(PagerService service) {
		final int pCount = listView.getCount();
		keepOnAppending.set(false);

		// Page numbers run 1, 2, 3 from reset, and page is incremented even when the service
		// reports no new items.
		service.getNext(page++, new OnServiceFinished() {
			@Override
			public void onFinished() {
				if (listView.getCount() == pCount) {
					hasMore = false;
					// A removal failure is printed and ignored, so hasMore stays false and
					// keepOnAppending is still restored.
					try {
						listView.removeFooterView(loadingLayout);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				keepOnAppending.set(true);
			}
		});
	}

}
