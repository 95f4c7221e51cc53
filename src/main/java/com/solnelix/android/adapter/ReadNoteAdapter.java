/*
 * Backs a list of notes: each row shows the text before the first "||" in a note's content and a
 * 100dp thumbnail loaded through NetImageTools. Rows come from the mutable results list inside a
 * NoteResultList; addItems, remove, removeItem and clear change it, and since this is a
 * BaseAdapter the view only refreshes after notifyDataSetChanged, which the delete path calls
 * itself. setSimpleListener wires an AbsListView: a tap opens NoteDetailActivity for the note, and
 * a long press opens a menu of copy, translate and report, plus delete when the note belongs to
 * the configured user. Only the Activity constructor sets the context, inflater and list that
 * every other method uses.
 */
package com.solnelix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.R;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.TextViewTool;

import java.util.ArrayList;
import java.util.List;

public class ReadNoteAdapter extends BaseAdapter {
	public static final int RE_COMMENT = 999;

	public static List<Comment> postComment = new ArrayList<Comment>(0);

	private NoteResultList datas;

	private Activity mContext;

	private LayoutInflater mLayoutInflater;

	private CommentListener mCommentListener;

	public interface CommentListener {
		public void onCommentClick(String commentId, int position);
	}

	/**
	 * Leaves mContext, mLayoutInflater and datas null, so any count, item or view call on an
	 * adapter built this way throws until setDatas and a context are supplied.
	 */
	public ReadNoteAdapter() {

	}

