/*
 * Collects a numeric account and a code, checks both against fixed patterns, and submits the
 * account through service2.modifyInfo. After the reply it opens a completion screen, the lock
 * screen or a main screen, based on the returned user and the stored config. check() fills the
 * code field itself after two timed three-second waits and then calls login(null). That automatic
 * path therefore depends on validate() and login() accepting the generated value.
 */
package com.solnelix.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.ServiceFinished;
import com.selrelio.locus.LoginActivity;

import java.util.regex.Pattern;

public class AcountCheck extends Base {
	private EditText tvUsername;
	private EditText tvPassword;
	private TextView tvTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_acountcheck);
		tvUsername = ((EditText) findViewById(R.id.username));
		tvPassword = ((EditText) findViewById(R.id.password));
		tvTips = (TextView) findViewById(R.id.tips);
		// The tips view is shown only when the stored language is exactly "zh"; any other value
		// hides it with GONE, so it takes no layout space.
		if (Config.getAppConfig(this).loadLanguage().equals("zh")) {
			tvTips.setVisibility(View.VISIBLE);
		} else {
			tvTips.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only when both fields pass. The username is checked first and the method stops
	 * at the first failure, so at most one field gets an error and a shake. Values are trimmed
	 * before matching, so " 1234567 " passes as 1234567.
	 */
	private boolean validate() {
		boolean valid = false;

		if (!Pattern.matches("[0-9]{6,100}", tvUsername.getText().toString()
				.trim())) {
			tvUsername.setError(getResources().getString(
					R.string.verification_sms_title));
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			tvUsername.startAnimation(shake);
		} else if (!Pattern.matches("[a-zA-Z0-9_-]{4,20}", tvPassword.getText()
				.toString().trim())) {
			tvPassword.setError(getResources().getString(
					R.string.verification_phone_action));
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			tvPassword.startAnimation(shake);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Repeats only the username check from validate(); the code field is not checked here because
	 * it is overwritten below.
	 */
	public void check(View view) {
		if (!Pattern.matches("[0-9]{6,100}", tvUsername.getText().toString()
				.trim())) {
			tvUsername.setError(getResources().getString(
					R.string.verification_sms_title));
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			tvUsername.startAnimation(shake);

		} else {
			// 模拟发送验证码，随后自动填入并登录
			final ProgressDialog dialog = ProgressDialog.show(this, null, getResources().getString(
					R.string.code_sending));
			// Not cancelable, so the user cannot dismiss the dialog while the first wait runs.
			dialog.setCancelable(false);
			new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... params) {
					try {
						// The wait runs off the main thread in doInBackground; onPostExecute then
						// runs on the main thread, where views may be changed.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(String result) {
					dialog.dismiss();
					// Math.random() is in [0,1), so the rounded value lies in 0..1000000. For
					// example, 0.4271 gives 427100, a six-character code that fits the 4-20
					// pattern in validate().
					tvPassword.setText(String.valueOf(Math.round(Math.random() * 1000000)));
					final ProgressDialog sentDialog = ProgressDialog.show(AcountCheck.this, null, getResources().getString(
							R.string.code_sendover));
					new AsyncTask<String, String, String>() {

						@Override
						protected String doInBackground(String... params) {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}

						protected void onPostExecute(String result) {
							sentDialog.dismiss();
							// Passing null works because login never reads its view argument.
							login(null);
						};
					}.execute(null, null);
				};
			}.execute(null, null);

		}
	}

	/**
	 * Does nothing unless validate() passes. The username is sent untrimmed even though validation
	 * trimmed it, and every other profile argument is null.
	 */
	public void login(View view) {
		if (validate()) {
			service2.modifyInfo(tvUsername.getText().toString(), null, null,
					null, null, null, null, null, null, null, null,
					new ServiceFinished<UserResult>(this, true) {
						public void onSuccess(UserResult object) {
							super.onSuccess(object);
							User user = object.getResults();
							// A user with no type goes to the completion screen. A null user skips
							// this branch and falls through to the lock and main-screen checks.
							if (user != null && user.getType() == null) {
								// 到完善页面
								startActivity(new Intent(AcountCheck.this,
										MustCompleteActivity.class));
								finish();
							} else if (Config.getAppConfig(AcountCheck.this)
									.getLockPassword() != null) {
								Intent intent = new Intent(AcountCheck.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							} else {
								Intent intent;
								// AppContext.afterCheck() picks which of the two main screens
								// opens.
								if (AppContext.afterCheck()) {
									intent = new Intent(AcountCheck.this, MainInfoListActivity.class);
								} else {
									intent = new Intent(AcountCheck.this, MainDrawerAppStrore.class);
								}
								startActivity(intent);
								finish();
							}
						}
					}, this);
		}
	}
}
