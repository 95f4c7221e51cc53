package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnelix.android.R;
import com.solnelix.android.entity.FilterUser;

/**
 * Finds users: a grid of users (FragmentUserGrid) matching a FilterUser. The action-bar button
 * opens FilterUserActivity to edit the filter; the filter it returns reloads the grid.
 */
public class SearchActivity extends Base {

	private static final int REQUEST_CODE_FILTER = 1;

	private FilterUser filterUser;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", filterUser);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getSupportActionBar().setTitle(R.string.discover_search);
		if (savedInstanceState != null) {
			filterUser = (FilterUser) savedInstanceState.getSerializable("data");
		} else {
			// No condition set: any user.
			filterUser = new FilterUser();
			showUsers();
		}
		setActionBarDoSomeIcon(R.drawable.sc_dosome);
		setActionBarDoSomeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, FilterUserActivity.class);
				intent.putExtra("data", filterUser);
				startActivityForResult(intent, REQUEST_CODE_FILTER);
			}
		});
	}

	/**
	 * Puts a new grid for the current filter in place of the old one, so it starts from page 1.
	 */
	private void showUsers() {
		FragmentUserGrid fragment = new FragmentUserGrid();
		Bundle args = new Bundle();
		args.putSerializable("data", filterUser);
		args.putString("orderBy", FragmentUserGrid.TYPE_NEW_JOIN);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FILTER && resultCode == RESULT_OK) {
			filterUser = (FilterUser) data.getSerializableExtra("data");
			showUsers();
		}
	}
}
