/*
 * Shows one note with its comment list in a single screen: the note fills a header view above the
 * comments, and a bottom input bar posts new comments. In onCreate the note is first drawn from
 * the saved state or the launch intent, then drawn again once service2.getNote returns, so
 * refresh() must cope with being run more than once. Comments are loaded page by page through a
 * ListViewPager that requestData() rebuilds each time the sort order or the pull-to-refresh
 * changes. Likes, hidden pictures or videos, and purchases update both the Note object and the
 * header views, while a broadcast receiver adds comments that arrive while the screen is open.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.R;
import com.solnelix.android.adapter.CommentAdapter;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.entity.CustomIntent;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResult;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.video.VideoPlayerActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class NoteDetailActivity extends BaseTudo implements ExpressionPopWin.onSelectListener {

	public static final String NOTE_COMMENT_RECEIVED_ACTION = "com.solnelix.android.NOTE_COMMENT_RECEIVED_ACTION";
	/**
	 * Static so other code can check whether this screen is visible; onResume sets it true and
	 * onPause sets it false.
	 */
	public static boolean isForeground = false;
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}
	/**
	 * Request code passed to startActivityForResult when the comments entry of the popup menu
	 * opens PostCommentsActivity.
	 */
	public static final int RE_COMMENT = 999;
	private ListViewPager pager;
	private Note note;
	private CommentAdapter adapter;
	private ListView listView;

	/**
	 * Collects only the comments posted from this screen in sendMessage; the home button returns
	 * this list to the caller as the "data" extra.
	 */
	private CommentResultList comments = new CommentResultList();
	/**
	 * Either "desc" or "asc", toggled by the header's tvDaoxu button and passed to getComments on
	 * every page request; saved and restored across recreation.
	 */
	private String sort = "desc";
	private Animation animation;

	private MessageReceiver mMessageReceiver;
	/**
	 * Set when a comment's reply action is used in the adapter and put in front of the next posted
	 * text; cleared only after a post succeeds.
	 */
	private String replyName;
	private String replyId;

	private EditText etInput;

	private boolean noteEvent;

	private ExpressionPopWin mExpressionWin;

	private View face;

	/**
	 * Static copy of the shown note's id, set in onCreate and sent by onStop when it marks the
	 * note as read.
	 */
	public static String noteId = "";
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These three keys must match the ones onCreate reads back from savedInstanceState.
		outState.putSerializable("data", note);
		outState.putBoolean("noteEvent", noteEvent);
		outState.putString("sort", sort);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state takes priority over the intent extras, so a restored screen keeps the sort
		// order the user chose rather than the one it was launched with.
		if (savedInstanceState != null) {// 屏幕旋转回来
			note = (Note) savedInstanceState.getSerializable("data");
			noteEvent = savedInstanceState.getBoolean("noteEvent");
			sort = savedInstanceState.getString("sort");
		} else {
			note = (Note) getIntent().getSerializableExtra("data");
			noteEvent = getIntent().getBooleanExtra("noteEvent", false);
			// Without a "sort" extra the field keeps its default "desc".
			if (getIntent().getStringExtra("sort") != null)
				sort = getIntent().getStringExtra("sort");
		}
		// With no note there is nothing to show, so the screen closes at once; the early return
		// leaves mMessageReceiver null, which onDestroy checks for.
		if (note == null) {
			Toast.makeText(this, R.string.posthasdelete, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		animation = AnimationUtils.loadAnimation(this, R.anim.nn);
		noteId = note.getId();
		setContentView(R.layout.activity_note_comment);
		listView = (ListView) findViewById(R.id.list);
		// The note header is inflated without a parent and kept through the holder so refresh()
		// can fill it again later without inflating it a second time.
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.head_note, null, false);
		holder = new ViewHolder();
		holder.tvDaoxu = (TextView) convertView.findViewById(R.id.daoxu);
		holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		holder.tvName = (TextView) convertView.findViewById(R.id.name);
		holder.tvReplynum = (TextView) convertView.findViewById(R.id.replynum);
		holder.tvContent = (TextView) convertView.findViewById(R.id.content);
		holder.tvDate = (TextView) convertView.findViewById(R.id.date);
		holder.tags = (LinearLayout) convertView.findViewById(R.id.tags);
		holder.userinfopanel = (LinearLayout) convertView
				.findViewById(R.id.userinfopanel);

		holder.tvLikeNum = (TextView) convertView.findViewById(R.id.likeNum);
		holder.cbLike = (ImageButton) convertView.findViewById(R.id.like);

		holder.tvviewNum = (TextView) convertView.findViewById(R.id.viewNum);
		holder.imPicture = (ImageView) convertView.findViewById(R.id.image);
		holder.imgVip = (ImageView) convertView.findViewById(R.id.vip);
		holder.tvType = (TextView) convertView.findViewById(R.id.type);
		holder.cbLikeAni = (ImageButton) convertView.findViewById(R.id.likeani);
        holder.imgPlay = (ImageView) convertView.findViewById(R.id.play);
		// The header is added before refresh() assigns the adapter, which older ListView versions
		// require.
		listView.addHeaderView(convertView);
		refresh();
		requestData(null);
        registerMessageReceiver();
        // Clears notifications with ids 3, 2 and 7 when the note is opened.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);// 清除更新信息
        notificationManager.cancel(3);
        notificationManager.cancel(2);
        notificationManager.cancel(7);
        // Fetches the latest copy of the note; on success the field is replaced and refresh()
        // redraws the header and resets the adapter's note.
        service2.getNote(note.getId(), new ServiceFinished<NoteResult>() {
			@Override
			public void onSuccess(NoteResult object) {
				super.onSuccess(object);
				note=object.getResults();
				refresh();
			}
		});
	}

	/**
	 * Fills every header view from the current note and wires the header's listeners. Because it
	 * runs again after the server reply, each step replaces state rather than adding to it:
	 * listeners are set again, the tags panel is emptied first, and the adapter is created only
	 * once.
	 */
	private void refresh() {
		// Maps the author's vip code to a badge: "2" shows svip_s, "0" shows vip_s, "4" shows
		// gold_vip, and any other value hides the badge.
		if ("2".equals(note.getUser().getVip())) {
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.svip_s);
		}else if ("0".equals(note.getUser().getVip())) {
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.vip_s);
		}else if ("4".equals(note.getUser().getVip())) {
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.gold_vip);
		}else {
			holder.imgVip.setVisibility(View.GONE);
		}
		// For type "00" the author's name, avatar link and nickname are replaced by the
		// R.string.niming title and a fixed avatar.
		if (note.getType().equals("00")) {//nimingzuzhi
			holder.tvName.setText(null);
			holder.imgIcon.setOnClickListener(null);
			holder.imgIcon.setImageResource(R.drawable.img_niming);
			String titleFormat=getResources().getString(R.string.title_note_detail);
			getSupportActionBar().setTitle(String.format(titleFormat, getResources().getString(R.string.niming)));
		}else {
			holder.userinfopanel.setVisibility(View.VISIBLE);
			String titleFormat=getResources().getString(R.string.title_note_detail);
			getSupportActionBar().setTitle(String.format(titleFormat, note.getUser().getNickname()));
			// The avatar is requested at 48 dp in both width and height, converted to pixels for
			// this screen.
			NetImageTools.getInstance().setImage(holder.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(
							note.getUser().getHeadImg(1,
									DensityUtil.dip2px(NoteDetailActivity.this, 48),
									DensityUtil.dip2px(NoteDetailActivity.this, 48), 60, null, 1)));
			holder.imgIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// When the author is the signed-in user, the space screen opens with "who" set
					// to 4 and no user extra; for anyone else it gets "who" 8 plus the author.
					if (note.getUser().getId().equals(Config.getAppConfig(NoteDetailActivity.this).getUserId())) {
						Intent intent = new Intent(NoteDetailActivity.this, UserSpaceContainer.class);
						Bundle bundle = new Bundle();
						bundle.putInt("who", 4);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(NoteDetailActivity.this, UserSpaceContainer.class);
						Bundle bundle = new Bundle();
						bundle.putInt("who", 8);
						bundle.putSerializable("user", note.getUser());
						intent.putExtras(bundle);
						startActivity(intent);
					}

				}
			});
			holder.tvName.setText(note.getUser().getNickname());
		}
		holder.tvDaoxu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flipping the order changes the icon, then reloads from the first page, because
				// the pages already loaded were fetched in the old order.
				if ("desc".equals(sort)) {
					sort = "asc";
					holder.tvDaoxu
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.ic_sort_asc), null,
									null, null);
				} else {
					sort = "desc";
					holder.tvDaoxu
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.ic_sort_desc), null,
									null, null);
				}
				requestData(null);
			}
		});

		// A note with no picture hides the image view; otherwise visibilityPicture decides between
		// the hidden placeholder and the real image.
		if (note.getPicture() != null) {
			visibilityPicture(holder, note);
		} else {
			holder.imPicture.setVisibility(View.GONE);
		}
		holder.tvLikeNum.setText(note.getLikeNum() + "");

		holder.tvviewNum.setText(note.getClickNum()
				+ getResources().getString(R.string.viewed));
		holder.tvLikeNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(NoteDetailActivity.this,
						NoteLikeUserActivity.class);
				intent.putExtra("targetId", note.getId());
				intent.putExtra("title", note.getUser().getNickname());
				startActivity(intent);
			}
		});



		holder.tvType.setVisibility(View.VISIBLE);
		holder.tvType.setText(note.getUser().getType());
		note.getUser().setTypeColor(holder.tvType, this);


		holder.cbLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The count and the icon change only after the server confirms, so a failed
				// request leaves the header as it was.
				if (note.isLike()) {
					service2.deleteLike(Config.getAppConfig(
							NoteDetailActivity.this).getUserId(), note.getId(),
							"note", new ServiceFinished<Result>(NoteDetailActivity.this,false) {
								@Override
								public void onSuccess(Result object) {
									super.onSuccess(object);
									holder.cbLike.setImageResource(R.drawable.ic_card_like_grey);
									note.setLikeNum(note.getLikeNum() - 1);
									note.setLike(false);
									holder.tvLikeNum.setText("" + note.getLikeNum());
								}
							});
				} else {
					// The like animation plays at once, before the request finishes, and the
					// overlay button is hidden again after 1000 ms.
					final ImageButton cbAni = holder.cbLikeAni;
					cbAni.setVisibility(View.VISIBLE);
					cbAni.startAnimation(animation);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							cbAni.setVisibility(View.GONE);
						}
					}, 1000);

					service2.addLike(Config
							.getAppConfig(NoteDetailActivity.this).getUserId(),
							note.getId(), "note",
							new ServiceFinished<Result>(NoteDetailActivity.this,false) {
								@Override
								public void onSuccess(Result object) {
									super.onSuccess(object);
									holder.cbLike.setImageResource(R.drawable.ic_card_liked);
									note.setLike(true);
									note.setLikeNum(note.getLikeNum() + 1);
									holder.tvLikeNum.setText("" + note.getLikeNum());
								}
							});
				}
			}
		});

		// The like state is fetched from the server only once per Note object; after the isLiked
		// reply the hasReqeustLike flag makes later refresh() calls use the cached value.
		if(note.isHasReqeustLike()){
			if (note.isLike()) {
				holder.cbLike.setImageResource(R.drawable.ic_card_liked);
			} else {
				holder.cbLike.setImageResource(R.drawable.ic_card_like_grey);
			}
		}else{
			new HttpUtil(this).ajax("isLiked?userId="+Config.getAppConfig(this).getUserId()+"&targetId="+note.getId(),String.class,new AjaxCallback<String>(){
				@Override
				public void callback(String url, String object,
						AjaxStatus status) {
					super.callback(url, object, status);
					try {
						JSONObject json=new JSONObject(object);
						// The reply is expected as JSON with a boolean "results"; a reply that
						// cannot be parsed only logs the exception and leaves the icon unchanged.
						if(json.getBoolean("results")){
							holder.cbLike.setImageResource(R.drawable.ic_card_liked);
							note.setLike(true);
						}else{
							holder.cbLike.setImageResource(R.drawable.ic_card_like_grey);
						}
						note.setHasReqeustLike(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		if("1".equals(note.getType())){
			// For type "1" the content holds text and a video path separated by "###"; only the
			// first part is shown as text, e.g. "hello###v/a.mp4" shows "hello".
			String datas[]=note.getContent().split("###");
			TextViewTool.setContent(this, holder.tvContent, datas[0]);
		}else
			TextViewTool.setContent(this, holder.tvContent, note.getContent());
		holder.tvReplynum.setText(note.getReplyNum() + "");
		holder.tvDate.setText(StringUtils.friendly_time(this,
				note.getTime()));
		holder.tags.removeAllViews();
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.ic_collections_labels);
		holder.tags.addView(imageView);
		// The city tag always comes right after the label icon; a null or blank city shows the
		// not-set string instead.
		TextView tvCity = new TextView(this);
		if (note.getUser().getCity() != null
				&& !"".equals(note.getUser().getCity().trim())) {
			tvCity.setText(note.getUser().getCity());
		} else {
			tvCity.setText(R.string.settings_profile_not_set);
		}
		tvCity.setTextColor(Color.BLACK);
		tvCity.setPadding(DensityUtil.dip2px(this, 4),
				DensityUtil.dip2px(this, 2), DensityUtil.dip2px(this, 4),
				DensityUtil.dip2px(this, 2));
		LayoutParams lpCity = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpCity.setMargins(DensityUtil.dip2px(this, 2),
				DensityUtil.dip2px(this, 2), DensityUtil.dip2px(this, 2),
				DensityUtil.dip2px(this, 2));
		tvCity.setLayoutParams(lpCity);
		holder.tags.addView(tvCity);
		if (note.getTag() != null) {
			// Tags are split on single spaces, so runs of spaces produce empty entries, which the
			// trim check skips; each remaining tag opens NoteTagActivity with the tag text,
			// untrimmed.
			String tags[] = note.getTag().split(" ");
			for (final String tag : tags) {
				if (!"".equals(tag.trim())) {
					TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.background_tag);
					tv.setText(tag.trim());
					tv.setTextColor(Color.WHITE);
					tv.setPadding(DensityUtil.dip2px(this, 4),
							DensityUtil.dip2px(this, 2),
							DensityUtil.dip2px(this, 4),
							DensityUtil.dip2px(this, 2));
					LayoutParams lp = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.setMargins(DensityUtil.dip2px(this, 2),
							DensityUtil.dip2px(this, 2),
							DensityUtil.dip2px(this, 2),
							DensityUtil.dip2px(this, 2));
					tv.setLayoutParams(lp);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(NoteDetailActivity.this,
									NoteTagActivity.class);
							intent.putExtra("data", tag);
							startActivity(intent);
						}
					});
					holder.tags.addView(tv);
				}
			}
		}
		// For type "00" the reply and like counts are not clickable.
		if ("00".equals(note.getType())) {
			holder.tvReplynum.setOnClickListener(null);
			holder.tvLikeNum.setOnClickListener(null);
		}
		if (adapter == null)
			adapter = new CommentAdapter(this);
		if(note.getType().equals("00")){
			adapter.setNiming(true);
		}
		adapter.setNote(note);
		listView.setAdapter(adapter);
		// Choosing reply on a comment sets the @nickname prefix and target id for the next post,
		// focuses the input and forces the soft keyboard open with the cursor at the end.
		adapter.setCommemtBack(new CommentAdapter.CommentBack() {
			@Override
			public void comment(Comment comment) {
				replyName = "@" + comment.getUser().getNickname()
						+ " ";
				replyId = comment.getUser().getId();
				etInput.setHint("@"
						+ comment.getUser().getNickname() + " ");
				etInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
				etInput.setSelection(etInput.getText().toString()
						.length());
			}
		});

		face = findViewById(R.id.chat_expression);
		face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openEmotion(v);
			}
		});
		etInput = (EditText) findViewById(R.id.chat_input);

        // Pull-to-refresh restarts paging from the first page with the current sort order.
        mPullToRefreshAttacher.addRefreshableView(listView, new PullToRefreshAttacher.OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {
				requestData(null);
			}
		});

		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage(v);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only comment rows are Comment objects; a long press on the header falls through
				// to the branch that acts on the note's own content.
				if(parent.getItemAtPosition(position) instanceof Comment){
					final Comment comment = (Comment) parent.getItemAtPosition(position);
					final String[] items;
					// The delete entry, index 2, is offered only on the signed-in user's own
					// comments, so which == 2 can only occur for those.
					if(comment.getUser().getId().equals(Config.getAppConfig(NoteDetailActivity.this).getUserId())){
						items = new String[]{getResources().getStringArray(R.array.text_op)[0],getResources().getString(R.string.translator),getResources().getString(R.string.delete)};
					}else
						items = new String[]{getResources().getStringArray(R.array.text_op)[0],getResources().getString(R.string.translator)};
					new AlertDialog.Builder(new ContextThemeWrapper(NoteDetailActivity.this, R.style.AlertDialogCustom)).setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deleting asks for confirmation, then removes the row from the
							// adapter only after the service reports success.
							if(which == 2){
								new AlertDialog.Builder(new ContextThemeWrapper(NoteDetailActivity.this, R.style.AlertDialogCustom))
										.setMessage(getResources()
												.getString(R.string.deleteComments))
										.setPositiveButton(R.string.ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														service2
																.deleteComment(
																		comment
																				.getId(),
																		new ServiceFinished(
																				NoteDetailActivity.this,
																				true) {
																			@Override
																			public void onSuccess(
																					Object object) {
																				super.onSuccess(object);
																				adapter.removeItem(comment);
																				adapter.notifyDataSetChanged();
																			}
																		});
													}
												}).setNegativeButton(R.string.cancle, null).show();
							} else if (which == 0) {
								TextViewTool.copy(comment.getContent(),NoteDetailActivity.this);
							} else if (which == 1) {
								TextViewTool.copy(comment.getContent(),NoteDetailActivity.this);
								Language.translate(NoteDetailActivity.this);
							}
						}
					}).show();
				}else{
					String[] items = new String[]{getResources().getStringArray(R.array.text_op)[0],getResources().getString(R.string.translator)};
					new AlertDialog.Builder(new ContextThemeWrapper(NoteDetailActivity.this, R.style.AlertDialogCustom)).setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								TextViewTool.copy(note.getContent(),NoteDetailActivity.this);
							} else if (which == 1) {
								TextViewTool.copy(note.getContent(),NoteDetailActivity.this);
								Language.translate(NoteDetailActivity.this);
							}
						}
					}).show();
				}
				return true;
			}
		});

		// Shows the refresh indicator while the first page loads; the getComments success callback
		// in requestData clears it.
		mPullToRefreshAttacher.setRefreshing(true);
	}
	/**
	 * Shows the placeholder first, with a play overlay for type "1", then decides whether the real
	 * media may be shown: the author and users with vip code "2", "3" or "4" see it at once, and
	 * everyone else goes through the purchase check.
	 */
	private void visibilityPicture(final ViewHolder v,final Note note) {
		v.imPicture.setVisibility(View.VISIBLE);
        v.imgPlay.setVisibility(View.GONE);
		if("1".equals(note.getType())){
			v.imPicture.setImageResource(R.drawable.im_hidden_videos);
            v.imgPlay.setVisibility(View.VISIBLE);
		}else{
			v.imPicture.setImageResource(R.drawable.im_hidden);
            v.imgPlay.setVisibility(View.GONE);
		}
		if(note.getUser().getId().equals(Config.getAppConfig(NoteDetailActivity.this).getUser().getId())
				||"2".equals(Config.getAppConfig(NoteDetailActivity.this).getUser().getVip())
				||"3".equals(Config.getAppConfig(NoteDetailActivity.this).getUser().getVip())
				||"4".equals(Config.getAppConfig(NoteDetailActivity.this).getUser().getVip())){//超级会员
			showAndSetPic(v,note);
		}else{
			final ImageView pic=v.imPicture;
			// The purchase click handler is installed first, so the placeholder already responds
			// while the isBuyed reply is pending; showAndSetPic replaces that handler if the note
			// turns out to be bought.
			noBuy(v, note, pic);
			if(note.isHasReqeustBuy()){
				if(note.isBuyed()){
					showAndSetPic(v,note);
				}else{
					noBuy(v, note, pic);
				}
			}else{
				// The purchase state is asked for once per Note object; the reply's boolean
				// "results" is stored on the note and hasReqeustBuy stops later refreshes from
				// asking again.
				new HttpUtil(this).ajax("isBuyed?userId="+Config.getAppConfig(this).getUserId()+"&noteId="+note.getId(),String.class,new AjaxCallback<String>(){
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						super.callback(url, object, status);
						try {
							JSONObject json=new JSONObject(object);
							if(json.getBoolean("results")){
								//已经买了
								note.setBuyed(true);
								showAndSetPic(v,note);
							}else{
								//没有买
								note.setBuyed(false);
								noBuy(v, note, pic);
							}
							pic.setEnabled(true);
							note.setHasReqeustBuy(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	/**
	 * Sets the placeholder's click handler. If the note has been bought by the time of the click,
	 * it opens the media directly; otherwise it prices it (2 points for a picture, 20 for a type
	 * "1" video) and shows the purchase dialog when the user has enough points, or a dialog
	 * pointing to the points or vip screens when they do not.
	 */
	private void noBuy(ViewHolder v,final Note note,final ImageView pic) {
		v.imPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(note.isBuyed()){
					if("1".equals(note.getType())){
						// The video path is the second "###" segment of the content; with fewer
						// than two segments the click does nothing.
						String datas[]=note.getContent().split("###");
						if(datas.length>=2)
							startActivity(new Intent(NoteDetailActivity.this, VideoPlayerActivity.class).putExtra("path", NetImageTools.getRealUrl(datas[1])));
					}else{
						String str[] = { NetImageTools.getRealUrl(note
								.getPicture()) };
						UIHelper.toPictureShow(NoteDetailActivity.this, str, false);
					}
				}else{
					int needPoint=2;
					String typeName="图片";
					if("1".equals(note.getType())){
						needPoint=20;
						typeName="小视频";
					}
					if("0".equals(Config.getAppConfig(NoteDetailActivity.this).getUser().getVip())){
						int halfPoint=needPoint/2;
					}
					// The check compares the locally stored point balance with the full price. For
					// example, a user with 25 points tapping a video needs 20, so the purchase
					// dialog is shown.
					if(Config.getAppConfig(NoteDetailActivity.this).getUser().getPoint()>=needPoint){
						new AlertDialog.Builder(new ContextThemeWrapper(NoteDetailActivity.this, R.style.AlertDialogCustom)).setMessage("消耗"+needPoint+"积分即可查看"+typeName+"，普通会员"+needPoint/2+"个积分，超级会员免费查看。").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// After a successful purchase the local balance is lowered without
								// asking the server: vip code "0" pays 10 for a video or 1 for a
								// picture, any other code pays 20 or 2. The 25-point vip "0" user
								// in the example is left with 15.
								AppService.getInstance(NoteDetailActivity.this).buyPic(Config.getAppConfig(NoteDetailActivity.this).getUser().getId(), note.getId(), new ServiceFinished<Result>() {
									@Override
									public void onSuccess(Result object) {
										note.setBuyed(true);
										User user =Config.getAppConfig(NoteDetailActivity.this).getUser();
										if("0".equals(user.getVip())){
											if("1".equals(note.getType()))
												user.setPoint(user.getPoint()-10);
											else
												user.setPoint(user.getPoint()-1);
										}else{
											if("1".equals(note.getType()))
												user.setPoint(user.getPoint()-20);
											else
												user.setPoint(user.getPoint()-2);
										}
										Config.getAppConfig(NoteDetailActivity.this).setUser(user);
										note.setHasReqeustBuy(true);
										// Only the image is swapped in here; the click handler
										// stays the one set in noBuy, which now takes the bought
										// branch.
										showPic(pic, note.getPicture(40));
									}
								});
							}
						}).setNeutralButton("购买会员", new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								startActivity(new Intent(NoteDetailActivity.this, BuyVipActivity.class));
							}
						}).show();
					}else{
						new AlertDialog.Builder(new ContextThemeWrapper(NoteDetailActivity.this, R.style.AlertDialogCustom)).setMessage("很遗憾，您剩余积分不足于查看照片或者小视频。您可以发表包含图片或者小视频动态赚取积分哦，每个用户查看您的图片，您将赚取一个积分，查看小视频赚取5个积分。普通会员五折优惠，超级会员享受免积分查看所有图片！会员低至6元/月").setPositiveButton("查看积分", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(NoteDetailActivity.this,PointsActivity.class));
							}
						}).setNegativeButton("购买会员", new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								startActivity(new Intent(NoteDetailActivity.this, BuyVipActivity.class));	
							}
						}).show();
					}
				}
			}
		});
	}
	/**
	 * Shows the real media and sets its click action: type "0" opens the full picture in the
	 * viewer, and type "1" shows a thumbnail with the play overlay and opens the video player.
	 * Other types are left unchanged.
	 */
	private void showAndSetPic(ViewHolder holder,final Note note) {
		if (note.getType().equals("0")) {
			showPic(holder.imPicture, note.getPicture(40));
            holder.imgPlay.setVisibility(View.GONE);
			holder.imPicture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String str[] = { NetImageTools.getRealUrl(note
							.getPicture()) };
					UIHelper.toPictureShow(NoteDetailActivity.this, str, false);
				}
			});
		} else if(note.getType().equals("1")){
			holder.imgPlay.setVisibility(View.VISIBLE);
			showPic(holder.imPicture, note.getPicture(40));
			final String datas[]=note.getContent().split("###");
			// The video listener is attached only when the content has a second "###" segment to
			// use as the path.
			if(datas.length>=2)
				holder.imPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(NoteDetailActivity.this, VideoPlayerActivity.class).putExtra("path", NetImageTools.getRealUrl(datas[1])));
					}
				});
		}
	}
	/**
	 * Loads the image from its full URL with a default photo shown until it arrives; the finish
	 * callback is empty.
	 */
	private void showPic(ImageView iv, String path) {
		NetImageTools.getInstance().setImage(iv,
				R.drawable.qz_icon_default_photo,
				NetImageTools.getRealUrl(path),
				new NetImageTools.OnImageLoardFinished() {
					@Override
					public void onFinished(String url, View imageView, Bitmap bm) {
					}
				});
	}

	/**
	 * Restarts comment paging: empties the adapter and drops the previous pager's footer before a
	 * new ListViewPager is attached, so two pagers never add pages to the same list. The status
	 * argument is not read.
	 */
	public void requestData(String status) {
		adapter.clear();
		if(pager!=null)pager.removeFootView();
		pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				// Each page request uses the current sort value, so a page loaded after the sort
				// changes follows the new order.
				service2.getComments(null, note.getId(), null, sort, page,
						new ServiceFinished<CommentResultList>() {
							@Override
							public void onSuccess(CommentResultList object) {
								super.onSuccess(object);
								adapter.addList(object);
								adapter.notifyDataSetChanged();
								// Telling the pager the page has finished lets it ask for the next
								// page later.
								finished.onFinished();
                                mPullToRefreshAttacher.setRefreshComplete();
							}
						});
			}
		});
	}
	/**
	 * Holds the views of the single note header so refresh() and the picture methods can update
	 * them without looking them up again.
	 */
	class ViewHolder {
		TextView tvReplynum;
		LinearLayout tvCommentpanle;
		View etComment;
		LinearLayout userinfopanel;
		TextView tvviewNum;
		TextView tvDate;
		TextView tvDaoxu;
		TextView tvName;
		ImageView imgIcon;
		TextView tvContent;
		ImageButton cbLike;
		LinearLayout tags;
		LinearLayout comment_do;
		TextView tvLikeNum;
		protected ImageButton cbLikeAni;
		ImageView imPicture;
		ImageView imgVip;
		TextView tvType;
        ImageView imgPlay;
	}

	private ViewHolder holder;
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Toggles the emoji popup under the input field, creating it on first use and reusing the same
	 * window after that.
	 */
	private void openEmotion(View v) {
		if (mExpressionWin != null) {
			if (mExpressionWin.isShowing()) {
				mExpressionWin.dismiss();
			} else if (!mExpressionWin.isShowing()) {
				mExpressionWin.showAsDropDown(etInput, 0, 0);
			}

		} else {
			mExpressionWin = new ExpressionPopWin(this);
			mExpressionWin.showAsDropDown(etInput, 0, 0);
		}

	}
    /**
     * A high-priority filter for comment broadcasts; the receiver lives as long as the activity
     * and is removed in onDestroy.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(NOTE_COMMENT_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        // The receiver is null when onCreate finished early because no note was given, so
        // unregistering is skipped in that case.
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

	@Override
	public void onSelect(int id, String text) {
		// 如果点击了第一个表情（删除），则执行删除
		if (id == 0) {
			// The delete emoji removes the character before the cursor; with the cursor at 0 it
			// removes the last character instead. For example, with "ab" and the cursor at 0,
			// index becomes 2 and "b" is deleted; empty text leaves index 0 and nothing changes.
			int index = etInput.getSelectionStart();
			if (index == 0) {
				index = etInput.getText().length();
			}

			if (index > 0) {
				etInput.getText().delete(index - 1, index);
			}
			return;
		}
		// Here id is a drawable resource id; its bitmap replaces the emoji's text code on screen,
		// while the underlying text stays the code.
		Bitmap bitmap = BitmapFactory
				.decodeResource(getResources(), id);
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(imageSpan, 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		etInput.append(spannableString);

	}
    @Override
    protected void onStart() {
        super.onStart();
		// The title and the action-bar popup button are set again each time the screen starts,
		// using the note as it is at that moment.
		String titleFormat=getResources().getString(R.string.title_note_detail);
		setActionBarDoSomeIcon(R.drawable.sc_dosome);
		if (note.getType().equals("00")) {
			setActionBarTitle(String.format(titleFormat, getResources().getString(R.string.niming)));
		}else{
			setActionBarTitle(String.format(titleFormat,note.getUser().getNickname()));
		}
		setActionBarDoSomeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopup(view,note);
			}
		});
    }
    public void showPopup(View v, final Note note) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup, popup.getMenu());
		// The items are toggled by position in R.menu.popup: position 6 is shown only for the
		// author, positions 1 and 2 only for other users, so reordering that menu resource changes
		// which entries these lines hide.
		if(note.getUser().getId().equals(Config.getAppConfig(this).getUserId())){
			popup.getMenu().getItem(6).setVisible(true);
			popup.getMenu().getItem(1).setVisible(false);
			popup.getMenu().getItem(2).setVisible(false);
		}else{
			popup.getMenu().getItem(6).setVisible(false);
			popup.getMenu().getItem(1).setVisible(true);
			popup.getMenu().getItem(2).setVisible(true);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.message:{
						Intent intentMessage = new Intent(NoteDetailActivity.this,	Letter.class);
						intentMessage.putExtra("data", note.getUser());
						startActivity(intentMessage);
						return true;
					}
					case R.id.comments:{
						Intent intent = new Intent(NoteDetailActivity.this,PostCommentsActivity.class);
						intent.putExtra("data", note);
						startActivityForResult(intent, RE_COMMENT);
						overridePendingTransition(R.anim.popup_slide_to_bottom,R.anim.fade_1);
						return true;
					}
					case R.id.spam:{
						final String[] items=new String[]{
								getResources().getString(R.string.spam_reason_advertising),
								getResources().getString(R.string.spam_reason_gender_harassment),
								getResources().getString(R.string.spam_reason_harassment),
								getResources().getString(R.string.spam_not_gay),
								getResources().getString(R.string.spam_reason_other)
						};
						new AlertDialog.Builder(new ContextThemeWrapper(NoteDetailActivity.this, R.style.AlertDialogCustom))
								.setTitle(R.string.spam_reason_select)
								.setItems(items, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// Index 4 is the last, "other" entry, which asks for free
										// text; every other choice is sent as its 1-based position
										// plus the reason text, e.g. choice 0 sends "1:" followed
										// by the first reason string.
										if (which != 4) {
											String reason=items[which];
											AppService
													.getInstance(
															NoteDetailActivity.this)
													.postReport(
															"1",
															which+1
																	+ ":"
																	+ reason,
															Config.getAppConfig(
																	NoteDetailActivity.this)
																	.getUserId(),
															note.getId(),
															new ServiceFinished<Result>(
																	NoteDetailActivity.this,
																	true) {
																@Override
																public void onSuccess(
																		Result object) {
																	super.onSuccess(object);
																	Toast.makeText(
																			NoteDetailActivity.this,
																			getResources()
																					.getString(
																							R.string.spam_done),
																			Toast.LENGTH_SHORT)
																			.show();
																}
															});
										} else {
											final EditText et = new EditText(
													NoteDetailActivity.this);
											new AlertDialog.Builder(
													new ContextThemeWrapper(
															NoteDetailActivity.this,
															R.style.AlertDialogCustom))
													.setTitle(
															R.string.spam_reason_select)
													.setView(et)
													.setPositiveButton(
															R.string.ok,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	AppService
																			.getInstance(
																					NoteDetailActivity.this)
																			.postReport(
																					"1",
																					"其他:"
																							+ et.getText()
																							.toString(),
																					Config.getAppConfig(
																							NoteDetailActivity.this)
																							.getUserId(),
																					note.getId(),
																					new ServiceFinished<Result>(
																							NoteDetailActivity.this,
																							true) {

																						@Override
																						public void onSuccess(
																								Result object) {
																							super.onSuccess(object);
																							Toast.makeText(
																									NoteDetailActivity.this,
																									getResources()
																											.getString(
																													R.string.spam_done),
																									Toast.LENGTH_SHORT)
																									.show();
																						}
																					});

																}
															}).show();
										}
									}
								}).show();
						return true;
					}
					case R.id.copy:
						TextViewTool.copy(note.getContent(),NoteDetailActivity.this);
						return true;
					case R.id.fanyi:
						TextViewTool.copy(note.getContent(),NoteDetailActivity.this);
						Language.translate(NoteDetailActivity.this);
						return true;
					case R.id.share:
						// Shares the note text as plain text with the app name appended in
						// brackets.
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/*");
						sendIntent.putExtra(Intent.EXTRA_TEXT, note.getContent()+"[From "+getString(R.string.app_name)+"]");
						startActivity(sendIntent);
						return true;
					default:
						return false;
				}
			}
		});
		popup.show();
	}
	public void sendMessage(View view) {
		String text=etInput.getText().toString();
		if (replyName != null) {
			text = replyName + text;
		}
		final String realText=text;
		if (!etInput.getText().toString().equals("")) {
			AppService.getInstance(this).postComment(
					Config.getAppConfig(this).getUserId(), note.getId(),
					text, replyId, new ServiceFinished<PointrecordResult>(this,true) {
						@Override
						public void onSuccess(PointrecordResult object) {
							super.onSuccess(object);
							replyName = null;
							replyId = null;
							if(object.getResults()!=null){
								PointToast.toast(NoteDetailActivity.this, object.getResults().getPoint(), "+");
							}
							// On success the comment is built locally from the sent text and the
							// signed-in user instead of being reloaded, added both to the list and
							// to the result collection, and the reply count is raised by one.
							Comment comment = new Comment();
							comment.setContent(realText);
							comment.setTime(new Date());
							comment.setUser(Config.getAppConfig(
									NoteDetailActivity.this).getUser());
							adapter.addItem(comment);
							comments.getResults().add(comment);
							adapter.notifyDataSetChanged();
							note.setReplyNum(note.getReplyNum() + 1);
							// The list scrolls back toward its top, where the header and the added
							// row are shown.
							listView.setSelection(listView.getTop());
							holder.tvReplynum.setText("" + note.getReplyNum());
							etInput.setText(null);
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							 imm.hideSoftInputFromWindow(etInput.getWindowToken(),
							 0);
						}
					});
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button returns the comments posted here, always with RESULT_OK; every item is
		// reported as handled because the method always returns true.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent();
			intent.putExtra("data", comments);
			setResult(RESULT_OK, intent);
			finish();
		} else if (item.getItemId() == 0) {
		}else if (item.getItemId() == 1) {
		}
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem moreItem = menu.add(0, 0, 0, R.string.more).setIcon(
				R.drawable.ic_card_more);
		// The "more" item, with id 0, gets its dropdown from NoteActionProvider built from the
		// current note.
		NoteActionProvider noteActionProvider = new NoteActionProvider(NoteDetailActivity.this, note);
		MenuItemCompat.setShowAsAction(moreItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		MenuItemCompat.setActionProvider(moreItem, noteActionProvider);
		return super.onCreateOptionsMenu(menu);
	}
	 public class MessageReceiver extends BroadcastReceiver {
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 if (NOTE_COMMENT_RECEIVED_ACTION.equals(intent.getAction())) {
					// The broadcast carries a CustomIntent whose bundle must hold "content",
					// "userId", "nickname" and "headImg"; these build a Comment that is added to
					// the list without any server request.
					CustomIntent data = (CustomIntent) intent.getExtras().getSerializable("data");
					Comment comment = new Comment();
					comment.setContent(data.getBundle().get("content").toString());
					comment.setTime(new Date());
					User user=new User();
					user.setId(data.getBundle().get("userId").toString());
					user.setNickname(data.getBundle().get("nickname").toString());
					user.setHeadImg(data.getBundle().get("headImg").toString());
					comment.setUser(user);
					adapter.addItem(comment);
					listView.setSelection(listView.getTop());
				}

		 }
	 }

	@Override
	protected void onStop() {
		super.onStop();
		// Each time the screen stops, the note saved in the static noteId is reported as read; the
		// reply is not handled.
		new HttpUtil(this).ajax("setIsReaded?userId="+Config.getAppConfig(this).getUserId()+"&noteId="+noteId, String.class, null);
	}
	
}
