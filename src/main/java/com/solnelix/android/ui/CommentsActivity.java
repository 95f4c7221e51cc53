/*
 * Shows the comments of one note in a paged, pull-to-refresh list and lets the user post, copy,
 * translate or delete them. The note id comes from the "data" extra of the launching intent, or
 * from the saved bundle after recreation, and every load and post uses it. requestData empties the
 * adapter and replaces the pager, whose getNext callback appends each fetched page and stops the
 * refresh spinner. Emoticons picked in ExpressionPopWin arrive through onSelect as image spans in
 * etInput, and sendMessage posts that text and adds a local copy of the comment to the list.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.R;
import com.solnelix.android.adapter.CommentAdapter;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.TextViewTool;

import java.util.Date;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class CommentsActivity extends BaseTudo implements ExpressionPopWin.onSelectListener {
	private String noteId;
	private android.view.View face;
	private ListViewPager pager;
	private ListView listView;
	private CommentAdapter adapter;
	private ExpressionPopWin mExpressionWin;
	private EditText etInput;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same "data" key that onCreate reads from both the bundle and the intent.
		outState.putString("data", noteId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_comment);
		getSupportActionBar().setTitle(R.string.title_comments);
		listView = (ListView) findViewById(R.id.list);
		// A restored bundle wins over the intent extra.
		if (savedInstanceState != null) {
			noteId = savedInstanceState.getString("data");
		} else {
			noteId = getIntent().getStringExtra("data");
		}

		// 对adapter进行配置
		adapter = new CommentAdapter(this);
		// The callback uses etInput, which is assigned further down in onCreate; that works
		// because it only runs on a user tap after onCreate has returned.
		adapter.setCommemtBack(new CommentAdapter.CommentBack() {
			@Override
			public void comment(Comment comment) {
				etInput.setText("@" + comment.getUser().getNickname() + " ");
				etInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
				// Puts the cursor after the mention's trailing space, so "@ab " leaves it at 4 and
				// typing follows the mention.
				etInput.setSelection(etInput.getText().toString().length());
			}
		});
		// ---------表情输入---------
		face = findViewById(R.id.chat_expression);
		face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEmotion(v);
			}
		});
		etInput = ((EditText) findViewById(R.id.chat_input));
		// A pull discards every loaded page through requestData; the spinner is stopped in the
		// getComments onFinished callback.
		mPullToRefreshAttacher.addRefreshableView(listView, new PullToRefreshAttacher.OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {
				requestData(null);
			}
		});
		// ---------表情输入---------
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(v);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Comment comment = (Comment) parent.getItemAtPosition(position);
				String[] items = null;
				// Only the comment's own author gets the third entry, so which == 2 below can only
				// come from the delete item; entries 0 and 1 are copy and translate for everyone.
				if (comment.getUser().getId().equals(Config.getAppConfig(CommentsActivity.this).getUserId())) {
					items = new String[] { getResources().getStringArray(R.array.text_op)[0],
							getResources().getString(R.string.translator), getResources().getString(R.string.delete) };
				} else {
					items = new String[] { getResources().getStringArray(R.array.text_op)[0],
							getResources().getString(R.string.translator) };
				}

				new AlertDialog.Builder(new ContextThemeWrapper(CommentsActivity.this, R.style.AlertDialogCustom))
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 2) {
									// Deletion asks for confirmation first.
									new AlertDialog.Builder(new ContextThemeWrapper(CommentsActivity.this,
											R.style.AlertDialogCustom)).setMessage(
											getResources().getString(R.string.deleteComments)).setPositiveButton(
											R.string.ok, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													service2.deleteComment(comment.getId(),
															new ServiceFinished<Object>(CommentsActivity.this, true) {
																@Override
																public void onSuccess(Object object) {
																	super.onSuccess(object);
																	// On success the row is removed locally instead of
																	// reloading the list.
																	adapter.removeItem(comment);
																	adapter.notifyDataSetChanged();
																}
															});
												}
											}).setNegativeButton(R.string.cancle, null).show();
								} else if (which == 0) {
									TextViewTool.copy(comment.getContent(), CommentsActivity.this);
								} else if (which == 1) {
									// Language.translate receives only the activity, not the text,
									// so the content is copied first.
									TextViewTool.copy(comment.getContent(), CommentsActivity.this);
									Language.translate(CommentsActivity.this);
								}
							}
						}).show();
				// Returning true consumes the long press so no normal item click follows.
				return true;
			}
		});
		requestData(null);
	}

	public void requestData(String status) {
		// Clearing here means a refresh starts the list from empty rather than adding pages twice.
		adapter.clear();
		if (pager != null) {
			// The old pager's footer is removed before a new pager attaches to the same list, so
			// footers do not stack.
			pager.removeFootView();
		}
		pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				// The page number comes from the pager; each success appends the page and calls
				// finished.onFinished so the pager can ask for the next one.
				service2.getComments(null, noteId, null, null, page, new ServiceFinished<CommentResultList>() {
					@Override
					public void onSuccess(CommentResultList object) {
						super.onSuccess(object);
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						finished.onFinished();
					}

					@Override
					public void onFinished() {
						super.onFinished();
						mPullToRefreshAttacher.setRefreshComplete();
					}
				});
			}
		});
		// The adapter is set again after every rebuild.
		listView.setAdapter(adapter);
	}

	// -----------表情输入操作---------------------------

	@SuppressWarnings("deprecation")
	private void openEmotion(View v) {
		// 显示或隐藏表情
		if (mExpressionWin != null) {
			// Tapping the emoticon button toggles the popup below the input; the popup is created
			// on first use and then reused.
			if (mExpressionWin.isShowing()) {
				mExpressionWin.dismiss();
			} else {
				if (!mExpressionWin.isShowing())
					mExpressionWin.showAsDropDown(etInput, 0, 0);
			}
		} else {
			mExpressionWin = new ExpressionPopWin(this);
			mExpressionWin.showAsDropDown(etInput, 0, 0);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSelect(int id, String text) {
		// Id 0 acts as backspace, removing the character before the cursor; with the cursor at 0
		// it removes the last character instead. For "abc" with the cursor at 2 the "b" goes; at 0
		// the index becomes 3 and "c" goes; on empty text nothing happens.
		if (id == 0) {
			int index = etInput.getSelectionStart();
			if (index == 0) {
				index = etInput.getText().length();
			}
			if (index > 0) {
				etInput.getText().delete(index - 1, index);
			}
			return;
		}
		System.out.println("str:" + text);
		// Any other id is a drawable resource; the image is drawn over the emoticon's text code,
		// so the field shows the picture while getText().toString() still holds the code.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		ImageSpan imageSpan = new ImageSpan(CommentsActivity.this, bitmap);
		SpannableString spannableString = new SpannableString(text);
		// The span covers the whole code, and EXCLUSIVE_EXCLUSIVE keeps text typed next to it out
		// of the span.
		spannableString.setSpan(imageSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		etInput.append(spannableString);
	}

	// -----------表情输入操作---------------------------
	public void sendMessage(View v) {
		// Only exactly empty text is skipped; the text is not trimmed here.
		if (!etInput.getText().toString().equals("")) {
			AppService.getInstance(this).postComment(Config.getAppConfig(this).getUserId(), noteId,
					etInput.getText().toString(), null, new ServiceFinished(this, true) {
						@Override
						public void onSuccess(Object object) {
							super.onSuccess(object);
							Comment comment = new Comment();
							// The local comment is read from etInput, so the field must still hold
							// the sent text here; it is cleared only afterwards.
							comment.setContent(etInput.getText().toString());
							comment.setTime(new Date());
							comment.setUser(Config.getAppConfig(CommentsActivity.this).getUser());
							adapter.addItem(comment);
							adapter.notifyDataSetChanged();
							etInput.setText(null);
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0); // 隐藏键盘
						}
					});
		}
	}
}
