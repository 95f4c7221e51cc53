/*
 * Lets the user spend points to unlock. The screen shows the cost. A tap checks the locally cached
 * point balance, asks AppService to unlock, then calls the outPrison endpoint. It then mirrors the
 * spend in the cached user before closing. When the balance is short, PointsDecline shows a
 * message instead and no request is sent.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.HttpUtil;

public class UnlockActivity extends com.solnelix.android.ui.Base {
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock);

		tvTitle = (TextView) findViewById(R.id.title);
		User user = Config.getAppConfig(this).getUser();
		// The cost shown is user.getRealPrice(200), the same figure unlock compares against and
		// later subtracts.
		tvTitle.setText(getString(R.string.spend_point_to_unlock,user.getRealPrice(200)));
		getSupportActionBar().setTitle(R.string.unlock);
	}

	public void unlock(View view) {
		final User user = Config.getAppConfig(this).getUser();
		// The check uses the cached balance, so for example a balance of 150 against a price of
		// 200 goes straight to the else branch.
		if (Config.getAppConfig(this).getUser().getPoint() >= user
				.getRealPrice(200)) {
			AppService.getInstance(this).unlockByPoint(new ServiceFinished(this, true) {
				@Override
				public void onSuccess(Object object) {
					super.onSuccess(object);
					new HttpUtil(UnlockActivity.this).ajax(
							"outPrison?userId=" + user.getId(), String.class,
							new AjaxCallback<String>() {
								@Override
								public void callback(String url,
										String object, AjaxStatus status) {
									super.callback(url, object, status);
									// Reloads the user from Config rather than using the captured
									// one, then deducts the price and saves it back so later
									// screens see the new balance.
									User user = Config.getAppConfig(
											UnlockActivity.this).getUser();
									user.setPoint(user.getPoint()
											- user.getRealPrice(200));
									user.setStatus("0");
									Config.getAppConfig(UnlockActivity.this)
											.setUser(user);
									Toast.makeText(UnlockActivity.this,
											R.string.done_upper,
											Toast.LENGTH_SHORT).show();
									UnlockActivity.this.finish();
								}
							});
				}
			});
		} else {
			PointsDecline.showDecline(this,
					getResources().getString(R.string.bid_current_points_not_enough));
		}
	}
}
