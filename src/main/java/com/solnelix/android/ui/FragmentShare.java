/*
 * Shows a paged, pull-to-refresh list of notes filtered by a language and an "other" flag, with an
 * input bar for posting a comment that can contain emoticon images. update() rebuilds the list
 * through a ListViewPager that fetches each page from AppService and appends it to the
 * NoteAdapter. The host activity's pull-to-refresh attacher also calls update(). After a
 * successful send, a local Comment is inserted into the note at position, so the list shows it
 * without reloading. The language and flag survive recreation through the saved instance state.
 */
package com.solnelix.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;
import com.solnelix.android.utils.ListViewPager;

import java.util.Date;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentShare extends TuduFragment implements ExpressionPopWin.onSelectListener {

	private EditText etInput;
	private ImageButton btnSend; 
	private ListView listView;
	private View chat_expression;
	private NoteAdapter adapter;
	private View pub_reply;
	private int position;//用于发表评论
	private String noteId;//用于发表评论
	private ListViewPager listPager;
	private AppService service ;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private String language ;
	private boolean other ;
	private ExpressionPopWin mExpressionWin;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
		// These keys must match the ones read back in onCreateView.
		outState.putString("lang", language);
		outState.putBoolean("other", other);
	}
	public FragmentShare() {
		service = AppService.getInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_share, container, false);
		// Saved state takes priority; on first creation the values come from the arguments, which
		// must therefore be set.
		if (savedInstanceState!=null) {
			language=savedInstanceState.getString("lang");
			other=savedInstanceState.getBoolean("other");
		}else{
			language = getArguments().getString("lang");
			other = getArguments().getBoolean("other");
		}
		pub_reply=null;
		etInput = (EditText) view.findViewById(R.id.chat_input);
		btnSend = (ImageButton) view.findViewById(R.id.chat_send);
		listView = (ListView) view.findViewById(R.id.list);
		final View headView=LayoutInflater.from(getActivity()).inflate(R.layout.view_divide, null);
		// The header holds an ad panel, and its delete button hides that panel.
		listView.addHeaderView(headView);
		headView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				headView.findViewById(R.id.adpanel).setVisibility(View.GONE);
			}
		});
		
		chat_expression = view.findViewById(R.id.chat_expression);
		
		adapter = new NoteAdapter(getActivity());
		listView.setAdapter(adapter);
		chat_expression.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openEmotion();
			}
		});
		adapter.setSimpleListener(listView);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only exactly empty text is skipped; whitespace-only input is still posted.
				if (!etInput.getText().toString().equals("")) {
					service.postComment(Config.getAppConfig(getActivity()).getUserId(), noteId,etInput.getText().toString(),null, new ServiceFinished(getActivity(),true) {
						public void onSuccess(Object object) {
							super.onSuccess(object);
							Toast.makeText(getActivity(), getResources().getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
							Comment comment= new Comment();
							// The content is read from the input before back() clears it, so
							// back() must stay last.
							comment.setContent(etInput.getText().toString());
							comment.setTime(new Date());
							comment.setUser(Config.getAppConfig(getActivity()).getUser());
							// Prepends the comment to the note at position and raises its reply
							// count by one, for example from 4 to 5.
							adapter.getDatas().getResults().get(position).getCommentsTemp().addFirst(comment);
							adapter.getDatas().getResults().get(position).setReplyNum(adapter.getDatas().getResults().get(position).getReplyNum()+1);
							back();
						}
					});
				}
			}
		});
		update();
		return view;
	}
	private void openEmotion() {

		// The popup is created and shown on the first call; later calls reuse it and toggle it
		// between hidden and shown.
		if (null!=mExpressionWin) {

			if (null!=mExpressionWin && mExpressionWin.isShowing()) {

				mExpressionWin.dismiss();

			}else if (null!=mExpressionWin && !mExpressionWin.isShowing()) {

				mExpressionWin.showAsDropDown(etInput, 0, 0);

			}

		}else {

			mExpressionWin = new ExpressionPopWin(getActivity());

			mExpressionWin.setSelectListener(this);
			
			mExpressionWin.showAsDropDown(etInput, 0, 0);

		}

	}
	/**
	 * ExpressionPopWin 选择之后的回调
	 */
	public void onSelect(int id, String tag) {
		// Id 0 acts as a delete key that removes the character before the cursor. A cursor at 0 is
		// treated as the end of the text: for "abc" it removes "c". Empty text stays at 0 and
		// nothing is deleted.
		if (id == 0) {
			int selStart = etInput.getSelectionStart();
			if (selStart==0) {
				selStart=etInput.getText().length();
			}
			if (selStart > 0) {
				etInput.getText().delete(selStart - 1, selStart);
			}
			return;
		}
		System.out.println("str:"+tag);
		// The image spans all of tag, so the text keeps tag but shows the picture.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), id);
		ImageSpan span = new ImageSpan(getActivity(), bitmap);
		SpannableString spannable = new SpannableString(tag);
		spannable.setSpan(span, 0, tag.length(),android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		etInput.append(spannable);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host activity must be a BaseMain, or this cast throws.
		mPullToRefreshAttacher = ((BaseMain)getActivity()).getPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(listView, new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {
			public void onRefreshStarted(View view) {
				update();
			}
		});
	}

	private void back() {
		etInput.setText("");
		if (pub_reply != null) {
			pub_reply.setVisibility(View.GONE);
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// NoteAdapter.postComment is static and shared; any entries in it trigger a redraw when
		// the fragment returns.
		if (NoteAdapter.postComment.size()>0) {
			adapter.notifyDataSetChanged();
		}
	}

	public void update() {
		// Clears the items and removes the old pager's footer before a new pager replaces it, so a
		// refresh starts again from the first page.
		adapter.clear();
		if(listPager!=null){
			listPager.removeFootView();
		}
		listPager = new ListViewPager(getActivity(),listView,new ListViewPager.PagerService() {
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				service.getNotes(null, null,  null, language, "0", null, other, page, getActivity(),new ServiceFinished<NoteResultList>(getActivity(),false) {
					public void onSuccess(NoteResultList object) {
						super.onSuccess(object);
						adapter.addItems(object.getResults());
						adapter.notifyDataSetChanged();
						// Signals the pager that this page is loaded so it can request the next
						// one.
						finished.onFinished();
					}
					public void onFinished() {
						super.onFinished();
						// Ends the pull-to-refresh indicator whenever a page request finishes.
						mPullToRefreshAttacher.setRefreshComplete();
					}
				});
			}
		});
	}

}
