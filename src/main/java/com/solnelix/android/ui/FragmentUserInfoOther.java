/*
 * Shows another user's profile space: a list header with avatar, blurred background, VIP badge,
 * distance, last login time and a follow toggle, above one ListView whose adapter is swapped by a
 * radio group among posts, profile details, gifts and following/followers. onCreateView builds the
 * views and shows posts first, then loadData fetches the follow state and the full user record,
 * and showUser fills the header from that record. Each paged tab shows its cached first page at
 * once, then builds a new ListViewPager whose page-1 reply replaces those rows and rewrites the
 * cache. The shared user field feeds every request, and an action-bar popup offers blocking and
 * reporting.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.GiftuserAdapter;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.adapter.UserInfo;
import com.solnelix.android.adapter.UserInfoAdapter;
import com.solnelix.android.cache.Cache;
import com.solnelix.android.cache.CacheService;
import com.solnelix.android.entity.BooleanResult;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.DistanceUtil;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.ImageTools;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.view.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Must be hosted by a Base activity, because showPopup and showUser cast getActivity() to Base to
 * reach the action bar.
 */
public class FragmentUserInfoOther extends TuduFragment {

    /**
     * One list serves every tab: only its adapter and item listeners change, while the header
     * added in initView stays on top for all of them.
     */
    private ListView mListView;
    /**
     * Pager of the tab on screen. Each paged tab builds a new one, after removing the old one's
     * footer so footers don't stack on the shared list.
     */
    private ListViewPager pager;

    /**
     * Each cache key is a prefix joined to the viewed user's id, for example "cache_key_fans" +
     * "42" gives "cache_key_fans42", so cached lists of different users don't overwrite each
     * other.
     */
    public static final String CACHE_KEY_ATT_USER = "cache_key_att_user";
    public static final String CACHE_KEY_FANS = "cache_key_fans";
    public static final String CACHE_KEY_NOTE = "cache_key_note";
    public static final String CACHE_KEY_GIFTS = "cache_key_gifts";

    private RoundedImageView imgUsericon;
    private ImageView imgImage01;

    private TextView tvMessage, tvHeight, tvNickName, tvAttention;
    private TextView tvSendMsg;
    private ImageView imgVip;
    private TextView  tvAge,tvCity,tvType, tvNickname, tvSex, tvTag, tvWeight, tvPoint, tvLocation,
            tvMsg, tvSignature, tvInfoEdit, tvMaritalStatus, tvEducation, tvPurpose, tvIncome, tvIndustry;
    private RadioGroup radioGroup;
    private RadioButton rbFollow;
    private ImageView imvHeadBg;
    private Button btnBuyVip, btnGift;

    public static final int REQUEST_CODE_PHOTO = 2;
    public static final int REQUEST_CODE_HEADIMAGE = 1;
    public static final int REQUEST_CODE_BUYVIP = 3;
    private static final int REQUEST_CODE_PROFILE = 0;

    private UserAdapter mUserAdapterFans, mUserAdapterFollow;
    private NoteAdapter mNoteAdapter;
    private UserInfoAdapter mUserInfoAdapter;
    private GiftuserAdapter mGiftuserAdapter;

    /**
     * isAttention holds the follow state: loadData sets it from the server and changeFollow flips
     * it before its request returns. isLike is flipped the same way by changeLike.
     */
    private boolean isAttention, isLike;
    /**
     * Starts as the object given to newInstence, comes back from the saved state in onCreate, and
     * is replaced by the server's full record in loadData's getUser callback.
     */
    private User user;
    private TextView lastLogtime;
    /**
     * Which list the follow button last showed: 0 for following, 1 for followers, matching the
     * menu item ids in changeFollowOrFans.
     */
    private int curtFollow = 0;
    private ImageButton like;
    /**
     * URLs for the picture viewer opened by tapping the avatar: the head image first, then any
     * gallery photos. It is null until showUser has run.
     */
    private String photos[];
    private View infoView;
    /**
     * False until the first pick from the follow popup, so that first pick of "following" still
     * loads even though curtFollow already starts at 0.
     */
    private boolean isShowedOne = false;

