/*
 * Shows the logged-in user's point balance, a daily sign-in button and a paged list of point
 * records. Creation first shows the cached config user's points. refreshUser then sends two
 * independent requests: one reloads the user and the balance, the other reads the last sign-in
 * record to set the button's label and enabled state. A successful sign-in adds the awarded points
 * to the cached user and reloads the records. The static buyPoints acts as a flag, and onStart
 * reloads everything once when it is non-null.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.PointRecordAdapter;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.PointrecordResultList;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;

import java.util.ArrayList;
import java.util.Date;

public class FragmentPoints extends TuduFragment {

	private PointRecordAdapter adapter;
	private ListView mListView;
	private ListViewPager pager;

	private Button btnSignin;
	private Button btnBuy;
	private TextView tvPointsTitle;
	private TextView tvCurPoint;
	/**
	 * Shared service instance used by the sign-in and record requests.
	 */
	private AppService service = AppService.getInstance(getActivity());
	/**
	 * Any non-null value makes the next onStart refresh the user and the records, then resets it
	 * to null.
	 */
	public static Integer buyPoints;

	public final static ArrayList<Activity> payStack = new ArrayList<Activity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_points, container, false);
		mListView = (ListView) v.findViewById(R.id.list);
		View headView = inflater.inflate(R.layout.head_point, null);
		mListView.addHeaderView(headView);
		adapter = new PointRecordAdapter(getActivity());
		mListView.setAdapter(adapter);
		tvCurPoint = (TextView) headView.findViewById(R.id.curPoint);
		btnSignin = (Button) v.findViewById(R.id.signin);
		btnBuy = (Button) v.findViewById(R.id.buyPoint);
		tvPointsTitle = (TextView) v.findViewById(R.id.point_title);
		tvPointsTitle.setText(getString(R.string.bid_current_points));
		// Stays disabled until the last-sign-in reply from refreshUser decides whether signing in
		// is allowed.
		btnSignin.setEnabled(false);
		btnSignin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled on click so that a second tap cannot send another sign-in while this
				// one is pending; on failure it is not enabled again here.
				btnSignin.setEnabled(false);
				service.signin(new ServiceFinished<PointrecordResult>() {
					@Override
					public void onSuccess(PointrecordResult result) {
						super.onSuccess(result);
						User user = Config.getAppConfig(getActivity())
								.getUser();
						// Updates the cached balance locally, for example 120 plus 5 awarded gives
						// 125, without waiting for a user reload.
						user.setPoint(user.getPoint()
								+ result.getResults().getPoint());
						Config.getAppConfig(getActivity()).setUser(user);
						requestData();
						tvCurPoint.setText(user.getPoint() + "");
						// The label for tomorrow shows the awarded points plus one, so 5 awarded
						// gives "6".
						btnSignin.setText(getString(
								R.string.points_free_tomorrow,
								new String((result.getResults().getPoint() + 1)
										+ "")));
						btnSignin.setEnabled(false);
					}

					@Override
					public void onNotSuccess(StringResult result) {
						super.onNotSuccess(result);
						Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		// Requires a cached user in the config; the server value arrives later through
		// refreshUser.
		tvCurPoint.setText(Config.getAppConfig(getActivity()).getUser()
				.getPoint()
				+ "");
		btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), BuyPointsActivity.class);
				startActivity(intent);
			}
		});
		refreshUser();
		requestData();
		return v;
	}

	/**
	 * The two requests run separately and may reply in either order, because each callback updates
	 * only its own widgets.
	 */
	private void refreshUser() {
		HttpUtil util = new HttpUtil(getActivity());
		util.ajax(
				RestApi.getUrl("getUser?userId="
						+ Config.getAppConfig(getActivity()).getUserId(),
						getActivity()), String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// The parsed user replaces the cached config user, and the balance is then
						// read back from the config.
						UserResult ur = Jsoner.parseObjectAgency(object,
								UserResult.class);
						Config.getAppConfig(getActivity())
								.setUser(ur.getResults());
						tvCurPoint.setText(Config.getAppConfig(getActivity())
								.getUser().getPoint()
								+ "");
					}
				});
		HttpUtil util2 = new HttpUtil(getActivity());
		util2.ajax(
				RestApi.getUrl("getLastDaysSign?userId="
						+ Config.getAppConfig(getActivity()).getUserId(),
						getActivity()), String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						super.callback(url, object, status);
						PointrecordResult pr = Jsoner.parseObjectAgency(object,
								PointrecordResult.class);
						if (pr.getResults() != null) {
							Date date = new Date();
							// 86400000 ms is one day, so this steps back a day and then zeroes
							// hours, minutes and seconds to get yesterday's midnight; today's
							// midnight is computed the same way.
							Date yestoday = new Date(date.getTime() - 86400000);
							yestoday.setHours(0);
							yestoday.setMinutes(0);
							yestoday.setSeconds(0);
							Date today = new Date();
							today.setHours(0);
							today.setMinutes(0);
							today.setSeconds(0);
							// Signed in yesterday: streak continues; earlier: streak resets; today: already signed in
							if (pr.getResults().getTime().after(yestoday)
									&& pr.getResults().getTime().before(today)) {
								// A sign-in since yesterday's midnight but before today's makes
								// the offered points the last award plus one, so 5 gives 6.
								btnSignin
										.setText(getString(
												R.string.points_free_today,
												new String((pr.getResults()
														.getPoint() + 1) + "")));
								btnSignin.setEnabled(true);
							} else if (pr.getResults().getTime()
									.before(yestoday)) {
								btnSignin.setText(getString(
										R.string.points_free_today, new String(
												"4")));
								btnSignin.setEnabled(true);
							} else if (pr.getResults().getTime().after(today)) {
								btnSignin
										.setText(getString(
												R.string.points_free_tomorrow,
												new String((pr.getResults()
														.getPoint() + 1) + "")));
								// A sign-in already made today disables the button. A time exactly
								// at either midnight matches no branch and leaves the button as it
								// was.
								btnSignin.setEnabled(false);
							}
						} else {
							// With no sign-in record, the button is enabled with the fixed label.
							btnSignin.setText(getString(
									R.string.points_free_today, new String("4")));
							btnSignin.setEnabled(true);
						}

					}
				});
	}

	/**
	 * Clears the records and replaces the pager, removing the old footer first so only one
	 * remains; each page the new pager requests is appended to the same adapter.
	 */
	public void requestData() {
		adapter.clear();

		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), mListView, new ListViewPager.PagerService() {

			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				service.getPointRecords(null, null, page,
						new ServiceFinished<PointrecordResultList>(
								getActivity(), false) {
							@Override
							public void onSuccess(PointrecordResultList result) {
								super.onSuccess(result);
								adapter.addItems(result.getResults());
								adapter.notifyDataSetChanged();
								finished.onFinished();
							}
						});
			}
		});
		// Binds the adapter again after the pager is created; the adapter was already set in
		// onCreateView.
		mListView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (buyPoints != null) {
			refreshUser();
			requestData();
			// Reset so that one purchase triggers only one refresh.
			buyPoints = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
