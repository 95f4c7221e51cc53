/*
 * Shows the signed-in user's own profile: a header with name, type, signature, city, tag, points,
 * a VIP badge and a blurred copy of the head image, above one list that switches by radio tab
 * among posted notes, gifts, fans and followed users. The user is read from Config when the view
 * is created and again on every resume, then fetched from the server, and the fresh copy is
 * written back to Config before the header is redrawn. Each tab builds a new adapter, fills it at
 * once from a local cache entry, then hands paging to a new ListViewPager whose first page
 * replaces the list and rewrites that entry. On creation it also fetches a Prison record and, for
 * a user whose status is "1", either shows a countdown dialog or calls outPrison once the out time
 * has passed.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.Unread;
import com.solnelix.android.adapter.GiftuserAdapter;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.cache.Cache;
import com.solnelix.android.cache.CacheService;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.Prison;
import com.solnelix.android.entity.PrisonResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.ImageTools;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.view.RoundedImageView;

import java.util.Date;
import java.util.List;

public class FragmentUserInfo extends TuduFragment {

	private static final int REQUEST_CODE_PROFILE = 0;

	/**
	 * Request codes passed to startActivityForResult; the photo code is used by toPhotos, and the
	 * buy-VIP code by buyVip and the header button.
	 */
	public static final int REQUEST_CODE_HEADIMAGE = 1;
	public static final int REQUEST_CODE_PHOTO = 2;
	public static final int REQUEST_CODE_BUYVIP = 3;
	/**
	 * The profile being shown; replaced from Config in onCreateView and loadData and by the server
	 * reply, and read by every tab for its id and cache keys.
	 */
	private User user;

	private NoteAdapter mNoteAdapter;
	private UserAdapter mUserAdapterFans;
	private UserAdapter mUserAdapterFollow;
	private GiftuserAdapter mGiftuserAdapter;
	private ListView mListView;
	/**
	 * Only one pager is kept: each show method removes the old pager's footer before building a
	 * new one, so the list never carries two footers.
	 */
	private ListViewPager pager;
	/**
	 * Image URLs for the picture viewer, head image at index 0 and album photos after it; rebuilt
	 * on each showUser call.
	 */
	private String[] photos;

	private TextView tvLocation;

	private TextView tvNickName;
	private TextView tvSignature;
	private TextView tvMessage;

	private TextView tvInfoEdit;
	private TextView tvSex;
	private ImageView imgVip;
	private ImageView imvHeadBg;

	private TextView tvPoint;
	private RadioGroup radioGroup;

	private ImageView imgImage01;

	private RoundedImageView imgUsericon;

	private TextView tvTag;

	private TextView tvType;

	/**
	 * Starts false and is flipped only by changeLike, which uses it to choose between addLike and
	 * deleteLike.
	 */
	private boolean isLike;
	private ImageButton like;
	private Button btnBuyVip;
	private TextView tvUnread;
	/**
	 * Prefixes for cached first pages; the user id is appended so each user has a separate entry
	 * per tab.
	 */
	public final static String CACHE_KEY_GIFTS = "cache_key_gifts";
	public final static String CACHE_KEY_NOTE = "cache_key_note";
	public final static String CACHE_KEY_FANS = "cache_key_fans";
	public final static String CACHE_KEY_ATT_USER = "cache_key_att_user";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("FragmentInfoOther", "FragmentInfoOther be opengd");
		View view = inflater.inflate(R.layout.listview_user, null);
		// Config may hold no user, so the steps below check for null before using it.
		user = Config.getAppConfig(getActivity()).getUser();
		initView(inflater, view);
		if(user!=null){
			// The posted-notes tab is filled first, before any radio button has been checked.
			showPosted();
			//检查大V等级变化
			if(user.getVip()!=null){
				// The reply is not read here because no callback is passed.
				HttpUtil http = new HttpUtil(getActivity());
				http.ajax(RestApi.getUrl("refreshVipById?userId=" + user.getId(),getActivity()),String.class, null);
			}
		}
	
		// Asks for the user's Prison record; the callback decides from its out time whether to
		// warn the user or call outPrison.
		if((user != null && user.getId() != null)){
			HttpUtil http = new HttpUtil(getActivity());
			http.ajax("getPrison?code=cherries&userId="+user.getId(), String.class, new AjaxCallback<String>(){

				@Override
				public void callback(String url, String object, AjaxStatus status) {
					super.callback(url, object, status);
					PrisonResult result = Jsoner.parseObjectAgency(object, PrisonResult.class);
					// When the reply has no record, the callback does nothing.
					Prison prison = result.getResults();
					if(prison!=null){
						Date now = new Date();
						// A future out time means a countdown dialog, shown only for status "1".
						if(prison.getOutTime().after(now)){
							if(("1").equals(user.getStatus())){
								// Splits the remaining milliseconds into days, hours, minutes and
								// seconds; e.g. 90061500 ms gives day 1, then 3661500 left gives
								// hour 1, then 61500 gives min 1, then 1500 gives s 1, with 500 ms
								// dropped.
								long timecha = prison.getOutTime().getTime() - now.getTime();
								int day = 0;
								int hour = 0;
								int min = 0;
								int s = 0;
								
								if(timecha>1000*60*60*24){
									day = (int) (timecha/(1000*60*60*24));
									// The products use 1000L so the amount subtracted is computed
									// as a long.
									timecha = timecha - (day*1000L*60*60*24);
								}
								if(timecha>1000*60*60){
									hour = (int) (timecha/(1000*60*60));
									timecha = timecha - (hour*1000L*60*60);
								}
								if(timecha>1000*60){
									min = (int) (timecha/(1000*60));
									timecha = timecha - (min*1000L*60);
								}
								if(timecha>1000){
									s = (int) (timecha/(1000));
									timecha = timecha - (s*1000L);
								}
								
								// The prisontips string receives the four parts as strings, in the
								// order day, hour, minute, second.
								String str = getResources().getString(R.string.prisontips,day+"",hour+"",min+"",s+"");
								// The dialog cannot be dismissed by back or by tapping outside;
								// the continue button only closes it, and the unlock button opens
								// UnlockActivity.
								new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
										R.style.AlertDialogCustom)).setMessage(str)
										.setNegativeButton(R.string.pre_register_continue, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).setNeutralButton(R.string.unlock, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												FragmentUserInfo.this.startActivity(new Intent(getActivity(), UnlockActivity.class));
											}
										}).setCancelable(false).show();
							}
						}else{
							// The out time has passed but the status is still "1", so outPrison is
							// called; its reply is ignored.
							if(("1").equals(user.getStatus())){
								HttpUtil http = new HttpUtil(getActivity());
								http.ajax("outPrison?userId="+user.getId(), String.class, new AjaxCallback<String>(){

									@Override
									public void callback(String url, String object, AjaxStatus status) {
										super.callback(url, object, status);
									}});
							}
						}
					}
				}});
		}
		return view;
	}

	/***
	 * 初始化头部视图
	 */
	private void initView(LayoutInflater inflater, View view) {
		mListView = (ListView) view.findViewById(R.id.list);
		View headView = inflater.inflate(R.layout.head_userspace_mine, null);
		// The header is added before any adapter is set, since older Android versions reject
		// addHeaderView after setAdapter.
		mListView.addHeaderView(headView);
		Button buyVip = (Button) headView.findViewById(R.id.buyVip);
		// This button is also stored as btnBuyVip below; both paths open BuyVipActivity with the
		// same request code as buyVip.
		buyVip.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), BuyVipActivity.class), REQUEST_CODE_BUYVIP);
				
			}});
		imvHeadBg = (ImageView) headView.findViewById(R.id.imv_space_mine_headpg);
		tvInfoEdit = (TextView) headView.findViewById(R.id.tv_info_edit);
		tvSignature = (TextView) headView.findViewById(R.id.tv_myworld_signature);
		imgUsericon = (RoundedImageView) headView.findViewById(R.id.usericon);
		imgImage01 = (ImageView) headView.findViewById(R.id.image01);
		tvMessage = (TextView) headView.findViewById(R.id.message);
		imgVip = (ImageView) headView.findViewById(R.id.vip);
		tvNickName = (TextView) headView.findViewById(R.id.tv_myworld_name);
		tvSex = (TextView) headView.findViewById(R.id.tv_myworld_sex);
		tvPoint = (TextView) headView.findViewById(R.id.points);
		like = (ImageButton) headView.findViewById(R.id.like);
		btnBuyVip = (Button) headView.findViewById(R.id.buyVip);
		tvLocation = (TextView) headView.findViewById(R.id.tv_myworld_location);
		tvTag = (TextView) headView.findViewById(R.id.tag);
		tvType = (TextView) headView.findViewById(R.id.type);
		radioGroup = (RadioGroup) headView.findViewById(R.id.radioGroup);
		tvUnread = (TextView) headView.findViewById(R.id.unread);
		// The photo tab has no list of its own (showImage): it opens the album.
		headView.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toPhotos(v);
			}});

		// Each checked tab id calls its show method, which swaps the list's adapter and pager.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.photo) {
					showImage();
				} else if (checkedId == R.id.profile) {
					showGift();
				} else if (checkedId == R.id.fans) {
					showFans();
				} else if (checkedId == R.id.follow) {
					showFollow();
				} else if (checkedId == R.id.posted) {
					showPosted();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unread.unreadLikeMe is a shared static count; the badge shows it only when it is above
		// zero.
		if (Unread.unreadLikeMe > 0) {
			tvUnread.setText(Unread.unreadLikeMe + "");
			tvUnread.setVisibility(View.VISIBLE);
		} else {
			tvUnread.setVisibility(View.GONE);
		}
		// The profile is reloaded on every resume, so edits made in other screens appear when the
		// user returns.
		loadData();
	}

	/**
	 * 私信
	 * 
	 * @param view
	 */
	public void toLetter(View view) {

		// The current user is passed under the "data" key.
		Intent intent = new Intent(getActivity(), Letter.class);
		intent.putExtra("data", user);
		startActivity(intent);
	}

	/**
	 * 关注TA
	 * 
	 * @param v
	 */
	public void changeLike(View v) {
		// The icon and flag change before the service call, and no callback is passed, so the
		// button never waits for or reacts to the server.
		if (isLike) {
			like.setImageResource(R.drawable.ic_likeuser_no);
			isLike = false;
			AppService.getInstance(getActivity()).deleteLike(Config.getAppConfig(getActivity()).getUserId(),
					user.getId(), "0", null);
		} else {
			like.setImageResource(R.drawable.ic_likeuser_yes);
			isLike = true;
			AppService.getInstance(getActivity()).addLike(Config.getAppConfig(getActivity()).getUserId(), user.getId(),
					"0", null);

		}
	}

	/**
	 * 购买大V
	 * 
	 * @param v
	 */
	public void buyVip(View v) {
		// Same action as the header's buy-VIP button.
		startActivityForResult(new Intent(getActivity(), BuyVipActivity.class), REQUEST_CODE_BUYVIP);
	}

	/**
	 * 更多相册
	 * 
	 * @param v
	 */
	public void toPhotos(View v) {

		// The user is passed under "data", and the request code is REQUEST_CODE_PHOTO.
		Intent intent = new Intent(getActivity(), PhotosActivity.class);
		intent.putExtra("data", user);
		startActivityForResult(intent, REQUEST_CODE_PHOTO);
	}

	/***
	 * 发布的动态
	 */
	private void showPosted() {
		// A new adapter each time drops whatever the previous tab showed.
		mNoteAdapter = new NoteAdapter(getActivity());
		mNoteAdapter.setSimpleListener(mListView);
		mListView.setAdapter(mNoteAdapter);
		// Cached notes are shown at once while the first network page loads.
		Cache cache = CacheService.getCache(getActivity(), CACHE_KEY_NOTE + user.getId());
		if (cache != null && cache.getContent() != null) {
			NoteResultList cached = Jsoner.parseObjectAgency(cache.getContent(), NoteResultList.class);
			mNoteAdapter.addItems(cached.getResults());
			mNoteAdapter.notifyDataSetChanged();
		}

		// The old pager's footer is removed before the new pager is built on the same ListView.
		if (pager != null) {
			pager.removeFootView();
		}

		pager = new ListViewPager(getActivity(), mListView, new ListViewPager.PagerService() {
			@Override
			public void getNext(final int page, final ListViewPager.OnServiceFinished finished) {
				// The pager passes the page number to request; every other argument is fixed.
				AppService.getInstance(getActivity()).getNotes(user.getId(), null, null, null, "0", null, false, page,
						getActivity(), new ServiceFinished<NoteResultList>(getActivity(), false) {
							@Override
							public void onSuccess(NoteResultList object) {
								super.onSuccess(object);
								// Page 1 clears the cached items and stores the fresh page as the
								// new cache entry; later pages are appended.
								if (page == 1) {
									mNoteAdapter.clear();
									Cache cache = new Cache();
									cache.setContent(JSON.toJSONString(object));
									cache.setUrl(CACHE_KEY_NOTE + user.getId());
									CacheService.saveOrUpdate(getActivity(), cache);
								}
								mNoteAdapter.addItems(object.getResults());
								mNoteAdapter.notifyDataSetChanged();
								// Tells the pager this page is done; it is reached only from
								// onSuccess.
								finished.onFinished();
							}
						});
			}
		});
	}

	/***
	 * 粉丝
	 */
	private void showFans() {

		// Same cache-then-page pattern as showPosted, except that addList takes the whole result
		// object rather than its results.
		mUserAdapterFans = new UserAdapter(getActivity());
		mUserAdapterFans.setSimpleOnItemClickListener(mListView);
		mListView.setAdapter(mUserAdapterFans);
		Cache cache = CacheService.getCache(getActivity(), CACHE_KEY_FANS + user.getId());
		if (cache != null && cache.getContent() != null) {
			UserResultList cached = Jsoner.parseObjectAgency(cache.getContent(), UserResultList.class);
			// Cached fans are shown before the first page arrives.
			mUserAdapterFans.addList(cached);
			mUserAdapterFans.notifyDataSetChanged();
		}
		if (pager != null) {
			pager.removeFootView();
		}

		pager = new ListViewPager(getActivity(), mListView, new ListViewPager.PagerService() {
			@Override
			public void getNext(final int page, final ListViewPager.OnServiceFinished finished) {
				AppService.getInstance(getActivity()).getFans(user.getId(), page,
						new ServiceFinished<UserResultList>(getActivity(), false) {
							@Override
							public void onSuccess(UserResultList object) {
								super.onSuccess(object);
								// The first page replaces the cached list and is saved under the
								// fans key.
								if (page == 1) {
									mUserAdapterFans.clear();
									Cache cache = new Cache();
									cache.setContent(JSON.toJSONString(object));
									cache.setUrl(CACHE_KEY_FANS + user.getId());
									CacheService.saveOrUpdate(getActivity(), cache);
								}
								mUserAdapterFans.addList(object);
								mUserAdapterFans.notifyDataSetChanged();
								finished.onFinished();

							}
						});
			}
		});
	}

	/***
	 * 关注
	 */
	private void showFollow() {
		// Same pattern as showFans, using getAttentions and the followed-users cache key.
		mUserAdapterFollow = new UserAdapter(getActivity());
		mUserAdapterFollow.setSimpleOnItemClickListener(mListView);
		mListView.setAdapter(mUserAdapterFollow);

		Cache cache = CacheService.getCache(getActivity(), CACHE_KEY_ATT_USER + user.getId());
		if (cache != null && cache.getContent() != null) {
			UserResultList cached = Jsoner.parseObjectAgency(cache.getContent(), UserResultList.class);
			mUserAdapterFollow.addList(cached);
			mUserAdapterFollow.notifyDataSetChanged();
		}
		if (pager != null) {
			pager.removeFootView();
		}

		pager = new ListViewPager(getActivity(), mListView, new ListViewPager.PagerService() {
			@Override
			public void getNext(final int page, final ListViewPager.OnServiceFinished finished) {
				AppService.getInstance(getActivity()).getAttentions(user.getId(), page,
						new ServiceFinished<UserResultList>(getActivity(), false) {
							@Override
							public void onSuccess(UserResultList object) {
								super.onSuccess(object);
								// The first page replaces the cached list and is saved under the
								// followed-users key.
								if (page == 1) {
									mUserAdapterFollow.clear();
									Cache cache = new Cache();
									cache.setContent(JSON.toJSONString(object));
									cache.setUrl(CACHE_KEY_ATT_USER + user.getId());
									CacheService.saveOrUpdate(getActivity(), cache);
								}
								mUserAdapterFollow.addList(object);
								mUserAdapterFollow.notifyDataSetChanged();
								finished.onFinished();
							}
						});
			}
		});
	}

	/***
	 * 相册
	 */
	private void showImage() {
	}

	/**
	 * 礼物
	 */
	private void showGift() {

		// Unlike the other tabs, this one sets its own item click listener instead of using an
		// adapter helper.
		mGiftuserAdapter = new GiftuserAdapter(getActivity());
		mListView.setAdapter(mGiftuserAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header view too, so getItemAtPosition from the parent is
				// used rather than indexing the adapter.
				Giftuser gu = (Giftuser) parent.getItemAtPosition(position);
				String userId = Config.getAppConfig(getActivity()).getUserId();
				// Gift words open only when the signed-in user is one side of the gift, either the
				// aid user or the bid user. Other rows, the header and the footer do nothing when tapped.
				if (gu != null && (userId.equals(gu.getUserByAid().getId()) || userId.equals(gu.getUserByBid().getId()))) {
					Intent i = new Intent(getActivity(), GiftWordsActivity.class);
					i.putExtra("data", gu.getContent());
					startActivity(i);
				}

			}
		});

		// Cached gifts come from the results list of the stored GiftuserResultList.
		Cache cache = CacheService.getCache(getActivity(), CACHE_KEY_GIFTS + user.getId());
		if (cache != null && cache.getContent() != null) {
			GiftuserResultList cached = Jsoner.parseObjectAgency(cache.getContent(), GiftuserResultList.class);
			mGiftuserAdapter.addList(cached.getResults());
			mGiftuserAdapter.notifyDataSetChanged();
		}
		if (pager != null) {
			pager.removeFootView();
		}

		pager = new ListViewPager(getActivity(), mListView, new ListViewPager.PagerService() {
			@Override
			public void getNext(final int page, final ListViewPager.OnServiceFinished finished) {
				// The first argument is null and the user id goes second.
				AppService.getInstance(getActivity()).getGiftsOfUser(null, user.getId(), page,
						new ServiceFinished<GiftuserResultList>(getActivity(), false) {
							@Override
							public void onSuccess(GiftuserResultList object) {
								super.onSuccess(object);
								// The first page replaces the cached gifts and is saved under the
								// gifts key.
								if (page == 1) {
									mGiftuserAdapter.clear();
									Cache cache = new Cache();
									cache.setContent(JSON.toJSONString(object));
									cache.setUrl(CACHE_KEY_GIFTS + user.getId());
									CacheService.saveOrUpdate(getActivity(), cache);
								}
								mGiftuserAdapter.addList(object.getResults());
								mGiftuserAdapter.notifyDataSetChanged();
								finished.onFinished();
							}
						});
			}
		});

	}

	private void loadData() {
		// Config is read again first, so the header shows the stored copy before the server
		// replies.
		user = Config.getAppConfig(getActivity()).getUser();
		showUser();
		AppService.getInstance(getActivity()).getUser(user.getId(), new ServiceFinished<UserResult>(getActivity(),false) {
			@Override
			public void onSuccess(UserResult object) {
				super.onSuccess(object);
				// The reply can arrive after the fragment is detached; it is then ignored.
				if (getActivity() != null) {
					// The fresh user is written back to Config before the header is redrawn from
					// it.
					Config.getAppConfig(getActivity()).setUser(object.getResults());
					user = object.getResults();
					showUser();
				}
			}
		});
	}

	private void showUser() {
		// getActivity is cast to Base for its action bar helpers; when it is null, only the views
		// in the header are updated.
		Base base = (Base) getActivity();
		if (base != null) {
			// Status "1" shows the loced string as the title in place of the nickname.
			if (("1").equals(user.getStatus())
					) {
				base.setActionBarTitle(R.string.loced);
			} else {
				base.setActionBarTitle(user.getNickname());
			}
		}

		tvNickName.setText(user.getNickname());
		tvSex.setText(user.getType());
		// Message, city and tag are trimmed only when not null; a null value is passed through to
		// setText as it is.
		tvMessage.setText(user.getMsg()!=null?user.getMsg().trim():null);
		tvSignature.setText(user.getMsg());
		tvLocation.setText(user.getCity()!=null?user.getCity().trim():null);
		tvTag.setText(user.getTag()!=null?user.getTag().trim():null);
		tvType.setText(user.getType());
		// VIP value "2" picks svip, "0" picks vip and "4" picks gold_vip_l, each also set as the
		// title icon; any other value, null included, shows vip_no and leaves the title icon as it
		// was.
		if ("2".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.svip);
			if (base != null) {
				base.setAcitonBarTitleRightIcon(R.drawable.svip);
			}
		} else if ("0".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.vip);
			if (base != null) {
				base.setAcitonBarTitleRightIcon(R.drawable.vip);
			}
		} else if ("4".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.gold_vip_l);
			if (base != null) {
				base.setAcitonBarTitleRightIcon(R.drawable.gold_vip_l);
			}
		} else {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.vip_no);
		}

		// Shown as the points label, a colon, then the number.
		tvPoint.setText(getString(R.string.points) + ":" + user.getPoint());

		try {
			NetImageTools netImageTools = NetImageTools.getInstance();
			// The head image is requested at 36dp square, converted to pixels for this screen.
			String iconUrl = NetImageTools.getRealUrl(user.getHeadImg(1, DensityUtil.dip2px(getActivity(), 36),
					DensityUtil.dip2px(getActivity(), 36), 60, null, 1));
			netImageTools.setImage(imgUsericon, R.drawable.sc_userinfo_headpg, iconUrl,
					new NetImageTools.OnImageLoardFinished() {

						@Override
						public void onFinished(String url, View imageview, final Bitmap bm) {
							// A loaded bitmap fills both the icon and the header background; the
							// blurred copy replaces the background in a Runnable posted to the
							// view.
							if (bm != null) {
								imgUsericon.setImageBitmap(bm);
								imvHeadBg.setImageBitmap(bm);
								imvHeadBg.post(new Runnable() {
									@Override
									public void run() {
										imvHeadBg.setImageBitmap(ImageTools.fastblur(bm, 100));
									}
								});
							} else {
								// When loading fails, both views fall back to fixed drawables.
								imvHeadBg.setImageResource(R.drawable.wallpaper12);
								imgUsericon.setImageResource(R.drawable.ic_load_faild);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without album photos, the viewer gets only the head image.
		photos = new String[1];
		photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
		if (user.getPhoto() != null && !user.getPhoto().equals("")) {
			imgImage01.setVisibility(View.GONE);
			// The photo field is a JSON array of strings; e.g. two entries give photos of length
			// 3: head image, then the two photos.
			List<String> datas = JSON.parseArray(user.getPhoto(), String.class);
			photos = new String[datas.size() + 1];
			photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
			for (int i = 0; i < datas.size(); i++) {
				photos[i + 1] = NetImageTools.getRealUrl(datas.get(i));
			}
			if (photos.length > 1) {
				NetImageTools.getInstance().setImage(imgImage01, R.drawable.ic_user, photos[1]);
				imgImage01.setVisibility(View.GONE);
			} else {
				imgImage01.setVisibility(View.GONE);
			}
		} else {
			imgImage01.setVisibility(View.GONE);
		}

		// The listener reads photos when clicked, so it always uses the array from the latest
		// showUser call.
		imgUsericon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.toPictureShow(getActivity(), photos, false);
			}
		});

		tvInfoEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current user is passed under "data" for editing.
				Intent intent = new Intent(getActivity(), UserInfoEditActivity.class);
				intent.putExtra("data", user);
				startActivity(intent);
			}
		});
	}

}
