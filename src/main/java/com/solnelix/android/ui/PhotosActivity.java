/*
 * Shows a user's photo album by giving the User from the "data" extra to FragmentPhotos as its
 * argument. onCreate first records the stored user's photo field. The add button appears only when
 * the album belongs to the signed-in user, and it starts UploadPhoto. When UploadPhoto returns,
 * the stored user replaces the shown one and the fragment is rebuilt. finish compares the stored
 * photo field with the recorded one, and answers RESULT_OK with the stored user only when they
 * differ.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.User;

/**
 * The photo album of the user given as "data", shown by FragmentPhotos. For the signed-in user's
 * own album the action bar button adds a photo through UploadPhoto. When the stored user's photos
 * have changed here (added or deleted), the screen answers RESULT_OK with that user as "data".
 */
public class PhotosActivity extends Base {
	private static final int REQUEST_CODE_UPLOAD = 1;
	private User user;
	/**
	 * The stored user's photo field when the screen opened, to tell whether it changed.
	 */
	private String photoAtStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_photos);
		user = (User) getIntent().getSerializableExtra("data");
		// Taken before any upload, so that finish can compare against the value this screen opened
		// with.
		photoAtStart = Config.getAppConfig(this).getUser().getPhoto();
		getSupportActionBar().setTitle(user.getNickname());
		// Only the signed-in user's own album gets the add button and its UploadPhoto listener.
		if (user.getId().equals(Config.getAppConfig(this).getUserId())) {
			setActionBarDoSomeIcon(R.drawable.ic_add_photo);
			setActionBarDoSomeOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(PhotosActivity.this, UploadPhoto.class),
							REQUEST_CODE_UPLOAD);
				}
			});
		} else {
			setActionBarDoSomeIcon(-1);
		}
		// After a recreation the fragment manager restores the fragment, so a new one is placed
		// only on first creation.
		if (savedInstanceState == null) {
			showPhotos();
		}
	}

	private void showPhotos() {
		FragmentPhotos fragment = new FragmentPhotos();
		Bundle args = new Bundle();
		args.putSerializable("data", user);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UploadPhoto stores the user the server returns after each upload; its bar's up button
		// leaves without a result, so the stored user is read whatever the result code.
		if (requestCode == REQUEST_CODE_UPLOAD) {
			// The shown user is swapped for the stored one so that the rebuilt fragment gets the
			// latest photo field.
			user = Config.getAppConfig(this).getUser();
			showPhotos();
		}
	}

	@Override
	public void finish() {
		User stored = Config.getAppConfig(this).getUser();
		String photo = stored.getPhoto();
		// The comparison handles null. Null at open and null now counts as unchanged, while null
		// then "a", or "a" then "b", counts as changed and sends the result.
		if (photo == null ? photoAtStart != null : !photo.equals(photoAtStart)) {
			Intent intent = new Intent();
			intent.putExtra("data", stored);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
}
