/*
 * Shows one user's notes in a paged list. onCreateView reads the User from the "data" argument and
 * builds the list with a header panel that can be dismissed. It wires a long-press menu (copy or
 * translate) and a tap that opens NoteDetailActivity, then calls update() to load data. update()
 * resets the adapter and starts a fresh ListViewPager whose getNext fetches a page with
 * service.getNotes, appends the results and reports back to the pager. onResume redraws rows when
 * NoteAdapter's static postComment collection has entries.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solnelix.android.Language;
import com.solnelix.android.R;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.TextViewTool;

public class FragmentUserNote extends BaseFragment {
	private AppService service = AppService.getInstance(getActivity());
	private User user;
	private ListView listView;
	private NoteAdapter adapter;
	private ListViewPager listPager;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The "data" argument must hold a serialized User; its id is used for every page request
		// in update().
		user = (User) getArguments().getSerializable("data");
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_share, container,
		         false);
		listView = (ListView) view.findViewById(R.id.list);
		final View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_divide, null);
		// The header occupies list position 0, so the listeners below use
		// parent.getItemAtPosition, which accounts for the header offset. It is added before
		// setAdapter, which older Android versions require.
		listView.addHeaderView(headView);
		headView.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						headView.findViewById(R.id.adpanel).setVisibility(View.GONE);
					}
				});
		adapter = new NoteAdapter(getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The order of these entries must match the `which` checks below: index 0 copies
				// and index 1 translates.
				String[] items = {
					getActivity().getResources().getStringArray(R.array.text_op)[0],//复制
					getActivity().getResources().getString(R.string.translator)//翻译
				};
				final Note note = (Note) parent.getItemAtPosition(position);
				new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
						R.style.AlertDialogCustom)).setItems(items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									TextViewTool.copy(note.getContent(),
											getActivity());
								} else if (which == 1) {
									// Translate also copies the note text first, then calls
									// Language.translate with only the activity.
									TextViewTool.copy(note.getContent(),
											getActivity());
									Language.translate(getActivity());
								}
							}
						}).setCancelable(true).show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the detail screen.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
				intent.putExtra("data", (Note) parent.getItemAtPosition(position));
				getActivity().startActivity(intent);
			}

		});
		update();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// postComment is static in NoteAdapter and is shared by every list that uses that adapter;
		// rows are only redrawn when it is non-empty.
		if(NoteAdapter.postComment.size()>0){
			adapter.notifyDataSetChanged();
		}
		
	}

	public void update() {
		// Clearing the adapter and removing the old pager's footer keeps a repeated update() from
		// appending to old rows or stacking footers.
		adapter.clear();
		if (listPager != null) {
			listPager.removeFootView();
		}
		listPager = new ListViewPager(getActivity(), listView, new ListViewPager.PagerService() {

			@Override
			public void getNext(int page,final ListViewPager.OnServiceFinished finished) {
				service.getNotes(
						user.getId(),
						null,
						null,
						null,
						"0",
						null,
						false,
						page,
						getActivity(),
						new ServiceFinished<NoteResultList>(getActivity(), false) {

							@Override
							public void onSuccess(NoteResultList object) {
								super.onSuccess(object);
								adapter.addItems(object.getResults());
								adapter.notifyDataSetChanged();
								// Reports back to the ListViewPager that this page has been added.
								finished.onFinished();
							}
						});
			}

		});
	}
}
