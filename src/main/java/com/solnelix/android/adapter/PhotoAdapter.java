/*
 * Shows an array of image URLs as thumbnail rows, each with a delete button. The button hands the
 * row's URL to an optional OnDeletePhoto listener, and removing the photo is left to that
 * listener.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.solnelix.android.R;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;

public class PhotoAdapter extends BaseAdapter {
    private String[] src;
    private Context context;
    private OnDeletePhoto onDeletePhoto;

    public void setOnDeletePhoto(OnDeletePhoto onDeletePhoto) {
        this.onDeletePhoto = onDeletePhoto;
    }

    public PhotoAdapter(Context context, String[] src) {
        super();
        this.src = src;
        this.context = context;
    }

    public String getItem(int position) {
        return src[position];
    }

    public int getCount() {
        // A null array is treated as empty.
        return src != null ? src.length : 0;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // 每一个item的显示界面。
        ViewHold viewHold = null;
        if (convertView == null) {
            // 缓存没有，创建
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
            viewHold = new ViewHold();
            viewHold.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewHold.button = (Button) convertView.findViewById(R.id.delete);
            // 设置缓存
            convertView.setTag(viewHold);
        } else {
            // 有缓存，取缓存
            viewHold = (ViewHold) convertView.getTag();
        }
        // The URL gets a resize query asking for a square of 100dp converted to pixels, at quality
        // 50, with ic_user as the placeholder.
        NetImageTools.getInstance()
                .setImage(viewHold.imageView, R.drawable.ic_user, src[position] + "?imageView2/1/w/" + DensityUtil.dip2px(context, 100) + "/h/" + DensityUtil.dip2px(context, 100) + "/q/50");

        viewHold.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeletePhoto != null) {
                    // src is read when the click happens, so after setSrc a recycled row's
                    // listener reads the new array at its bound position.
                    onDeletePhoto.onClickDelete(src[position]);
                }
            }
        });
        return convertView;
    }

    public String[] getSrc() {
        return src;
    }

    /**
     * Does not notify the list; notifyDataSetChanged is needed for the rows to show the new array.
     */
    public void setSrc(String[] src) {
        this.src = src;
    }

    class ViewHold {
        ImageView imageView;
        Button button;
    }

    public static interface OnDeletePhoto {
        public void onClickDelete(String url);
    }
}
