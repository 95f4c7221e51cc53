/*
 * Shows the user's points balance, a paged history of point records, a daily sign-in button, and a
 * link to BuyPointsActivity. onCreateView builds the list with a header holding the balance.
 * refreshUser then fetches the latest user and the last sign-in record, and requestData pages
 * through the records. The sign-in button starts disabled and is enabled only when the
 * last-sign-in reply shows today's sign-in is still open. A successful sign-in adds its points to
 * the stored user and reloads the history.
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

public class FragmentMoney extends TuduFragment {

	private AppService service = AppService.getInstance(getActivity());
	private ListView mListView;
	private PointRecordAdapter adapter;
	private ListViewPager pager;
	private Button btnSignin;
	private TextView tvCurPoint;
	private Button btnBuy;
	private TextView tvPointsTitle;
	public static final ArrayList<Activity> payStack = new ArrayList<Activity>();
	/**
	 * When non-null, the next onStart reloads balance and records once, then clears it back to
	 * null.
	 */
	public static Integer buyPoints;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_points, container, false);
		mListView = (ListView) v.findViewById(R.id.list);
		// The header scrolls with the list and carries the balance label, so tvCurPoint is looked
		// up in headView rather than v.
		View headView = inflater.inflate(R.layout.head_point, null);
		mListView.addHeaderView(headView);
		adapter = new PointRecordAdapter(getActivity());
		mListView.setAdapter(adapter);
		tvCurPoint = (TextView) headView.findViewById(R.id.curPoint);
		btnSignin = (Button) v.findViewById(R.id.signin);
		btnBuy = (Button) v.findViewById(R.id.buyPoint);
		tvPointsTitle = (TextView) v.findViewById(R.id.point_title);
		tvPointsTitle.setText(getString(R.string.bid_current_points));
		
		// Stays disabled until refreshUser's last-sign-in reply decides whether signing in is
		// allowed today.
		btnSignin.setEnabled(false);
		btnSignin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				service.signin(new ServiceFinished<PointrecordResult>() {

					@Override
					public void onSuccess(PointrecordResult object) {
						super.onSuccess(object);

						User user = Config.getAppConfig(getActivity())
								.getUser();
						// The points from this sign-in are added to the locally stored user rather
						// than refetched; a balance of 10 and a reward of 3 shows 13.
						user.setPoint(user.getPoint()
								+ object.getResults().getPoint());
						Config.getAppConfig(getActivity()).setUser(user);
						requestData();
						tvCurPoint.setText(""+user.getPoint());
						// Tomorrow's reward is shown as this reward plus one, and the button stays
						// disabled until the next check.
						btnSignin.setText(getString(R.string.points_free_tomorrow, object.getResults().getPoint()+1));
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

		// Shows the stored balance immediately; refreshUser replaces it when the server copy
		// arrives.
		tvCurPoint.setText(""+Config.getAppConfig(
				getActivity()).getUser().getPoint());
		btnBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BuyPointsActivity.class));
			}
		});
		
		
		refreshUser();

		requestData();
		return v;
	}
	
	private void refreshUser() {
		HttpUtil http=new HttpUtil(getActivity());
		// The getUser reply replaces the whole stored user, and the balance label is then reread
		// from it.
		http.ajax(RestApi.getUrl("getUser?userId="+Config.getAppConfig(getActivity()).getUserId(),
				getActivity()), String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object,
					AjaxStatus status) {
				super.callback(url, object, status);
				UserResult ur =Jsoner.parseObjectAgency(object, UserResult.class);
				Config.getAppConfig(getActivity()).setUser(ur.getResults());
				tvCurPoint.setText(""+Config.getAppConfig(
						getActivity()).getUser().getPoint());
				
			};
		});
		
		
		
		new HttpUtil(getActivity()).ajax(RestApi.getUrl("getLastDaysSign?userId="+
				Config.getAppConfig(getActivity()).getUserId(),
				getActivity()), String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object,
					AjaxStatus status) {
				super.callback(url, object, status);
				PointrecordResult pr=Jsoner.parseObjectAgency(object, PointrecordResult.class);
				if(pr.getResults()!=null){
					Date date=new Date();
					// Both bounds are midnights. Yesterday is now minus 86,400,000 ms with hour,
					// minute and second zeroed; today is now with the same fields zeroed.
					Date yestoday=new Date(date.getTime()-1000*60*60*24);
					yestoday.setHours(0);
					yestoday.setMinutes(0);
					yestoday.setSeconds(0);
					Date today=new Date();
					today.setHours(0);
					today.setMinutes(0);
					today.setSeconds(0);
					// A last sign-in between those two midnights continues the run. If that record
					// gave 2 points, today's offer is 3 and the button is enabled.
					if(pr.getResults().getTime().after(yestoday)&&pr.getResults().getTime().before(today)){
						btnSignin.setText(getString(R.string.points_free_today, pr.getResults().getPoint()+1));
						btnSignin.setEnabled(true);
					}else if(pr.getResults().getTime().before(yestoday)){
						btnSignin.setText(getString(R.string.points_free_today, 4));
						btnSignin.setEnabled(true);
					}else if(pr.getResults().getTime().after(today)){
						btnSignin.setText(getString(R.string.points_free_tomorrow, pr.getResults().getPoint()+1));
						btnSignin.setEnabled(false);
					}
				}else{
					btnSignin.setText(getString(R.string.points_free_today, 4));
					btnSignin.setEnabled(true);
				}
			};
		});
	}


	public void requestData() {
		// Clearing first makes a reload start from an empty list. Each page from getPointRecords
		// is appended, and finished.onFinished releases the pager for the next page.
		adapter.clear();
		if (pager != null) {
			pager.removeFootView();
		}

		pager = new ListViewPager(getActivity(), mListView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(final int page,
							final ListViewPager.OnServiceFinished finished) {

						service.getPointRecords(null, null,page,
								new ServiceFinished<PointrecordResultList>(getActivity(),false) {
									@Override
									public void onSuccess(PointrecordResultList object) {
										super.onSuccess(object);
										adapter.addItems(object.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
									}
								});
					}
				});

		mListView.setAdapter(adapter);
	}


	@Override
	public void onStart() {
		super.onStart();
		// The reload runs once per non-null buyPoints, since the field is reset right after.
		if (buyPoints!=null) {
			refreshUser();
			requestData();
			buyPoints =null;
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
