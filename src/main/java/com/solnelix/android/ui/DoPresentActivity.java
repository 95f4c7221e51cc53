/*
 * Lets the user request a whole-number withdrawal from their balance. The limit shown and checked
 * is the user's money as an int divided by 10, so a stored 1234 gives a limit of 123.4 and allows
 * at most 123. A passing amount goes to doPresent, whose success dialog sets RESULT_OK and closes
 * the activity once dismissed.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.ServiceFinished;

public class DoPresentActivity extends Base {
	private EditText etMoeny;
	private TextView tvTips;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present);
		etMoeny = (EditText) findViewById(R.id.allprice);
		tvTips = (TextView) findViewById(R.id.tips);
		btnOk = (Button) findViewById(R.id.submit);
		final User user = Config.getAppConfig(this).getUser();
		// intValue truncates before the division, so the tip shows one decimal place of the tenth.
		tvTips.setText("*提现金额为整数，不能超过" + ((double) (user.getMoney().intValue()) / 10) + "元");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Input is trimmed, so spaces alone count as empty.
				if (!"".equals(etMoeny.getText().toString().trim())) {
					int money;
					try {
						money = Integer.parseInt(etMoeny.getText().toString().trim());
					} catch (NumberFormatException e) {
						// Only a number past the int range gets here: it is over any balance.
						etMoeny.setError("金额不能超过余额");
						return;
					}
					// The int is compared against the fractional limit: with a limit of 123.4, 123
					// passes and 124 fails.
					if (money > ((double) (user.getMoney().intValue()) / 10)) {
						etMoeny.setError("金额不能超过余额");
					} else {
						doPresent(money);
					}
				} else {
					etMoeny.setError("金额不能为空");
				}
			}
		});
	}

	private void doPresent(int money) {
		service2.doPresent(Config.getAppConfig(this).getUserId(), money, new ServiceFinished<Object>() {
			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				new AlertDialog.Builder(DoPresentActivity.this).setMessage("申请成功！我们会在24小时内处理").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// The button only dismisses; setting the result and finishing
								// happen in the dismiss listener.
								dialogInterface.dismiss();
							}
						}).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
			}
		});
	}
}
