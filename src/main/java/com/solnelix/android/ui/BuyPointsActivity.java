/*
 * Builds an order from the radio choice and hands the price to PayOrderActivity. On a paid result
 * it books the points with the server, updates the cached user and finishes every activity held in
 * the shared FragmentPoints.payStack list. Activities add themselves to that list on create and
 * remove themselves on destroy, so it holds only live screens of the buying flow.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.PointrecordResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.ServiceFinished;

/**
 * Buys points for money: the user picks an amount (10 points a yuan), pays it on PayOrderActivity
 * and, once paid, the points are booked (AppService.buyPoint). FragmentPoints/FragmentMoney.buyPoints
 * then tells the points page to reload, and the screens of the buying flow (payStack) close.
 */
public class BuyPointsActivity extends Base {
	private static final int REQUEST_PAY = 1;
	private TextView tvAllPrice;
	private TextView tvPoints;
	private RadioGroup rgPoints;
	/**
	 * These are shown before any radio change; after a change, points is always money * 10.
	 */
	private int money = 50;
	private int points = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_points);
		getSupportActionBar().setTitle(R.string.buy_points);
		FragmentPoints.payStack.add(this);
		tvAllPrice = (TextView) findViewById(R.id.allprice);
		tvPoints = (TextView) findViewById(R.id.points);
		rgPoints = (RadioGroup) findViewById(R.id.rgPoints);
		rgPoints.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.points_1:
					money = 1;
					break;
				case R.id.points_20:
					money = 20;
					break;
				case R.id.points_50:
					money = 50;
					break;
				case R.id.points_100:
					money = 100;
					break;
				case R.id.points_200:
					money = 200;
					break;
				default:
					break;
				}
				// Example: points_20 gives money 20 and points 200; an unknown id keeps the
				// previous money and recomputes the same points.
				points = money * 10;
				showOrder();
			}
		});
		showOrder();
	}

	private void showOrder() {
		tvAllPrice.setText(money + "");
		tvPoints.setText(points + " " + getString(R.string.points));
	}

	public void submit(View v) {
		Intent intent = new Intent(this, PayOrderActivity.class);
		intent.putExtra("allprice", money);
		intent.putExtra("title", getString(R.string.buy_points) + " " + points);
		intent.putExtra("way", 1);
		startActivityForResult(intent, REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			// Copied now so the amount booked and credited is the one that was paid, even if the
			// radio changes while the request runs.
			final int bought = points;
			service2.buyPoint(bought, new ServiceFinished<PointrecordResultList>(this, true,
					getString(R.string.purchase) + "...") {
				@Override
				public void onSuccess(PointrecordResultList object) {
					super.onSuccess(object);
					// The points are added to the cached user locally; the list the server returns
					// is not read back.
					User user = Config.getAppConfig(BuyPointsActivity.this).getUser();
					user.setPoint(user.getPoint() + bought);
					Config.getAppConfig(BuyPointsActivity.this).setUser(user);
					FragmentPoints.buyPoints = bought;
					FragmentMoney.buyPoints = bought;
					Toast.makeText(BuyPointsActivity.this, R.string.chenggonggoumai,
							Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					// This finishes this activity too, since it added itself in onCreate; the list
					// is then cleared, so each later onDestroy removal finds nothing.
					for (Activity activity : FragmentPoints.payStack) {
						activity.finish();
					}
					FragmentPoints.payStack.clear();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FragmentPoints.payStack.remove(this);
	}
}
