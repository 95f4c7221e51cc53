/*
 * Shows another user's profile: it reads the User passed in the arguments under "data", inflates a
 * list and a header view, then sends requests for the like state, the like count, the follow state
 * and a fresh copy of the profile, and each reply fills part of the header. A radio group swaps
 * the list between posted notes, fans, followed users and received gifts. Each switch builds a new
 * adapter and a new ListViewPager, which calls that tab's service method page by page and appends
 * the results to the adapter. Like and follow taps flip the icon and the local flag at once, then
 * call the service without waiting for the result. The fields user, pager, isLike, isAttention and
 * likeNum are shared by these paths, and loadData replaces user with the server copy, which later
 * requests then use.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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

public class FragmentUserInfoOtherBack extends TuduFragment {
	/**
	 * Profile being shown. It starts as the argument copy and is replaced by the server copy once
	 * getUser succeeds in loadData; every request and every tab reads its id.
	 */
	private User user;

	private RadioGroup radioGroup;
	private TextView tvSex;
	private ListView mListView;
	private ImageView imgVip;
	private ImageView imgUsericon, imgImage01;
	private TextView tvLoginTime, tvImageCount, tvNickName, tvMessage, tvPoint,
			tvLocation, tvTag, tvType, tvLang, mMengban;

	private ImageButton attention, like;
	/**
	 * Local copies of whether the viewer follows or likes this user. They default to false, so the
	 * matching buttons stay disabled until the first request sets them, and after that only the
	 * toggle methods flip them.
	 */
	private boolean isAttention, isLike;

	/**
	 * Pager for the current tab. Each show method removes the old pager's footer before it
	 * replaces the pager, so the old footer does not stay on the shared list.
	 */
	private ListViewPager pager;
	private GiftuserAdapter mGiftuserAdapter;

	private RadioButton rbPosted;
	private Button mButton;
	private View mDivide;
	private TextView tvLikeNum;
	/**
	 * Like count as last shown. It is loaded from getLikesCountByTarget and then adjusted by one
	 * on each local like or unlike, without asking the server again.
	 */
	private int likeNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_user, null);
		mListView = (ListView) view.findViewById(R.id.list);

		// Requires a Serializable User under "data" in the arguments; without one, the
		// user.getId() calls below fail.
		user = (User) getArguments().getSerializable("data");

		View headView = inflater.inflate(R.layout.head_userspace_other_old,
				null);
		tvLoginTime = (TextView) headView.findViewById(R.id.loginTime);
		tvImageCount = (TextView) headView.findViewById(R.id.imagecount);
		mButton = (Button) headView.findViewById(R.id.button);
		mMengban = (TextView) headView.findViewById(R.id.mengban);
		imgVip = (ImageView) headView.findViewById(R.id.vip);
		mDivide = headView.findViewById(R.id.divide);

		imgUsericon = (ImageView) headView.findViewById(R.id.usericon);
		imgImage01 = (ImageView) headView.findViewById(R.id.image01);
		tvMessage = (TextView) headView.findViewById(R.id.message);
		tvNickName = (TextView) headView.findViewById(R.id.nickname);
		tvSex = (TextView) headView.findViewById(R.id.sex);
		tvPoint = (TextView) headView.findViewById(R.id.points);
		attention = (ImageButton) headView.findViewById(R.id.dofollow);
		like = (ImageButton) headView.findViewById(R.id.like);
		// Stays disabled until isAttentionV2 answers, so changeFollow never acts on the default
		// false flag.
		attention.setEnabled(false);

		tvLang = (TextView) headView.findViewById(R.id.lang);
		tvTag = (TextView) headView.findViewById(R.id.tag);
		tvType = (TextView) headView.findViewById(R.id.type);
		tvLocation = (TextView) headView.findViewById(R.id.location);

		radioGroup = (RadioGroup) headView.findViewById(R.id.radioGroup);
		tvLikeNum = (TextView) headView.findViewById(R.id.likeNum);

		// Maps the checked tab id to the method that refills the list; an id with no match leaves
		// the list unchanged.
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

		// Two image-only toasts, built once here and reused by changeLike, give brief yes and no
		// feedback.
		yes = new Toast(getActivity());
		yes.setGravity(Gravity.CENTER, 0, 0);
		yes.setDuration(Toast.LENGTH_SHORT);

		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(R.drawable.voted_yes_overlay);
		yes.setView(imageView);

		no = new Toast(getActivity());
		no.setGravity(Gravity.CENTER, 0, 0);
		no.setDuration(400);
		no.setDuration(Toast.LENGTH_SHORT);
		ImageView imageView2 = new ImageView(getActivity());
		imageView2.setImageResource(R.drawable.voted_no_overlay);
		no.setView(imageView2);

		// Re-enabled only when the isLiked reply parses, so a failed or malformed reply leaves
		// liking unavailable.
		like.setEnabled(false);
		// 是否喜欢
		new HttpUtil(getActivity()).ajax("isLiked?userId="
				+ Config.getAppConfig(getActivity()).getUserId() + "&targetId="
				+ user.getId(), String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				// A null body means the request gave no usable response, so the button stays
				// disabled.
				if (object == null) {
					return;
				}
				try {
					// Reads the boolean "results" field of the reply; if the field is missing or
					// not boolean, the catch below runs and the button stays disabled.
					boolean liked = new JSONObject(object).getBoolean("results");
					if (liked) {
						like.setImageResource(R.drawable.ic_likeuser_yes);
						isLike = true;
					} else {
						like.setImageResource(R.drawable.ic_likeuser_no);
						isLike = false;
					}

					like.setEnabled(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 获得赞的数量
		new HttpUtil(getActivity()).ajax("getLikesCountByTarget?targetId=" + user.getId(),
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// The reply is parsed into an IntResult. likeNum is always stored, but the
						// text is set only for counts above zero, so a zero count leaves the label
						// as inflated.
						IntResult likeCount = Jsoner.parseObjectAgency(object,
								IntResult.class);
						likeNum = likeCount.getResults();
						if (likeCount.getResults() > 0) {
							tvLikeNum.setText(likeCount.getResults() + "");
						}
					}
				});

		// Starts the profile requests and then opens the posted-notes list as the default tab.
		loadData();
		showPosted();
		return view;
	}

	// 私信

	public void toLetter(View view) {
		Intent intent = new Intent(getActivity(), Letter.class);
		intent.putExtra("data", user);
		startActivity(intent);
	}

	private Toast yes;
	private Toast no;

	/**
	 * Toggles the like before any reply arrives. Example: with likeNum 3 and liked, a tap shows
	 * "2" and calls deleteLike; tapping again gives 3 and calls addLike. The service calls pass a
	 * null callback, so a failure leaves the local state as it is.
	 */
	public void changeLike(View v) {
		if (isLike) {
			// 取消
			like.setImageResource(R.drawable.ic_likeuser_no);
			isLike = false;

			// Unliking always writes the number, even when it reaches 0, while liking clears the
			// text when the count is not positive.
			likeNum--;
			tvLikeNum.setText(likeNum + "");

			AppService.getInstance(getActivity()).deleteLike(
					Config.getAppConfig(getActivity()).getUserId(),
					user.getId(), "0", null);

			no.show();
			// The Handler uses the looper of the calling thread and cancels the toast after 300
			// ms, shorter than LENGTH_SHORT.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					no.cancel();
				}
			}, 300);

		} else {
			likeNum++;
			if (likeNum > 0) {
				tvLikeNum.setText(likeNum + "");
			} else {
				tvLikeNum.setText(null);
			}
			// 喜欢
			like.setImageResource(R.drawable.ic_likeuser_yes);
			isLike = true;

			AppService.getInstance(getActivity()).addLike(
					Config.getAppConfig(getActivity()).getUserId(),
					user.getId(), "0", null);

			yes.show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					yes.cancel();
				}
			}, 300);
		}
	}

	/**
	 * Toggles the follow icon and flag before the reply arrives. Only the follow path has a
	 * callback: success shows a toast naming the user, and a "0001" result shows the spam message.
	 * Unfollowing passes a null callback.
	 */
	public void changeFollow(View view) {
		if (isAttention) {
			attention.setImageResource(R.drawable.ic_icon_follow_post);
			isAttention = false;
			AppService.getInstance(getActivity()).deleteAttention(
					Config.getAppConfig(getActivity()).getUserId(),
					user.getId(), null);
		} else {
			attention.setImageResource(R.drawable.ic_icon_follow_delete);
			isAttention = true;
			AppService.getInstance(getActivity()).postAttention(
					Config.getAppConfig(getActivity()).getUserId(),
					user.getId(), new ServiceFinished<Result>() {
						public void onSuccess(Result result) {
							super.onSuccess(result);
							Toast.makeText(getActivity(),
									getString(R.string.event_att,user.getNickname()),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onNotSuccess(StringResult result) {
							super.onNotSuccess(result);
							if (result.getResults().equals("0001")) {
								Toast.makeText(getActivity(),
										R.string.spam_be, Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}
	}

	private NoteAdapter mNoteAdapter;

	/**
	 * Hides the gift button and divider, then binds a fresh NoteAdapter, so notes loaded in an
	 * earlier visit to this tab are dropped.
	 */
	private void showPosted() {
		mDivide.setVisibility(View.GONE);
		mButton.setVisibility(View.GONE);

		mNoteAdapter = new NoteAdapter(getActivity());
		mNoteAdapter.setSimpleListener(mListView);
		mListView.setAdapter(mNoteAdapter);
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), mListView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int curPage,
							final ListViewPager.OnServiceFinished finished) {
						// Fetches one page of this user's notes for the requested page; the other
						// arguments are fixed. finished.onFinished tells the pager that the page
						// is done.
						AppService.getInstance(getActivity())
								.getNotes(
										user.getId(),
										null,
										"0",
										null,
										"0",
										null,
										false,
										curPage,
										getActivity(),
										new ServiceFinished<NoteResultList>(
												getActivity(), false) {
											public void onSuccess(
													NoteResultList result) {
												super.onSuccess(result);
												mNoteAdapter.addItems(result
														.getResults());
												mNoteAdapter
														.notifyDataSetChanged();
												finished.onFinished();
											}
										});

					}

				});
	}

	private UserAdapter mUserAdapterFans;

	/**
	 * Same pattern as showPosted, but with a fresh UserAdapter filled from getFans.
	 */
	private void showFans() {
		mDivide.setVisibility(View.GONE);
		mButton.setVisibility(View.GONE);

		mUserAdapterFans = new UserAdapter(getActivity());
		mUserAdapterFans.setSimpleOnItemClickListener(mListView);
		mListView.setAdapter(mUserAdapterFans);
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), mListView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int curPage,
							final ListViewPager.OnServiceFinished finished) {
						AppService.getInstance(getActivity()).getFans(
								user.getId(),
								curPage,
								new ServiceFinished<UserResultList>(
										getActivity(), false) {
									public void onSuccess(UserResultList result) {
										super.onSuccess(result);
										// addList takes the whole result list object, while the
										// note and gift adapters take getResults().
										mUserAdapterFans.addList(result);
										mUserAdapterFans.notifyDataSetChanged();
										finished.onFinished();
									}
								});
					}

				});
	}

	private UserAdapter mUserAdapterFollow;

	/**
	 * Same pattern as showFans, but pages through getAttentions, the users this profile follows.
	 */
	private void showFollow() {
		mDivide.setVisibility(View.GONE);
		mButton.setVisibility(View.GONE);

		mUserAdapterFollow = new UserAdapter(getActivity());
		mUserAdapterFollow.setSimpleOnItemClickListener(mListView);
		mListView.setAdapter(mUserAdapterFollow);
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), mListView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int curPage,
							final ListViewPager.OnServiceFinished finished) {
						AppService.getInstance(getActivity())
								.getAttentions(
										user.getId(),
										curPage,
										new ServiceFinished<UserResultList>(
												getActivity(), false) {
											public void onSuccess(
													UserResultList result) {
												super.onSuccess(result);
												mUserAdapterFollow.addList((result));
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
	 * Shows the gift button and divider, which the other tabs hide. The button opens GiftsActivity
	 * for this user with request code GIVE_GIFT. The list then pages through getGiftsOfUser.
	 */
	private void showGift() {
		mDivide.setVisibility(View.VISIBLE);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GiftsActivity.class);
				intent.putExtra("data", user);
				startActivityForResult(intent, GIVE_GIFT);
			}
		});

		mGiftuserAdapter = new GiftuserAdapter(getActivity());
		mListView.setAdapter(mGiftuserAdapter);
		// Opens a gift's words only when the viewer is the gift's aid user or bid user; taps on
		// other rows do nothing.
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Giftuser gu = (Giftuser) parent
								.getItemAtPosition(position);

						String userId = Config.getAppConfig(getActivity())
								.getUserId();
						if (userId.equals(gu.getUserByAid().getId())
								|| userId.equals(gu.getUserByBid().getId())) {
							Intent i = new Intent(getActivity(),
									GiftWordsActivity.class);
							i.putExtra("data", gu.getContent());
							startActivity(i);
						}
					}
				});
		// Clears any long-click listener on the list view.
		mListView.setOnLongClickListener(null);
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), mListView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int curPage,
							final ListViewPager.OnServiceFinished finished) {
						AppService.getInstance(getActivity()).getGiftsOfUser(
								null, user.getId(), curPage,
								new ServiceFinished<GiftuserResultList>(
										getActivity(), false) {
									public void onSuccess(
											GiftuserResultList result) {
										super.onSuccess(result);
										mGiftuserAdapter.addList(result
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
	 * Image URLs for the picture viewer. Index 0 is always the head image and the parsed photo
	 * URLs follow; showUser rebuilds the array.
	 */
	private String[] photos;
	private static final int REQUEST_CODE_PROFILE = 0;

	/**
	 * Starts two independent requests, and either may answer first. isAttentionV2 is sent with aid
	 * as the viewer and bid as the shown user, and getUser refreshes the profile and redraws the
	 * header.
	 */
	private void loadData() {
		new HttpUtil(getActivity()).ajax("isAttentionV2" + "?aid="
				+ Config.getAppConfig(getActivity()).getUserId() + "&bid="
				+ user.getId(), String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				// With a null body, the follow button stays disabled and keeps its inflated icon.
				if (object != null) {
					BooleanResult result = Jsoner.parseObjectAgency(object,
							BooleanResult.class);
					attention.setEnabled(true);
					if (result.isResults()) {
						isAttention = true;
						attention
								.setImageResource(R.drawable.ic_icon_follow_delete);
					} else {
						isAttention = false;
						attention
								.setImageResource(R.drawable.ic_icon_follow_post);
					}
				}
			}
		});

		AppService.getInstance(getActivity()).getUser(user.getId(),
				new ServiceFinished<UserResult>(getActivity(), true) {
					public void onSuccess(UserResult result) {
						super.onSuccess(result);
						// Later tab requests and dialogs use this refreshed object.
						user = result.getResults();
						showUser();
					}
				});
	}

	/**
	 * Fills the header from user. It runs after getUser succeeds, so the header keeps its inflated
	 * content until then.
	 */
	private void showUser() {
		tvNickName.setText(user.getNickname());
		// Gender "0" maps to the boy string; any other value maps to girl.
		tvSex.setText((user.getGender()).equals("0") ? getResources()
				.getString(R.string.boy) : getResources().getString(
				R.string.girl));
		tvMessage.setText(user.getMsg() != null ? user.getMsg().trim() : null);
		tvLoginTime.setText(StringUtils.friendly_time(getActivity(),
				user.getLoginTime()));
		tvLang.setText(user.getCity() != null ? user.getCity().trim() : null);
		tvTag.setText(user.getTag() != null ? user.getTag().trim() : null);
		tvType.setText(user.getType());

		// V,黄v
		if ("2".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.svip_s);
		} else if ("0".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.vip_s);
		} else if ("4".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.gold_vip);
		} else {
			imgVip.setVisibility(View.GONE);
		}

		// Shows the points label, a colon and the raw point value.
		tvPoint.setText(getString(R.string.points) + ":" + user.getPoint());
		// Distance is shown only when both the owner's lang and lat are present and not "0", and
		// the current user has both stored. Otherwise the location text is left unchanged.
		if (!(user.getLang() == null || user.getLang().equals("0"))
				&& !(user.getLat() == null || user.getLat().equals("0"))) {
			// The viewer's own stored user. The distance is worked out in a Runnable posted to the
			// TextView, so it runs later on the UI thread and skips the work when the viewer has
			// no lat or lang.
			final User mine = Config.getAppConfig(getActivity()).getUser();
			tvLocation.post(new Runnable() {
				@Override
				public void run() {
					if (TextUtils.isEmpty(mine.getLat()) || TextUtils.isEmpty(mine.getLang())) {
						return;
					}
					double distance = DistanceUtil.getDistance(
							Double.parseDouble(mine.getLat()),
							Double.parseDouble(mine.getLang()),
							Double.parseDouble(user.getLat()),
							Double.parseDouble(user.getLang()));
					tvLocation.setText(DistanceUtil.friendlyDistance(distance));
				}
			});
		}

		NetImageTools.getInstance().setImage(imgUsericon,
				R.drawable.ic_user,
				NetImageTools.getRealUrl(user.getHeadImg()));

		// Default with only the head image, so tapping the avatar works even when the user has no
		// photo list.
		photos = new String[1];
		photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
		// 设置照片
		if (user.getPhoto() != null && !user.getPhoto().equals("")) {
			// The photo field is read as a JSON array of strings. Example: ["a","b"] gives a
			// photos array of length 3 (head, a, b), and the count shows "3". An empty array "[]"
			// gives length 1, which hides the thumbnail, the overlay and the count.
			List<String> datas = JSON.parseArray(user.getPhoto(), String.class);
			photos = new String[datas.size() + 1];
			photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
			for (int i = 0; i < datas.size(); i++) {
				photos[i + 1] = NetImageTools.getRealUrl(datas.get(i));
			}
			if (photos.length > 1) {
				tvImageCount.setText("" + photos.length);
				tvImageCount.setVisibility(View.VISIBLE);
			} else {
				imgImage01.setVisibility(View.GONE);
				mMengban.setVisibility(View.GONE);
				tvImageCount.setVisibility(View.GONE);
			}

		} else {
			imgImage01.setVisibility(View.GONE);
			mMengban.setVisibility(View.GONE);
			tvImageCount.setVisibility(View.GONE);
		}

		// The click reads the photos field when it happens, so it shows the latest array that
		// showUser built.
		imgUsericon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.toPictureShow(getActivity(), photos, false);
			}
		});

	}

	/**
	 * Asks for confirmation, then unblocks the shown user for the viewer; on success it shows a
	 * long toast naming the user. Cancel does nothing.
	 */
	private void deleteShielding() {
		new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
				R.style.AlertDialogCustom))
				.setMessage(R.string.chathistory_inputfield_label_blocked)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.unblock,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppService service = AppService
										.getInstance(getActivity());
								service.deleteShielding(
										Config.getAppConfig(getActivity())
												.getUserId(), user.getId(),
										new ServiceFinished<Result>(
												getActivity(), true) {

											public void onSuccess(Result result) {
												super.onSuccess(result);
												Toast.makeText(
														getActivity(),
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
	 * Asks for confirmation, then blocks the shown user for the viewer; on success it shows the
	 * blocked label as a long toast.
	 */
	private void postShielding() {
		new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
				R.style.AlertDialogCustom))
				.setMessage(R.string.spam_done_suggest)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.block,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppService service = AppService
										.getInstance(getActivity());
								service.postShielding(
										Config.getAppConfig(getActivity())
												.getUserId(), user.getId(),
										new ServiceFinished<Result>(
												getActivity(), true) {

											public void onSuccess(Result result) {
												super.onSuccess(result);
												Toast.makeText(
														getActivity(),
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
	 * Request code that showGift passes to startActivityForResult when it opens GiftsActivity.
	 */
	private static final int GIVE_GIFT = 0;

}