    /**
     * The user is set straight on the field, not in fragment arguments, so onSaveInstanceState
     * must store it for onCreate to restore after the fragment is recreated.
     */
    static FragmentUserInfoOther newInstence(User user) {
        // 数据初始化
        FragmentUserInfoOther fragment = new FragmentUserInfoOther();
        fragment.user = user;
        Log.i("FragmentInfoOther", "FragmentInfoOther be opengd");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the nested bundle that onSaveInstanceState wrote under "datas", holding the
            // user under "user".
            user = (User) savedInstanceState.getBundle("datas").get("user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the root layout's own layout params are not applied from a
        // container.
        View view = inflater.inflate(R.layout.listview_user_other, null);
        initView(inflater, view);
        // With no user nothing is fetched and no list is set; otherwise the posts tab is the
        // default view while loadData runs in the background.
        if (user != null) {
            loadData();
            showPosted();
            if (user.getVip() != null) {
                // Sent with a null callback, so any response is ignored here; it runs only when
                // the passed user already has a VIP value.
                new HttpUtil(getActivity()).ajax(RestApi.getUrl("refreshVipById?userId="+user.getId(), getActivity()), String.class, null);
            }
        }

        // Runs even when user is null, but the menu actions use user.getId() and need it set by
        // the time an item is picked.
        showPopup();

        return view;
    }

    /**
     * Fills the detail labels from a user. Weight and height get a unit suffix, so a weight of
     * "70" shows as "70KG", and null shows as empty. Age is the difference of the two year
     * numbers, so a birth year 30 below the current year shows "30".
     */
    private void show(User user) {
        tvMsg.setText(user.getMsg());
        tvType.setText(user.getType());
        tvCity.setText(user.getCity());
        tvSex.setText(user.getGender().equals("0")?R.string.boy :R.string.girl);
        tvNickname.setText(user.getNickname());
        tvWeight.setText(user.getWeight()!=null?user.getWeight() + "KG":null);
        tvHeight.setText(user.getHeight()!=null?user.getHeight() + "CM":null);
        tvPurpose.setText(user.getPurpose()!=null?user.getPurpose().toString():null);
        tvEducation.setText(user.getEducation()!=null?user.getEducation().toString():null);
        tvMaritalStatus.setText(user.getMaritalStatus()!=null?user.getMaritalStatus().toString():null);
        tvIncome.setText(user.getIncome()!=null?user.getIncome().toString():null);
        tvIndustry.setText(user.getIndustry()!=null?user.getIndustry().toString():null);
        tvAge.setText(user.getBirthday()!=null ? new Date().getYear() - user.getBirthday().getYear()+"": null);
    }

    /**
     * Builds the overflow menu anchored to Base's action-bar view and makes the action-bar icon
     * open it. The menu offers blocking and reporting against the viewed user.
     */
    private void showPopup() {
        final Base base = (Base) getActivity();
        final PopupMenu popup = new PopupMenu(getActivity(), base.getActionBarDoSomeView());
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.users_other_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.block:
                        // Asks the server whether this user is already blocked. A true result
                        // leads to the unblock dialog and false to the block dialog, so the one
                        // menu item toggles.
                        AppService.getInstance(getActivity()).isShielding(Config.getAppConfig(getActivity()).getUserId(),
                                user.getId(), new ServiceFinished<BooleanResult>(getActivity(),false) {

                                    @Override
                                    public void onSuccess(BooleanResult object) {
                                        super.onSuccess(object);
                                        if(object.isResults()){
                                            deleteShielding();
                                        }else {
                                            postShielding();
                                        }
                                    }
                                });

                        break;
                    case R.id.spam:
                       // The order of these reasons matters: index 4, the last one, opens a
                       // free-text dialog instead of reporting straight away.
                       final String[] items = {getResources().getString(R.string.spam_reason_advertising),
                                getResources().getString(R.string.spam_reason_gender_harassment),
                                getResources().getString(R.string.spam_reason_harassment),
                                getResources().getString(R.string.spam_not_gay),
                                getResources().getString(R.string.spam_reason_other)};
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.spam_reason_select)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {
                                            // Reasons 0 to 3 are sent as a 1-based number plus the
                                            // reason text, for example picking index 0 sends "1:"
                                            // followed by the advertising reason.
                                            if(which != 4) {
                                                String reason = items[which];
                                                AppService.getInstance(getActivity()).postReport("0", (which + 1) + ":" + reason,
                                                        Config.getAppConfig(getActivity()).getUserId(), user.getId(), new ServiceFinished<Result>(getActivity(), true) {

                                                            @Override
                                                            public void onSuccess(Result object) {
                                                                super.onSuccess(object);
                                                                // The reply can arrive after the fragment has left
                                                                // its activity, when getResources() throws; the
                                                                // catch keeps that from crashing the app.
                                                                try {
                                                                    Toast.makeText(getActivity(), getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });

                                            }else{
                                                // This EditText, captured by the positive-button
                                                // listener, supplies the free-text reason.
                                                final EditText et = new EditText(getActivity());
                                                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.AlertDialogCustom)).setTitle(R.string.spam_reason_select)
                                                        .setView(et)
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // The typed text is sent after a fixed prefix
                                                                // instead of a number; an empty box still sends the
                                                                // prefix alone.
                                                                AppService.getInstance(getActivity()).postReport("0", "其他:" + et.getText().toString(),
                                                                        Config.getAppConfig(getActivity()).getUserId(), user.getId(), new ServiceFinished<Result>(getActivity(), true) {
                                                                            @Override
                                                                            public void onSuccess(Result object) {
                                                                                super.onSuccess(object);
                                                                                try {
                                                                                    Toast.makeText(getActivity(), getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        });
                                                            }
                                                        })
                                                        .show();
                                            }
                                         }
                                     }
                                ).show();
                        break;
                }
                return true;
            }
        });
        // Shows the action-bar icon and binds it to the popup. Base keeps that listener, so it
        // points at this fragment's popup until something else replaces it.
        base.setActionBarDoSomeIconVisiblity(true);
        base.setActionBarDoSomeOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    /**
     * Finds the sticky bottom controls in the root view and the profile widgets in the header
     * layout. The header is added before any adapter is set, which older ListView versions require
     * for addHeaderView.
     */
    private void initView(LayoutInflater inflater, View view) {
        mListView = (ListView) view.findViewById(R.id.list);
        tvSendMsg = (TextView) view.findViewById(R.id.tv_send_msg);
        tvAttention = (TextView) view.findViewById(R.id.tv_attention);
        View headView = inflater.inflate(R.layout.head_userspace_other, null);
        // 礼物按钮
        btnGift = (Button) headView.findViewById(R.id.button);
        // From here on every position the list reports is shifted by one for this header, which
        // getItemAtPosition in showGift already accounts for.
        mListView.addHeaderView(headView);

        lastLogtime=(TextView)headView.findViewById(R.id.last_logtime);
        // 头背景
        imvHeadBg = (ImageView) headView.findViewById(R.id.imv_space_mine_headpg);
        tvInfoEdit = (TextView) headView.findViewById(R.id.tv_info_edit);
        // 签名
        tvSignature = (TextView) headView.findViewById(R.id.tv_myworld_signature);

        imgUsericon = (RoundedImageView) headView.findViewById(R.id.usericon);
        imgImage01 = (ImageView) headView.findViewById(R.id.image01);
		tvMessage = (TextView) headView.findViewById(R.id.message);

        imgVip= (ImageView) headView.findViewById(R.id.vip);
        tvNickName = (TextView) headView.findViewById(R.id.tv_myworld_name);
        tvSex = (TextView) headView.findViewById(R.id.tv_myworld_sex);
        tvPoint=(TextView)headView.findViewById(R.id.points);
        btnBuyVip=(Button)headView.findViewById(R.id.buyVip);
        tvLocation = (TextView) headView.findViewById(R.id.tv_myworld_location);
        tvTag=(TextView) headView.findViewById(R.id.tag);
        tvType = (TextView) headView.findViewById(R.id.type);
        radioGroup = (RadioGroup) headView.findViewById(R.id.radioGroup);
        rbFollow = (RadioButton) headView.findViewById(R.id.follow);

        imgUsericon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the photos array built in showUser; before that has run the array is
                // still null.
                UIHelper.toPictureShow(getActivity(), photos, false);
            }
        });

        tvSendMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendLetter();
            }
        });
        // The follow radio button opens a menu of its own, because one tab serves two lists; a
        // click fires even when the button is already checked, unlike the group listener.
        rbFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                changeFollowOrFans(rbFollow);
            }
        });

        tvAttention.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeFollow(v);
            }
        });
        // Fires only when the checked button changes, so tapping the current tab again does not
        // reload it.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each tab rebuilds its adapter and, where paged, a new pager, so
                        // switching back to a tab reloads it from its cache and then the server.
                        if (checkedId == R.id.photo) {
                            showImage();
                        } else if (checkedId == R.id.profile) {
                            showProfile();
                        } else if (checkedId == R.id.gift) {
                            showGift();
                        } else if (checkedId == R.id.follow) {
                            // handled by the follow button's own popup
                        } else if (checkedId == R.id.posted) {
                            showPosted();
                        }
                    }
                });

    }

    /**
     * 关注与 粉丝名单的切换
     */
    public void changeFollowOrFans(View v) {
        // Menu item ids 0 and 1 double as the values stored in curtFollow, so the switch can
        // compare them directly.
        android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(getActivity(), v);
        popup.getMenu().add(0, 0, 0, R.string.following_title);
        popup.getMenu().add(0, 1, 0, R.string.followers_title);
        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 0:
                        // Skips the reload when the list picked is the one already chosen;
                        // isShowedOne is needed because curtFollow starts at 0 before anything was
                        // loaded.
                        if (curtFollow == 0 &&
                                isShowedOne) {
                            return true;
                        }
                        // State and button label are updated before the list loads, so the label
                        // names the list now being fetched.
                        curtFollow = 0;
                        rbFollow.setText(R.string.following_title);
                        isShowedOne = true;
                        showFollow();
                        break;
                    case 1:
                        if (curtFollow == 1 &&
                                isShowedOne) {
                            return true;
                        }
                        isShowedOne = true;
                        curtFollow = 1;
                        rbFollow.setText(R.string.followers_title);
                        showFans();
                        break;
                    // Unknown ids return false so the menu is not treated as handled.
                    default:
                        return false;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Opens the messaging screen with the viewed user passed as the "data" extra.
     */
    public void sendLetter() {
        Intent i = new Intent(getActivity(), Letter.class);
        i.putExtra("data", user);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Flips the icon and the flag at once and sends the request with no callback, so the icon
     * shows the new state whatever the server replies.
     */
    public void changeLike(View v) {

        if (isLike) {
            like.setImageResource(R.drawable.ic_likeuser_no);
            isLike = false;
            AppService.getInstance(getActivity()).deleteLike(
                    Config.getAppConfig(getActivity()).getUserId(),
                    user.getId(), "0", null);
        } else {
            like.setImageResource(R.drawable.ic_likeuser_yes);
            isLike = true;
            AppService.getInstance(getActivity()).addLike(
                    Config.getAppConfig(getActivity()).getUserId(),
                    user.getId(), "0", null);
        }
    }

    /**
     * Started for a result with REQUEST_CODE_BUYVIP so the result can be matched to this request.
     */
    public void buyVip(View v) {
        Intent i = new Intent(getActivity(), BuyVipActivity.class);
        startActivityForResult(i, REQUEST_CODE_BUYVIP);
    }

    /**
     * Passes the viewed user as the "data" extra and uses REQUEST_CODE_PHOTO for the result.
     */
    public void toPhotos(View v) {
        Intent i = new Intent(getActivity(), PhotosActivity.class);
        i.putExtra("data", user);

        startActivityForResult(i, REQUEST_CODE_PHOTO);
    }

    /**
     * The view passed in must be a TextView. The label, icon and isAttention flip before the
     * request, so the button shows the new state at once; the server reply only adds a toast.
     */
    public void changeFollow(View v) {
        TextView tv = (TextView) v;
        if (isAttention) {
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_action_attention_nomal, 0, 0, 0);
            tv.setText("关注");
            isAttention = false;
            // Unfollowing sends no callback, so there is no feedback for it beyond the button
            // change.
            AppService.getInstance(getActivity()).deleteAttention(
                    Config.getAppConfig(getActivity()).getUserId(),
                    user.getId(), null);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_action_ignore_nomal, 0, 0, 0);
            tv.setText("取消关注");
            isAttention = true;
            AppService.getInstance(getActivity()).postAttention(
                    Config.getAppConfig(getActivity()).getUserId(),
                    user.getId(), new ServiceFinished<Result>() {

                        @Override
                        public void onSuccess(Result object) {
                            super.onSuccess(object);
                            Toast.makeText(getActivity(),
                                    getString(R.string.event_att,user.getNickname()), Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onNotSuccess(StringResult result) {
                            super.onNotSuccess(result);
                            // A failed follow whose result code is "0001" shows the spam_be
                            // message; other failures get only the base handling in
                            // ServiceFinished.
                            if(result.getResults().equals("0001")){
                                Toast.makeText(getActivity(), R.string.spam_be, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Builds fixed label/value rows from the current user in memory, with no request. Gender "0"
     * maps to the boy label and any other value to the girl label. Item listeners are cleared and
     * the pager footer removed, since this tab has nothing to open or page.
     */
    private void showProfile() {
        btnGift.setVisibility(View.GONE);
        mUserInfoAdapter = new UserInfoAdapter(getActivity());
        List<UserInfo> datas = new ArrayList<>();
        datas.add(new UserInfo(getString(R.string.nickname), user.getNickname()));
        datas.add(new UserInfo(getString(R.string.gender), "0".equals(user.getGender()) ? getString(R.string.boy):getString(R.string.girl)));
        datas.add(new UserInfo(getString(R.string.juese), user.getType()));
        datas.add(new UserInfo(getString(R.string.age), user.getBirthday()!=null ? (new Date().getYear() - user.getBirthday().getYear())+"" : null));
        datas.add(new UserInfo(getString(R.string.city), user.getCity()));
        datas.add(new UserInfo(getString(R.string.msg), user.getMsg()));
        datas.add(new UserInfo(getString(R.string.tag), user.getTag()));

        datas.add(new UserInfo(getString(R.string.body_type), user.getWeight()!=null?user.getWeight() + "KG":null));
        datas.add(new UserInfo(getString(R.string.height), user.getHeight()!=null?user.getHeight() + "CM":null));
        datas.add(new UserInfo(getString(R.string.industry),user.getIndustry()!=null?user.getIndustry().toString():null));
        datas.add(new UserInfo(getString(R.string.income),user.getIncome()!=null?user.getIncome().toString():null));
        datas.add(new UserInfo(getString(R.string.education), user.getEducation()!=null?user.getEducation().toString():null));
        datas.add(new UserInfo(getString(R.string.maritalStatus), user.getMaritalStatus()!=null?user.getMaritalStatus().toString():null));
        datas.add(new UserInfo(getString(R.string.purpose),user.getPurpose()!=null?user.getPurpose().toString():null));

        // Rows whose value is null are still added; how they show is up to UserInfoAdapter.
        mUserInfoAdapter.addItems(datas);
        mListView.setOnItemClickListener(null);
        mListView.setOnItemLongClickListener(null);
        if (pager != null) {
            pager.removeFootView();
        }
        mListView.setAdapter(mUserInfoAdapter);
    }

    /**
     * Posts tab: a fresh adapter shows the cached first page at once, then a new pager fetches
     * pages. Suppose the cache holds 10 notes: they show first; a page-1 reply of 10 clears them
     * and shows the new 10; page 2 then appends to make 20.
     */
    private void showPosted() {
        btnGift.setVisibility(View.GONE);
        mNoteAdapter = new NoteAdapter(getActivity());
        // Hooks the list's item handling to this adapter, as the fans and following tabs do for
        // theirs.
        mNoteAdapter.setSimpleListener(mListView);
        mListView.setAdapter(mNoteAdapter);
        Cache cache = CacheService.getCache(getActivity(),
                CACHE_KEY_NOTE + user.getId());
        // No cache entry or empty content means the list stays empty until the page-1 reply.
        if (cache != null && cache.getContent() != null) {
            NoteResultList cached = Jsoner
                    .parseObjectAgency(cache.getContent(),
                            NoteResultList.class);
            mNoteAdapter.addItems(cached.getResults());
            mNoteAdapter.notifyDataSetChanged();
        }
        if (pager != null) {
            pager.removeFootView();
        }

        // The pager asks getNext for page numbers starting at 1; finished.onFinished() tells it
        // the page has been added so it can fetch the next.
        pager = new ListViewPager(getActivity(), mListView,
                new ListViewPager.PagerService() {

                    @Override
                    public void getNext(final int page,
                                        final ListViewPager.OnServiceFinished finished) {
                        AppService
                                .getInstance(getActivity())
                                .getNotes(user.getId(), null, null, null, "0", null,
                                        false, page, getActivity(),
                                        new ServiceFinished<NoteResultList>(
                                       getActivity(), false) {

                                            @Override
                                            public void onSuccess(
                                                    NoteResultList object) {
                                                super.onSuccess(object);
                                                // Only page 1 clears the adapter and rewrites the
                                                // cache, so the cache holds just the newest first
                                                // page and later pages append to it on screen.
                                                if (page == 1) {
                                                    mNoteAdapter.clear();
                                                    Cache cache = new Cache();
                                                    cache.setContent(JSON
                                                            .toJSONString(object));
                                                    cache.setUrl(CACHE_KEY_NOTE
                                                            + user.getId());
                                                    CacheService
                                                            .saveOrUpdate(
                                                                    getActivity(),
                                                                    cache);
                                                }
                                                mNoteAdapter.addItems(object
                                                        .getResults());
                                                mNoteAdapter
                                                        .notifyDataSetChanged();
                                                // This is reached only from onSuccess, so on a
                                                // failure the pager is not told the page finished.
                                                finished.onFinished();
                                            }
                                        });
                    }
                });
    }

    /**
     * Followers tab, built like showPosted: cached first page, then a new pager whose page-1 reply
     * replaces the rows and the cache entry.
     */
    private void showFans() {
        btnGift.setVisibility(View.GONE);
        mUserAdapterFans = new UserAdapter(getActivity());
        mUserAdapterFans.setSimpleOnItemClickListener(mListView);
        mListView.setAdapter(mUserAdapterFans);
        Cache cache = CacheService.getCache(getActivity(),
                CACHE_KEY_FANS + user.getId());
        if (cache != null && cache.getContent() != null) {
            UserResultList cached = Jsoner
                    .parseObjectAgency(cache.getContent(),
                            UserResultList.class);
            // UserAdapter takes the whole result object, unlike NoteAdapter, which takes
            // getResults().
            mUserAdapterFans.addList(cached);
            mUserAdapterFans.notifyDataSetChanged();
        }
        if (pager != null) {
            pager.removeFootView();
        }

        // Pages come from getFans for the viewed user's id.
        pager = new ListViewPager(getActivity(), mListView,
                new ListViewPager.PagerService() {

                    @Override
                    public void getNext(final int page,
                                        final ListViewPager.OnServiceFinished finished) {
                        AppService
                                .getInstance(getActivity())
                                .getFans(user.getId(), page,
                                        new ServiceFinished<UserResultList>(
                                                getActivity(), false) {

                                            @Override
                                            public void onSuccess(
                                                    UserResultList object) {
                                                super.onSuccess(object);
                                                // Page 1 clears the cached rows before adding, so
                                                // they aren't shown twice.
                                                if (page == 1) {
                                                    mUserAdapterFans.clear();
                                                    Cache cache = new Cache();
                                                    cache.setContent(JSON
                                                            .toJSONString(object));
                                                    cache.setUrl(CACHE_KEY_FANS
                                                            + user.getId());
                                                    CacheService
                                                            .saveOrUpdate(
                                                                    getActivity(),
                                                                    cache);
                                                }
                                                mUserAdapterFans.addList(object);
                                                mUserAdapterFans
                                                        .notifyDataSetChanged();
                                                finished.onFinished();
                                            }

                                        });
                    }

                });
    }

    /**
     * Following tab, built like the followers tab but loading getAttentions and caching under
     * CACHE_KEY_ATT_USER.
     */
    private void showFollow() {
        btnGift.setVisibility(View.GONE);
        mUserAdapterFollow = new UserAdapter(getActivity());
        mUserAdapterFollow.setSimpleOnItemClickListener(mListView);
        mListView.setAdapter(mUserAdapterFollow);
        Cache cache = CacheService.getCache(getActivity(),
                CACHE_KEY_ATT_USER + user.getId());
        if (cache != null && cache.getContent() != null) {
            UserResultList cached = Jsoner
                    .parseObjectAgency(cache.getContent(),
                            UserResultList.class);
            mUserAdapterFollow.addList(cached);
            mUserAdapterFollow.notifyDataSetChanged();
        }
        if (pager != null) {
            pager.removeFootView();
        }

        pager = new ListViewPager(getActivity(), mListView,
                new ListViewPager.PagerService() {

                    @Override
                    public void getNext(final int page,
                                        final ListViewPager.OnServiceFinished finished) {
                        AppService
                                .getInstance(getActivity())
                                .getAttentions(
                                        user.getId(),
                                        page,
                                        new ServiceFinished<UserResultList>(
                                                getActivity(), false) {

                                            @Override
                                            public void onSuccess(
                                                    UserResultList object) {
                                                super.onSuccess(object);
                                                // As on the other tabs, only page 1 replaces the
                                                // rows and rewrites the cache.
                                                if (page == 1) {
                                                    mUserAdapterFollow.clear();
                                                    Cache cache = new Cache();
                                                    cache.setContent(JSON
                                                            .toJSONString(object));
                                                    cache.setUrl(CACHE_KEY_ATT_USER
                                                            + user.getId());
                                                    CacheService
                                                            .saveOrUpdate(
                                                                    getActivity(),
                                                                    cache);
                                                }
                                                mUserAdapterFollow
                                                        .addList(object);
                                                mUserAdapterFollow
                                                        .notifyDataSetChanged();
                                                finished.onFinished();
                                            }

                                        });
                    }

                });
    }

    private void showImage() {
    }

    /**
     * Gifts tab: the only tab that shows the gift button, which opens the gifts screen for the
     * viewed user. Tapping a gift opens its message only when the signed-in user is one of its two
     * parties; other taps do nothing.
     */
    private void showGift() {
        btnGift.setVisibility(View.VISIBLE);
        btnGift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), GiftsActivity.class);
                i.putExtra("data", user);
                startActivity(i);
            }
        });
        mGiftuserAdapter = new GiftuserAdapter(getActivity());
        mListView.setAdapter(mGiftuserAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Header-aware lookup: getItemAtPosition on the list accounts for the header, so
                // the position needs no offset.
                Giftuser gu = (Giftuser) parent.getItemAtPosition(position);
                String userId = Config.getAppConfig(getActivity()).getUserId();
                // Compares the signed-in id with both sides of the gift, the user from
                // getUserByAid and the user from getUserByBid.
                if (userId.equals(gu.getUserByAid().getId())
                        || userId.equals(gu.getUserByBid().getId())) {
                    Intent i = new Intent(getActivity(), GiftWordsActivity.class);
                    i.putExtra("data", gu.getContent());
                    startActivity(i);
                }
            }
        });
        // Cached gifts show straight away, as on the other paged tabs.
        Cache cache = CacheService.getCache(getActivity(), CACHE_KEY_GIFTS
                + user.getId());
        if (cache != null && cache.getContent() != null) {
            GiftuserResultList cached = Jsoner
                    .parseObjectAgency(cache.getContent(),
                            GiftuserResultList.class);
            mGiftuserAdapter.addList(cached.getResults());
            mGiftuserAdapter.notifyDataSetChanged();
        }
        if (pager != null) {
            pager.removeFootView();
        }

        pager = new ListViewPager(getActivity(), mListView,
                new ListViewPager.PagerService() {

                    @Override
                    public void getNext(final int page,
                                        final ListViewPager.OnServiceFinished finished) {
                        // The first argument is null and the second is the viewed user's id,
                        // asking for that user's gifts page by page.
                        AppService
                                .getInstance(getActivity())
                                .getGiftsOfUser(
                                        null,
                                        user.getId(),
                                        page,
                                        new ServiceFinished<GiftuserResultList>(
                                                getActivity(), false) {

                                            @Override
                                            public void onSuccess(
                                                    GiftuserResultList object) {
                                                super.onSuccess(object);
                                                // Page 1 clears the adapter and rewrites
                                                // CACHE_KEY_GIFTS plus the user's id.
                                                if (page == 1) {
                                                    mGiftuserAdapter.clear();
                                                    Cache cache = new Cache();
                                                    cache.setContent(JSON
                                                            .toJSONString(object));
                                                    cache.setUrl(CACHE_KEY_GIFTS
                                                            + user.getId());
                                                    CacheService
                                                            .saveOrUpdate(
                                                                    getActivity(),
                                                                    cache);
                                                }
                                                mGiftuserAdapter
                                                        .addList(object
                                                                .getResults());
                                                mGiftuserAdapter
                                                        .notifyDataSetChanged();
                                                finished.onFinished();
                                            }
                                        });
                    }

                });
    }

    /**
     * Starts two requests that don't depend on each other: the follow check updates only the
     * attention button, and getUser replaces the user field and refreshes the header. They can
     * finish in either order.
     */
    private void loadData() {
        // Built from the signed-in id as aid and the viewed id as bid.
        new HttpUtil(this.getActivity()).ajax("isAttentionV2?aid="
                + Config.getAppConfig(getActivity()).getUserId() + "&bid="
                + user.getId(), String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                // A null body leaves the button and isAttention as they were.
                if (object != null) {
                    BooleanResult result = Jsoner
                            .parseObjectAgency(object, BooleanResult.class);
                    if (result.isResults()) {
                        isAttention = true;
                        tvAttention
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_action_ignore_nomal,
                                        0, 0, 0);
                        // Label is the cancel word followed by the following title, to offer
                        // unfollowing.
                        tvAttention.setText(getString(R.string.alert_dialog_cancel) +
                                getString(R.string.following_title));
                    } else {
                        isAttention = false;
                        tvAttention
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_action_attention_nomal,
                                        0, 0, 0);
                        tvAttention.setText(getString(R.string.following_title));
                    }
                }

            }
        });
       AppService.getInstance(getActivity()).getUser(user.getId(), new ServiceFinished<UserResult>(getActivity(), false) {

            @Override
            public void onSuccess(UserResult object) {
                super.onSuccess(object);
                // Every later action, including tab loads and reports, now uses this full record
                // instead of the one passed to newInstence.
                user = object.getResults();
                // The reply may come after the view or activity is gone, so errors from filling
                // the header are caught and only logged.
                try {
                    showUser();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Fills the header from the current user. getActivity() can be null once the fragment is
     * detached, hence the null checks before the action-bar calls.
     */
    private void showUser() {
        final Base base= (Base) getActivity();
        if (base!=null){
            base.setActionBarTitle(user.getNickname());}
        tvNickName.setText(user.getNickname());
        tvSex.setText(user.getType());
        tvMessage.setText(user.getMsg());
        tvSignature.setText(user.getMsg());

        // The signed-in user's stored profile supplies the other end of the distance.
        final User mine = Config.getAppConfig(getActivity()).getUser();
        // Runs later from the location view's message queue, after the header has been filled.
        tvLocation.post(new Runnable() {

            @Override
            public void run() {
                // Without both places stored there is no distance, and the label is left as is.
                if (TextUtils.isEmpty(mine.getLat()) || TextUtils.isEmpty(mine.getLang())
                        || TextUtils.isEmpty(user.getLat()) || TextUtils.isEmpty(user.getLang())) {
                    return;
                }
                // Coordinates are stored as strings and parsed to doubles, signed-in user first,
                // then the viewed user.
                double distance = DistanceUtil.getDistance(Double.parseDouble(mine
                                .getLat()), Double.parseDouble(mine.getLang()),
                        Double.parseDouble(user.getLat()),
                        Double.parseDouble(user.getLang()));
                String location = null;
                // The city is trimmed and joined to the distance with a space, for example " Paris
                // " gives "Paris " plus the friendly distance text; with no city the distance text
                // stands alone.
                if (user.getCity() != null) {
                    location = user.getCity().trim();
                }
                if (location != null) {
                    location = location + " " + DistanceUtil.friendlyDistance(distance);
                } else {
                    location = DistanceUtil.friendlyDistance(distance);
                }
                tvLocation.setText(location);
            }
        });
        tvTag.setText(user.getTag()!=null?user.getTag().trim():null);
        tvType.setText(user.getType());
        // Relative login time from StringUtils.friendly_time, then the log-in label.
        lastLogtime.setText(
                StringUtils.friendly_time(getActivity(),user.getLoginTime()) + " " +getString(R.string.log_in));

        // The VIP code picks the badge and the action-bar title icon: "2", "0" and "4" each map to
        // their own drawable, and any other value, null included, hides the badge and leaves the
        // title icon unchanged.
        if ("2".equals(user.getVip())) {
            imgVip.setVisibility(View.VISIBLE);
            imgVip.setImageResource(R.drawable.svip);
            if (base!=null)
            base.setAcitonBarTitleRightIcon(R.drawable.svip);
        } else if ("0".equals(user.getVip())) {
            imgVip.setVisibility(View.VISIBLE);
            imgVip.setImageResource(R.drawable.vip);
            if (base!=null)
            base.setAcitonBarTitleRightIcon(R.drawable.vip);
        }else if ("4".equals(user.getVip())){
            imgVip.setVisibility(View.VISIBLE);
            imgVip.setImageResource(R.drawable.gold_vip_l);
            if (base!=null)
            base.setAcitonBarTitleRightIcon(R.drawable.gold_vip_l);
        }else {
            imgVip.setVisibility(View.GONE);
        }
        tvPoint.setText(getString(R.string.points)+":" + user.getPoint());

        // Asks for a head image 36 dp square, converted to pixels by DensityUtil.dip2px for both
        // sides.
        String iconUrl = NetImageTools.getRealUrl(user.getHeadImg(1,
                DensityUtil.dip2px(getActivity(), 36),
                DensityUtil.dip2px(getActivity(), 36),
                60, null, 1));
        NetImageTools.getInstance().setImage(imvHeadBg, R.drawable.ic_user,
                iconUrl, new NetImageTools.OnImageLoardFinished() {

                    @Override
                    public void onFinished(String url, View imageview, final Bitmap bm) {
                        // One loaded bitmap serves both the avatar and the background. The
                        // background shows it sharp first, then the fastblur version (radius 100)
                        // posted to run afterwards.
                        if (bm != null) {
                            imgUsericon.setImageBitmap(bm);
                            imvHeadBg.setImageBitmap(bm);
                            imvHeadBg.post(new Runnable() {
                                @Override
                                public void run() {
                                    imvHeadBg.setImageBitmap(ImageTools.fastblur(
                                            bm, 100));
                                }
                            });

                        } else {
                            // When loading fails, both views get local fallback images.
                            imvHeadBg.setImageResource(R.drawable.wallpaper12);
                            imgUsericon
                                    .setImageResource(R.drawable.ic_load_faild);
                        }
                    }

                }
        );
        // Head image only, in case the user has no gallery photos.
        photos = new String[1];
        photos[0] = NetImageTools.getRealUrl(user
                .getHeadImg());
        // The photo field is a JSON array of image paths. For example two entries give an array of
        // length 3: the head image, then each path turned into a full URL by getRealUrl.
        if (user.getPhoto()!=null && !user.getPhoto().equals("")) {
            imgImage01.setVisibility(View.GONE);
            List<String> datas = JSON.parseArray(user.getPhoto(),
                    String.class);
            photos = new String[datas.size() + 1];
            photos[0] = NetImageTools.getRealUrl(user
                    .getHeadImg());
            for (int i = 0; i < datas.size(); i++) {
                photos[i + 1] = NetImageTools
                        .getRealUrl(datas.get(i));
            }
            if (photos.length > 1) {
                NetImageTools.getInstance().setImage(imgImage01,
                        R.drawable.ic_user, photos[1]);
                imgImage01.setVisibility(View.GONE);
            } else {
                imgImage01.setVisibility(View.GONE);
            }
        } else {
            imgImage01.setVisibility(View.GONE);
        }
        // Opens the full-details screen with the current user.
        tvInfoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        OtherInfoShowActivity.class);
                intent.putExtra("data", user);
                startActivity(intent);
            }
        });
     }

    /**
     * Called when the server says the user is blocked. Nothing is sent unless the positive button
     * is pressed; success shows a toast naming the user.
     */
    private void deleteShielding(){
        new  AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                .setMessage(R.string.chathistory_inputfield_label_blocked)
                .setNegativeButton(R.string.cancel,null)
                .setPositiveButton(R.string.unblock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppService.getInstance(getActivity()).deleteShielding(Config.getAppConfig(getActivity()).getUserId(),
                                user.getId(), new ServiceFinished<Result>(getActivity(), true) {
                                    @Override
                                    public void onSuccess(Result object) {
                                        super.onSuccess(object);
                                      Toast.makeText(getActivity(),getResources().getString(R.string.settings_block_unblock_complete,user.getNickname()),Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }).show();

    }

    /**
     * Called when the server says the user is not blocked; confirms, then sends the block request
     * and shows the blocked label on success.
     */
    private void postShielding(){
        new  AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                .setMessage(R.string.spam_done_suggest)
                .setNegativeButton(R.string.cancel,null)
                .setPositiveButton(R.string.block, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppService.getInstance(getActivity()).postShielding(Config.getAppConfig(getActivity()).getUserId(),
                                user.getId(),new ServiceFinished<Result>(getActivity(),true) {
                                    @Override
                                    public void onSuccess(Result object) {
                                        super.onSuccess(object);
                                        Toast.makeText(getActivity(),getResources().getString(R.string.chathistory_inputfield_label_blocked),Toast.LENGTH_LONG).show();

                                    }
                                });
                    }
                }).show();

    }

    /**
     * Stores the user in a nested bundle under "datas" and "user", the keys onCreate reads back.
     * putSerializable compiles here only because User is Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user",user);
        outState.putBundle("datas", bundle);
    }

}
