/*
 * Shows another user's profile: a User is taken from the "data" argument or from saved state, a
 * photo URL array is built with the head image first, the views are looked up and show fills them
 * from the user's fields. init fixes the order of these steps. onSaveInstanceState writes back the
 * photo array and the user under the keys that initData reads, so a recreated fragment can rebuild
 * without its arguments. Tags travel as one string separated by two spaces and are turned into
 * TextViews inside a FlowLayout.
 */
package com.solnelix.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.R;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.view.FlowLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentOtherUserInfoDetail extends TuduFragment {
    private User user;
    private TextView tvMsg;
    private TextView tvNickname;
    private TextView tvSex;
    private TextView tvCity;
    private TextView tvEmail;
    private LinearLayout liyLike;
    private FlowLayout fllTag;
    private String[] type;
    private TextView tvType;
    private TextView tvHot;
    private TextView tvLevel;
    private static final int REQUEST_CODE_PROFILE = 0;
    private AppService service = AppService.getInstance(getActivity());
    private boolean isLike;
    private CirclePageIndicator pageIndicator;
    private ViewPager pager;
    private String[] photos;
    private TextView tvWeight;
    private TextView tvHeight;
    private TextView tvPurpose;
    private TextView tvEducation;
    private TextView tvMaritalStatus;
    private TextView tvIncome;
    private TextView tvIndustry;
    private TextView tvAge;
    private String photo;
    private String dateSet;
    private Calendar calendar;
    private boolean isAttention;
    private ImageButton likeAnim;
    private ImageButton like;
    /**
     * The photo array is saved inside a nested Bundle stored under savedBund, not directly in the
     * outer state.
     */
    private static final String savedPhotos = "SAVED_PHOTOS";
    private static final String savedBund = "SAVED_BUND";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
        Bundle bund = new Bundle();
        bund.putStringArray(savedPhotos, photos);
        outState.putBundle(savedBund, bund);
        // The user is stored under "data", the same key as the arguments, so initData reads both
        // sources with one key.
        outState.putSerializable("data", user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_info_other, container, false);
        init(savedInstanceState, v);
        return v;
    }

    private void toPhotos() {
        // Opens the picture viewer on the current photos array, with the head image at index 0.
        UIHelper.toPictureShow(getActivity(), photos,false);
    }

    /**
     * Order matters: initData must set user before show reads it, and findContentView must bind
     * the views before show writes to them.
     */
    private void init(Bundle savedInstanceState, View v) {
        initData(savedInstanceState);
        findContentView(v);
        show(user);


    }

    private void findContentView(View v) {
        tvMsg = (TextView) v.findViewById(R.id.tv_i_mystyle);
        tvEmail = (TextView) v.findViewById(R.id.tv_i_email);
        tvNickname = (TextView) v.findViewById(R.id.tv_i_nikename);
        tvCity = (TextView) v.findViewById(R.id.tv_i_city);
        tvSex = (TextView) v.findViewById(R.id.tv_i_sex);
        tvType = (TextView) v.findViewById(R.id.tv_i_role);
        fllTag = (FlowLayout) v.findViewById(R.id.fll_i_tags);
        tvHot = (TextView) v.findViewById(R.id.tv_i_info_hot);
        tvLevel = (TextView) v.findViewById(R.id.tv_i_info_level);
        pageIndicator = (CirclePageIndicator) v.findViewById(R.id.i_info_indicator);
        pager = (ViewPager) v.findViewById(R.id.i_info_pager);
        like = (ImageButton) v.findViewById(R.id.other_like);
        liyLike = (LinearLayout) v.findViewById(R.id.ly_like);
        tvEducation = (TextView) v.findViewById(R.id.tv_education);

        tvHeight = (TextView) v.findViewById(R.id.tv_height);

        tvIncome = (TextView) v.findViewById(R.id.tvIncome);

        tvMaritalStatus = (TextView) v.findViewById(R.id.tv_mstatus);

        tvPurpose = (TextView) v.findViewById(R.id.tv_purpose);

        tvWeight = (TextView) v.findViewById(R.id.tv_weight);

        tvIndustry = (TextView) v.findViewById(R.id.tvIndustry);
        tvAge = (TextView) v.findViewById(R.id.tv_i_age);
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Relies on onSaveInstanceState having stored the nested Bundle whenever saved state
            // exists; without it, getBundle returns null and this line throws.
            photos = savedInstanceState.getBundle(savedBund).getStringArray(savedPhotos);
        }
        if (savedInstanceState == null) {
            user = (User) getArguments().getSerializable("data");

        } else {
            user = (User) savedInstanceState.getSerializable("data");
        }
        // Gender must be a numeric string; a non-numeric value throws NumberFormatException, and
        // values other than 0 or 1 leave type unset.
        switch (Integer.parseInt(user.getGender())) {
            case 0: { // 男
                type = new String[]{(getResources().getString(R.string.baomi)), "1", "0", "0.5"};
                break;
            }
            case 1: { // 女
                type = new String[]{(getResources().getString(R.string.baomi)), "T", "P", "H"};
                break;
            }

        }
        // Default of one element, the head image, kept when the photo field is null or empty.
        photos = new String[1];
        photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
        if (user.getPhoto() != null && !user.getPhoto().equals("")) {

            // The photo field is a JSON array of URL strings, parsed with fastjson.
            List<String> data = JSON.parseArray(user.getPhoto(), String.class);
            // One extra slot is kept for the head image. A photo JSON array of 3 URLs gives an
            // array of 4.
            photos = new String[data.size() + 1];
            photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
            for (int i = 0; i < data.size(); i++) {
                photos[i + 1] = NetImageTools.getRealUrl(data.get(i));
            }
        }
    }

    /**
     * A null or empty list only clears the flow layout; otherwise it is cleared and rebuilt with
     * one TextView per tag.
     */
    private void initTag(List<String> tags) {
        if (tags != null&&tags.size()>0) {
            fllTag.removeAllViews();
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Runs from the last index down, so tags appear in reverse list order: [a, b, c] is
            // shown as c, b, a.
            for (int i = tags.size()-1; i >= 0; i--) {
                TextView tvTag = new TextView(getActivity());
                // Each id is the index times four, so index 3 gets id 12 and ids differ per tag.
                tvTag.setId(i << 2);
                tvTag.setTextColor(Color.rgb(255, 255, 255));
                tvTag.setLayoutParams(layoutParam);
                tvTag.setBackgroundResource(R.drawable.txt_user_info_flag);
                // Trimming removes stray spaces left by the two-space split, e.g. " b" becomes
                // "b".
                tvTag.setText(tags.get(i).toString().trim());
                fllTag.addView(tvTag);
            }

        } else{
        	fllTag.removeAllViews();
        }
    }

    private String tagToStr(List<String> lsTags) {
        if (lsTags == null) {
            return "";
        } else {
            StringBuilder strBuilder = new StringBuilder();
            for (int i = 0; i < lsTags.size(); i++) {
                // Every tag, the last one included, is followed by two spaces: ["a", "b"] gives "a
                // b  ".
                strBuilder.append(lsTags.get(i).toString()).append("  ");
            }
            return strBuilder.toString();
        }


    }

    /**
     * Splits on exactly two spaces: "a  b  " gives [a, b] because split drops trailing empty
     * strings, and null or "" gives an empty list.
     */
    private List<String> strTagToList(String tagStr) {
        List<String> items = new ArrayList<String>();
        if (tagStr != null && tagStr.length() > 0) {
            int i = 0;
            for (String item : tagStr.split("  ")) {

                // Because i always equals the list size, this add appends at the end.
                items.add(i, item);
                i++;
            }
        }
        return items;
    }

    private void show(final User user) {
    	tvMsg.setText(user.getMsg());
    	tvType.setText(user.getType());
    	tvEmail.setText(user.getEmail());
    	tvCity.setText(user.getCity());
    	// Only "0" selects the boy string; any other gender value shows the girl string.
    	tvSex.setText(user.getGender().equals("0") ? R.string.boy
				: R.string.girl);
    	tvNickname.setText(user.getNickname());
    	// A null like count shows an empty text; otherwise the count is shown as an int followed
    	// by a fixed suffix.
    	tvHot.setText(user.getLikeNum() == null ? "" : user.getLikeNum().intValue()
				+ "人喜欢TA");
		tvLevel.setText("积分：" + user.getPoint());
		tvWeight
				.setText(user.getWeight() != null ? user.getWeight() + "KG"
						: null);
		tvHeight
				.setText(user.getHeight() != null ? user.getHeight() + "CM"
						: null);
		tvPurpose.setText(user.getPurpose() != null ? user.getPurpose()
				.toString() : null);
		tvEducation.setText(user.getEducation() != null ? user.getEducation()
				.toString() : null);
		tvMaritalStatus
				.setText(user.getMaritalStatus() != null ? user.getMaritalStatus()
						.toString() : null);
		tvIncome.setText(user.getIncome() != null ? user.getIncome()
				.toString() : null);
		tvIndustry.setText(user.getIndustry() != null ? user.getIndustry()
				.toString() : null);
		// Age is the difference of the Date.getYear values, so only the year part counts: getYear
		// 124 minus 90 gives 34, whatever the month or day.
		tvAge.setText(user.getBirthday() != null ? ((new Date()).getYear() - user
				.getBirthday().getYear()) + "" : null);
		
		initTag(strTagToList(user.getTag()));
    }


}
