/*
 * Shows Pointrecord entries as rows of description, signed point value and friendly time, reusing
 * inflated rows through a ViewHolder. Known pointType codes map to string resources or fixed text,
 * and unknown or null codes fall back to the record's own content. The sign comes from the
 * record's type. Items are added with addItems and removed with clear, and neither notifies the
 * list.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.entity.Pointrecord;
import com.solnelix.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PointRecordAdapter extends BaseAdapter {
    /**
     * Either the caller's list, used directly without a copy, or a new empty list. clear and
     * addItems change it in place, so a caller-supplied list changes too.
     */
    private List<Pointrecord> datas;
    private Context context;

    public PointRecordAdapter(Context context, List<Pointrecord> datas) {
        this.datas = datas;
        this.context = context;
    }

    public PointRecordAdapter(Context context) {
        datas = new ArrayList<Pointrecord>();
        this.context = context;
    }

    public Pointrecord getItem(int position) {
        return datas.get(position);
    }

    public int getCount() {
        return datas.size();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Neither clear nor addItems notifies; call notifyDataSetChanged afterwards so the rows
     * redraw.
     */
    public void clear() {
        datas.clear();
    }

    public void addItems(List<Pointrecord> items) {
        datas.addAll(items);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and the three lookups happen only for new rows; recycled rows reuse the holder
        // kept in their tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record, null);
            holder = new ViewHolder();
            holder.tvContent = (TextView) convertView.findViewById(R.id.content);
            holder.tvValue = (TextView) convertView.findViewById(R.id.value);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Pointrecord pointRecord = datas.get(position);
        // A null pointType skips the whole chain and shows the record's content.
        if (null != pointRecord.getPointType()) {
            // Codes are compared by exact, case-sensitive string match. For example, "SIGNIN"
            // shows earn_free_points, while "signin" matches nothing and falls through to the
            // content.
            if (pointRecord.getPointType().equals("BUY")) {
                holder.tvContent.setText(R.string.buyPoints);
            } else if (pointRecord.getPointType().equals("DOWNLOADAPP")) {
                holder.tvContent.setText(R.string.flurry_offers_title);
            } else if (pointRecord.getPointType().equals("ADD_OTHER")) {
                holder.tvContent.setText(R.string.other);
            } else if (pointRecord.getPointType().equals("POSTCOMMENT")) {
                holder.tvContent.setText(R.string.comments);
            } else if (pointRecord.getPointType().equals("POSTNOTE")) {
                holder.tvContent.setText(R.string.notifacation_follow_post);
            } else if (pointRecord.getPointType().equals("RATEAPP")) {
                holder.tvContent.setText(R.string.geiruanjiandafen);
            } else if (pointRecord.getPointType().equals("SIGNIN")) {
                holder.tvContent.setText(R.string.earn_free_points);
            } else if (pointRecord.getPointType().equals("ADS")) {
                // ADS and VIP set literal text instead of a string resource, so they read the same
                // in every locale.
                holder.tvContent.setText("click ads");
            } else if (pointRecord.getPointType().equals("ACOUNTUNLOCK")) {
                holder.tvContent.setText(R.string.unblock);
            } else if (pointRecord.getPointType().equals("DELETENOTE")) {
                holder.tvContent.setText(R.string.deleteNote);
            } else if (pointRecord.getPointType().equals("NOPASSNOTE")) {
                holder.tvContent.setText(R.string.shenhebutongguo);
            } else if (pointRecord.getPointType().equals("DELETECOMMENT")) {
                // Example: DELETECOMMENT joins the delete and comments strings with no separator
                // between them.
                holder.tvContent.setText(context.getString(R.string.delete) + context.getString(R.string.comments));
            } else if (pointRecord.getPointType().equals("GIVEGIFT")) {
                holder.tvContent.setText(context.getString(R.string.give_gift));
            } else if (pointRecord.getPointType().equals("SUB_OTHER")) {
                holder.tvContent.setText(context.getString(R.string.other));
            } else if (pointRecord.getPointType().equals("QIUBOHONGZHA")) {
                holder.tvContent.setText(context.getString(R.string.winkbomb_menu_option));
            } else if (pointRecord.getPointType().equals("VIP")) {
                holder.tvContent.setText("VIP");
            } else if (pointRecord.getPointType().equals("VIEWWHOLIKEME")) {
                holder.tvContent.setText(context.getString(R.string.likeuser));
            } else {
                holder.tvContent.setText(pointRecord.getContent());
            }
        } else {
            holder.tvContent.setText(pointRecord.getContent());
        }
        holder.tvTime.setText(StringUtils.friendly_time(context, pointRecord.getTime()));
        // equals(0) compares against a boxed Integer 0, so only an Integer type holding 0 counts
        // as a gain. The point is printed as stored after the sign: type 0 with point 5 shows
        // "+5", and type 1 with point 5 shows "-5".
        if (pointRecord.getType().equals(0)) {
            holder.tvValue.setText("+" + pointRecord.getPoint());
        } else {
            holder.tvValue.setText("-" + pointRecord.getPoint());
        }
        return convertView;
    }

    /**
     * Caches the three text views so lookups run once per inflated row.
     */
    class ViewHolder {
        TextView tvContent;
        TextView tvValue;
        TextView tvTime;
    }
}
