/*
 * Shows one user's profile and, when it belongs to the logged-in user, lets each field be edited
 * through dialogs. onCreate runs init, which picks the user from saved state, then the launching
 * intent's "data" extra, then the stored config user. It then binds the views, builds the photo
 * pager, the action-bar popup and the texts, and places a FragmentProfile. Every editor changes
 * the shared user object and calls update, which sends it through AppService and redraws from the
 * server's reply. initData must run first because it sets user and mine, which all later steps
 * read; findContentView must bind pager before refreshPhoto gives it an adapter.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.Unread;
import com.solnelix.android.adapter.UserInfoHeadAdapter;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.entity.usertype.Education;
import com.solnelix.android.entity.usertype.Income;
import com.solnelix.android.entity.usertype.Industry;
import com.solnelix.android.entity.usertype.MaritalStatus;
import com.solnelix.android.entity.usertype.Purpose;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DateUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.view.FlowLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserInfoEditActivity extends Base {

    private ViewPager pager;
    private CirclePageIndicator pageIndicator;
    private FlowLayout fllTag;
    /**
     * Choices for the role dialog in changRole, filled by initData from the user's gender: the
     * R.string.baomi text plus three fixed codes per gender; only gender values 0 and 1 fill it,
     * any other value leaves it null.
     */
    private String[] type;
    private TextView tvMsg, tvType, tvEmail, tvNickname, tvUnreadLike, tvCity, tvSex,
            tvHot, tvLevel, tvUsername, tvHeight, tvWeight, tvIndustry, tvIncome, tvEducation,
            tvPurpose, tvMaritalStatus, tvAge;
    private String photo;
    private boolean mine = true;
    /**
     * The profile being shown and edited; editors mutate it in place before update sends it, and
     * onSaveInstanceState keeps it across recreation.
     */
    private User user;
    /**
     * Image URLs for the pager: index 0 is the head image, the rest come from the user's photo
     * JSON; the same array is handed to the full-screen viewer.
     */
    private String[] photos;
    private User localuser;
    private UserInfoHeadAdapter userInfoHeadAdapter;
    private static final int REQUEST_CODE_PROFILE = 1;
    /**
     * Used with startActivityForResult for PhotosActivity; on RESULT_OK onActivityResult rebuilds
     * the whole screen.
     */
    public static final int REQUEST_CODE_PHOTO = 2;
    /**
     * Key of a nested Bundle in the saved state that holds the photos array under savedPhotos.
     */
    private static final String savedBund = "SAVED_BUND";
    private static final String savedPhotos = "SAVED_PHOTOS";
    /**
     * Created in initActionBar after the click listener is set, which is why that listener checks
     * it for null.
     */
    private PopupMenu popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);
        localuser = Config.getAppConfig(this).getUser();
        init(savedInstanceState);

    }

    /**
     * Also called from onActivityResult with null once PhotosActivity returns OK, which redoes the
     * whole setup, including a new popup and a fresh FragmentProfile.
     */
    private void init(Bundle savedInstanceState) {
        initData(savedInstanceState);
        findContentView();
        refreshPhoto();
        initActionBar();
        show(user);
        showProfile(user);

    }

    /**
     * The user's extra rows (FragmentProfile), whose button opens ProfileActivity with
     * REQUEST_CODE_PROFILE.
     */
    private void showProfile(User user) {
        FragmentProfile fragment = new FragmentProfile();
        Bundle args = new Bundle();
        args.putSerializable("data", user);
        fragment.setArguments(args);
        // replace swaps out any earlier fragment in info_profile, so calling this again, as
        // onActivityResult does, leaves a single FragmentProfile rather than a stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.info_profile, fragment).commit();
    }

    private void initActionBar() {
        setActionBarDoSomeIcon(R.drawable.sc_dosome);
        setActionBarDoSomeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.show();
                }
            }
        });
        popup = new PopupMenu(this, getActionBarDoSomeView());
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.user_head_edit_menu, popup.getMenu());
        popup.getMenu().findItem(R.id.btn_photo_up).setTitle(
                String.format(getResources().getString(R.string.photo24), 12));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The head-icon item opens UserSettingActivity without waiting for a result; the
                // photo item waits for PhotosActivity so onActivityResult can rebuild on
                // RESULT_OK. Neither branch checks mine. Returning true marks the click as
                // handled.
                switch (menuItem.getItemId()) {
                    case R.id.btn_headicon_up:
                        startActivity(new Intent(UserInfoEditActivity.this, UserSettingActivity.class));
                        break;
                    case R.id.btn_photo_up:
                        Intent intent = new Intent(UserInfoEditActivity.this, PhotosActivity.class);
                        intent.putExtra("data", user);
                        startActivityForResult(intent, REQUEST_CODE_PHOTO);
                        break;
                }
                return true;
            }
        });
    }

    private void findContentView() {
        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvUnreadLike = (TextView) findViewById(R.id.unread_like_num);
        tvMsg = (TextView) findViewById(R.id.tv_i_mystyle);
        tvEmail = (TextView) findViewById(R.id.tv_i_email);
        tvNickname = (TextView) findViewById(R.id.tv_i_nikename);
        tvCity = (TextView) findViewById(R.id.tv_i_city);
        tvSex = (TextView) findViewById(R.id.tv_i_sex);
        tvType = (TextView) findViewById(R.id.tv_i_role);
        fllTag = (FlowLayout) findViewById(R.id.fll_i_tags);
        tvHot = (TextView) findViewById(R.id.tv_i_info_hot);
        tvLevel = (TextView) findViewById(R.id.tv_i_info_level);
        tvEducation = (TextView) findViewById(R.id.tv_education);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvIncome = (TextView) findViewById(R.id.tvIncome);
        tvMaritalStatus = (TextView) findViewById(R.id.tv_mstatus);
        tvPurpose = (TextView) findViewById(R.id.tv_purpose);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvIndustry = (TextView) findViewById(R.id.tvIndustry);
        tvAge = (TextView) findViewById(R.id.tv_i_age);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.i_info_indicator);
        pager = (ViewPager) findViewById(R.id.i_info_pager);
        // A click on the pager itself opens the full-screen picture viewer through viewClick.
        pager.setOnClickListener(viewClick);
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    private void initData(Bundle savedInstanceState) {

        // Assumes the saved state was written by onSaveInstanceState; otherwise
        // getBundle(savedBund) returns null and the chained call throws.
        if (savedInstanceState != null) {
            photos = savedInstanceState.getBundle(savedBund).getStringArray(savedPhotos);
        }
        // Source order for the user: saved state first, then the launching intent's "data" extra,
        // and if neither gives one, the stored logged-in user.
        if (savedInstanceState == null) {
            user = (User) getIntent().getSerializableExtra("data");
        } else {
            user = (User) savedInstanceState.getSerializable("data");
        }
        if (user == null) {
            user = Config.getAppConfig(this).getUser();
        }
        // getId() must be non-null here, since equals is called on it.
        if (user.getId().equals(
                Config.getAppConfig(this).getUserId())) {
            mine = true;
        } else {
            mine = false;
        }
        getSupportActionBar().setTitle(user.getNickname());
        // getGender() must parse as an int, or parseInt throws NumberFormatException.
        switch (Integer.parseInt(user.getGender())) {
            case 0:
                type = new String[4];
                type[0] = getResources().getString(R.string.baomi);
                type[1] = "1";
                type[2] = "0";
                type[3] = "0.5";

                break;

            case 1:
                type = new String[4];
                type[0] = getResources().getString(R.string.baomi);
                type[1] = "T";
                type[2] = "P";
                type[3] = "H";
                break;
        }
    }

    /**
     * Rebuilds photos from the current user and installs a new adapter each time, so it is rerun
     * whenever user is replaced, as in init and loadData.
     */
    private void refreshPhoto() {
        // Without a photo string, or with an empty one, the array holds only the head image.
        photos = new String[1];
        photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
        if (user.getPhoto() != null && !user.getPhoto().equals("")) {
            // The photo field holds a JSON array of strings, parsed with fastjson. Example: head
            // "h.jpg" and photo ["a.jpg","b.jpg"] give three entries h, a, b, each passed through
            // NetImageTools.getRealUrl.
            List<String> photoData = JSON.parseArray(user.getPhoto(), String.class);
            photos = new String[photoData.size() + 1];
            photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
            for (int i = 0; i < photoData.size(); i++) {
                photos[i + 1] = NetImageTools.getRealUrl(photoData.get(i));
            }
        }
        // The indicator is attached after the adapter is set so it counts the new pages.
        userInfoHeadAdapter = new UserInfoHeadAdapter(getSupportFragmentManager(), photos, this);
        pager.setAdapter(userInfoHeadAdapter);
        pageIndicator.setViewPager(pager);
    }

    /**
     * 初始化标签
     *
     * @param tags
     */
    private void initTag(List<String> tags) {

        // Clears and redraws every chip, so show can call it after each server reply.
        fllTag.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        // Only one's own profile gets the "+" chip; it is added first, yet it ends up after all
        // tags because each tag below is inserted at index 0.
        if (mine) {
            TextView tvTagAdd = new TextView(this);
            tvTagAdd.setText("+");
            tvTagAdd.setBackgroundResource(R.drawable.btn_info_addbg);
            tvTagAdd.setLayoutParams(layoutParams);
            tvTagAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTag(v);
                }
            });
            fllTag.addView(tvTagAdd);
        }
        if (tags != null && tags.size() > 0) {
            // Walking backwards while inserting at 0 keeps list order. For tags [a, b] the layout
            // goes from [+] to [b, +] to [a, b, +].
            for (int i = tags.size() - 1; i >= 0; i--) {
                TextView tvTag = new TextView(this);
                // the tag's index is encoded in the view id, see deleteTag
                tvTag.setId(i << 2);
                tvTag.setTextColor(Color.rgb(255, 255, 255));
                tvTag.setLayoutParams(layoutParams);
                tvTag.setBackgroundResource(R.drawable.txt_user_info_flag);
                // Text is trimmed only for display; the entry in the tag string keeps its spaces.
                tvTag.setText(tags.get(i).toString().trim());
                tvTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chips are also drawn on other users' profiles, but there deleteTag
                        // returns at once because mine is false.
                        deleteTag(v);
                    }
                });
                fllTag.addView(tvTag, 0);
            }
        }
    }

    /**
     * Opens UIHelper's picture view with every URL in photos; registered on the pager in
     * findContentView.
     */
    private View.OnClickListener viewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UIHelper.toPictureShow(UserInfoEditActivity.this, photos, false);
        }
    };

    /**
     * 删除标签
     *
     * @param view - 标签按钮
     */
    private void deleteTag(final View view) {
        if (view == null || !mine) {
            return;
        }
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle("警告")
                .setMessage("确定要删除该标签？").setCancelable(true)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the list from the user's tag string and removes the index
                        // recovered from the chip id: the third chip has id 2 << 2 = 8, and 8 >> 2
                        // = 2. The index matches only while user's tag string is the one the chips
                        // were drawn from.
                        List<String> lsTags = strTagToList(user.getTag());
                        int tagIndex = view.getId() >> 2;
                        lsTags.remove(tagIndex);
                        // Written back as a string and sent; the chips are redrawn by show once
                        // the server replies.
                        user.setTag(tagToStr(lsTags));
                        update(user);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * 添加标签
     *
     * @param view
     */
    public void addTag(View view) {
        if (!mine) {
            return;
        }
        final EditText editText = new EditText(this);
        editText.requestFocus();
        editText.setHint("添加标签");
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(editText)
                .setTitle("添加标签").setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.cancle), null).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 添加标签
                List<String> lsTags = strTagToList(user.getTag());
                // Appends at the end; a blank entry is added too, but strTagToList drops blank
                // pieces when the string is read back.
                lsTags.add(lsTags.size(), editText.getText().toString().trim());
                user.setTag(tagToStr(lsTags));
                update(user);
            }
        }).show();
    }

    /**
     * Each tag is followed by two spaces, the separator strTagToList splits on: [a, b] becomes "a
     * b  ". A null list gives an empty string.
     */
    private String tagToStr(List<String> lsTags) {
        if (lsTags == null) {
            return "";
        }
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < lsTags.size(); i++) {
            strBuilder.append(lsTags.get(i).toString()).append("  ");
        }

        return strBuilder.toString();
    }

    /**
     * Reverses tagToStr: "a  b  " splits on two spaces into a and b. Blank pieces are skipped, and
     * null or empty input gives an empty list that callers can add to or remove from. Adding at i,
     * the count of kept items, is the same as appending.
     */
    private List<String> strTagToList(String tagStr) {
        List<String> items = new ArrayList<>();
        if (tagStr == null || tagStr.length() <= 0) {
            return items;
        }
        int i = 0;
        for (String item : tagStr.split("  ")) {
            if (item.trim().equals("")) {
                continue;
            }
            items.add(i, item);
            i++;
        }
        return items;
    }

    /**
     * 个性展示
     *
     * @param v -
     */
    public void changMsg(View v) {

        if (!mine) {
            return;
        }
        final EditText et = new EditText(this);
        // Prefills with the text currently on screen, not with the user field; an empty result is
        // still saved.
        et.setText(tvMsg.getText().toString());
        et.requestFocus();
        et.setFocusable(true);

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et)
                .setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                user.setMsg(et.getText().toString());
                update(user);
            }
        }).setTitle(R.string.msg).show();
    }

    /**
     * Photos go in a nested Bundle and user goes under "data", the keys initData reads back; user
     * must be Serializable for putSerializable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle savedBundle = new Bundle();
        savedBundle.putStringArray(savedPhotos, photos);
        outState.putBundle(savedBund, savedBundle);
        outState.putSerializable("data", user);

    }

    public void toPhotos(View v) {
        if (!mine) {
            return;
        }
        // Page 0 of the pager is the head image, so that page leads to UserSettingActivity; any
        // other page opens PhotosActivity for a result, the same as the popup's photo item.
        if (pager.getCurrentItem() == 0) {
            startActivity(new Intent(this, UserSettingActivity.class));
        } else {
            Intent intent = new Intent(this, PhotosActivity.class);
            intent.putExtra("data", user);
            startActivityForResult(intent, REQUEST_CODE_PHOTO);
        }
    }

    public void changNickname(View v) {
        if (!mine) {
            return;
        }
        final EditText et = new EditText(this);
        et.setText(tvNickname.getText().toString());
        et.requestFocus();
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et)
                .setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank or whitespace-only names are not sent: the field gets an error and a
                // shake, and update is skipped. Otherwise the untrimmed text is stored.
                if (et.getText().toString().trim().length() < 1) {
                    et.setError(getResources().getString(R.string.zhishao));
                    Animation shake = AnimationUtils.loadAnimation(UserInfoEditActivity.this, R.anim.shake);
                    et.startAnimation(shake);
                    return;
                }
                user.setNickname(et.getText().toString());
                update(user);
            }
        }).setTitle(R.string.nickname).show();
    }

    public void changCity(View v) {
        if (!mine) {
            return;
        }
        final EditText et = new EditText(this);
        et.setText(tvCity.getText().toString());
        et.requestFocus();
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et)
                .setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any text, empty included, is stored as typed and sent.
                user.setCity(et.getText().toString());
                update(user);
            }
        }).setTitle(R.string.city).show();
    }


    public void changEmail(View v) {
        if (!mine) {
            return;
        }
        final EditText et = new EditText(this);
        et.setText(tvEmail.getText().toString());
        et.requestFocus();
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et)
                .setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                user.setEmail(et.getText().toString());
                update(user);
            }
        }).setTitle(getString(R.string.email) + "(其他用户不可见)").show();
    }

    public void changeHeight(View view) {
        if (!mine) {
            return;
        }
        final EditText et = new EditText(this);
        // Prefilled only when a height is already set.
        if (user.getHeight() != null) et.setText(user.getHeight() + "");
        et.requestFocus();
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et)
                .setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input keeps the old height, but update still sends the user. A digit
                // string beyond Integer.MAX_VALUE, such as 3000000000, makes parseInt throw
                // NumberFormatException.
                if (!et.getText().toString().isEmpty())
                    user.setHeight(Integer.parseInt(et.getText().toString()));
                update(user);
            }
        }).setTitle(R.string.height).show();
    }


    public void changeWeight(View view) {
        if (!mine) {
            return;
        }
        final EditText et = new EditText(this);
        if (user.getWeight() != null) et.setText(user.getWeight() + "");
        et.requestFocus();
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et)
                .setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same rules as changeHeight: empty input keeps the old weight, and update runs
                // either way.
                if (!et.getText().toString().isEmpty())
                    user.setWeight(Integer.parseInt(et.getText().toString()));
                update(user);
            }
        }).setTitle(R.string.body_type).show();
    }

    public void changeIndustry(View view) {
        if (!mine) {
            return;
        }

        int index = 0;

        // Rows show each constant's toString in declaration order, and a pick maps back through
        // valueOf, which looks up by constant name. This works only while toString returns the
        // name; otherwise valueOf throws IllegalArgumentException.
        Industry[] industries = Industry.values();
        final String[] strings = new String[industries.length];
        for (Industry industry : industries) {
            strings[index++] = industry.toString();
        }

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setItems(strings, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the tapped row, the same index into strings.
                        user.setIndustry(Industry.valueOf(strings[which]));
                        update(user);
                    }
                }).setCancelable(true).setTitle(R.string.industry).show();
    }


    public void changeIncome(View view) {
        if (!mine) {
            return;
        }

        int index = 0;

        // Same round trip as changeIndustry: toString gives the rows and valueOf maps back, so
        // each Income's toString must equal its constant name.
        Income[] incomes = Income.values();
        final String[] strings = new String[incomes.length];
        for (Income income : incomes) {
            strings[index++] = income.toString();
        }

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setItems(strings, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        user.setIncome(Income.valueOf(strings[which]));
                        update(user);
                    }
                }).setCancelable(true).setTitle(R.string.income).show();


    }

    public void changeEducation(View view) {
        if (!mine) {
            return;
        }

        int index = 0;

        // Same toString and valueOf round trip, so each Education's toString must equal its name.
        Education[] educations = Education.values();
        final String[] strings = new String[educations.length];
        for (Education education : educations) {
            strings[index++] = education.toString();
        }

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setItems(strings, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        user.setEducation(Education.valueOf(strings[which]));
                        update(user);
                    }
                }).setCancelable(true).setTitle(R.string.education).show();
    }

    public void changeMaritalStatus(View view) {
        if (!mine) {
            return;
        }
        int index = 0;

        // Same toString and valueOf round trip, so each MaritalStatus's toString must equal its
        // name.
        MaritalStatus[] statuses = MaritalStatus.values();
        final String[] strings = new String[statuses.length];
        for (MaritalStatus status : statuses) {
            strings[index++] = status.toString();
        }

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setItems(strings, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        user.setMaritalStatus(MaritalStatus.valueOf(strings[which]));
                        update(user);
                    }
                }).setCancelable(true).setTitle(R.string.maritalStatus).show();
    }

    public void changePurpose(View view) {
        if (!mine) {
            return;
        }
        int index = 0;

        // Same toString and valueOf round trip, so each Purpose's toString must equal its name.
        Purpose[] purposes = Purpose.values();
        final String[] strings = new String[purposes.length];
        for (Purpose purpose : purposes) {
            strings[index++] = purpose.toString();
        }

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setItems(strings, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        user.setPurpose(Purpose.valueOf(strings[which]));
                        update(user);
                    }
                }).setCancelable(true).setTitle(R.string.purpose).show();
    }


    public void changTag(View v) {
        if (!mine) {
            return;
        }
        final EditText et = new EditText(this);
        et.setHint("添加一个喜欢的标签");
        et.requestFocus();
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et)
                .setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike addTag, this replaces the whole tag string with the typed text, so text
                // with two spaces in a row is read back by strTagToList as several tags.
                user.setTag(et.getText().toString());
                update(user);
            }
        }).setTitle(R.string.tag).show();
    }

    public void changRole(View v) {
        if (!mine) {
            return;
        }
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setCancelable(true)
                .setItems(type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the chosen string from the gender-based type array, and show
                        // displays it as it is in tvType.
                        user.setType(type[which]);
                        update(user);
                    }
                }).setTitle(R.string.juese).show();
    }

    public void showWhoLikeyou(View v) {
        // Opens LikeUsersActivity with no extras, whether or not the profile is one's own.
        Intent intent = new Intent(this, LikeUsersActivity.class);
        startActivity(intent);
    }

    /**
     * On success the server's copy is stored as the logged-in user and drawn by show, while the
     * user field keeps the locally edited object; the photo pager is not rebuilt here.
     */
    private void update(User user) {
        AppService.getInstance(this).modifyInfo(user, new ServiceFinished<UserResult>() {
            @Override
            public void onSuccess(UserResult object) {
                super.onSuccess(object);
                Config.getAppConfig(UserInfoEditActivity.this).setUser(object.getResults());
                show(object.getResults());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unread.unreadLikeMe is a shared counter read on every resume: a positive count shows the
        // badge, which also opens LikeUsersActivity, and zero or less hides it.
        if (Unread.unreadLikeMe > 0) {
            tvUnreadLike.setVisibility(View.VISIBLE);
            tvUnreadLike.setText(Unread.unreadLikeMe + "");
            tvUnreadLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(UserInfoEditActivity.this, LikeUsersActivity.class));
                }
            });
        } else {
            tvUnreadLike.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on every return to my own profile, including after the settings and photo screens.
        if (mine) {
            loadData();
        }
    }

    private void loadData() {
        // Shows the stored user at once, then replaces it with a fresh copy from the server. Only
        // called for my own profile, so the stored logged-in user is the one shown.
        User newUser = Config.getAppConfig(this).getUser();
        user = newUser;
        refreshPhoto();
        show(newUser);
        AppService.getInstance(this).getUser(user.getId(), new ServiceFinished<UserResult>(this, false) {
            @Override
            public void onSuccess(final UserResult object) {
                super.onSuccess(object);
                // The reply replaces both the stored user and the field, then the pager and the
                // texts are rebuilt from it.
                Config.getAppConfig(UserInfoEditActivity.this).setUser(object.getResults());
                user = object.getResults();
                refreshPhoto();
                show(user);
            }
        });
    }

    /**
     * Fills the texts from its argument, which may be a server reply rather than the user field;
     * the tag chips it draws still use mine and, when clicked, the user field.
     */
    private void show(User user) {
        tvUsername.setText(user.getUsername());
        tvMsg.setText(user.getMsg());
        tvType.setText(user.getType());
        tvEmail.setText(user.getEmail());
        tvCity.setText(user.getCity());
        // Gender "0" shows R.string.boy and any other value R.string.girl; getGender() must not be
        // null.
        tvSex.setText((user.getGender().equals("0") ? R.string.boy : R.string.girl));
        tvNickname.setText(user.getNickname());
        ((TextView) findViewById(R.id.tv_i_info_name)).setText(user.getNickname());
        // R.string.like_you is a format string filled with the like count.
        tvHot.setText(String.format(getResources().getString(R.string.like_you), user.getLikeNum()));

        // Concatenating with "" makes the value text; setText with an int argument would look it
        // up as a string resource id instead.
        tvLevel.setText(user.getPoint() + "");
        initTag(strTagToList(user.getTag()));
        if (!mine) {
            findViewById(R.id.imv_head_edit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.imv_head_edit).setVisibility(View.GONE);
        }

        // Missing optional values pass null, which clears the text instead of leaving an earlier
        // user's value. Weight and height get KG and CM suffixes, so 60 shows as 60KG.
        tvWeight.setText((user.getWeight() != null) ? user.getWeight() + "KG" : null);
        tvHeight.setText((user.getHeight() != null) ? user.getHeight() + "CM" : null);
        tvPurpose.setText((user.getPurpose() != null) ? user.getPurpose().toString() : null);
        tvEducation.setText((user.getEducation() != null) ? user.getEducation().toString() : null);
        tvMaritalStatus.setText((user.getMaritalStatus() != null) ? user.getMaritalStatus().toString() : null);
        tvIncome.setText((user.getIncome() != null) ? user.getIncome().toString() : null);
        tvIndustry.setText((user.getIndustry() != null) ? user.getIndustry().toString() : null);
        // tv_i_age shows the birthday as formatted by DateUtil.dateToString.
        tvAge.setText((user.getBirthday() != null) ? DateUtil.dateToString(user.getBirthday()) : null);
    }

    /**
     * Shared with the date callback: datePic sets it to now, and onDateSet overwrites only year,
     * month and day, so the stored birthday keeps the current time of day.
     */
    private Calendar calendar;

    private String dateSet;

    public void datePic(View view) {
        if (!mine) {
            return;
        }
        // The picker opens on today's date, not on the saved birthday.
        calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(UserInfoEditActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                // DatePicker's monthOfYear is zero-based, the same base Calendar.MONTH uses, so it
                // is stored without adjustment.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                user.setBirthday(calendar.getTime());
                update(user);
            }
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getString(R.string.birthday) + "(仅显示年龄)");
        if (!datePickerDialog.isShowing()) {
            datePickerDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // ProfileActivity stored the user the server returned.
                case REQUEST_CODE_PROFILE:
                    showProfile(Config.getAppConfig(this).getUser());
                    break;
                case REQUEST_CODE_PHOTO:
                    // init(null) redoes setup as on a first start, so user again comes from the
                    // launching intent's extra or the stored config, and the pager, popup and
                    // profile fragment are all rebuilt.
                    init(null);
            }
        }
    }
}
