/*
 * Pages data into a ListView with a loading footer: when the scroll state changes with the footer
 * as the last visible row, the PagerService is asked for the next page, and its OnServiceFinished
 * callback decides whether more pages remain. keepOnAppending prevents overlapping requests, and
 * hasMore ends paging after a page adds no rows.
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnelix.android.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * list分页滚动控件
 * 
 * 
 */
public class NewListViewPager {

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
	private ListView listView;
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
	private AbsListView.OnScrollListener onScrollListener;

	private LinearLayout loadingLayout;

	public NewListViewPager(Context context, ListView mListView,
			PagerService service) {

		reset();

		listView = mListView;

		loadingLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_loading_layout, null);
		listView.addFooterView(loadingLayout);


		onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any exception from the lookup counts as not at the footer, so no load starts.
				boolean isFoot = false;
				try {
					isFoot = view.getPositionForView(loadingLayout) == view
							.getLastVisiblePosition();
				} catch (Exception e) {
				}

				// Checked in onScrollStateChanged rather than onScroll, so a request starts only
				// on a scroll state change, not on every scroll frame.
				if (isFoot && hasMore && keepOnAppending.get()) {
					getData(service);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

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

	/**
	 * Has the same effect as reset.
	 */
	public void reRequest() {
		page = 1;
		lastItem = 0;
		hasMore = true;
		keepOnAppending.set(true);

	}

	private void getData(PagerService service) {
		final int pCount = listView.getCount();
		keepOnAppending.set(false);

		service.getNext(page++, new OnServiceFinished() {
			@Override
			public void onFinished() {
				// An unchanged count after the service finishes means the page added no rows, so
				// the footer is removed and paging stops until reset.
				if (listView.getCount() == pCount) {
					hasMore = false;
					listView.removeFooterView(loadingLayout);
				}
				keepOnAppending.set(true);
			}
		});
	}

}
