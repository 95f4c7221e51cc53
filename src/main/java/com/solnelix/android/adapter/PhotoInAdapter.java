/*
 * Binds the notes held in a NoteResultList to recycled photo rows, each showing a view count, an
 * optional image and a like control. For ordinary notes, the liked state is fetched from the
 * server and cached on the Note. Taps send addLike or deleteLike, then update both the Note and,
 * if it still shows that note, the row. Notes of type "3" show a fixed label instead, which opens
 * PubAdActivity. setSimpleListener wires the hosting list's taps and long presses to detail, web,
 * copy, translate and delete actions. The data methods edit the list without notifying, so callers
 * call notifyDataSetChanged afterwards.
 */
package com.solnelix.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.R;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.ui.NoteLikeUserActivity;
import com.solnelix.android.ui.PubAdActivity;
import com.solnelix.android.ui.WebClient;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.TextViewTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoInAdapter extends BaseAdapter {

	public static List<Comment> postComment = new ArrayList<Comment>(0);

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	/**
	 * Backing store for every row. All reads and edits go through getResults(), and setDatas swaps
	 * the whole object, so the rows shown come from whichever object was set last.
	 */
	private NoteResultList datas;

	private CommentListener mCommentListener;

	public final static int RE_COMMENT = 999;

	public interface CommentListener {
		public void onCommentClick(String reComment, int position);
	}

	public void setmCommentListener(CommentListener mCommentListener) {
		this.mCommentListener = mCommentListener;
	}

	public PhotoInAdapter() {

	}

	/**
	 * Starts with an empty NoteResultList. Rows appear only after addItems or setDatas followed by
	 * notifyDataSetChanged.
	 */
	public PhotoInAdapter(Context mContext) {
		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
		datas = new NoteResultList();
	}

	/**
	 * Appends at the end without notifying; the caller must call notifyDataSetChanged for the list
	 * to redraw.
	 */
	public void addItems(List<Note> notes) {
		datas.getResults().addAll(notes);
	}

	public int getCount() {
		return datas.getResults().size();
	}

	public Note getItem(int position) {
		return datas.getResults().get(position);
	}

	/**
	 * The id is the row index, so a note's id shifts when an earlier note is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes by index, unlike removeItem, which removes by equality.
	 */
	public void remove(int position) {
		datas.getResults().remove(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and child lookups happen only for new rows; recycled rows reuse the ViewHolder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.t_item_photo, null);
			holder.tvContent = (TextView) convertView.findViewById(R.id.content);
			holder.tvLikeNum = (TextView) convertView.findViewById(R.id.likeNum);
			holder.cbLike = (ImageButton) convertView.findViewById(R.id.like);
			holder.imPicture = (ImageView) convertView.findViewById(R.id.image);
			holder.tvViewNum = (TextView) convertView.findViewById(R.id.viewNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Note note = getItem(position);
		// The like button remembers the note it shows, so a late answer for an earlier note of a
		// recycled row leaves the row alone.
		holder.cbLike.setTag(note);
		// Notes of type "3" get no like control: the button is hidden, and the count field shows a
		// fixed label that opens PubAdActivity when tapped.
		if (note.getType().equals("3")) {
			holder.cbLike.setVisibility(View.GONE);
			holder.tvLikeNum.setText("我也投放");
			holder.tvLikeNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PubAdActivity.class);
					mContext.startActivity(intent);
				}
			});
		} else {
			// Visibility is set back here because a recycled row may have been hidden by a type
			// "3" note.
			holder.cbLike.setVisibility(View.VISIBLE);
			holder.tvLikeNum.setText("" + note.getLikeNum());
			// Tapping the count opens the users who liked this note, passing the note id and the
			// author's nickname as the title.
			holder.tvLikeNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NoteLikeUserActivity.class);
					intent.putExtra("targetId", note.getId());
					intent.putExtra("title", note.getUser().getNickname());
					mContext.startActivity(intent);
				}
			});
			// Final copies so the callbacks below can reach this row's views after getView has
			// returned.
			final ImageButton cb = holder.cbLike;
			final TextView tv = holder.tvLikeNum;
			cb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Disabled at once so a second tap cannot send a second request before the
					// answer. It is enabled again only on a success that finds the row still
					// showing this note.
					cb.setEnabled(false);
					// The cached flag picks the request: a liked note sends deleteLike and an
					// unliked one sends addLike. Example: a liked note with count 7 gets a
					// successful answer, so the count becomes 6 and the flag is cleared. If the
					// row still shows the note, it gets the grey icon and the text "6".
					if (note.isLike()) {
						new HttpUtil(mContext).ajax("deleteLike?" + "userId="
								+ Config.getAppConfig(mContext).getUserId() + "&targetId=" + note.getId() + "&type="
								+ "note", String.class, new AjaxCallback<String>() {
							@Override
							public void callback(String url, String object, AjaxStatus status) {
								super.callback(url, object, status);
								try {
									JSONObject json = new JSONObject(object);
									boolean success = json.getBoolean("success");
									if (success) {
										note.setLikeNum(note.getLikeNum() - 1);
										note.setLike(false);
										// The note itself is updated even when the row has moved
										// on, so its next bind shows the new count and state.
										if (cb.getTag() == note) {
											cb.setImageResource(R.drawable.ic_card_like_grey);
											cb.setEnabled(true);
											tv.setText("" + note.getLikeNum());
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						new HttpUtil(mContext).ajax("addLike?" + "userId="
								+ Config.getAppConfig(mContext).getUserId() + "&targetId=" + note.getId() + "&type="
								+ "note", String.class, new AjaxCallback<String>() {
							@Override
							public void callback(String url, String object, AjaxStatus status) {
								super.callback(url, object, status);
								try {
									JSONObject json = new JSONObject(object);
									boolean success = json.getBoolean("success");
									// Only a true success field changes the note; a false one
									// leaves the note as it was.
									if (success) {
										note.setLike(true);
										note.setLikeNum(note.getLikeNum() + 1);
										if (cb.getTag() == note) {
											cb.setImageResource(R.drawable.ic_card_liked);
											cb.setEnabled(true);
											tv.setText("" + note.getLikeNum());
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

				}
			});
			// The liked state is fetched until an answer reaches a row still showing the note, and
			// is then cached on the Note through setHasReqeustLike. Later binds use the cached flag
			// without a request. The button stays disabled until the answer arrives.
			if (!note.isHasReqeustLike()) {
				cb.setEnabled(false);
				new HttpUtil(mContext).ajax("isLiked?" + "userId=" + Config.getAppConfig(mContext).getUserId()
						+ "&targetId=" + note.getId(), String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						super.callback(url, object, status);
						// A row recycled for another note by now is left alone, and this note stays
						// unrequested, so its next bind asks again.
						if (cb.getTag() != note) {
							return;
						}
						try {
							JSONObject json = new JSONObject(object);
							// This answer carries the liked state in a boolean results field, not
							// in success as the add and delete answers do.
							boolean success = json.getBoolean("results");
							if (success) {
								cb.setImageResource(R.drawable.ic_card_liked);
								note.setLike(true);
							} else {
								cb.setImageResource(R.drawable.ic_card_like_grey);
								note.setLike(false);
							}
							cb.setEnabled(true);
							note.setHasReqeustLike(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				// With the state cached, the flag alone picks the icon. The button is enabled
				// again because a recycled row may still be disabled from another note's request.
				if (note.isLike()) {
					cb.setImageResource(R.drawable.ic_card_liked);
					cb.setEnabled(true);
				} else {
					cb.setImageResource(R.drawable.ic_card_like_grey);
					cb.setEnabled(true);
				}
			}
		}
		// Example: a click count of 12 shows "12" followed by the viewed string.
		holder.tvViewNum.setText(note.getClickNum() + mContext.getResources().getString(R.string.viewed));
		// Both branches set visibility because rows are recycled. The loader shows
		// qz_icon_default_photo until the picture from getPicture(40) arrives.
		if (note.getPicture() != null) {
			holder.imPicture.setVisibility(View.VISIBLE);
			NetImageTools
					.getInstance()
					.setImage(holder.imPicture, R.drawable.qz_icon_default_photo,
							NetImageTools.getRealUrl(note.getPicture(40)));
		} else {
			holder.imPicture.setVisibility(View.GONE);
		}
		return convertView;

	}

	/**
	 * Holds the row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		TextView tvContent, tvLikeNum;
		ImageButton cbLike;
		ImageView imPicture;
		TextView tvViewNum;
	}

	public void clear() {
		datas.getResults().clear();
	}

	/**
	 * Uses List.remove(Object), so it removes the first note equal to the argument, does nothing
	 * if there is none, and does not notify.
	 */
	public void removeItem(Note note) {
		datas.getResults().remove(note);
	}

	/**
	 * Returns the live object, so edits made through it change the adapter's rows.
	 */
	public NoteResultList getDatas() {
		return datas;
	}

	public void setDatas(NoteResultList datas) {
		this.datas = datas;
	}

	/**
	 * Installs both listeners on the given list and reads notes back through the list's
	 * getItemAtPosition rather than this adapter's getItem.
	 */
	public void setSimpleListener(AbsListView listView) {
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Note note = (Note) parent.getItemAtPosition(position);
				// Type "3" content holds a name and a payload joined by a literal "||": "A||B"
				// sends name "A" and data "B" to WebClient, along with the full picture. NEW_TASK
				// lets startActivity run from a context that is not an Activity.
				if (note.getType().equals("3")) {
					Intent intent = new Intent(mContext, WebClient.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("data", note.getContent().split("\\|\\|")[1]);
					intent.putExtra("name", note.getContent().split("\\|\\|")[0]);
					intent.putExtra("imageUrl", note.getPicture());
					mContext.startActivity(intent);
				} else {
					String[] items = null;
					// The delete entry is added only when the note's author id equals the current
					// user's id, so index 2 exists only in that three-item menu.
					if (note.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())) {
						items = new String[] { mContext.getResources().getStringArray(R.array.text_op)[0],
								mContext.getResources().getString(R.string.translator),
								mContext.getResources().getString(R.string.delete) };
					} else {
						items = new String[] { mContext.getResources().getStringArray(R.array.text_op)[0],
								mContext.getResources().getString(R.string.translator) };
					}
					new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setItems(
							items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Indexes follow the items array: 0 copies the content, 1
									// copies it and then opens translation, and 2 asks to confirm
									// deletion.
									if (which == 2) {
										new AlertDialog.Builder(new ContextThemeWrapper(mContext,
												R.style.AlertDialogCustom))
												.setMessage(
														mContext.getResources().getString(R.string.deleteNote))
												.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
													public void onClick(final DialogInterface d, int whichButton) {
														// On success the note is removed by equality and the
														// list redrawn; the confirm dialog is dismissed in
														// onFinished.
														AppService.getInstance(mContext).deleteNote(note.getId(),
																new ServiceFinished() {
																	@Override
																	public void onSuccess(Object object) {
																		super.onSuccess(object);
																		removeItem(note);
																		notifyDataSetChanged();
																	}

																	@Override
																	public void onFinished() {
																		super.onFinished();
																		if (d != null) {
																			d.dismiss();
																		}
																	}
																});
													}
												})
												.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface d, int whichButton) {
														d.dismiss();
													}
												}).show();
									} else if (which == 0) {
										TextViewTool.copy(note.getContent(), mContext);
									} else if (which == 1) {
										TextViewTool.copy(note.getContent(), mContext);
										Language.translate(mContext);
									}
								}
							}).setCancelable(true).show();
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Note note = (Note) parent.getItemAtPosition(position);
				// A tap on a type "3" note goes to WebClient exactly as a long press does. Other
				// notes open NoteDetailActivity with the Note as the data extra and sort set to
				// asc.
				if (note.getType().equals("3")) {
					Intent intent = new Intent(mContext, WebClient.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("data", note.getContent().split("\\|\\|")[1]);
					intent.putExtra("name", note.getContent().split("\\|\\|")[0]);
					intent.putExtra("imageUrl", note.getPicture());
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, NoteDetailActivity.class);
					intent.putExtra("data", note);
					intent.putExtra("sort", "asc");
					mContext.startActivity(intent);
				}
			}
		});
	}
}
