/*
 * Lists the notes posted by one user, passed in the arguments under data, with paging through
 * ListViewPager. requestData resets the adapter and pager; each getNext asks AppService for that
 * user's notes on the given page, appends them and then resizes the list height to fit its rows.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solnelix.android.R;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.ListViewPager.OnServiceFinished;
import com.solnelix.android.utils.ListViewPager.PagerService;
import com.solnelix.android.utils.Utility;

public class FragmentPosted extends BaseFragment {

	private AppService service;
	private ListView listView;
	private NoteAdapter adapter;
	private User user;
	private ListViewPager pager;

	public FragmentPosted() {
		service = AppService.getInstance(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_posted, container, false);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new NoteAdapter(getActivity());
		adapter.setSimpleListener(listView);

		// The user must be present in the arguments, since every page request reads its id.
		user = (User) getArguments().getSerializable("data");
		requestData();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows when the shared static postComment holds entries, as FragmentPopular does.
		if (NoteAdapter.postComment.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	public void requestData() {
		// Clearing first and removing the old footer let requestData be called again to reload
		// from scratch without duplicated rows or footers.
		adapter.clear();
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), listView, new PagerService() {

			@Override
			public void getNext(final int page, final OnServiceFinished finished) {

				// Results are appended with no page-1 clear, because requestData has already
				// emptied the adapter.
				service.getNotes(user.getId(), null, "0", null, "0",
						null, false, page, getActivity(),
						new ServiceFinished<NoteResultList>(getActivity(),
								false) {

							@Override
							public void onSuccess(NoteResultList object) {
								super.onSuccess(object);
								adapter.addItems(object.getResults());
								adapter.notifyDataSetChanged();
								finished.onFinished();
								// Height is recomputed after each page so the list grows with the
								// rows loaded so far.
								Utility.setListViewHeightBasedOnChildren(listView);
							}

						});

			}
		});
		listView.setAdapter(adapter);
	}
}
