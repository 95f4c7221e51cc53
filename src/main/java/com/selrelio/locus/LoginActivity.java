/*
 * Gates entry to MainInfoListActivity behind a gesture drawn on the LocusPassWordView. The view
 * checks each completed gesture: a match opens the main list and closes this screen, while a
 * mismatch shows a toast and clears the drawing. Two fallback buttons ask for the user's nickname
 * in a dialog. On an exact match, the delete button first sets the stored lock password to null
 * and then opens the main list, whereas the forget button opens it without changing the stored
 * password.
 */
package com.selrelio.locus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ui.MainInfoListActivity;

public class LoginActivity extends Activity {
	/** 界面中的手势绘图控件 **/
	private LocusPassWordView lpwv;

	/**
	 * One Toast is kept and its text replaced, so repeated wrong gestures update a single message
	 * instead of queueing new toasts.
	 */
	private Toast toast;

	private void showToast(CharSequence message) {
		if (null == toast) {
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);

		// 设置监听器
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String password) {
				if (lpwv.verifyPassword(password)) {
					Intent intent = new Intent(LoginActivity.this,
							MainInfoListActivity.class);
					// Every path into MainInfoListActivity passes "validate" as false; what that
					// flag does is decided by the receiving activity.
					intent.putExtra("validate", false);
					startActivity(intent);
					// Calling finish removes this screen from the back stack, so pressing Back in
					// the main list does not return to the lock.
					finish();
				} else {
					showToast(getString(R.string.mimacuowu));
					// Clearing the drawn pattern after a failed check lets the user retry at once.
					lpwv.clearPassword();
				}
			}
		});

		Button btn = (Button) findViewById(R.id.forget);

		View delete = findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText et = new EditText(
						new ContextThemeWrapper(LoginActivity.this,
								R.style.AlertDialogCustom));
				Dialog dialog = new AlertDialog.Builder(
						new ContextThemeWrapper(LoginActivity.this,
								R.style.AlertDialogCustom))
						.setView(et)
						.setTitle("您的昵称或者用户名是什么？")
						.setPositiveButton("",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The comparison is exact and case-sensitive against the
										// configured user's nickname; any other input just lets
										// the dialog close with no feedback.
										if (et.getText()
												.toString()
												.equals(
														Config
																.getAppConfig(
																		LoginActivity.this)
																.getUser()
																.getNickname())) {
											// Passing null to setLockPassword is the only step
											// that separates this handler from the forget button's
											// otherwise identical one.
											Config
													.getAppConfig(
															LoginActivity.this)
													.setLockPassword(null);
											Intent intent = new Intent(
													LoginActivity.this,
													MainInfoListActivity.class);
											intent.putExtra("validate", false);
											LoginActivity.this
													.startActivity(intent);
											LoginActivity.this.finish();
										}
									}
								}).create();
				dialog.show();
			}
		});
		// Builds the same nickname dialog as the delete button, but a matching answer only opens
		// the main list and leaves the saved lock password in place.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText et = new EditText(
						new ContextThemeWrapper(LoginActivity.this,
								R.style.AlertDialogCustom));
				Dialog dialog = new AlertDialog.Builder(
						new ContextThemeWrapper(LoginActivity.this,
								R.style.AlertDialogCustom))
						.setView(et)
						.setTitle("您的昵称或者用户名是什么？")
						.setPositiveButton("",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (et.getText()
												.toString()
												.equals(
														Config
																.getAppConfig(
																		LoginActivity.this)
																.getUser()
																.getNickname())) {
											Intent intent = new Intent(
													LoginActivity.this,
													MainInfoListActivity.class);
											intent.putExtra("validate", false);
											LoginActivity.this
													.startActivity(intent);
											LoginActivity.this.finish();
										}
									}
								}).create();
				dialog.show();
			}
		};
		btn.setOnClickListener(listener);
	}

}
