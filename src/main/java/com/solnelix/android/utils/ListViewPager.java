/*
 * Keeps a page counter, a more-pages flag and an in-flight flag that the scroll listener and the
 * completion callback share. The listener decides when to ask for a page. getData advances the
 * counter, records the row count and blocks further requests. onFinished compares the counts to
 * decide whether paging goes on, then lifts the block.
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solnelix.android.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pages a ListView: asks PagerService for page 1 by itself on the first layout of the list once
 * it has an adapter, then for page 2, 3... each time the last row (the loading footer) comes into
 * view. Paging stops for good, and the footer goes, once a page adds no rows.
 */
public class ListViewPager {

	/**
	 * Listview 滚动的服务回调
	 */
	public interface PagerService {
		void getNext(int page, OnServiceFinished onServiceFinished);
	}

	/**
	 * 每页数据回掉
	 */
	public interface OnServiceFinished {
		void onFinished();
	}

	private int page = 1;
	private boolean hasMore = true;
	private ListView listView;
	/**
	 * Cleared in getData and set again in onFinished, so at most one request is outstanding at a
	 * time.
	 */
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
	private LinearLayout loadingLayout;
	/**
	 * false while the constructor sets the listener: ListView reports the current position at
	 * once, before callers have set their adapter.
	 */
	private boolean listening = false;

	public ListViewPager(Context context, ListView mListView, PagerService service) {
		listView = mListView;

		loadingLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_loading_layout, null);
		// The footer counts in totalItemCount, so when the last row comes into view, the loading
		// footer is on screen.
		listView.addFooterView(loadingLayout);


		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// ListView also calls this at the end of every layout pass, which is what starts
				// page 1. keepOnAppending is false while a request is outstanding.
				if (!listening || listView.getAdapter() == null) {
					return;
				}
				if (hasMore && keepOnAppending.get()) {
					// Page 1 is requested without waiting for the bottom. Later pages need the
					// last row visible: first 5 + visible 6 = total 11 means row 10, the footer,
					// is showing.
					if (page == 1 || firstVisibleItem + visibleItemCount == totalItemCount) {
						getData(service);
					}
				}
			}
		});
		listening = true;
	}

	public void removeFootView() {
		listView.removeFooterView(loadingLayout);
	}

	/**
	 * Blocks further loads until onFinished. If the adapter's row count is unchanged afterwards,
	 * the page was empty: paging stops and the footer is removed. Page 1 is measured against an
	 * empty list instead, because callers may clear rows left from an earlier pager when page 1
	 * arrives. The service must call onFinished, or no further page is requested.
	 */
	private void getData(PagerService service) {
		final int requested = page++;
		// Once headers or footers exist, the adapter count includes them, so page 1 is measured
		// against those extra rows alone: with one footer and no data, 1.
		final int pCount = requested == 1
				? listView.getHeaderViewsCount() + listView.getFooterViewsCount()
				: listView.getAdapter().getCount();
		keepOnAppending.set(false);

		service.getNext(requested, new OnServiceFinished() {
			@Override
			public void onFinished() {
				ListAdapter adapter = listView.getAdapter();
				// Example: before page 3 the count is 21, that is 20 rows plus the footer. If it
				// is still 21 now, the page added nothing, so paging stops and the footer goes.
				if (adapter == null || adapter.getCount() == pCount) {
					hasMore = false;
					listView.removeFooterView(loadingLayout);
				}
				keepOnAppending.set(true);
			}
		});
	}
}
