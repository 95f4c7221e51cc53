/*
 * Sends the typed email text to findAcount and toasts the server's message on success; nothing
 * else on the screen changes.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.solnelix.android.R;
import com.solnelix.android.entity.Result;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.view.TitleEditText;

/**
 * Forgotten password: asks the server to find the account of an email address
 * (findAcount) and shows its answer.
 */
public class Forget extends Base {
	private TitleEditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		getSupportActionBar().setTitle(R.string.forget_title);
		email = (TitleEditText) findViewById(R.id.email);
		email.setLabel(R.string.email);
	}

	public void find(View view) {
		// The email is not checked here; an empty field is sent as is, and the server's message is
		// all the user sees.
		service2.findAcount(email.getText().toString(), new ServiceFinished<Result>(this, true) {
			@Override
			public void onSuccess(Result object) {
				super.onSuccess(object);
				Toast.makeText(Forget.this, object.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}
}
