/*
 * Shows another user's profile as a header view above one shared ListView. The list's adapter and
 * pager are swapped by a radio group among the user's posts, fans, follows and gifts. onCreate
 * restores the user and builds the header. It then fires independent async requests for like
 * status, like count, follow status and the full profile, and opens the posts tab. The like and
 * follow buttons keep local flags and a count that are flipped optimistically before the server
 * call. showUser rebuilds the photos array that the avatar click later reads. The options menu
 * reports the user, or blocks or unblocks them depending on a server query.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.solnelix.android.entity.BooleanResult;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.IntResult;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DistanceUtil;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.UIHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * service2, used throughout without a declaration here, must come from BaseTudo or one of its
 * ancestors.
 */
public class UserOtherSpace extends BaseTudo {
	/**
	 * Request code passed to startActivityForResult when opening the gift screen and matched in
	 * onActivityResult to reload the gift tab.
	 */
	private static final int GIVE_GIFT = 0;
	/**
	 * Starts as the serialized object from the intent or saved state and is replaced by the server
	 * copy once getUser succeeds; every request reads its id, so it must be set before onCreate
	 * issues any call.
	 */
	private User user;
	private TextView tvMessage, tvNickName, tvSex, tvPoint, tvLang, tvTag, tvType, tvLocation,
			tvLoginTime,tvImageCount;
	private TextView tvLikeNum;
	private Button giveGiftButton;
	private TextView mMengban;
	private View mDivide;
	private ImageView imgUsericon, imgImage01, imgVip;
	private ImageButton attention,like;
	private RadioGroup radioGroup;
	private RadioButton rbPosted;
	/**
	 * Local mirrors of follow and like state, first set from the server queries and then flipped
	 * by changeFollow and changeLike without waiting for a reply.
	 */
	private boolean isAttention,isLike;
	private ListView mListView;
	private NoteAdapter mNoteAdapter;
	/**
	 * Only one pager is live at a time: each tab loader removes the old pager's footer before
	 * building a new one on the same list.
	 */
	private ListViewPager pager;
	private UserAdapter mUserAdapterFans,mUserAdapterFollow;
	private GiftuserAdapter mGiftuserAdapter;
	/**
	 * Like count taken from getLikesCountByTarget and then moved by exactly one on each local
	 * toggle.
	 */
	private int likeNum;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the user keeps the latest loaded copy across recreation, so onCreate does not
		// fall back to the possibly older intent extra.
		outState.putSerializable("data", user);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_user);
		this.mListView = (ListView)this.findViewById(R.id.list);
		// Saved state wins over the intent because it may hold the server-refreshed user from a
		// previous instance.
		if (savedInstanceState != null)
			this.user = (User) savedInstanceState.getSerializable("data");
		else
			user = (User) getIntent().getSerializableExtra("data");
		
		// Added as a list header so the profile scrolls with whichever tab's rows are below it;
		// because it is a header, swapping adapters later keeps it in place.
		View headView = LayoutInflater.from(this).inflate(R.layout.head_userspace_other_old, null);
		mListView.addHeaderView(headView);
		
		tvLoginTime = (TextView) headView.findViewById(R.id.loginTime);
		tvImageCount = (TextView) headView.findViewById(R.id.imagecount);
		giveGiftButton=(Button)headView.findViewById(R.id.button);
		mMengban=(TextView)headView.findViewById(R.id.mengban);
		imgVip = (ImageView) headView.findViewById(R.id.vip);
		mDivide = headView.findViewById(R.id.divide);
		imgUsericon = (ImageView) headView.findViewById(R.id.usericon);
		imgImage01 = (ImageView) headView.findViewById(R.id.image01);
		tvMessage = (TextView) headView.findViewById(R.id.message);
		tvNickName = (TextView) headView.findViewById(R.id.nickname);
		tvSex = (TextView) headView.findViewById(R.id.sex);
		tvPoint = (TextView) headView.findViewById(R.id.points);
		attention = (ImageButton) headView.findViewById(R.id.dofollow);
		like= (ImageButton)headView.findViewById(R.id.like);
		// Follow stays disabled until loadData learns the real state, so a tap cannot toggle from
		// the default false.
		attention.setEnabled(false);
		tvLang = (TextView) headView.findViewById(R.id.lang);
		tvTag = (TextView) headView.findViewById(R.id.tag);
		tvType = (TextView) headView.findViewById(R.id.type);
		tvLocation = (TextView) headView.findViewById(R.id.location);
		radioGroup = (RadioGroup) headView.findViewById(R.id.radioGroup);
		tvLikeNum = (TextView) headView.findViewById(R.id.likeNum);
		// Maps the checked radio id to a tab loader; each loader replaces the adapter and pager
		// rather than filtering the current list.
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
		// Both overlay toasts are built once here and reused by changeLike, which shows one and
		// cancels it shortly after.
		yes=new Toast(this);
		yes.setGravity(Gravity.CENTER, 0, 0);
		yes.setDuration(Toast.LENGTH_SHORT);
		ImageView yesImage=new ImageView(this);
		yesImage.setImageResource(R.drawable.voted_yes_overlay);
		yes.setView(yesImage);
		no=new Toast(this);
		no.setGravity(Gravity.CENTER, 0, 0);
		no.setDuration(Toast.LENGTH_SHORT);
		ImageView noImage=new ImageView(this);
		noImage.setImageResource(R.drawable.voted_no_overlay);
		no.setView(noImage);
		
		// Like is disabled until isLiked answers; if the body is null or its JSON cannot be
		// parsed, the button is never enabled.
		like.setEnabled(false);
		// The "results" boolean of the reply picks the icon and the isLike flag, and only after
		// both are set is the button enabled.
		new HttpUtil(this).ajax("isLiked?userId=" + Config.getAppConfig(this).getUserId()+ "&targetId=" + user.getId(), String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if (object == null) {
					return;
				}
				try {
					if(new JSONObject(object).getBoolean("results"))
					{
						like.setImageResource(R.drawable.ic_likeuser_yes);
						isLike=true;
					}
					else{ 
						like.setImageResource(R.drawable.ic_likeuser_no);
						isLike=false;
					}
					like.setEnabled(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});	
		
		// The label is written only when the count is positive, so a count of 0 leaves the
		// layout's own text.
		new HttpUtil(this).ajax("getLikesCountByTarget?targetId=" + user.getId(), String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object,
					AjaxStatus status) {
				super.callback(url, object, status);
				IntResult likeCount=Jsoner.parseObjectAgency(object, IntResult.class);
				likeNum=likeCount.getResults();
				if(likeCount.getResults()>0)tvLikeNum.setText(""+likeCount.getResults());
			}
		});	
		
		// showPosted runs right away with the id from the intent or saved copy, because getUser
		// inside loadData is asynchronous.
		loadData();
		showPosted();
	}

	/**
	 * Public with a single View parameter, the shape of a layout onClick handler; opens the letter
	 * screen for the current user.
	 */
	public void toLetter(View view) {
		Intent intent = new Intent(this, Letter.class);
		intent.putExtra("data", user);
		startActivity(intent);
	}

	/**
	 * Toggles like optimistically: the icon, flag and count change first and the service call has
	 * a null callback. For example, liked with likeNum 3 becomes unliked showing "2"; unliked with
	 * likeNum 0 becomes liked showing "1". A server failure is not reflected back into the UI.
	 */
	public void changeLike(View v)
	{
		if (isLike) {
			like.setImageResource(R.drawable.ic_likeuser_no);
			isLike = false;
			likeNum--;
			tvLikeNum.setText(""+likeNum);
			service2.deleteLike(Config.getAppConfig(this).getUserId(),
					user.getId(), "0", null);
			// The toast is cancelled after 300 ms by a Handler created on the UI thread, so the
			// overlay flashes for less than LENGTH_SHORT.
			no.show(); 
			new Handler().postDelayed(new Runnable(){
		        @Override
		        public void run() {
		        	no.cancel();
		        }
		    }, 300);
		}
		else 
		{	
			likeNum++;
			// Unlike the unlike branch, this one clears the label when the count is not positive,
			// matching the positive-only rule used at load time.
			if(likeNum > 0)tvLikeNum.setText(""+likeNum);
			else tvLikeNum.setText(null);
			like.setImageResource(R.drawable.ic_likeuser_yes);
			isLike = true;
			service2.addLike(Config.getAppConfig(this).getUserId(),
					user.getId(), "0", null);
			yes.show();
            new Handler().postDelayed(new Runnable(){
		        @Override
		        public void run() {
		        	yes.cancel();
		        }
		    }, 300);
		}
	}
	
	/**
	 * Toggles follow optimistically. Unfollowing sends with no callback. Following toasts the
	 * event text with the nickname on success. On failure it shows the spam message when the
	 * result string is "0001". The flag and icon are not reverted on failure.
	 */
	public void changeFollow(View v) {
		if (isAttention) {
			attention.setImageResource(R.drawable.ic_icon_follow_post);
			isAttention = false;
			service2.deleteAttention(Config.getAppConfig(this).getUserId(),
					user.getId(), null);
		} else {
			attention.setImageResource(R.drawable.ic_icon_follow_delete);
			isAttention = true;

			service2.postAttention(Config.getAppConfig(this).getUserId(),
					user.getId(), new ServiceFinished<Result>(){

						@Override
						public void onSuccess(Result object) {
							super.onSuccess(object);
							Toast.makeText(UserOtherSpace.this,
									getString(R.string.event_att,user.getNickname()), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onNotSuccess(StringResult result) {
							super.onNotSuccess(result);
							if(result.getResults().equals("0001"))
							{
								Toast.makeText(UserOtherSpace.this,
										R.string.spam_be, Toast.LENGTH_SHORT).show();
							}
				}});
		}
	}

	/**
	 * Posts tab: hides the gift divider and button and uses a fresh NoteAdapter, so earlier rows
	 * are dropped. Each getNext page appends the results, refreshes, and calls finished so the
	 * pager can ask for the following page.
	 */
	private void showPosted() {
		mDivide.setVisibility(View.GONE);
		giveGiftButton.setVisibility(View.GONE);
		mNoteAdapter=new NoteAdapter(this);
		mNoteAdapter.setSimpleListener(mListView);
		mListView.setAdapter(mNoteAdapter);
		if (pager != null)
			pager.removeFootView();
		pager = new ListViewPager(this, mListView, new ListViewPager.PagerService() {

			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				// Only the user id and the page number vary; the other arguments are fixed for
				// this screen.
				service2.getNotes(user.getId(), null,
						"0", null, "0", null, false, page,
						UserOtherSpace.this,
						new ServiceFinished<NoteResultList>(UserOtherSpace.this, false){

							@Override
							public void onSuccess(
									NoteResultList object) {
								super.onSuccess(object);
								mNoteAdapter.addItems(object.getResults());
								mNoteAdapter.notifyDataSetChanged();
								finished.onFinished();
							}});
			}
		});
	}

	/**
	 * Fans tab, the same pattern as the posts tab, paging through getFans into a new UserAdapter.
	 */
	private void showFans() {
		mDivide.setVisibility(View.GONE);
		giveGiftButton.setVisibility(View.GONE);
		mUserAdapterFans=new UserAdapter(this);
		mUserAdapterFans.setSimpleOnItemClickListener(mListView);
		mListView.setAdapter(mUserAdapterFans);
		if (pager != null)
			pager.removeFootView();
		pager = new ListViewPager(this, mListView, new ListViewPager.PagerService() {

			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				service2.getFans(user.getId(), page,
						new ServiceFinished<UserResultList>(UserOtherSpace.this, false){

							@Override
							public void onSuccess(
									UserResultList object) {
								super.onSuccess(object);
								mUserAdapterFans.addList(object);
								mUserAdapterFans.notifyDataSetChanged();
								finished.onFinished();
							}});
			}
		});
	}

	/**
	 * Follows tab, the same pattern again, paging through getAttentions into its own UserAdapter.
	 */
	private void showFollow() {
		mDivide.setVisibility(View.GONE);
		giveGiftButton.setVisibility(View.GONE);
		mUserAdapterFollow=new UserAdapter(this);
		mUserAdapterFollow.setSimpleOnItemClickListener(mListView);
		mListView.setAdapter(mUserAdapterFollow);
		if (pager != null)
			pager.removeFootView();
		pager = new ListViewPager(this, mListView, new ListViewPager.PagerService() {

			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				service2.getAttentions(user.getId(), page,
						new ServiceFinished<UserResultList>(UserOtherSpace.this, false){

							@Override
							public void onSuccess(
									UserResultList object) {
								super.onSuccess(object);
								mUserAdapterFollow.addList(object);
								mUserAdapterFollow.notifyDataSetChanged();
								finished.onFinished();
							}});
			}
		});
	}

	private void showImage() {

	}

	/**
	 * Gift tab: the only tab that shows the divider and the give-gift button. The button opens the
	 * gift screen for a result, which later reloads this tab. Rows come from getGiftsOfUser for
	 * the viewed user, appended page by page into a fresh adapter.
	 */
	private void showGift() {
		mDivide.setVisibility(View.VISIBLE);
		giveGiftButton.setVisibility(View.VISIBLE);
		
		giveGiftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserOtherSpace.this,GiftsActivity.class);
				intent.putExtra("data", user);
				startActivityForResult(intent, GIVE_GIFT);
			}
		});
	
		mGiftuserAdapter=new GiftuserAdapter(this);
		mListView.setAdapter(mGiftuserAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Giftuser gift=(Giftuser)parent.getItemAtPosition(position);
				String userId=Config.getAppConfig(UserOtherSpace.this).getUserId();
				// Gift words open only when the signed-in user is one of the two parties, either
				// the user from getUserByAid or the one from getUserByBid; other users' taps do
				// nothing.
				if(userId.equals(gift.getUserByAid().getId())||userId.equals(gift.getUserByBid().getId()))
				{
					Intent intent=new Intent(UserOtherSpace.this, GiftWordsActivity.class);
					intent.putExtra("data", gift.getContent());
					startActivity(intent);
				}
			}});
		// Clears any long-click listener on the list view while gifts are shown.
		mListView.setOnLongClickListener(null);
		if (pager != null)
			pager.removeFootView();
		pager = new ListViewPager(this, mListView, new ListViewPager.PagerService() {

			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				service2.getGiftsOfUser(null,user.getId(), page,
						new ServiceFinished<GiftuserResultList>(UserOtherSpace.this, false){

							@Override
							public void onSuccess(
									GiftuserResultList object) {
								super.onSuccess(object);
								mGiftuserAdapter.addList(object.getResults());
								mGiftuserAdapter.notifyDataSetChanged();
								finished.onFinished();
							}});
			}
		});
	}

	/**
	 * Two independent requests. isAttentionV2 with aid as the signed-in user and bid as the viewed
	 * one sets the follow flag and icon and enables the button, but only when a body arrives.
	 * getUser replaces user with the server copy and renders the header.
	 */
	private void loadData() {
		new HttpUtil(this).ajax("isAttentionV2?aid="
				+ Config.getAppConfig(this).getUserId() + "&bid=" + user.getId(),
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (object != null) {
							
							BooleanResult following = Jsoner.parseObjectAgency(object,
									BooleanResult.class);
							attention.setEnabled(true);
							if (following.isResults()) {
								isAttention = true;
								attention.setImageResource(R.drawable.ic_icon_follow_delete);
							} else {
								isAttention = false;
								attention.setImageResource(R.drawable.ic_icon_follow_post);
							}

						}
					}
				});

		service2.getUser(user.getId(), new ServiceFinished<UserResult>(this, true) {

			@Override
			public void onSuccess(UserResult object) {
				super.onSuccess(object);
				user = object.getResults();
				showUser();
			}
		});
	}

	/**
	 * Fills the header from the current user. A status of "1" puts the locked string in the title
	 * instead of the nickname.
	 */
	private void showUser() {
		if ("1".equals(user.getStatus())) {
			getSupportActionBar().setTitle(R.string.loced);
		} else {
			getSupportActionBar().setTitle(user.getNickname());
		}
		tvNickName.setText(user.getNickname());
		// Any gender value other than "0" shows the girl string.
		tvSex.setText(user.getGender().equals("0") ? getResources().getString(R.string.boy): getResources().getString(R.string.girl));
		tvMessage.setText(user.getMsg() != null ? user.getMsg().trim() : null);
		tvLoginTime.setText(StringUtils.friendly_time(this,user.getLoginTime() ));
		tvLang.setText(user.getCity() != null ? user.getCity().trim() : null);
		tvTag.setText(user.getTag() != null ? user.getTag().trim() : null);
		tvType.setText(user.getType());
		// Three vip codes each show their own badge drawable; any other value, including null,
		// hides the badge.
		if ("2".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.svip_s);
		}else if ("0".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.vip_s);
		} else if ("4".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.gold_vip);
		} else {
			imgVip.setVisibility(View.GONE);
		}
		tvPoint.setText(getString(R.string.points)+":"+user.getPoint());

		// Distance is shown only when both getLang and getLat are present and not "0", and the
		// signed-in user has both stored. Otherwise the location label is left untouched.
		if (!(user.getLang() == null || user.getLang().equals("0") || user.getLat() == null || user
				.getLat().equals("0") || Config.getAppConfig(this).getUser().getLat() == null
				|| Config.getAppConfig(this).getUser().getLang() == null)) {

			// Runs after both users' coordinates passed the checks above; the runnable parses them
			// as doubles and passes the signed-in user's lat and lang first, then the viewed
			// user's.
			final User me = Config.getAppConfig(this).getUser();
			tvLocation.post(new Runnable() {

				@Override
				public void run() {
					double distance = DistanceUtil.getDistance(Double.parseDouble(me.getLat()), Double.parseDouble(me.getLang()), Double.parseDouble(user.getLat()), Double.parseDouble(user.getLang()));
					tvLocation.setText(DistanceUtil.friendlyDistance(distance));
				}
			});
		}
		// Loads the avatar with ic_user as the placeholder.
		NetImageTools.getInstance().setImage(imgUsericon, R.drawable.ic_user , NetImageTools.getRealUrl(user.getHeadImg()));
		// photos always starts with the head image. For example, a photo field of two URLs gives a
		// length of 3 and the counter shows "3".
		photos = new String[1];
		photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
		if (user.getPhoto() != null && !user.getPhoto().equals("")) {
			List<String> photoUrls = JSON.parseArray(user.getPhoto(), String.class);
			// 图片信息
			photos = new String[photoUrls.size() + 1];
			photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
			for (int i = 0; i < photoUrls.size(); i++) {
				photos[i + 1] = NetImageTools.getRealUrl(photoUrls.get(i));
			}
			// Since the length is the parsed size plus one, the else branch is reached only when
			// the photo field parses to an empty array.
			if (photos.length > 1) {
				tvImageCount.setText("" + photos.length);
				tvImageCount.setVisibility(View.VISIBLE);
			} else {
				imgImage01.setVisibility(View.GONE);
				mMengban.setVisibility(View.GONE);
				tvImageCount.setVisibility(View.GONE);
			}
		}
		// 没有照片,只有头像
		else {
			imgImage01.setVisibility(View.GONE);
			mMengban.setVisibility(View.GONE);
			tvImageCount.setVisibility(View.GONE);
		}
		// The viewer reads the photos field at click time, so it shows the array from the latest
		// showUser call, head image first.
		imgUsericon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.toPictureShow(UserOtherSpace.this, photos, false);
			}

		});

	}

	/**
	 * Rebuilt by each showUser call and read only by the avatar click listener.
	 */
	private String[] photos;
	private Toast yes,no;

	/**
	 * Adds report with item id 0 and block with item id 1, both always shown as action-bar text;
	 * onOptionsItemSelected branches on these ids.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem reportItem = menu.add(0, 0, 0, R.string.spam);
		MenuItemCompat.setShowAsAction(reportItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS
						| MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem blockItem = menu.add(0, 1, 1, R.string.block);
		MenuItemCompat.setShowAsAction(blockItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS
				| MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Report opens a five-reason list: the last entry (index 4) asks for free text, and the others
	 * post "n:reason" with n = which + 1. For example, tapping the second entry sends "2:" plus
	 * that reason's text. Block asks isShielding and then offers unblock or block. Home finishes.
	 * The method always returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			final String[] items = { getResources().getString(R.string.spam_reason_advertising),
					getResources().getString(R.string.spam_reason_gender_harassment),
					getResources().getString(R.string.spam_reason_harassment),
					getResources().getString(R.string.spam_not_gay),
					getResources().getString(R.string.spam_reason_other) };
			new AlertDialog.Builder(this).setTitle(R.string.spam_reason_select)
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which != 4) {
								// The reason text is read from the same array the dialog was built
								// from, so the index and the text always agree.
								String reason = items[which];
								AppService.getInstance(UserOtherSpace.this)
										.postReport("0", (which + 1) + ":" + reason,
												Config.getAppConfig(UserOtherSpace.this).getUserId(),
												user.getId(),
												new ServiceFinished<Result>(
														UserOtherSpace.this, true) {

													@Override
													public void onSuccess(
															Result object) {
														super.onSuccess(object);
														Toast.makeText(
																UserOtherSpace.this,
																UserOtherSpace.this.getResources().getString(R.string.spam_done),
																Toast.LENGTH_SHORT).show();
													}
												});
							} else {
								// The typed text is sent after a fixed label and a colon, with no
								// numeric prefix, and an empty entry is still sent.
								final EditText et = new EditText(
										UserOtherSpace.this);
								new AlertDialog.Builder(
										new ContextThemeWrapper(
												UserOtherSpace.this,
												R.style.AlertDialogCustom))
										.setTitle(
												R.string.spam_reason_select)
										.setView(et)
										.setPositiveButton(
												R.string.ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														AppService
																.getInstance(
																		UserOtherSpace.this)
																.postReport(
																		"0",
																		"其他:"
																				+ et.getText()
																						.toString(),
																		Config.getAppConfig(
																				UserOtherSpace.this)
																				.getUserId(),
																		user.getId(),
																		new ServiceFinished<Result>(
																				UserOtherSpace.this,
																				true) {

																			@Override
																			public void onSuccess(
																					Result object) {
																				super.onSuccess(object);
																				Toast.makeText(
																						UserOtherSpace.this,
																						UserOtherSpace.this.getResources().getString(R.string.spam_done),
																						Toast.LENGTH_SHORT)
																						.show();
																			}
																		});

													}
												}).show();
							}
						}
					}).show();
		} else if (item.getItemId() == 1) {
			// The server's current block state, not a local flag, decides which confirmation
			// dialog appears.
			AppService.getInstance(this).isShielding(
					Config.getAppConfig(this).getUserId(), user.getId(),
					new ServiceFinished<BooleanResult>(this, false) {

						@Override
						public void onSuccess(BooleanResult object) {
							super.onSuccess(object);
							if (object.isResults())
								deleteShielding();
							else
								postShielding();
						}
					});
		}else if(item.getItemId()==android.R.id.home){
			finish();
		}
		return true;
	}

	/**
	 * Confirms unblocking; only the positive button calls deleteShielding, and success toasts the
	 * completion message with the nickname.
	 */
	private void deleteShielding() {
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom))
				.setMessage(
						R.string.chathistory_inputfield_label_blocked)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.unblock,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								AppService.getInstance(UserOtherSpace.this).deleteShielding(
										Config.getAppConfig(UserOtherSpace.this)
												.getUserId(), user.getId(),
										new ServiceFinished<Result>(
												UserOtherSpace.this, true) {

											@Override
											public void onSuccess(Result object) {
												super.onSuccess(object);
												Toast.makeText(
														UserOtherSpace.this,
														getResources()
																.getString(
																		R.string.settings_block_unblock_complete,
																		user.getNickname()),
														Toast.LENGTH_LONG)
														.show();
											}
										});
							}
						}).show();
	}

	/**
	 * Confirms blocking; only the positive button calls postShielding, and success toasts the
	 * blocked label.
	 */
	private void postShielding() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(R.string.spam_done_suggest)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.block,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppService.getInstance(UserOtherSpace.this)
										.postShielding(
												Config.getAppConfig(
														UserOtherSpace.this)
														.getUserId(),
												user.getId(),
												new ServiceFinished<Result>(
														UserOtherSpace.this,
														true) {

													@Override
													public void onSuccess(
															Result object) {
														super.onSuccess(object);
														Toast.makeText(
																UserOtherSpace.this,
																getResources()
																		.getString(
																				R.string.chathistory_inputfield_label_blocked),
																Toast.LENGTH_LONG)
																.show();
													}
												});
							}
						}).show();

	}

	/**
	 * Only a RESULT_OK reply to the gift request rebuilds the gift tab, with a new adapter and
	 * pager, so a just-given gift can be loaded; other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
			switch (requestCode) {
				case GIVE_GIFT:
					showGift();
					break;
	
				default:
					break;
			}
		}
	/**
	 * When the static postComment collection on NoteAdapter is non-empty, the posts adapter is
	 * refreshed. mNoteAdapter is already set because onCreate calls showPosted before the first
	 * resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(NoteAdapter.postComment.size()>0)
		{
			mNoteAdapter.notifyDataSetChanged();
		}
	}
}
