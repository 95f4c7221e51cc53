/*
 * Hosts the app's main fragments behind a drawer whose rows come from two parallel arrays.
 * selectItem either starts another activity or swaps the fragment in content_frame and records its
 * position in current, which survives recreation for the title. While the activity lives, an
 * unread broadcast refreshes the letter badge and the drawer rows. onCreate also starts FxService
 * and sends the last known location. A set lock password sends the user to LoginActivity first,
 * unless the intent says the lock was already passed.
 */
package com.solnelix.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.MenuAdapter;
import com.solnelix.android.backgroundservice.FxService;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.PointService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.selrelio.locus.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen (进列表界面): the main fragments, switched by a drawer built on MenuAdapter.
 * Rows 3 (messages) and 4 (likes) carry MenuAdapter's unread badges; rows 4, 8 (news), 9 (my notes)
 * and 10 (promotion) open LikeUsersActivity, EventActivity, NoteUserActivity and NoteAppActivity
 * instead of a fragment.
 */
public class MainInfoListActivity extends BaseMain {
	/**
	 * Action of the broadcast that unreadReceiver handles by calling showUnread.
	 */
	public static final String MESSAGE_UNREAD_ACTION = "com.solnelix.android.MESSAGE_UNREAD_ACTION";
	/**
	 * Indexed by drawer position, like MENU_NAMES; both arrays must keep the same length and
	 * order, because selectItem and the title rely on positions.
	 */
	private static final int[] MENU_IMAGES = { android.R.drawable.ic_menu_edit,
			android.R.drawable.ic_menu_mylocation, android.R.drawable.ic_menu_share,
			android.R.drawable.ic_dialog_email, android.R.drawable.star_big_on,
			android.R.drawable.ic_menu_compass, android.R.drawable.ic_menu_preferences,
			android.R.drawable.ic_menu_gallery, android.R.drawable.ic_popup_reminder,
			android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_view };
	private static final int[] MENU_NAMES = { R.string.drawer_notes, R.string.drawer_nearby,
			R.string.drawer_share, R.string.drawer_letters, R.string.drawer_likes,
			R.string.drawer_discover, R.string.drawer_settings, R.string.drawer_photos, R.string.drawer_events,
			R.string.mypost, R.string.promotion };
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private MenuAdapter menuAdapter;
	/**
	 * Position of the fragment on screen; saved in onSaveInstanceState and read back to restore
	 * the title.
	 */
	private int current;

	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnread();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_info_list);
		// "validate" false: the gesture lock was already passed
		if (getIntent().getBooleanExtra("validate", true)
				&& Config.getAppConfig(this).getLockPassword() != null) {
			// Returning here leaves menuAdapter null, which onDestroy uses to know the receiver
			// and service were never set up.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		FragmentSetting.mainActivity = this;
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		List<Map<String, Object>> menus = new ArrayList<Map<String, Object>>();
		// Each row map carries "img" and "name" for MenuAdapter.
		for (int i = 0; i < MENU_NAMES.length; i++) {
			Map<String, Object> menu = new HashMap<String, Object>();
			menu.put("img", MENU_IMAGES[i]);
			menu.put("name", getString(MENU_NAMES[i]));
			menus.add(menu);
		}
		menuAdapter = new MenuAdapter(this, menus);
		mDrawerList.setAdapter(menuAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		// up toggles the drawer open or closed.
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				} else {
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
		});
		setActionBarDoSomeIcon(R.drawable.ic_action_fabu);
		setActionBarDoSomeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainInfoListActivity.this, PubTopicActivity.class));
			}
		});
		// Registered in onCreate and unregistered in onDestroy, so badges are refreshed even while
		// the screen is paused.
		registerReceiver(unreadReceiver, new IntentFilter(MESSAGE_UNREAD_ACTION));
		startService(new Intent(this, FxService.class));
		sendLocation();
		// A first launch shows position 0, which falls to the default case; after recreation, only
		// the title is restored here.
		if (savedInstanceState == null) {
			selectItem(0);
		} else {
			current = savedInstanceState.getInt("current");
			getSupportActionBar().setTitle(MENU_NAMES[current]);
		}
	}

	/** Sends the device's last known place (network, else GPS) and keeps the user the server answers. */
	private void sendLocation() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The network fix is tried first, then GPS; with neither, nothing is sent.
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location != null) {
			service2.updateLocation(Config.getAppConfig(this).getUserId(), String.valueOf(location.getLongitude()),
					String.valueOf(location.getLatitude()), new ServiceFinished<UserResult>() {
						@Override
						public void onSuccess(UserResult object) {
							super.onSuccess(object);
							// The stored user is replaced with the user the server returns.
							Config.getAppConfig(MainInfoListActivity.this).setUser(object.getResults());
						}
					});
		}
	}

	private void selectItem(int position) {
		mDrawerLayout.closeDrawer(mDrawerList);
		// Positions that start an activity return before the fragment swap, so current and the
		// title stay on the previous fragment.
		if (position == 4) {
			startActivity(new Intent(this, LikeUsersActivity.class));
			return;
		}
		if (position == 8) {
			startActivity(new Intent(this, EventActivity.class));
			return;
		}
		if (position == 9) {
			startActivity(new Intent(this, NoteUserActivity.class));
			return;
		}
		if (position == 10) {
			startActivity(new Intent(this, NoteAppActivity.class));
			return;
		}
		String language = Config.getAppConfig(this).loadLanguage();
		Bundle args = new Bundle();
		Fragment fragment;
		// Position 0 uses the default case; position 1 passes the stored user's lang and lat
		// instead of the app language.
		switch (position) {
		case 1:
			User user = Config.getAppConfig(this).getUser();
			args.putString("lang", user.getLang());
			args.putString("lat", user.getLat());
			fragment = new FragmentWordsNar();
			break;
		case 2:
			args.putString("lang", language);
			args.putBoolean("other", false);
			fragment = new FragmentShare();
			break;
		case 3:
			fragment = new FragmentLetter();
			break;
		case 5:
			fragment = new FragmentDiscover();
			break;
		case 6:
			fragment = new FragmentSetting();
			break;
		case 7:
			args.putString("lang", language);
			args.putBoolean("other", false);
			fragment = new FragmentPhotoIn2();
			break;
		default:
			args.putString("lang", language);
			args.putBoolean("other", false);
			fragment = new FragmentWords();
			break;
		}
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// Updated only for positions that show a fragment.
		current = position;
		getSupportActionBar().setTitle(MENU_NAMES[position]);
		setActionBarTitle(MENU_NAMES[position]);
	}

	private void showUnread() {
		// The badge shows only the letters' unread count; notifying the adapter redraws the drawer
		// rows with MenuAdapter's badges.
		long count = FragmentLetter.getUnreadCount();
		if (count > 0) {
			unReadUser.setVisibility(View.VISIBLE);
			unReadUser.setText(count + "");
		} else {
			unReadUser.setVisibility(View.GONE);
		}
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the lock redirect the activity is already finishing, so no badges or points are
		// touched.
		if (!isFinishing()) {
			showUnread();
			new PointService().refreshPoint(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("current", current);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// menuAdapter is null only when onCreate returned early for the lock, and in that case
		// nothing was registered or started.
		if (menuAdapter != null) {
			unregisterReceiver(unreadReceiver);
			stopService(new Intent(this, FxService.class));
		}
	}
}
