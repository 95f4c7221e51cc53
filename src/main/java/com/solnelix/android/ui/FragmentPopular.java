/*
 * Shows a pull-to-refresh list of notes for one of five feeds chosen by WordType, with a header
 * flipper of recent gift records. onCreateView reads the feed settings from saved state or
 * arguments, fills the adapter from the cached first page for that feed and user, then calls that
 * feed's update method. Each update method installs a new ListViewPager whose getNext builds the
 * request parameters for each page; every page-1 response replaces the list and overwrites that
 * feed's cache entry, while later pages append. Pull-to-refresh runs the same update method again,
 * and the gift list is fetched once and kept in AppContext for later instances.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.cache.Cache;
import com.solnelix.android.cache.CacheService;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.ListViewPager.OnServiceFinished;
import com.solnelix.android.utils.ListViewPager.PagerService;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.SubAjaxCallback;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

public class FragmentPopular extends TuduFragment {

	/**
	 * Cache key prefixes, one per feed; the current user id is appended, so each user and feed
	 * pair has its own entry, e.g. CACHE_KEY_HOT with user id 42 gives cache_key_hot42.
	 */
	public static final String CACHE_KEY_NEW = "cache_key_new";
	public static final String CACHE_KEY_NAR = "cache_key_nar";
	public static final String CACHE_KEY_HOT = "cache_key_hot";
	public static final String CACHE_KEY_ATT = "cache_key_att";
	public static final String CACHE_KEY_VIP = "cache_key_vip";
	/**
	 * Durations in milliseconds: day is 86,400,000, which still fits an int product; week
	 * multiplies the long day by 7; month is 4 weeks plus 2 days, so 30 days or 2,592,000,000 ms,
	 * which only fits because day is already long; year is 365 days.
	 */
	public static final long day = 24 * 60 * 60 * 1000;
	public static final long week = 7 * day;
	public static final long month = 4 * week + 2 * day;
	public static final long year = 365 * day;

	private NoteAdapter adapter;
	/**
	 * Selected feed; nar is only a default, since onCreateView replaces it in both the saved-state
	 * and the arguments branch.
	 */
	private WordType mWordType = WordType.nar;
	/**
	 * Taken from the hosting activity; every success and failure callback of the five feeds calls
	 * setRefreshComplete on it.
	 */
	private PullToRefreshAttacher mPullToRefreshAttacher;

	/**
	 * Names are stored with name() and read back with valueOf under the key wordType, so renaming
	 * a constant breaks restoring saved state and any arguments passing the old name.
	 */
	public static enum WordType {
		last, hot, nar, attention, vip;
	}

	private ListView listView;

	private String language;
	private String type = "0";
	/**
	 * Sent only by the hot feed; stays null unless arguments or saved state supply a value.
	 */
	private String date;
	/**
	 * When true, the last, nar and hot feeds add other=other to their requests.
	 */
	private boolean other;
	/**
	 * Pager of the feed currently shown; each update method replaces it after removing the old
	 * one's footer.
	 */
	private ListViewPager listPager;
	private ViewFlipper mFlipper;

	/**
	 * Saves the five settings under the same keys onCreateView reads back, so a recreated fragment
	 * reloads the same feed with the same filters.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
		outState.putString("lang", language);
		outState.putBoolean("other", other);
		outState.putString("wordType", mWordType.name());
		outState.putString("type", type);
		outState.putString("date", date);
	}

	/**
	 * Shows the last stored first page of the given feed before the network answers. The key must
	 * match the one that feed's page-1 callback writes, prefix plus user id; with no cache entry
	 * or null content the list stays as it is. It adds to adapter, so it can only run after
	 * onCreateView has created it.
	 */
	private void getCache(WordType wordType) {
		Cache cache = null;
		switch (wordType) {
		case nar:
			cache = CacheService.getCache(
					getActivity(),
					CACHE_KEY_NAR
							+ Config.getAppConfig(getActivity()).getUserId());
			break;
		case last:
			cache = CacheService.getCache(
					getActivity(),
					CACHE_KEY_NEW
							+ Config.getAppConfig(getActivity()).getUserId());
			break;
		case attention:
			cache = CacheService.getCache(
					getActivity(),
					CACHE_KEY_ATT
							+ Config.getAppConfig(getActivity()).getUserId());
			break;
		case hot:
			cache = CacheService.getCache(
					getActivity(),
					CACHE_KEY_HOT
							+ Config.getAppConfig(getActivity()).getUserId());
			break;
		case vip:
			cache = CacheService.getCache(
					getActivity(),
					CACHE_KEY_VIP
							+ Config.getAppConfig(getActivity()).getUserId());
			break;
		default:
			break;
		}
		// The cached text is the raw JSON of an earlier page-1 response, so it is parsed exactly
		// like live data.
		if (cache != null && cache.getContent() != null) {
			NoteResultList cached = Jsoner.parseObjectAgency(
					cache.getContent(), NoteResultList.class);
			adapter.addItems(cached.getResults());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved state takes precedence over arguments, so after recreation the previous feed comes
		// back. WordType.valueOf throws when the stored name is missing or unknown.
		if (savedInstanceState != null) {
			language = savedInstanceState.getString("lang");
			other = savedInstanceState.getBoolean("other");
			mWordType = WordType.valueOf(savedInstanceState
					.getString("wordType"));
			type = savedInstanceState.getString("type");
			date = savedInstanceState.getString("date");
		} else {
			language = getArguments().getString("lang");
			other = getArguments().getBoolean("other");
			mWordType = WordType.valueOf(getArguments().getString("wordType"));
			// type and date keep their defaults, 0 and null, when the arguments lack them.
			if (getArguments().getString("type") != null)
				type = getArguments().getString("type");
			if (getArguments().getString("date") != null)
				date = getArguments().getString("date");
		}

		View view = inflater.inflate(R.layout.fragment_share, container, false);
		// Header row holding the ad panel and the gift flipper; its delete button only sets the
		// adpanel view to GONE.
		final View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_divide, null);
		listView = (ListView) view.findViewById(R.id.list);
		listView.addHeaderView(headView);
		headView.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						headView.findViewById(R.id.adpanel).setVisibility(
								View.GONE);
					}
				});
		mFlipper = (ViewFlipper) headView.findViewById(R.id.flipper);
		// The gift records are held in a static field on AppContext, so only the first fragment
		// created makes this request and later ones reuse the list. If the parsed result is null
		// the field stays null, the next creation asks again, and showGifts adds nothing.
		if (AppContext.mGiftuserResultList == null) {
			// Requests page 1 with 12 gift records in the app's configured language.
			new HttpUtil(getActivity()).ajax(RestApi.getUrl("getGiftRecords?p=1&size=12&language="+Config.getAppConfig(getActivity()).loadLanguage(), getActivity()),
					String.class, new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							super.callback(url, object, status);
							GiftuserResultList datas = Jsoner
									.parseObjectAgency(object,
											GiftuserResultList.class);
							AppContext.mGiftuserResultList = datas;
							showGifts(datas);
						};
					});
		}else{
			showGifts(AppContext.mGiftuserResultList);
		}

		// The adapter must exist before getCache and the update methods run, since both add items
		// to it.
		adapter = new NoteAdapter(getActivity());
		listView.setAdapter(adapter);
		adapter.setSimpleListener(listView);
		// The host activity is cast to Base without a check, so any other host throws
		// ClassCastException here.
		mPullToRefreshAttacher = ((Base) getActivity())
				.getPullToRefreshAttacher();
		// Refresh dispatches on mWordType exactly as the initial load below does, so a refresh
		// rebuilds the pager and its page-1 response replaces the list.
		mPullToRefreshAttacher.addRefreshableView(listView,
				new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View refreshedView) {
						switch (mWordType) {
						case nar:
							updateNar();
							break;
						case last:
							updateLast();
							break;
						case attention:
							updateAttention();
							break;
						case hot:
							update();
							break;
						case vip:
							updateVip();
							break;
						default:
							break;
						}
					}
				});
		// Cached rows are shown first; the page-1 callback clears the adapter before adding fresh
		// results, so cached and live rows do not appear together.
		getCache(mWordType);
		// hot maps to update, which calls getHotNotes; the other four feeds call getNotesV2.
		switch (mWordType) {
		case nar:
			updateNar();
			break;
		case last:
			updateLast();
			break;
		case attention:
			updateAttention();
			break;
		case hot:
			update();
			break;
		case vip:
			updateVip();
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// postComment is static and shared by every NoteAdapter; when it holds entries the rows
		// are redrawn so they can reflect it.
		if (NoteAdapter.postComment.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	public void updateLast() {
		// Removing the old pager's footer first keeps a second footer from being added to the same
		// list when the pager is replaced.
		if (listPager != null) {
			listPager.removeFootView();
		}
		listPager = new ListViewPager(getActivity(), listView,
				new PagerService() {

					@Override
					public void getNext(final int page,
							final OnServiceFinished finished) {
						// Each page asks for 21 notes, p being the page passed in. The filter mode
						// adds gender 0 for BOY and 1 for GIRL, while ALL or any other value sends
						// no gender; e.g. mode GIRL on page 2 sends p=2 and gender=1.
						Map<String, String> map = new HashMap<String, String>();
						if (other) {
							map.put("other", "other");
						}
						map.put("language", language);
						map.put("status", "0");
						map.put("p", "" + page);
						map.put("size", "21");
						map.put("noComment", "true");
						String cur = Config.getAppConfig(getActivity())
								.loadFilterMode();
								if (!"ALL".equals(cur)) {
									if ("BOY".equals(cur)) {
										map.put("gender", "0");
									} else if ("GIRL"
											.equals(cur)) {
										map.put("gender", "1");
									}
								}
						new HttpUtil(getActivity()).ajax("getNotesV2?", map,
								String.class, new SubAjaxCallback<String>(
										getActivity()) {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										// Only page 1 clears the list and stores the raw response
										// as this feed's cache entry for getCache; later pages
										// just append.
										if (page == 1) {
											adapter.clear();
											Cache cache = new Cache();
											cache.setContent(object);
											cache.setUrl(CACHE_KEY_NEW
													+ Config.getAppConfig(
															getActivity())
															.getUserId());
											CacheService.saveOrUpdate(
													getActivity(), cache);
										}
										NoteResultList results = Jsoner
												.parseObjectAgency(object,
														NoteResultList.class);
										adapter.addItems(results.getResults());
										adapter.notifyDataSetChanged();
										// finished tells the pager this page is done and is
										// reached only on success.
										finished.onFinished();
										mPullToRefreshAttacher
												.setRefreshComplete();
									};

									@Override
									public void onFailed(Result result) {
										super.onFailed(result);
										mPullToRefreshAttacher
												.setRefreshComplete();
									}

								});
					}

				});
	}

	public void updateNar() {
		if (listPager != null) {
			listPager.removeFootView();
		}
		listPager = new ListViewPager(getActivity(), listView,
				new PagerService() {

					@Override
					public void getNext(final int page,
							final OnServiceFinished finished) {
						Map<String, String> map = new HashMap<String, String>();
						// Unlike updateLast, this feed takes lang and lat from the stored user and
						// language from the app config rather than from the fragment's language
						// field.
						map.put("lang", Config.getAppConfig(getActivity())
								.getUser().getLang());
						map.put("lat", Config.getAppConfig(getActivity())
								.getUser().getLat());
						String cur = Config.getAppConfig(getActivity())
								.loadFilterMode();
								if (!"ALL".equals(cur)) {
									if ("BOY".equals(cur)) {
										map.put("gender", "0");
									} else if ("GIRL"
											.equals(cur)) {
										map.put("gender", "1");
									}
								}
						map.put("language", Config.getAppConfig(getActivity())
								.loadLanguage());
						map.put("status", "0");
						map.put("p", "" + page);
						map.put("size", "21");
						map.put("noComment", "true");
						if (other) {
							map.put("other", "other");
						}
						new HttpUtil(getActivity()).ajax("getNotesV2?", map,
								String.class, new SubAjaxCallback<String>(
										getActivity()) {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										// Same page-1 rule as updateLast, cached under
										// CACHE_KEY_NAR.
										if (page == 1) {
											adapter.clear();
											Cache cache = new Cache();
											cache.setContent(object);
											cache.setUrl(CACHE_KEY_NAR
													+ Config.getAppConfig(
															getActivity())
															.getUserId());
											CacheService.saveOrUpdate(
													getActivity(), cache);
										}
										NoteResultList results = Jsoner
												.parseObjectAgency(object,
														NoteResultList.class);
										adapter.addItems(results.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
										mPullToRefreshAttacher
												.setRefreshComplete();
									};

									@Override
									public void onFailed(Result result) {
										super.onFailed(result);
										mPullToRefreshAttacher
												.setRefreshComplete();
									}

								});
					}
				});
	}

	/**
	 * 关注
	 */
	public void updateAttention() {
		// Feed of followed users: sends no language, gender or other parameter, only the attention
		// flag and the current user id; page 1 is cached under CACHE_KEY_ATT.
		if (listPager != null) {
			listPager.removeFootView();
		}
		listPager = new ListViewPager(getActivity(), listView,
				new PagerService() {

					@Override
					public void getNext(final int page,
							final OnServiceFinished finished) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("attention", "attention");
						map.put("status", "0");
						map.put("p", "" + page);
						map.put("size", "21");
						map.put("noComment", "true");
						map.put("userId", Config.getAppConfig(
								getActivity()).getUserId());
						new HttpUtil(getActivity()).ajax("getNotesV2?", map,
								String.class, new SubAjaxCallback<String>(
										getActivity()) {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										if (page == 1) {
											adapter.clear();
											Cache cache = new Cache();
											cache.setContent(object);
											cache.setUrl(CACHE_KEY_ATT
													+ Config.getAppConfig(
															getActivity())
															.getUserId());
											CacheService.saveOrUpdate(
													getActivity(), cache);
										}
										NoteResultList results = Jsoner
												.parseObjectAgency(object,
														NoteResultList.class);
										adapter.addItems(results.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
										mPullToRefreshAttacher
												.setRefreshComplete();
									};

									@Override
									public void onFailed(Result result) {
										super.onFailed(result);
										mPullToRefreshAttacher
												.setRefreshComplete();
									}

								});
					}

				});
	}

	/**
	 * VIP
	 */
	public void updateVip() {
		// VIP feed: sends the vip flag and the gender filter but no language or other parameter;
		// page 1 is cached under CACHE_KEY_VIP.
		if (listPager != null) {
			listPager.removeFootView();
		}
		listPager = new ListViewPager(getActivity(), listView,
				new PagerService() {

					@Override
					public void getNext(final int page,
							final OnServiceFinished finished) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("vip", "vip");
						map.put("status", "0");
						map.put("p", "" + page);
						map.put("size", "21");
						map.put("noComment", "true");
						String cur = Config.getAppConfig(getActivity())
								.loadFilterMode();
								if (!"ALL".equals(cur)) {
									if ("BOY".equals(cur)) {
										map.put("gender", "0");
									} else if ("GIRL"
											.equals(cur)) {
										map.put("gender", "1");
									}
								}
						new HttpUtil(getActivity()).ajax("getNotesV2?", map,
								String.class, new SubAjaxCallback<String>(
										getActivity()) {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										if (page == 1) {
											adapter.clear();
											Cache cache = new Cache();
											cache.setContent(object);
											cache.setUrl(CACHE_KEY_VIP
													+ Config.getAppConfig(
															getActivity())
															.getUserId());
											CacheService.saveOrUpdate(
													getActivity(), cache);
										}
										NoteResultList results = Jsoner
												.parseObjectAgency(object,
														NoteResultList.class);
										adapter.addItems(results.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
										mPullToRefreshAttacher
												.setRefreshComplete();
									};

									@Override
									public void onFailed(Result result) {
										super.onFailed(result);
										mPullToRefreshAttacher
												.setRefreshComplete();
									}

								});
					}

				});
	}

	public void update() {
		// Feed used for WordType.hot; it calls getHotNotes and adds date, which is put into the
		// map even when it is null.
		if (listPager != null) {
			listPager.removeFootView();
		}
		listPager = new ListViewPager(getActivity(), listView,
				new PagerService() {

					@Override
					public void getNext(final int page,
							final OnServiceFinished finished) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("date", date);
						map.put("language", language);
						map.put("status", "0");
								if (other) {
									map.put("other", "other");
								}

								String cur = Config.getAppConfig(getActivity()).loadFilterMode();
								if (!"ALL".equals(cur)) {
									if ("BOY".equals(cur)) {
										map.put("gender", "0");
									} else if ("GIRL"
											.equals(cur)) {
										map.put("gender", "1");
									}
								}

						map.put("noComment", "true");
						map.put("p", "" + page);
						map.put("size", "21");
						new HttpUtil(getActivity()).ajax("getHotNotes?", map,
								String.class, new SubAjaxCallback<String>(
										getActivity()) {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										// Page 1 replaces the list and the CACHE_KEY_HOT entry,
										// matching the other feeds.
										if (page == 1) {
											adapter.clear();
											Cache cache = new Cache();
											cache.setContent(object);
											cache.setUrl(CACHE_KEY_HOT
													+ Config.getAppConfig(
															getActivity())
															.getUserId());
											CacheService.saveOrUpdate(
													getActivity(), cache);
										}
										NoteResultList results = Jsoner
												.parseObjectAgency(object,
														NoteResultList.class);
										adapter.addItems(results.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
										mPullToRefreshAttacher
												.setRefreshComplete();
									};

									@Override
									public void onFailed(Result result) {
										super.onFailed(result);
										mPullToRefreshAttacher
												.setRefreshComplete();
									}
								});
					}
				});
	}

	/**
	 * Adds one flipper page per shown gift record to the header; a null list adds nothing. Each
	 * call appends, and since onCreateView inflates a new header every time, pages are not added
	 * twice to the same flipper.
	 */
	private void showGifts(final GiftuserResultList datas) {
		if (datas != null) {
			for (final Giftuser record : datas.getResults()) {
				// Records whose sender and receiver have the same nickname get no page.
				if(!record.getUserByAid().getNickname().equals(record.getUserByBid().getNickname())){
				final View v = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_giftflipper, null);
				ImageView image = (ImageView) v.findViewById(R.id.image);
				ImageView sender = (ImageView) v.findViewById(R.id.sender);
				ImageView receiver = (ImageView) v.findViewById(R.id.rec);
				sender.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// When the sender is the current user, the own space opens with who=4
						// and no user. Otherwise who=8 is sent together with the sender.
						if (record.getUserByAid().getId()
								.equals(Config.getAppConfig(getActivity()).getUserId())) {
							Intent intent = new Intent(getActivity(),
									UserSpaceContainer.class);
							Bundle bundle = new Bundle();
							bundle.putInt("who", 4);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									UserSpaceContainer.class);
							Bundle bundle = new Bundle();
							bundle.putInt("who", 8);
							bundle.putSerializable("user",
									record.getUserByAid());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
				// The receiver avatar follows the sender's rule, checked against getUserByBid
				// instead of getUserByAid.
				receiver.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (record.getUserByBid().getId()
								.equals(Config.getAppConfig(getActivity()).getUserId())) {
							Intent intent = new Intent(getActivity(),
									UserSpaceContainer.class);
							Bundle bundle = new Bundle();
							bundle.putInt("who", 4);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									UserSpaceContainer.class);
							Bundle bundle = new Bundle();
							bundle.putInt("who", 8);
							bundle.putSerializable("user",
									record.getUserByBid());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
				View giftPanel = v.findViewById(R.id.giftpanel);
				// Tapping the gift area opens the gift record list, not the single record.
				giftPanel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),GiftsRecordActivity.class));
					}
				});
				// Gift picture and both avatars load from URLs resolved by getRealUrl, with
				// qz_icon_default_photo passed as the fallback image.
				NetImageTools.getInstance().setImage(image,
						R.drawable.qz_icon_default_photo,
						NetImageTools.getRealUrl(record
								.getGift().getPicurl()));
				NetImageTools.getInstance().setImage(sender,
						R.drawable.qz_icon_default_photo,
						NetImageTools.getRealUrl(record.getUserByAid().getHeadImg()));
				NetImageTools.getInstance().setImage(receiver,
						R.drawable.qz_icon_default_photo,
						NetImageTools.getRealUrl(record.getUserByBid().getHeadImg()));
				mFlipper.addView(v);
				}
			}
		}
	}

}
