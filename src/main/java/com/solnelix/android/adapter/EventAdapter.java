/*
 * Binds a list of Event records to item_event rows and sends taps on them to other screens.
 * getView first fills each row with the B-side user's avatar and nickname, plus the event's target
 * text and picture. A switch on the event's target type then rewrites the content line and often
 * swaps in the A-side user. Avatar taps and whole-row taps (wired by setSimpleOnItemClickListener)
 * switch on the same target type to open a profile screen or load a note. The delete link asks
 * AppService to delete the event and drops it from the list only on success.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.entity.Event;
import com.solnelix.android.entity.EventResultList;
import com.solnelix.android.entity.NoteResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.ui.UserMySpace;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;

public class EventAdapter extends BaseAdapter {
	/**
	 * Backing store; every count, lookup and removal goes through its getResults() list, which the
	 * Context constructor starts empty.
	 */
	private EventResultList datas;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	/**
	 * Leaves every field null, so calling getCount, getView or any list method on an adapter built
	 * this way throws NullPointerException.
	 */
	public EventAdapter() {
    }

	public EventAdapter(Context mContext) {
		this.mContext = mContext;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.datas = new EventResultList();
	}

	/**
	 * Appends after the existing rows, so pages accumulate; the list view only redraws once the
	 * caller calls notifyDataSetChanged.
	 */
	public void addList(EventResultList list) {
		datas.getResults().addAll(list.getResults());
	}

	public void remove(User user) {
		datas.getResults().remove(user);
	}

	@Override
	public int getCount() {
		return datas.getResults().size();
	}

	@Override
	public Event getItem(int position) {
		// This assumes every stored result is an Event. Any other element throws
		// ClassCastException here.
		return datas.getResults().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift after a row above is deleted.
		return position;
	}

	public Context getmContext() {
		return mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up once, then cached in the tag; a
		// recycled row reuses the cached holder. Every view set below must therefore be reset on
		// each bind, or the old row's values show through.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_event, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.content);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.nikename);
			holder.tvTargentContent = (TextView) convertView
					.findViewById(R.id.targetContent);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.targetPic);
			holder.llTargetPanel=(LinearLayout)convertView.findViewById(R.id.targetPanel);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Event event = getItem(position);
		// Picture visibility is decided here on every bind; case 50 below hides it again whatever
		// the URL is.
		if(event.getTargetPicUrl()!=null){
			NetImageTools.getInstance().setImage(holder.ivPic,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getTargetPicUrl()));
			holder.ivPic.setVisibility(View.VISIBLE);
			
		}else{
			holder.ivPic.setVisibility(View.GONE);
		}
		// Each bind replaces the listener, so a tap acts on the event now shown in this row. Types
		// in the first group open UserSpaceContainer with who=4 and no user; the second group
		// passes who=8 with the A-side user. Any other type does nothing.
		holder.imgIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(event.getTargetType()){
				case 1:
				case 2:
				case 10:
				case 20:
				case 30:
				case 40:
				case 70:
				case 71:
				case 80:
					Intent intent = new Intent(mContext,UserSpaceContainer.class);
					Bundle bundle = new Bundle();
					bundle.putInt("who",4);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					break;
				case 3:
				case 4:
				case 5:
				case 11:
				case 12:
				case 21:
				case 22:
				case 31:
				case 41:
				case 50:
				case 51:
				case 60:
				case 61:
				case 81:
					Intent intent2 = new Intent(mContext,UserSpaceContainer.class);
					Bundle bundle2 = new Bundle();
					bundle2.putInt("who",8);
					bundle2.putSerializable("user", event.getUserByAid());
					intent2.putExtras(bundle2);
					mContext.startActivity(intent2);
					break;
				}
			}
		});
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is removed only after the server call succeeds. List.remove matches the
				// Event captured at bind time by equals, and notifyDataSetChanged then redraws
				// with one row fewer.
				AppService.getInstance(mContext).deleteEvent(event.getId(),new ServiceFinished<Result>(){
					@Override
					public void onSuccess(Result object) {
						super.onSuccess(object);
						datas.getResults().remove(event);
						notifyDataSetChanged();
					}
				});
			}
		});
		// 设置数据
		NetImageTools.getInstance().setImage(holder.imgIcon,
				R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByBid().getHeadImg()));
		// Defaults: the avatar just set and the nickname below come from the B-side user, and the
		// target text comes from the event. Many cases below overwrite these with the A-side user.
		TextViewTool.setContent(mContext, holder.tvTargentContent,
				event.getTargetContent());
		holder.tvNickName.setText(event.getUserByBid().getNickname());
		// Reset on every bind because case 51 hides the panel; without this, a recycled row from a
		// type-51 event would keep it hidden.
		holder.llTargetPanel.setVisibility(View.VISIBLE);
		holder.tvTime.setText(StringUtils.friendly_time(mContext,event.getTime()));
		// Cleared here and set inside the cases. Types 60 and 61, and any type without a branch,
		// show no content text rather than a recycled row's.
		holder.tvContent.setText("");
		// Example: a type-4 event fills event_belike with the A-side nickname and replaces the
		// B-side avatar and nickname with the A-side ones. A type-1 event keeps the B-side
		// defaults and only formats event_like with the A-side nickname.
		switch (event.getTargetType()) {
		case 1:
			holder.tvContent.setText(mContext.getString(R.string.event_like,event.getUserByAid().getNickname()));
			break;
		case 4:
			holder.tvContent.setText(mContext.getString(R.string.event_belike,event.getUserByAid().getNickname()));
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			holder.tvNickName.setText(event.getUserByAid().getNickname());
			break;
		case 10:
			holder.tvContent.setText(mContext.getString(R.string.event_att,event.getUserByAid().getNickname()));
			break;
		case 11:
			holder.tvContent.setText(mContext.getString(R.string.event_beatt,event.getUserByAid().getNickname()));
			holder.tvNickName.setText(event.getUserByAid().getNickname());
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			// The target picture also takes the A-side avatar; its visibility stays as set from
			// targetPicUrl above.
			NetImageTools.getInstance().setImage(holder.ivPic,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			User user=event.getUserByAid();
			// Gender "0" maps to the boy label and any other value to girl. The target text is
			// then replaced by three lines: nickname, gender and type, city.
			String gender = user.getGender().equals("0") ? mContext.getString(R.string.boy):mContext.getString(R.string.girl);
			holder.tvTargentContent.setText(user.getNickname()+"\n"+gender+" "+user.getType()+"\n"+user.getCity());
			
			break;
		case 12:
			holder.tvContent.setText(mContext.getString(R.string.event_att_post,event.getUserByAid().getNickname()));
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			holder.tvNickName.setText(event.getUserByAid().getNickname());
			break;
		case 20:
			holder.tvContent.setText(event.getEvenContent());
			break;
		case 21:
			holder.tvContent.setText(event.getEvenContent());
			holder.tvNickName.setText(event.getUserByAid().getNickname());
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			break;
		case 22:
			holder.tvContent.setText(mContext.getString(R.string.event_nopass));
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			holder.tvNickName.setText(event.getUserByAid().getNickname());
			break;
		case 30:
			holder.tvContent.setText(mContext.getString(R.string.event_gift,event.getUserByAid().getNickname()));
			break;
		case 31:
			holder.tvContent.setText(mContext.getString(R.string.event_begift,event.getUserByAid().getNickname()));
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			holder.tvNickName.setText(event.getUserByAid().getNickname());
			break;
		case 40:
			// Content is the formatted report line, a colon, then the event's own text; the avatar
			// stays the B-side default.
			holder.tvContent.setText(mContext.getString(R.string.event_report,event.getUserByAid().getNickname())
					+":"+event.getEvenContent());
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByBid().getHeadImg()));
			break;
		case 41:
			holder.tvNickName.setText(event.getUserByAid().getNickname());
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			holder.tvContent.setText(event.getEvenContent());
			break;
		case 50:
			holder.ivPic.setVisibility(View.GONE);
			holder.tvContent.setText(mContext.getString(R.string.event_lock,event.getEvenContent()));
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			holder.tvNickName.setText(event.getUserByAid().getNickname());
			// The target text set earlier from the raw content is replaced by event_unlock
			// formatted around the target content.
			holder.tvTargentContent.setText(mContext.getString(R.string.event_unlock,event.getTargetContent()));
			break;
		case 51:
			holder.llTargetPanel.setVisibility(View.GONE);
			holder.tvContent.setText(mContext.getString(R.string.event_unlock_tip));
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			holder.tvNickName.setText(event.getUserByAid().getNickname());
			break;
		case 60:
		case 61:
			NetImageTools.getInstance().setImage(holder.imgIcon,
					R.drawable.ic_user, NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			holder.tvNickName.setText(event.getUserByAid().getNickname());
			break;
		case 70:
			holder.tvContent.setText(mContext.getString(R.string.event_block,event.getUserByAid().getNickname()));
			break;
		case 71:
			holder.tvContent.setText(mContext.getString(R.string.event_unblock,event.getUserByAid().getNickname()));
			break;
		}
		return convertView;
	}
	/**
	 * Cached child views of one row, kept in the row view's tag.
	 */
	class ViewHolder {
		ImageView imgIcon;// 头像
		TextView tvTime;// 时间
		TextView tvContent;// 事件内容
		TextView tvNickName;//昵称
		ImageView ivPic;//图片
		TextView tvTargentContent;//图片下文字
		TextView tvDelete;//删除
		LinearLayout llTargetPanel;
	}

	/**
	 * Empties the backing list without notifying the view.
	 */
	public void clear() {
		datas.getResults().clear();
	}

	/**
	 * Wires row taps on the list view this adapter backs; parent.getItemAtPosition supplies the
	 * item, which is cast to Event. Note types fetch the note and open NoteDetailActivity. Profile
	 * types open UserSpaceContainer with who=8 and the A-side user. Type 31 opens UserMySpace with
	 * the B-side user, and other types do nothing.
	 */
	public void setSimpleOnItemClickListener(AbsListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Event event = (Event) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				AppService service = AppService.getInstance(mContext);
				switch (event.getTargetType()) {
				case 1:
				case 4:
				case 12:
				case 20:
				case 21:
				case 22://纸签或纸签评论
					// The activity starts from the async callback, so nothing opens unless the
					// fetch succeeds; the Intent built above is filled and launched inside it.
					service.getNote(event.getTargetId(),new ServiceFinished<NoteResult>(){
						@Override
						public void onSuccess(NoteResult object) {
							super.onSuccess(object);
							intent.setClass(mContext,
									NoteDetailActivity.class);
							intent.putExtra("data", object.getResults());
							mContext.startActivity(intent);
						}
					});
					break;
				case 3:
				case 5:
				case 10:
				case 11:
				case 30:
				case 40:
				case 41:
				case 70:
				case 71:
				case 80:
				case 81:
					intent.setClass(mContext,
							UserSpaceContainer.class);
					Bundle bundle = new Bundle();
					bundle.putInt("who",8);
					bundle.putSerializable("user", event.getUserByAid());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					break;
				case 31:
					intent.setClass(mContext, UserMySpace.class);
					intent.putExtra("data", event.getUserByBid());
					mContext.startActivity(intent);
				}
			}
		});
	}
	
}
