/*
 * Popup that shows 60 expression images as two swipeable grids and reports the one chosen. Only
 * the Activity constructor calls init, which builds the grids, puts them in a ViewPager backed by
 * the views list and sizes the window; the other constructors leave it empty. A tap turns the
 * grid's page tag and the item position back into an index into ExpressionData. It then passes the
 * image id and tag to the listener and closes the popup.
 */
package com.solnelix.android.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.solnelix.android.R;
import com.solnelix.android.ui.ExpressionData;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpressionPopWin extends PopupWindow {

    private static final String TAG = "ExpressionPopWin";

    public ExpressionPopWin(Context context) {
        super(context);
    }

    public ExpressionPopWin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionPopWin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This is set either by an activity that implements onSelectListener, picked up in init, or
     * through setSelectListener. onItemClick calls it directly, so it has to be set before any
     * tap.
     */
    private onSelectListener selectListener;

    public void setSelectListener(onSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public ExpressionPopWin(Activity activity) {
        super(activity);
        init(activity);
    }

    /**
     * Filled by packageImageIDs and read by the pager adapter by position, so its order is the
     * page order.
     */
    final ArrayList<GridView> views = new ArrayList<GridView>();

    private void init(Context context) {
        if (context instanceof onSelectListener) {
            selectListener = (onSelectListener) context;
        }
        LinearLayout root = new LinearLayout(context);
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        root.setLayoutParams(rootParams);
        // The grids are built before setAdapter, so the pager sees both pages from the start;
        // nothing later tells the adapter about changes to views.
        packageImageIDs(context);
        ViewPager pager = new ViewPager(context);
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        pager.setAdapter(mPagerAdapter);
        root.addView(pager);
        setContentView(root);

        setHeight(300);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the grid views themselves, since instantiateItem returns the view it adds,
            // so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

    };

    // builds one grid page per 30 expressions
    private void packageImageIDs(Context context) {
        ArrayList<HashMap<String, Integer>> data = new ArrayList<HashMap<String, Integer>>();
        data.clear();
        for (int i = 0; i < 60; i++) {
            HashMap<String, Integer> listItem = new HashMap<String, Integer>();
            listItem.put("image", ExpressionData.imageIds[i]);
            data.add(listItem);
            // Each item is added before this check, so a page closes after its thirtieth item. At
            // i = 29 the list holds items 0 to 29, and at i = 59 a new list holds 30 to 59.
            // ExpressionData.imageIds needs at least 60 entries.
            if (i == 29 || i == 59) {
                GridView expressionGV = new GridView(context);
                SimpleAdapter emotionAdapter =
                        new SimpleAdapter(context, data, R.layout.item_expression,
                                new String[] { "image" }, new int[] { R.id.ep_face });
                expressionGV.setAdapter(emotionAdapter);
                expressionGV.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                expressionGV.setNumColumns(6);
                expressionGV.setPadding(20, 20, 20, 20);
                expressionGV.setBackgroundColor(Color.rgb(214, 211, 214));
                expressionGV.setHorizontalSpacing(1);
                expressionGV.setVerticalSpacing(1);
                expressionGV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                expressionGV.setGravity(Gravity.CENTER);
                // The tag is the page number, 29 / 30 = 0 and 59 / 30 = 1, which itemClick uses to
                // rebuild the index.
                expressionGV.setTag(i / 30);
                expressionGV.setOnItemClickListener(itemClick);
                views.add(expressionGV);
                // A new list is started rather than cleared, because the adapter just built keeps
                // a reference to the old one.
                data = new ArrayList<HashMap<String, Integer>>();
            }
        }
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            int page = (Integer) parent.getTag();
            // For example, position 4 on page 1 gives 1 * 30 + 4 = 34, the same index that filled
            // that cell.
            int id = page * 30 + position;
            String tag = ExpressionData.imageTags[id];
            selectListener.onSelect(ExpressionData.imageIds[id], tag);
            ExpressionPopWin.this.dismiss();
        }
    };

    public interface onSelectListener {
        public void onSelect(int id, String tag);
    }
}
