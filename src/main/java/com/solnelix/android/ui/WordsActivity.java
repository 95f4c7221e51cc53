/*
 * Shows one text in full with its expression tags drawn as images, taking the text from the intent
 * and keeping it when the activity is recreated.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.utils.TextViewTool;

/**
 * Shows a chat text in full (extra "data"), with its expressions as images.
 */
public class WordsActivity extends Base {
	private String words;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key as the intent extra, so onCreate finds the text under "data"
		// whichever source supplies it.
		outState.putString("data", words);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words);
		if (savedInstanceState != null) {
			words = savedInstanceState.getString("data");
		} else {
			words = getIntent().getStringExtra("data");
		}
		TextView tv = (TextView) findViewById(R.id.text);
		TextViewTool.setContent(this, tv, words);
	}
}
