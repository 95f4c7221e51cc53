/*
 * Lets the user pick a photo from the camera or gallery, crop it, preview it with pinch zoom and
 * upload it as the user's photo. addImage starts the chosen source, and onActivityResult routes
 * both results through the crop screen. Once the crop returns, its file path is recorded in photo.
 * ok uploads that file to Qiniu, passes the returned hash to service2.uploadPhoto and stores the
 * user the server returns in Config. Leaving through the home button hands the current cached user
 * back to the caller as the result.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.ServiceFinished;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.File;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UploadPhoto extends Base {
	/**
	 * Request codes for startActivityForResult; they share a switch with APIs.REQUEST_CROP, so
	 * their values must stay distinct from it.
	 */
	protected static final int REQUEST_CODE_FINISHED = 1;
	protected static final int REQUEST_CODE_CAP = 0;
	protected static final int REQUEST_CODE_IMAGE = 2;
	/**
	 * Path of the cropped image; null until a crop completes, and ok does nothing while it is
	 * null.
	 */
	private String photo;
	private ImageView ivPic;
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadphoto);
		ivPic = (ImageView) findViewById(R.id.addpic);
		getSupportActionBar().setTitle(R.string.upload_photo);

		mAttacher = new PhotoViewAttacher(ivPic);
		mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 confirms the upload and id 0 adds a photo; onOptionsItemSelected dispatches on
		// these same ids.
		MenuItem item = menu.add(0, 1, 1, R.string.ok).setIcon(
				R.drawable.ic_action_fabu);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item = menu.add(0, 0, 0, R.string.add)
				.setIcon(R.drawable.ic_add_photo);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			ok(null);
		} else if (item.getItemId() == 0) {
			addImage(null);
		} else if (item.getItemId() == android.R.id.home) {
			// Returns the cached user, which ok may have replaced, as the "data" extra so the
			// caller can refresh.
			Intent intent = new Intent();
			intent.putExtra("data", Config.getAppConfig(this).getUser());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		return true;
	}

	public void ok(View v) {
		if (photo != null) {
			// Cancelable progress dialog; it is dismissed on a Qiniu failure or when the server
			// call finishes, whichever path runs.
			final AlertDialog alert = ProgressDialog
					.show(this, getString(R.string.upload_photo),
							getString(R.string.myhome_registering));
			alert.setCancelable(true);
			alert.show();

			Qiniu.doUpload(this, Uri.fromFile(new File(photo)),
					new JSONObjectRet() {

						@Override
						public void onFailure(QiniuException ex) {
							alert.dismiss();
						}

						@Override
						public void onSuccess(JSONObject resp) {
							// The storage key comes from the "hash" field of Qiniu's reply, or an
							// empty string when that field is absent.
							service2.uploadPhoto(Config.getAppConfig(
									UploadPhoto.this).getUserId(), resp
									.optString("hash", ""),
									new ServiceFinished<UserResult>(
											UploadPhoto.this, false) {
										@Override
										public void onSuccess(UserResult object) {
											super.onSuccess(object);
											if (object.isSuccess()) {
												// Only a successful result replaces the cached user;
												// otherwise a photo error message is shown and the
												// cache is left as it was.
												Config.getAppConfig(
														UploadPhoto.this)
														.setUser(
																object.getResults());
												new AlertDialog.Builder(
														new ContextThemeWrapper(
																UploadPhoto.this,
																R.style.AlertDialogCustom))
														.setMessage(
																R.string.success)
														.setPositiveButton(
																R.string.ok,
																null).show();
											} else {
												new AlertDialog.Builder(
														new ContextThemeWrapper(
																UploadPhoto.this,
																R.style.AlertDialogCustom))
														.setMessage(
																R.string.photo_error)
														.setPositiveButton(
																R.string.ok,
																null).show();
											}
										}

										@Override
										public void onFinished() {
											super.onFinished();
											alert.dismiss();
										}
									});

						}
					});
		}
	}

	public void addImage(View view) {
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom))
				.setItems(
						new String[] {
								getResources().getString(R.string.paizhao),
								getResources().getString(R.string.xiangce) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Choice 0 is the camera and 1 the gallery, matching the order of
								// the two labels above.
								switch (which) {
								case 0:
									Intent camIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes its full-size photo to camera.jpg in the
									// public Pictures directory; onActivityResult rebuilds this
									// same path, so the two must change together.
									camIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera.jpg")));
									startActivityForResult(camIntent,
											REQUEST_CODE_CAP);
									break;
								case 1:
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
									startActivityForResult(intent,
											REQUEST_CODE_IMAGE);
									break;
								}
							}
						}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so photo keeps its previous value.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAP:
			case REQUEST_CODE_IMAGE:
				// Camera and gallery results both go through the crop screen and are not used
				// directly. The camera wrote its photo to the file its intent named.
				APIs.caiJian(this, requestCode == REQUEST_CODE_CAP ? Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera.jpg")) : data.getData(), 250, 250, 1);
				break;
			// result of the crop screen started by APIs.caiJian
			case APIs.REQUEST_CROP:
				// Takes the crop result from the file named cropped in the app cache directory
				// rather than from data; its path becomes photo, which enables ok.
				Uri uri = Uri.fromFile(new File(getCacheDir(), "cropped"));
				photo = uri.getPath();
				ivPic.setImageURI(uri);
				// PhotoViewAttacher must be told the drawable changed so its zoom matrix fits the
				// new image.
				mAttacher.update();
				break;
			}
		}
	}
}
