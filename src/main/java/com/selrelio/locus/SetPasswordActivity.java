/*
 * Has the user draw a lock pattern twice on LocusPassWordView. The first drawing is held in first.
 * A matching second drawing is saved to Config as the lock password and the screen closes. A
 * different one starts the whole process over.
 */
package com.selrelio.locus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelix.android.Config;
import com.solnelix.android.R;

/**
 * 设置手势密码: the pattern is drawn twice; when both match it becomes the lock password.
 */
public class SetPasswordActivity extends Activity {
	private LocusPassWordView lpwv;
	private TextView tips;
	/** The first drawing, waiting for its repeat. */
	private String first;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword_activity);
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		tips = (TextView) findViewById(R.id.tips);
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String password) {
				// Clears the grid at once so the next attempt starts empty whatever the outcome.
				lpwv.clearPassword();
				if (first == null) {
					first = password;
					tips.setText(R.string.lock_draw_again);
				} else if (first.equals(password)) {
					Config.getAppConfig(SetPasswordActivity.this).setLockPassword(password);
					Toast.makeText(SetPasswordActivity.this, R.string.lock_set, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// On a mismatch the first drawing is dropped, so both must be drawn again.
					first = null;
					tips.setText(R.string.lock_not_same);
				}
			}
		});
	}
}
