/*
 * Backs the comment list of one note with a CommentResultList. Its LinkedList lets a new comment
 * go on top with addFirst while pages append at the end, and no change notifies. getView binds
 * each row through a reused ViewHolder and picks an anonymous or a normal look from niming, note
 * and the comment's author. In the normal look the avatar opens the author's space, and the reply
 * text passes its comment to the CommentBack the screen set.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.entity.Note;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;

/**
 * The comments of one note: avatar, nickname, content, time and a reply action. A reply tap is
 * handed to the CommentBack, which prefills "@nickname". On an anonymous note (niming) the note
 * author's own comments show no name, avatar or reply.
 */
public class CommentAdapter extends BaseAdapter {

	public interface CommentBack {
		void comment(Comment c);
	}

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private CommentResultList datas;
	private CommentBack commentBack;
	/**
	 * Works together with note: both must be set before rows are bound, or no row is shown as
	 * anonymous.
	 */
	private boolean niming;
	private Note note;

	public CommentAdapter(Context context) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.datas = new CommentResultList();
	}

	public void setCommemtBack(CommentBack commentBack) {
		this.commentBack = commentBack;
	}

	/**
	 * Appends a page without notifying; callers call notifyDataSetChanged.
	 */
	public void addList(CommentResultList list) {
		datas.getResults().addAll(list.getResults());
	}

	/**
	 * A new comment goes to the top of the list; callers then scroll to the top.
	 */
	public void addItem(Comment comment) {
		datas.getResults().addFirst(comment);
	}

	public void removeItem(Comment comment) {
		datas.getResults().remove(comment);
	}

	public void clear() {
		datas.getResults().clear();
	}

	public void setNiming(boolean niming) {
		this.niming = niming;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	@Override
	public int getCount() {
		return datas.getResults().size();
	}

	@Override
	public Comment getItem(int position) {
		return datas.getResults().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_comment, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.usericon);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.date);
			holder.tvReply = (TextView) convertView.findViewById(R.id.reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Comment comment = getItem(position);
		TextViewTool.setContent(mContext, holder.tvContent, comment.getContent());
		holder.tvDate.setText(StringUtils.friendly_time(mContext, comment.getTime()));
		// A row is anonymous only when all three hold: niming is on, note is set, and the
		// comment's author id equals the note author's id. Other people's comments on an anonymous
		// note still show normally.
		if (niming && note != null && note.getUser().getId().equals(comment.getUser().getId())) {
			holder.tvName.setText(R.string.niming);
			holder.imgIcon.setImageResource(R.drawable.img_niming);
			// The listener is cleared because a reused row may still carry the profile-opening
			// listener of a normal row.
			holder.imgIcon.setOnClickListener(null);
			// Replying would prefill the author's nickname, so the author's rows get no reply.
			holder.tvReply.setVisibility(View.GONE);
		} else {
			// Shown again, since a reused row may have been an anonymous one with the reply
			// hidden.
			holder.tvReply.setVisibility(View.VISIBLE);
			holder.tvName.setText(comment.getUser().getNickname());
			NetImageTools.getInstance().setImage(holder.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(comment.getUser().getHeadImg()));
			holder.imgIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserSpaceContainer.class);
					Bundle bundle = new Bundle();
					// The user's own comment opens the space with "who" 4 and no user. Anyone
					// else's opens it with 8 and the User passed as a Serializable extra.
					if (comment.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())) {
						bundle.putInt("who", 4);
					} else {
						bundle.putInt("who", 8);
						bundle.putSerializable("user", comment.getUser());
					}
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}
		// Set on every row, hidden ones too. A new listener captures this row's comment, so a
		// reused row never replies to the comment it showed before.
		holder.tvReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a CommentBack the tap does nothing.
				if (commentBack != null) {
					commentBack.comment(comment);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvName;
		TextView tvContent;
		TextView tvDate;
		TextView tvReply;
	}
}
