/*
 * Shows a staggered grid of photos in one of two modes chosen by item: 0 lists notes that carry
 * photos through PhotoInAdapter, and 1 lists users that have photos through UserPhotoInAdapter,
 * turning each user's JSON photo array into one UserPhoto per URL. language, other and item come
 * from saved state or from the arguments and are written back in onSaveInstanceState. update
 * builds a new NewStaggeredGridViewPager for the current mode; it runs when the view is created
 * and again on each pull-to-refresh.
 */
package com.solnelix.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.etsy.android.grid.StaggeredGridView;
import com.solnelix.android.R;
import com.solnelix.android.adapter.PhotoInAdapter;
import com.solnelix.android.adapter.UserPhotoInAdapter;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserPhoto;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.NewStaggeredGridViewPager;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentPhotoIn extends TuduFragment {
	private PhotoInAdapter adapter;
	private NewStaggeredGridViewPager listPager;
	private String language;
	private StaggeredGridView listView;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private boolean other;
	private AppService service = AppService.getInstance(getActivity());
	private UserPhotoInAdapter userPhotoInAdapter;
	/**
	 * Mode selector: 0 for notes, 1 for user photos; for any other value update changes nothing.
	 */
	private int item = 0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
		outState.putString("lang", language);
		outState.putBoolean("other", other);
		outState.putInt("item", item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.photoin,
				container, false);
		// Saved state takes precedence, so a restored fragment does not depend on its arguments.
		if (savedInstanceState != null) {
			language = savedInstanceState.getString("lang");
			other = savedInstanceState.getBoolean("other");
			item = savedInstanceState.getInt("item");
		} else {
			language = getArguments().getString("lang");
			other = getArguments().getBoolean("other");
			item = getArguments().getInt("item");
		}
		listView = (StaggeredGridView) view
				.findViewById(R.id.staggeredGridView1);
		adapter = new PhotoInAdapter(getActivity());
		userPhotoInAdapter = new UserPhotoInAdapter(getActivity());
		// The first update runs before onViewCreated, so listPager is still null and no footer is
		// removed.
		update();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshAttacher = ((Base) getActivity())
				.getPullToRefreshAttacher();
		mPullToRefreshAttacher
				.addRefreshableView(
						listView,
						new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {
							@Override
							public void onRefreshStarted(View refreshedView) {
								update();
							}
						});
		// Shows the refresh indicator at once; the service's onFinished later calls
		// setRefreshComplete.
		mPullToRefreshAttacher.setRefreshing(true);
	}

	@SuppressLint("NewApi")
	public void update() {

		if (item == 0) {
			adapter.setSimpleListener(listView);
			adapter.clear();
			listView.setAdapter(adapter);
			if (listPager != null) {
				// Removes the previous pager's footer so the grid does not keep a stale footer
				// after a refresh.
				listPager.removeFootView();
			}
			listPager = new NewStaggeredGridViewPager(getActivity(), listView,
					new NewStaggeredGridViewPager.PagerService() {

						@Override
						public void getNext(final int page,
								final NewStaggeredGridViewPager.OnServiceFinished finished) {
							// The page number comes from the pager, so each call fetches the next
							// page of notes for the current language and other flag.
							service.getNotesHasPhoto(null, null, "0", language,
									"0", null, other, page,
									getActivity(),
									new ServiceFinished<NoteResultList>(
											getActivity(), false) {

										@Override
										public void onSuccess(
												NoteResultList object) {
											super.onSuccess(object);
											adapter.addItems(object.getResults());
											adapter.notifyDataSetChanged();
											// Signals the pager that this page has been added, so
											// it can request the following one.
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
			// The same grid view is given the second adapter, so switching mode changes only what
			// this method installs.
			listView.setAdapter(userPhotoInAdapter);
			userPhotoInAdapter.setSimpleListener(listView);
			userPhotoInAdapter.clear();
			if (listPager != null) {
				listPager.removeFootView();
			}
			listPager = new NewStaggeredGridViewPager(getActivity(), listView,
					new NewStaggeredGridViewPager.PagerService() {

						@Override
						public void getNext(final int page,
								final NewStaggeredGridViewPager.OnServiceFinished finished) {
							service.getUsersHasPhoto(getActivity(), other,
									"login", null, null, language, null, null,
									"0", null, null, null, page,
									new ServiceFinished<UserResultList>(
											getActivity(), false) {

										@Override
										public void onSuccess(
												UserResultList object) {
											super.onSuccess(object);
											// Each user adds one grid item per photo URL, and
											// users whose photo field is null or empty add
											// nothing: two users with 3 and 0 photos give 3 items.
											for (User user : object
													.getResults()) {
												if (user.getPhoto() != null
														&& !user.getPhoto()
																.equals("")) {
													List<String> datas = JSON
															.parseArray(
																	user.getPhoto(),
																	String.class);
													for (String photo : datas) {
														UserPhoto userPhoto = new UserPhoto();
														userPhoto
																.setUrl(photo);
														// Keeps the owning user on each photo so that the
														// item can refer back to that user.
														userPhoto.setUser(user);
														userPhotoInAdapter
																.addItems(userPhoto);
													}
												}
											}
											// Notifies the adapter once, after the whole page has
											// been expanded, rather than once per photo.
											userPhotoInAdapter
													.notifyDataSetChanged();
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

	public void getUserPhoto() {
	}
}
