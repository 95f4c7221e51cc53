/*
 * Shows the signed-in user's head image and lets them change it or their password. changeHeadIcon
 * opens a single-image picker, whose result goes to the crop screen through APIs.caiJian. The crop
 * result, read from the cache file "cropped", is shown at once and uploaded to Qiniu. The returned
 * hash is sent with modifyHeadImg, and the user the server returns replaces the stored one.
 * changePassword sends the old and the new password; on success it stores the new one and clears
 * both fields.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;
import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Account settings of the signed-in user: the head icon (picked, cropped, uploaded to Qiniu, then
 * set on the server by its hash) and the password.
 */
public class UserSettingActivity extends Base {
	private static final int REQUEST_IMAGE = 1;
	private ImageView ivHead;
	private EditText etOldPassword;
	private EditText etNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		ivHead = (ImageView) findViewById(R.id.headicon);
		etOldPassword = (EditText) findViewById(R.id.old_password);
		etNewPassword = (EditText) findViewById(R.id.new_password);
		getSupportActionBar().setTitle(R.string.settings);
		User user = Config.getAppConfig(this).getUser();
		// The head image is requested at 96 dp converted to pixels, so its size follows the screen
		// density.
		NetImageTools.getInstance().setImage(ivHead, R.drawable.ic_user,
				NetImageTools.getRealUrl(user.getHeadImg(1, DensityUtil.dip2px(this, 96),
						DensityUtil.dip2px(this, 96), 60, null, 1)));
	}

	/**
	 * Opens the picker for one image, camera allowed.
	 */
	public void changeHeadIcon(View v) {
		// One image, with the camera offered inside the picker; the result returns under
		// REQUEST_IMAGE.
		MultiImageSelector selector = MultiImageSelector.create(this);
		selector.showCamera(true);
		selector.count(1);
		selector.single();
		selector.start(this, REQUEST_IMAGE);
	}

	public void changePassword(View v) {
		// Read once and kept final, so onSuccess stores exactly the password that was sent, even
		// if the field changes meanwhile.
		final String newPassword = etNewPassword.getText().toString();
		// No local check runs on either field; the texts go to the server as typed.
		service2.modifyPassword(Config.getAppConfig(this).getUserId(), etOldPassword.getText().toString(),
				newPassword, new ServiceFinished<Result>(this, true) {
					@Override
					public void onSuccess(Result object) {
						super.onSuccess(object);
						// The stored password is the one auto-login uses.
						Config.getAppConfig(UserSettingActivity.this).savePassword(newPassword);
						etOldPassword.setText(null);
						etNewPassword.setText(null);
						Toast.makeText(UserSettingActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE:
				// The picker returns its paths under "select_result". Only the first is used,
				// since count is 1.
				ArrayList<String> paths = data.getStringArrayListExtra("select_result");
				// A missing or empty list ends the flow without cropping.
				if (paths != null && paths.size() > 0) {
					APIs.caiJian(this, Uri.fromFile(new File(paths.get(0))), 250, 250, 1);
				}
				break;
			// result of the crop screen started by APIs.caiJian
			case APIs.REQUEST_CROP:
				File cropped = new File(getCacheDir(), "cropped");
				// The preview changes before the upload, so it already shows the new image while
				// the upload runs, and also if the upload fails.
				ivHead.setImageBitmap(BitmapFactory.decodeFile(cropped.getPath()));
				upload(cropped);
				break;
			}
		}
	}

	private void upload(File file) {
		Qiniu.doUpload(this, Uri.fromFile(file), new JSONObjectRet() {
			@Override
			public void onSuccess(JSONObject resp) {
				// The upload yields only a hash. This second call sets that hash as the head
				// image, and its returned user replaces the stored one.
				service2.modifyHeadImg(Config.getAppConfig(UserSettingActivity.this).getUserId(),
						resp.optString("hash", ""),
						new ServiceFinished<UserResult>(UserSettingActivity.this, true) {
							@Override
							public void onSuccess(UserResult object) {
								super.onSuccess(object);
								Config.getAppConfig(UserSettingActivity.this).setUser(object.getResults());
								Toast.makeText(UserSettingActivity.this, R.string.success,
										Toast.LENGTH_SHORT).show();
							}
						});
			}

			@Override
			public void onFailure(QiniuException ex) {
				// This toast covers only a failed upload, in which case modifyHeadImg is never
				// called.
				Toast.makeText(UserSettingActivity.this, R.string.photo_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
