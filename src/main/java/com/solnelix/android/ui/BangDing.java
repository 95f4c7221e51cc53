/*
 * Collects a username, email, password and repeated password, checks them locally, then sends them
 * with the current user id from Config to service2.bindUser. validate runs the checks in a fixed
 * order and marks only the first failing field. bangding is the layout click handler that calls
 * it. On a successful reply it stores the returned user, hands the username and password back to
 * the caller as the activity result, and closes.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.ServiceFinished;

import java.util.regex.Pattern;

/**
 * 绑定用户名和密码的界面
 */
public class BangDing extends Base {
	/**
	 * These are looked up in onCreate after setContentView, so they are null until then.
	 */
	private TextView tvUsername;
	private TextView tvPassword;
	private TextView tvRepass;
	private TextView tvEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangding);
		getSupportActionBar().setTitle(R.string.bangdingzhanghao);
		tvUsername = (TextView) findViewById(R.id.username);
		tvPassword = (TextView) findViewById(R.id.password);
		tvRepass = (TextView) findViewById(R.id.repass);
		tvEmail = (TextView) findViewById(R.id.email);
	}

	/**
	 * Checks stop at the first failure, so one tap flags one field with an error and a shake. For
	 * example, username "abc" fails the 6–100 length rule and the email is never checked. Returns
	 * true only when all four checks pass.
	 */
	private boolean validate() {
		boolean valid = false;
		if (!Pattern.matches("[a-zA-Z0-9_@.-]{6,100}", tvUsername.getText()
				.toString().trim())) {
			tvUsername.setError(getResources().getString(R.string.username_validate));
			Animation shake = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			tvUsername.startAnimation(shake);
		} else if (!Pattern.matches(
				"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", tvEmail
						.getText().toString().trim())) {
			tvEmail.setError("xxx@xxx.xxx?");
			Animation shake = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			tvEmail.startAnimation(shake);
		} else if (!Pattern.matches("[a-zA-Z0-9_.@-]{6,20}", tvPassword
				.getText().toString().trim())) {
			tvPassword.setError(getResources().getString(R.string.password_validate));
			Animation shake = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			tvPassword.startAnimation(shake);
		} else if (!tvPassword.getText().toString()
				.equals(tvRepass.getText().toString())) {
			tvRepass.setError(getResources().getString(R.string.password_notsame));
			Animation shake = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			tvRepass.startAnimation(shake);
		} else {
			valid = true;
		}
		return valid;
	}

	public void bangding(View view) {
		if (validate()) {
			// The values sent are the raw field text; trimming is only used for the checks.
			service2.bindUser(tvUsername.getText().toString(), tvPassword
					.getText().toString(),
					tvEmail.getText().toString(), Config.getAppConfig(this)
							.getUserId(),new ServiceFinished<UserResult>(this,true){
						@Override
						public void onSuccess(UserResult object) {
							super.onSuccess(object);
							if(object.isSuccess()){
								//更新登陆用户
								Config.getAppConfig(BangDing.this).setUser(object.getResults());
								// The caller receives the credentials through the result intent
								// under "username" and "password".
								Intent intent = new Intent();
								intent.putExtra("username", tvUsername.getText().toString());
								intent.putExtra("password",	tvPassword.getText().toString());
								setResult(RESULT_OK,intent);
								finish();
							}else{
								// The server's rejection text is shown on the username field,
								// whichever field it concerns.
								tvUsername.setError(object.getMessage());
								Animation shake = AnimationUtils.loadAnimation(
										BangDing.this, R.anim.shake);
								tvUsername.startAnimation(shake);
							}

						}

						@Override
						public void onNotSuccess(StringResult result) {
							super.onFinished();
							// Only the result codes "0007" and "0011" get field errors; any other
							// code shows nothing on this screen.
							if ("0007".equals(result.getResults())) {
								tvUsername.setError(getResources().getString(R.string.yonghuyizhuce));
								Animation shake = AnimationUtils.loadAnimation(
										BangDing.this, R.anim.shake);
								tvUsername.startAnimation(shake);
							} else if ("0011".equals(result.getResults())) {
								tvEmail.setError(getResources().getString(R.string.multidevice_identity_credential_setting_change_email_title));
								Animation shake = AnimationUtils.loadAnimation(
										BangDing.this, R.anim.shake);
								tvEmail.startAnimation(shake);
							}
						}
					});
		}
	}
}
