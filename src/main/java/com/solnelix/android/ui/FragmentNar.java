/*
 * Shows a paged list of users fetched from AppService, ordered by the orderBy value and filtered
 * by the FilterUser fields together with the viewer's own lang and lat values. onCreateView reads
 * the order and filter from the fragment arguments, builds the adapter and loads the first page
 * through requestData. onViewCreated registers pull-to-refresh, which calls requestData again.
 * Each call empties the adapter and replaces the ListViewPager, whose getNext fetches one page and
 * appends it, then ends the refresh indicator.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.FilterUser;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentNar extends TuduFragment {
	private User user;
	private AppService service = AppService.getInstance(getActivity());
	/**
	 * These string values are passed as the first argument of getUsersV2 to choose the ordering.
	 */
	public static final String TYPE_NAR = "nar";
	public static final String TYPE_ISVIP = "isVip";
	public static final String TYPE_NEW_JOIN = "join";
	public static final String TYPE_NEW_LOGIN = "login";
	public static final String TYPE_RICH = "rich";
	public static final String TYPE_POPULAR = "popular";
	public static final String TYPE_ACTIVE = "active";
	public static final String TYPE_CHARM = "charm";
	/**
	 * Holds TYPE_NAR only until onCreateView replaces it with the "orderBy" argument.
	 */
	public String orderBy = TYPE_NAR;
	private ListViewPager pager;
	private ListView listView;
	private UserAdapter adapter;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private FilterUser filterUser;
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			filterUser = (FilterUser) savedInstanceState.getSerializable("data");
		} else {
			filterUser = (FilterUser) getArguments().getSerializable("data");
		}
		// getArguments() must be non-null here, so this fragment has to be created with an
		// arguments Bundle.
		orderBy = getArguments().getString("orderBy");
		filterUser = (FilterUser) getArguments().getSerializable("data");
		View v = inflater.inflate(R.layout.fragment_nar, container, false);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new UserAdapter(getActivity());
		adapter.setSimpleOnItemClickListener(listView);
		// The stored user supplies getLang and getLat for every page request, so it must be set
		// before requestData runs.
		user = Config.getAppConfig(getActivity()).getUser();
		requestData(orderBy);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host activity must be a Base; any other activity makes this cast throw
		// ClassCastException.
		mPullToRefreshAttacher = ((Base) getActivity()).getPullToRefreshAttacher();
        mPullToRefreshAttacher.addRefreshableView(listView,  new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener(){

					@Override
					public void onRefreshStarted(View refreshedView) {
						requestData(orderBy);
					}
        	
        });
	}
	
	public void requestData(final String orderBy) {
		// Clearing first makes a refresh replace the list instead of appending to it.
		adapter.clear();
		if (pager != null) {
			// Drops the old pager's footer so only the new pager's footer stays attached to the
			// list.
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(final int page, final ListViewPager.OnServiceFinished finished) {
				// filterUser and user are read on each page request, so later changes to them
				// affect the next page fetched.
				service.getUsersV2(orderBy, filterUser.getGender(), filterUser.getType(), filterUser.getLanguage(), filterUser.getTag(), filterUser.getCity(), "0", user.getLang(), user.getLat(), null, page, new ServiceFinished(getActivity(),false) {
					@Override
					public void onSuccess(Object object) {
						super.onSuccess(object);
						adapter.addList((UserResultList) object);
						adapter.notifyDataSetChanged();
						// Tells the pager that this page is done, so it can ask for the following
						// page later.
						finished.onFinished();
					}
					@Override
					public void onFinished() {
						super.onFinished();
						// Stops the pull-to-refresh indicator from the completion hook rather than
						// from onSuccess.
						mPullToRefreshAttacher.setRefreshComplete();
					}
				});
			}
		});
		listView.setAdapter(adapter);
	}
}