	public ReadNoteAdapter(Activity context) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.datas = new NoteResultList();
	}

	public void setmCommentListener(CommentListener mCommentListener) {
		this.mCommentListener = mCommentListener;
	}

	/**
	 * Appends in the given order without checking for duplicates; a note already present appears
	 * twice.
	 */
	public void addItems(List<Note> results) {
		this.datas.getResults().addAll(results);
	}

	@Override
	public int getCount() {
		return this.datas.getResults().size();
	}

	@Override
	public Note getItem(int position) {
		return this.datas.getResults().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after remove or removeItem the remaining notes take new
		// ids.
		return position;
	}

	/**
	 * Removes by index, shifting later notes down one; removeItem below removes by equality
	 * instead.
	 */
	public void remove(int position) {
		this.datas.getResults().remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Rows are inflated only when the list has no recycled view; otherwise the holder
			// stored as the tag is reused and only its contents are rebound.
			convertView = mLayoutInflater.inflate(R.layout.item_read, null);
			holder.tvContent = (TextView) convertView.findViewById(R.id.name);
			holder.imPicture = (ImageView) convertView
					.findViewById(R.id.image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Note note = getItem(position);

		// split takes a regex, so the pipes are escaped to match the literal "||". For
		// "hello||world" segments[0] is "hello"; for content with no "||" it is the whole text;
		// for "||world" it is the empty string.
		String[] segments = note.getContent().split("\\|\\|");

		TextViewTool.setContent(mContext, holder.tvContent, segments[0]);

		// The thumbnail is requested at 100dp square, converted to pixels for this screen, with
		// the default photo shown until the image arrives.
		NetImageTools.getInstance().setImage(
				holder.imPicture,
				R.drawable.qz_icon_default_photo,
				NetImageTools.getRealUrl(note.getPicture(
						1,
						DensityUtil.dip2px(mContext, 100),
						DensityUtil.dip2px(mContext, 100),
						60, null,
						1)));
		return convertView;
	}

	public void clear() {
		this.datas.getResults().clear();
	}

	public void removeItem(Note note) {
		this.datas.getResults().remove(note);
	}

	public NoteResultList getDatas() {
		return datas;
	}

	public void setDatas(NoteResultList datas) {
		this.datas = datas;
	}

	class ViewHolder {
		TextView tvContent;
		ImageView imPicture;
	}

	public void setSimpleListener(AbsListView listView) {
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is taken from the parent, not getItem, because the parent's position
				// also counts any header rows.
				final Note note = (Note) parent.getItemAtPosition(position);

				String[] items;

				// Only the note's owner gets a fourth entry, so which == 3 below can only arrive
				// from the owner's menu.
				if (note.getUser().getId()
						.equals(Config.getAppConfig(mContext).getUserId())) {
					items = new String[] {
							mContext.getResources().getStringArray(R.array.text_op)[0],
							mContext.getResources().getString(R.string.translator),
							mContext.getResources().getString(R.string.spam),
							mContext.getResources().getString(R.string.delete) };
				} else {
					items = new String[] {
							mContext.getResources().getStringArray(R.array.text_op)[0],
							mContext.getResources().getString(R.string.translator),
							mContext.getResources().getString(R.string.spam), };
				}

				new AlertDialog.Builder(new ContextThemeWrapper(mContext,
						R.style.AlertDialogCustom))
						.setItems(items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											int which) {

										// The branch numbers follow the items array order: 0 copy,
										// 1 translate, 2 report, 3 delete.
										if (which == 3) {
											new AlertDialog.Builder(
													new ContextThemeWrapper(
															mContext,
															R.style.AlertDialogCustom))
													.setMessage(
															mContext.getResources()
																	.getString(
																			R.string.deleteNote))
													.setPositiveButton(
															R.string.ok,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// On success the note is removed by equality and the
																	// list is refreshed here, so the caller need not
																	// reload; onFinished then dismisses the confirmation
																	// dialog.
																	AppService
																			.getInstance(
																					mContext)
																			.deleteNote(
																					note.getId(),
																					new ServiceFinished() {
																						@Override
																						public void onSuccess(
																								Object object) {
																							super.onSuccess(object);
																							removeItem(note);
																							notifyDataSetChanged();
																						}

																						@Override
																						public void onFinished() {
																							dialog.dismiss();
																						}
																					});
																}
															})
													.setNegativeButton(
															R.string.cancle,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															}).show();
										} else if (which == 0) {
											// Copies the full content, including any "||"
											// segments, not just the part shown in the row.
											TextViewTool.copy(note.getContent(),
													mContext);
										} else if (which == 1) {
											// Translation first puts the full content on the
											// clipboard, then hands over to Language.translate
											// with this Activity.
											TextViewTool.copy(note.getContent(),
													mContext);
											Language.translate(mContext);
										} else if (which == 2) {
											// The chosen label itself is sent as the report
											// reason, so which indexes this array directly.
											final String[] items = {
													mContext.getResources()
															.getString(
																	R.string.spam_reason_advertising),
													mContext.getResources()
															.getString(
																	R.string.spam_reason_gender_harassment),
													mContext.getResources()
															.getString(
																	R.string.spam_reason_harassment),
													mContext.getResources()
															.getString(
																	R.string.spam_reason_other), };
											new AlertDialog.Builder(
													new ContextThemeWrapper(
															mContext,
															R.style.AlertDialogCustom))
													.setTitle(
															R.string.spam_reason_select)
													.setItems(
															items,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	String reason = items[which];
																	// The report carries the fixed "1", the reason text,
																	// the current user's id and the note id; the toast
																	// appears only in onSuccess.
																	AppService
																			.getInstance(
																					mContext)
																			.postReport(
																					"1",
																					reason,
																					Config.getAppConfig(
																							mContext)
																							.getUserId(),
																					note.getId(),
																					new ServiceFinished<Result>(
																							mContext,
																							true) {
																						@Override
																						public void onSuccess(
																								Result object) {
																							super.onSuccess(object);
																							Toast.makeText(
																									mContext,
																									mContext.getResources()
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
								}).setCancelable(true).show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
				// The Note is stored as the "data" extra, which needs Note to be Serializable or
				// Parcelable; "sort" is always "asc" from this list.
				Intent intent = new Intent(mContext, NoteDetailActivity.class);
				intent.putExtra("data", (Note) parent.getItemAtPosition(position));
				intent.putExtra("sort", "asc");
				mContext.startActivity(intent);
			}
		});
	}
}
