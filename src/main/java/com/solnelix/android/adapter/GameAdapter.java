/*
 * Shows Game entries as item_game rows with icon, name, description and a start button that opens
 * WebClient for that game. The first constructor keeps the caller's list by reference, so clear
 * and addItems change that list too. Neither notifies the view, so callers call
 * notifyDataSetChanged afterward.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.entity.Game;
import com.solnelix.android.ui.WebClient;
import com.solnelix.android.utils.NetImageTools;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends BaseAdapter{
	private List<Game> datas;
	private Context context;
	
	public GameAdapter(Context context,List<Game> datas) {
		this.datas = datas;
		this.context=context;
	}

	public GameAdapter(Context context) {
		this.datas=new ArrayList<Game>();
		this.context=context;
	}

	public Game getItem(int position) {
		return datas.get(position);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated and their child views looked up only when no recycled view is given;
		// recycled rows reuse the holder kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_game, null);
			viewHolder = new ViewHolder();
			viewHolder.ivPic = (ImageView)convertView.findViewById(R.id.image);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.name);
			viewHolder.tvDesc = (TextView)convertView.findViewById(R.id.desc);
			viewHolder.btnStart = (Button)convertView.findViewById(R.id.start);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Game game = datas.get(position);

		NetImageTools.getInstance().setImage(viewHolder.ivPic,
				R.drawable.ic_user, NetImageTools.getRealUrl(game.getIcon()));

		viewHolder.tvName.setText(game.getName());
		viewHolder.tvDesc.setText(game.getDesc());
		// Replaced on each bind, so the button always launches the game now shown in this row.
		viewHolder.btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,WebClient.class);
				// 非Activity上下文启动需要FLAG_ACTIVITY_NEW_TASK
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Passes the game URL as data, plus the name and the raw icon value, not the
				// getRealUrl form used for the image above.
				intent.putExtra("data", game.getUrl());
				intent.putExtra("name", game.getName());
				intent.putExtra("imageUrl", game.getIcon());
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}
	class ViewHolder {
		ImageView ivPic;// 图标
		TextView tvName;// 名字
		TextView tvDesc;//描述
		Button btnStart;//开始
	}
	public void clear() {
		datas.clear();
	}

	public void addItems(List<Game> results) {
		datas.addAll(results);
	}
}
