/*
 * Turns the "data" extra into one editable key/value row per Profile, and addRow(View) appends
 * blank rows. save walks the rows in screen order and collects each one with a non-empty trimmed
 * key into a list. It serializes that list with fastjson and sends it through updateExtra. On
 * success the returned user is stored, and the same JSON string is returned to the caller.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Profile;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.ServiceFinished;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the free-form profile rows (user.extra, a JSON array of Profile{key,value}) given as the
 * "data" extra. Each row is a key and a value field; a row whose key is left empty is dropped on
 * saving. Saving sends the new array through updateExtra, stores the returned user and answers
 * RESULT_OK with the new array as "data".
 */
public class ProfileActivity extends Base {
	private LinearLayout rows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		rows = (LinearLayout) findViewById(R.id.rows);
		// With no extra, or when parsing gives null, the screen starts with no rows.
		String extra = getIntent().getStringExtra("data");
		if (extra != null) {
			List<Profile> list = JSON.parseArray(extra, Profile.class);
			if (list != null) {
				for (Profile profile : list) {
					addRow(profile.getKey(), profile.getValue());
				}
			}
		}
		getSupportActionBar().setTitle(R.string.profile);
	}

	private void addRow(String key, String value) {
		// Inflated with rows as the parent for its layout params, but attached only by the addView
		// below.
		View row = LayoutInflater.from(this).inflate(R.layout.item_profile_edit, rows, false);
		((EditText) row.findViewById(R.id.key)).setText(key);
		((EditText) row.findViewById(R.id.value)).setText(value);
		rows.addView(row);
	}

	/**
	 * Adds an empty row.
	 */
	public void addRow(View v) {
		addRow(null, null);
	}

	public void save(View v) {
		List<Profile> list = new ArrayList<Profile>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// Keys are trimmed before the check, so a key of "  " drops its row just like an empty
			// one.
			String key = ((EditText) row.findViewById(R.id.key)).getText().toString().trim();
			if (key.length() == 0) {
				continue;
			}
			Profile profile = new Profile();
			profile.setKey(key);
			// The value is trimmed too. An empty value is kept as long as its key is non-empty.
			profile.setValue(((EditText) row.findViewById(R.id.value)).getText().toString().trim());
			list.add(profile);
		}
		// When every key is empty the list is empty and "[]" is still sent.
		final String extra = JSON.toJSONString(list);
		service2.updateExtra(Config.getAppConfig(this).getUserId(), extra,
				new ServiceFinished<UserResult>(this, true) {
					@Override
					public void onSuccess(UserResult object) {
						super.onSuccess(object);
						Config.getAppConfig(ProfileActivity.this).setUser(object.getResults());
						Intent intent = new Intent();
						// The caller gets the array string that was sent, not the extra of the
						// returned user.
						intent.putExtra("data", extra);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}
}
