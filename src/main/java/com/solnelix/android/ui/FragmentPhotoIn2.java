/*
 * Shows a list of photos that switches between photos attached to notes and photos from user
 * albums, chosen through the action bar's list navigation. The language and the "other" flag come
 * from the saved state after recreation, or from the fragment arguments on first creation, and
 * both are passed to every service request. update() is the one entry point, called on creation,
 * on navigation selection and on pull-to-refresh. It binds the list to the adapter for the current
 * item, clears it and replaces the pager, whose page callbacks append results and end the refresh
 * indicator.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.PhotoInAdapter;
import com.solnelix.android.adapter.UserPhotoInAdapter;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserPhoto;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentPhotoIn2 extends TuduFragment {
	private PhotoInAdapter adapter;
	private UserPhotoInAdapter userPhotoInAdapter;
	private ListView listView;
	private ListViewPager listPager;
	private AppService service = AppService.getInstance(getActivity());
	private String language;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Selects the feed: 0 shows note photos through adapter, 1 shows user photos through
	 * userPhotoInAdapter, and any other value makes update() do nothing.
	 */
	private int item = 0;
	/**
	 * Passed to both the note and the user request, and kept across recreation together with
	 * language.
	 */
	private boolean other;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
		outState.putString("lang", language);
		outState.putBoolean("other", other);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_photos,
				container, false);
		// Saved state takes priority over the arguments, so on first creation getArguments() must
		// be non-null or this throws.
		if (savedInstanceState != null) {
			language = savedInstanceState.getString("lang");
			other = savedInstanceState.getBoolean("other");
		} else {
			language = getArguments().getString("lang");
			other = getArguments().getBoolean("other");
		}
		listView = (ListView) view.findViewById(R.id.list);
		final View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_divide, null);
		// The header is added before any setAdapter call on this list, because update() binds an
		// adapter later in this method.
		listView.addHeaderView(headView);
		headView.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hides only the panel inside the header; the header view itself stays in
						// the list.
						headView.findViewById(R.id.adpanel)
								.setVisibility(View.GONE);
					}
				});
		adapter = new PhotoInAdapter(getActivity());
		userPhotoInAdapter = new UserPhotoInAdapter(getActivity());
		List<String> list = new ArrayList<String>();
		// Titles follow the stored app language, with fixed text for "zh" and "en" and string
		// resources otherwise; index 0 is always the user-album entry and index 1 the note entry,
		// matching the switch below.
		if ("zh".equals(Config.getAppConfig(getActivity()).loadLanguage())) {
			list.add("用户相册");
			list.add("文字配图");
		} else if ("en".equals(Config.getAppConfig(getActivity())
				.loadLanguage())) {
			list.add("Photo of users");
			list.add("Photo of articles");

		} else {
			list.add(getActivity().getResources().getString(R.string.album));
			list.add(getActivity().getResources().getString(R.string.post2));
		}
		// The host activity must be a BaseMain, or this cast throws ClassCastException.
		final BaseMain context = (BaseMain) getActivity();
		context.getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		SpinnerAdapter navigationAdapter = new ArrayAdapter<String>(context,
				R.layout.view_actionbar_list, list);
		context.getSupportActionBar().setListNavigationCallbacks(navigationAdapter,
				new ActionBar.OnNavigationListener() {

					@Override
					public boolean onNavigationItemSelected(int position,
							long id) {
						// First entry shows user albums (item 1), second shows note photos (item 0)
						switch (position) {
						case 0:
							item = 1;
							update();
							break;
						case 1:
							item = 0;
							update();
							break;
						}
						return false;
					}
				});
		// The first load: Base hides the action bar, so its list navigation never reports a
		// first selection.
		update();
		return view;
	}

	public void getUserPhoto() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshAttacher = ((BaseMain) getActivity())
				.getPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(listView,
				new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {

					@Override
					public void onRefreshStarted(View view) {
						update();
					}
				});
		// Shows the refresh indicator at once; it is cleared by setRefreshComplete in a request's
		// onFinished.
		mPullToRefreshAttacher.setRefreshing(true);
	}

	public void update() {
		if (item == 0) {
			// Both adapters share one ListView, so the adapter is set again on every call;
			// otherwise a switch would keep showing the other feed.
			listView.setAdapter(adapter);
			adapter.setSimpleListener(listView);
			adapter.clear();
			// The old pager's footer is removed before a new pager is built, so only one loading
			// footer stays under the list.
			if (listPager != null) {
				listPager.removeFootView();
			}
			listPager = new ListViewPager(getActivity(), listView,
					new ListViewPager.PagerService() {

						@Override
						public void getNext(int page,
								final ListViewPager.OnServiceFinished finished) {
							// The pager supplies the page number, and the remaining filters are
							// fixed here.
							service.getNotesHasPhoto(null, null, null,
									language, "0", null, other, page,
									getActivity(),
									new ServiceFinished<NoteResultList>(
											getActivity(), false) {
										@Override
										public void onSuccess(
												NoteResultList result) {
											super.onSuccess(result);
											adapter.addItems(result
													.getResults());
											adapter.notifyDataSetChanged();
											// Tells the pager the page is done. This happens only
											// in onSuccess, while the onFinished override below
											// stops the pull-to-refresh indicator.
											finished.onFinished();
										}

										@Override
										public void onFinished() {
											super.onFinished();
											mPullToRefreshAttacher
													.setRefreshComplete();
										}
									});
						}
					});
		} else if (item == 1) {
			// Same sequence as the note branch, but with the user-photo adapter and the user
			// request.
			listView.setAdapter(userPhotoInAdapter);
			userPhotoInAdapter.setSimpleListener(listView);
			userPhotoInAdapter.clear();
			if (listPager != null) {
				listPager.removeFootView();
			}
			listPager = new ListViewPager(getActivity(), listView,
					new ListViewPager.PagerService() {

						@Override
						public void getNext(int page,
								final ListViewPager.OnServiceFinished finished) {
							service.getUsersHasPhoto(getActivity(), other, "login",
									null, null, language, null, null, "0", null,
									null, null, page, new ServiceFinished<UserResultList>(getActivity(), false) {

										@Override
										public void onSuccess(UserResultList object) {
											super.onSuccess(object);
											// Each user's photo field is a JSON array of URLs; one list entry per photo
											for (User user : object.getResults()) {
												// Users whose photo field is null or empty add
												// nothing. A field such as ["a.jpg","b.jpg"] adds
												// two UserPhoto entries that both point to the same
												// user.
												if (user.getPhoto() != null && !user.getPhoto().equals("")) {
													List<String> datas = JSON.parseArray(user.getPhoto(), String.class);
													for (String photo : datas) {
														UserPhoto userPhoto = new UserPhoto();
														userPhoto.setUrl(photo);
														userPhoto.setUser(user);
														userPhotoInAdapter.addItems(userPhoto);
													}
												}
											}
											userPhotoInAdapter.notifyDataSetChanged();
											finished.onFinished();
										}

										@Override
										public void onFinished() {
											super.onFinished();
											mPullToRefreshAttacher
													.setRefreshComplete();
										}
									});
						}
					});
		}
	}
}
