/*
 * Binds a feed of note events to list rows and inserts a promotion row at positions 10, 20, 30 and
 * so on. Row positions and note indices therefore differ, and getView and the item click listener
 * translate between them with the same formula. Each row is bound by note type: anonymous notes
 * ("00"), type "3" entries whose content holds text and a link separated by "||", and ordinary
 * notes. Like, unlike, like-status and delete requests go through HttpUtil, and their callbacks
 * update the Note objects and the row's views. Comments posted elsewhere reach their row through
 * the shared static list.
 */
package com.solnelix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteEvent;
import com.solnelix.android.entity.NoteEventResultList;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.ui.PubAdActivity;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.ui.WebClient;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.TextViewTool;
import com.solnelix.android.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteEventAdapter extends BaseAdapter {
	private NoteEventResultList datas;
	private LayoutInflater mLayoutInflater;
	public final static int RE_COMMENT = 999;
	/**
	 * Because it is static, every adapter instance shares this list and it outlives any one
	 * adapter; getView drains it when it binds the note that the first entry belongs to.
	 */
	public static List<Comment> postComment=new ArrayList<Comment>(0);// 存储网络请求中评论帖子
	private Activity mContext;
	/**
	 * Loaded once in the constructor and reused by the like overlay of every row.
	 */
	private Animation animation;

	/**
	 * Appends without notifying the list; the rows only change after notifyDataSetChanged is
	 * called.
	 */
	public void addItems(List<NoteEvent> list) {
		datas.getResults().addAll(list);
	}

	/**
	 * Leaves the context, inflater and data list null, so getCount and getView need the Activity
	 * constructor.
	 */
	public NoteEventAdapter() {
	}

	public NoteEventAdapter(Activity context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.datas = new NoteEventResultList();
		animation = AnimationUtils.loadAnimation(context, R.anim.nn);
	}

	@Override
	public int getCount() {
		// Counts the promotion rows too: none up to ten notes, then one for each nine notes or
		// part of nine after the first ten.
		return datas.getResults().size() + (datas.getResults().size() - 2) / 9;
	}

	@Override
	public NoteEvent getItem(int position) {
		// Indexes the note list directly, not the row list; getView and the click listener pass an
		// index already shifted past promotion rows.
		return datas.getResults().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the row position, which is not the note index once promotion rows appear.
		return position;
	}

	/**
	 * The index is a note-list index, not a row position.
	 */
	public void remove(int position) {
		datas.getResults().remove(position);
	}

	public void remove(NoteEvent note) {
		datas.getResults().remove(note);
	}

	/**
	 * Holds the row's view lookups and is stored as the row view's tag, so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		ImageView imgIcon;
		TextView tvName;
		TextView tvType;
		TextView tvReplynum;
		TextView tvContent;
		TextView tvviewNum;
		View etComment;
		TextView tvLikeNum;
		LinearLayout userinfopanel;
		ImageButton cbLike;
		ImageButton cbLikeAni;
		ImageView imPicture;
		View commentPanel;
		ImageView imgVip;
		TextView tvDelete;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		v = null;
		// A new row is inflated with a null parent; otherwise the holder comes from the recycled
		// view's tag.
		if (convertView == null) {
			v = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.t_item_note_event,
                    null);
			v.imgIcon = (ImageView) convertView
					.findViewById(R.id.icon);
			v.tvName = (TextView) convertView.findViewById(R.id.name);
			v.tvReplynum = (TextView) convertView
					.findViewById(R.id.replynum);
			v.tvContent = (TextView) convertView
					.findViewById(R.id.content);
			v.etComment = convertView
					.findViewById(R.id.comment);
			v.userinfopanel = (LinearLayout) convertView
					.findViewById(R.id.userinfopanel);
			v.tvLikeNum = (TextView) convertView
					.findViewById(R.id.likeNum);
			v.cbLike = (ImageButton) convertView
					.findViewById(R.id.like);
			v.tvviewNum = (TextView) convertView
					.findViewById(R.id.viewNum);
			v.imPicture = (ImageView) convertView
					.findViewById(R.id.image);
			v.tvType = (TextView) convertView.findViewById(R.id.type);
			v.cbLikeAni = (ImageButton) convertView
					.findViewById(R.id.likeani);
			v.imgVip = (ImageView) convertView.findViewById(R.id.vip);
			v.commentPanel = convertView
					.findViewById(R.id.comment_do);
			v.tvDelete = (TextView) convertView
					.findViewById(R.id.delete);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}

		// Position 0 also satisfies % 10 == 0 and is excluded by the > 5 test. Rows 10, 20, ...
		// return before any note is read, so the index translation below never sees them.
		if (position > 5 && position % 10 == 0) {
			v.tvName.setText(mContext.getString(R.string.promotion));
			v.imgIcon.setImageResource(R.drawable.ic_launcher);
			v.imPicture.setOnClickListener(null);
			v.imgIcon.setOnClickListener(null);
			v.imPicture.setVisibility(View.GONE);
			v.tvContent.setVisibility(View.GONE);
			v.tvType.setVisibility(View.GONE);
			v.commentPanel.setVisibility(View.GONE);
			v.tvReplynum.setVisibility(View.GONE);
			v.imgVip.setVisibility(View.GONE);
			v.tvDelete.setVisibility(View.GONE);
			return convertView;
		} else {
			// A recycled view may come from a promotion row that hid these views, so they are
			// shown again here.
			v.commentPanel.setVisibility(View.VISIBLE);
			v.imPicture.setVisibility(View.VISIBLE);
			v.tvContent.setVisibility(View.VISIBLE);
			v.tvType.setVisibility(View.VISIBLE);
			v.cbLikeAni.setVisibility(View.GONE);
			v.tvReplynum.setVisibility(View.VISIBLE);
			v.tvDelete.setVisibility(View.VISIBLE);
		}

		// Skips the promotion rows above this position. For example, row 21 gives 21 - 20/10 = 19,
		// row 11 gives 10, and rows 0 to 9 map to themselves.
		final NoteEvent noteEvent = getItem(position - (position - 1) / 10);
		final Note note = noteEvent.getNote();

		// 处理匿名帖子
		if (note.getType().equals("00")) {
			// The name is cleared, the icon is replaced and its click is removed, so no user space
			// can be opened from an anonymous row.
			v.tvName.setText(null);
			v.tvType.setText(note.getUser().getType());
			v.imgIcon.setOnClickListener(null);
			v.imgIcon.setImageResource(R.drawable.img_niming);
			TextViewTool.setContent(mContext, v.tvContent, note.getContent());
			// The new-like count is appended in brackets: 12 likes with 3 new ones show "12(+3)".
			if (noteEvent.getNewLikeCount() > 0)
				v.tvLikeNum.setText(note.getLikeNum() + "(+"
						+ noteEvent.getNewLikeCount() + ")");
			else
				v.tvLikeNum.setText(note.getLikeNum() + "");
			if (noteEvent.getNewReplyCount() == 0)
				v.tvReplynum.setText(note.getReplyNum() + "");
			else
				v.tvReplynum.setText(note.getReplyNum() + "(+"
						+ noteEvent.getNewReplyCount() + ")");
			v.tvviewNum.setText(note.getClickNum()
					+ mContext.getResources().getString(R.string.viewed));
			v.tvLikeNum.setOnClickListener(null);
			v.imPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] urls = { NetImageTools.getRealUrl(note.getPicture()) };
					UIHelper.toPictureShow(mContext, urls, false);
				}
			});
			v.etComment.setOnClickListener(null);
			// Sends the current user id and note id, and the callback removes this event object
			// and calls notifyDataSetChanged so the counts and row mapping are recomputed.
			v.tvDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new HttpUtil(mContext)
					.ajax(
							"deleteNoteEvent?userId="
									+ Config.getAppConfig(
											mContext)
											.getUserId()
									+ "&noteId="
									+ note.getId(),

							String.class,
							new AjaxCallback<String>() {
								@Override
								public void callback(
										String url,
										String object,
										AjaxStatus status) {
									super.callback(url, object,
											status);
									remove(noteEvent);
									notifyDataSetChanged();
								}
							});
					}
			});

		} else if (note.getType().equals("3")) {
			v.cbLikeAni.setVisibility(View.GONE);
			v.imgIcon.setOnClickListener(null);
			v.tvName.setText(note.getUser().getNickname());
			String iconUrl = NetImageTools
					.getRealUrl(note.getUser().getHeadImg(
							1,
							DensityUtil.dip2px(mContext, 36),
							DensityUtil.dip2px(mContext, 36), 60, null, 1));
			NetImageTools.getInstance().setImage(v.imgIcon,
					R.drawable.ic_user, iconUrl,
					new NetImageTools.OnImageLoardFinished() {
						@Override
						public void onFinished(String url, View imageview,
								Bitmap bm) {
						}
					});
			// Type "3" rows show a fixed "?" in place of a user type, and every listener is
			// cleared below so a recycled row keeps none from its last note.
			v.tvType.setText("?");

			v.tvLikeNum.setOnClickListener(null);
			v.imPicture.setOnClickListener(null);
			v.etComment.setOnClickListener(null);
			v.tvDelete.setOnClickListener(null);

			// Text without "||" splits into a one-element array, so index 0 is the whole content;
			// if the split or display throws, the raw content is shown instead.
			try {
				String[] contentAndUrl = note.getContent().split("\\|\\|");
				TextViewTool
						.setContent(mContext, v.tvContent, contentAndUrl[0]);
			} catch (Exception e) {
				TextViewTool.setContent(mContext, v.tvContent,
						note.getContent());
				e.printStackTrace();
			}

		} else {
			// Only the first pending comment is compared. Once it matches, it is added to the
			// front of the note's temporary comments, the reply count goes up by one, and the
			// comments are expanded. The whole list is then cleared, so later rebinds do not count
			// the comment again.
			if (postComment.size() > 0
					&& note.getId().equals(postComment.get(0).getNote().getId())) {
				note.getCommentsTemp().addFirst(postComment.get(0));
				note.setReplyNum(note.getReplyNum() + 1);
				note.setCommentExpand(true);
				postComment.clear();
			}
			v.tvType.setText(note.getUser().getType());
			v.tvName.setText(note.getUser().getNickname());

			String iconUrl = NetImageTools
					.getRealUrl(note.getUser().getHeadImg(
							1,
							DensityUtil.dip2px(mContext, 36),
							DensityUtil.dip2px(mContext, 36), 60, null, 1));
			NetImageTools.getInstance().setImage(v.imgIcon,
					R.drawable.ic_user, iconUrl,
					new NetImageTools.OnImageLoardFinished() {
						@Override
						public void onFinished(String url, View imageview,
								Bitmap bm) {
						}
					});

			// The user's own icon opens the user space with "who" = 4; another user's icon passes
			// "who" = 8 and that user.
			v.imgIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (note
							.getUser()
							.getId()
							.equals(Config.getAppConfig(
									mContext)
									.getUserId())) {
						Intent intent = new Intent(mContext,
								UserSpaceContainer.class);
						Bundle bundle = new Bundle();
						bundle.putInt("who", 4);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								UserSpaceContainer.class);
						Bundle bundle = new Bundle();
						bundle.putInt("who", 8);
						bundle.putSerializable("user", note.getUser());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});

			TextViewTool.setContent(mContext, v.tvContent, note.getContent());
			if (noteEvent.getNewLikeCount() > 0)
				v.tvLikeNum.setText(note.getLikeNum() + "(+"
						+ noteEvent.getNewLikeCount() + ")");
			else
				v.tvLikeNum.setText(note.getLikeNum() + "");
			// The anonymous branch tests == 0 instead; for counts that are not negative both give
			// the same text.
			if (noteEvent.getNewReplyCount() > 0)
				v.tvReplynum.setText(note.getReplyNum() + "(+"
						+ noteEvent.getNewReplyCount() + ")");
			else
				v.tvReplynum.setText(note.getReplyNum() + "");

			v.imPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] urls = { NetImageTools.getRealUrl(note.getPicture()) };
					UIHelper.toPictureShow(mContext, urls, false);
				}
			});
			v.tvDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new HttpUtil(mContext)
					.ajax(
							"deleteNoteEvent?userId="
									+ Config.getAppConfig(
											mContext)
											.getUserId()
									+ "&noteId="
									+ note.getId(),

							String.class,
							new AjaxCallback<String>() {
								@Override
								public void callback(
										String url,
										String object,
										AjaxStatus status) {
									super.callback(url, object,
											status);
									remove(noteEvent);
									notifyDataSetChanged();
								}
							});
					}
			});
		}

		// "2", "0" and "4" each choose a badge image. Any other value, including null, hides the
		// view, since the constant is the receiver of equals.
		if ("2".equals(note.getUser().getVip())) {
			v.imgVip.setVisibility(View.VISIBLE);
			v.imgVip.setImageResource(R.drawable.svip_s);
		} else if ("0".equals(note.getUser().getVip())) {
			v.imgVip.setVisibility(View.VISIBLE);
			v.imgVip.setImageResource(R.drawable.vip_s);
		} else if ("4".equals(note.getUser().getVip())) {
			v.imgVip.setVisibility(View.VISIBLE);
			v.imgVip.setImageResource(R.drawable.gold_vip);
		} else {
			v.imgVip.setVisibility(View.GONE);
		}

		// Runs after the type text has been set in whichever branch applied.
		note.getUser().setTypeColor(v.tvType, mContext);

		// A picture hidden for an earlier note in a recycled row is shown again here.
		if (note.getPicture() != null) {
			v.imPicture.setVisibility(View.VISIBLE);
			NetImageTools.getInstance().setImage(v.imPicture,
					R.drawable.qz_icon_default_photo,
					NetImageTools.getRealUrl(note.getPicture(30)),
					new NetImageTools.OnImageLoardFinished() {
						@Override
						public void onFinished(String url, View imageView,
								Bitmap bm) {
						}
					});
		} else {
			v.imPicture.setVisibility(View.GONE);
		}

		// Type "3" rows have no like controls. Every other row wires the like toggle below and
		// loads or reuses the note's like state.
		if (note.getType().equals("3")) {
			v.cbLike.setVisibility(View.GONE);
			v.tvLikeNum.setVisibility(View.GONE);
		} else {
			v.cbLike.setVisibility(View.VISIBLE);
			v.tvLikeNum.setVisibility(View.VISIBLE);
			// Final copies let the request callbacks update this row's own views. The tag records
			// which note the row shows now, so the isLiked callback can tell whether the row has
			// since been reused.
			final ImageButton cb = v.cbLike;
			final ImageButton cbAni = v.cbLikeAni;
			final TextView tvLike = v.tvLikeNum;
			cb.setTag(note);
			cb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The button stays disabled while a request is in flight and is enabled again
					// only inside a success branch.
					cb.setEnabled(false);
					// On a successful unlike the grey icon is set, the count drops by one and the
					// like flag is cleared.
					if (note.isLike()) {
						new HttpUtil(mContext).ajax(
								"deleteLike?userId="
										+ Config.getAppConfig(mContext)
												.getUserId() + "&targetId="
										+ note.getId() + "&type=note",
								String.class, new AjaxCallback<String>() {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										try {
											JSONObject jsonObject = new JSONObject(
													object);
											if (jsonObject
													.getBoolean("success")) {
												cb.setImageResource(R.drawable.ic_card_like_grey);
												note.setLikeNum(note
														.getLikeNum() - 1);
												note.setLike(false);
												cb.setEnabled(true);
												tvLike.setText(note
														.getLikeNum() + "");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					} else {
						// The overlay animation plays at once, before the server answers, and a
						// Handler on the calling thread hides it after 1000 ms.
						cbAni.setVisibility(View.VISIBLE);
						cbAni.startAnimation(animation);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								cbAni.setVisibility(View.GONE);
							}
						}, 1000);
						new HttpUtil(mContext).ajax(
								"addLike?userId="
										+ Config.getAppConfig(mContext)
												.getUserId() + "&targetId="
										+ note.getId() + "&type=note",
								String.class, new AjaxCallback<String>() {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										try {
											JSONObject jsonObject = new JSONObject(
													object);
											if (jsonObject
													.getBoolean("success")) {
												cb.setImageResource(R.drawable.ic_card_liked);
												note.setLike(true);
												note.setLikeNum(note
														.getLikeNum() + 1);
												cb.setEnabled(true);
												tvLike.setText(note.getLikeNum() + "");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});

					}

				}

			});

			// The status is requested once per Note, because the flag is set only in the callback.
			// A rebind before the answer arrives sends another query; after it, the cached like
			// flag is used.
			if (!note.isHasReqeustLike()) {
				cb.setEnabled(false);
				new HttpUtil(mContext)
						.ajax(
								"isLiked?userId="
										+ Config.getAppConfig(
												mContext)
												.getUserId()
										+ "&targetId="
										+ note.getId(),

								String.class, new AjaxCallback<String>() {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										try {
											JSONObject jsonObject = new JSONObject(
													object);
											// A row rebound to another note meanwhile is left as
											// it is.
											if (jsonObject
													.getBoolean("results")) {
												if (cb.getTag() == note)
													cb.setImageResource(R.drawable.ic_card_liked);
												note.setLike(true);
											} else {
												if (cb.getTag() == note)
													cb.setImageResource(R.drawable.ic_card_like_grey);
												note.setLike(false);
											}
											if (cb.getTag() == note)
												cb.setEnabled(true);
											note.setHasReqeustLike(true);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
			} else {
				if (note.isLike()) {
					cb.setImageResource(R.drawable.ic_card_liked);
					cb.setEnabled(true);
				} else {
					cb.setImageResource(R.drawable.ic_card_like_grey);
					cb.setEnabled(true);
				}
			}

		}

		// Anonymous rows get no reply-count click. Type "3" rows replace the count with a fixed
		// label that opens PubAdActivity.
		if ("00".equals(note.getType()) || "3".equals(note.getType())) {
			if ("00".equals(note.getType())) {
				v.tvReplynum.setOnClickListener(null);
			} else {
				v.tvReplynum.setText("我也投放");
				v.tvReplynum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PubAdActivity.class);
						mContext.startActivity(intent);
					}
				});
			}

		}

		return convertView;
	}

	/**
	 * Like addItems, this does not notify the list.
	 */
	public void clear() {

		this.datas.getResults().clear();
	}

	public void removeItem(Note note) {

		this.datas.getResults().remove(note);
	}

	public interface CommentListener {
		public void onCommentClick(String commentText, int sign);
	}

	/**
	 * Installs a row click handler on the given list. It clears the event's new-like and new-reply
	 * counts, so the "(+n)" suffixes are gone the next time the row is bound.
	 */
	public void setSimpleListener(final AbsListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Above position 5, clicks on the promotion rows (10, 20, ...) are ignored. Other
				// clicks use the same offset as getView.
				if (position <= 5 || position % 10 != 0) {
					NoteEvent noteEvent = (NoteEvent) parent
							.getItemAtPosition(position - (position - 1) / 10);
					noteEvent.setNewReplyCount(0);
					noteEvent.setNewLikeCount(0);
					Note note = noteEvent.getNote();
					if(note.getType().equals("3")){
						Intent intent = new Intent(mContext, WebClient.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Needs content of the form text||url. Part 1 is sent as "data" and part 0
						// as "name"; content without the separator makes index 1 throw.
						intent.putExtra("data", note.getContent().split("\\|\\|")[1]);
						intent.putExtra("name", note.getContent().split("\\|\\|")[0]);
						intent.putExtra("imageUrl", note.getPicture());
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext,
								NoteDetailActivity.class);
						intent.putExtra("data", note);
						mContext.startActivity(intent);
					}
				}
			}

		});

	}

}
