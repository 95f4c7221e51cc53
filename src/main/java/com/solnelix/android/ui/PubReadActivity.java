/*
 * Screen for posting a note made of a text, a URL and a required image, which it sends only after
 * the image is uploaded. The image comes from the camera or the gallery, goes through the
 * APIs.caiJian 250x250 crop, and the crop result sets photo and photoUri to a cache file. pub()
 * checks the fields, uploads that file through Qiniu, and only in the upload's success callback
 * calls service.postNote with the returned hash. The mProgress dialog opened by pub() is closed by
 * the upload and post callbacks.
 */
package com.solnelix.android.ui;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Result;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.File;

import org.json.JSONObject;

public class PubReadActivity extends Base {
    private static final String TAG = "PubReadActivity";
    private View imagepanel;
    private ImageView mPhoto;
    /**
     * Path of the cropped image file. Null means no image is chosen, and pub() stops on null.
     */
    private String photo;
    /**
     * Set only by a crop result, so it stays null until the first crop finishes.
     */
    private Uri photoUri;

    private EditText mContentEditText;
    private EditText mUrl;
    private AppService service;
    private AlertDialog mProgress;

    /**
     * APIs.REQUEST_CROP sits in the same switch in onActivityResult, so it must differ from these
     * three codes or the switch will not compile.
     */
    protected static final int REQUEST_CODE_CAP = 0;
    protected static final int REQUEST_CODE_FINISHED = 1;
    protected static final int REQUEST_CODE_IMAGE = 2;

    public PubReadActivity() {
        service = AppService.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubread);
        getSupportActionBar().setTitle(R.string.post);
        setView();

        imagepanel = findViewById(R.id.imagepanel);
        mPhoto = (ImageView) findViewById(R.id.image);
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview crops the last cropped file again. Before any crop this
                // passes a null photoUri.
                APIs.caiJian(PubReadActivity.this, photoUri, 250, 250, 1);
            }
        });
    }

    private void setView() {
        mContentEditText = (EditText) findViewById(R.id.pt_content);
        mUrl = (EditText) findViewById(R.id.url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setActionBarTitle(R.string.post);
        // The action bar button and the options menu item both call pub(), so each goes through
        // the same checks.
        setActionBarDoSomeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pub();
            }
        });
        setActionBarDoSomeIcon(R.drawable.sc_ok);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id 0 given here is the id onOptionsItemSelected matches.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 0, 0, R.string.ok)
                .setIcon(R.drawable.ic_action_social_send_now),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            pub();
        }
        return super.onOptionsItemSelected(item);
    }

    private void pub() {
        String body = mContentEditText.getText().toString() + "||" + mUrl.getText().toString();
        // The checks run in order and the first failure returns, so only one problem is shown per
        // tap. Text made only of whitespace counts as empty.
        if (mContentEditText.getText().toString().trim().length() == 0) {
            mContentEditText.setError(getResources().getString(R.string.notnull));
            return;
        } else if (mUrl.getText().toString().trim().length() == 0) {
            mUrl.setError(getResources().getString(R.string.notnull));
            return;
        } else if (photo == null) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mPhoto.startAnimation(shake);
            return;
        }

        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getResources().getString(R.string.post) + "...");
        mProgress.show();
        // The note is posted only from the upload's success callback, so no note is sent without
        // an uploaded image. A failed upload just closes the dialog and keeps the screen open for
        // another try.
        Qiniu.doUpload(this, Uri.fromFile(new File(photo)), new JSONObjectRet() {
            @Override
            public void onFailure(QiniuException ex) {
                mProgress.dismiss();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                // A response without "hash" yields an empty string, and the post still goes ahead
                // with it.
                String hash = resp.optString("hash", "");
                service.postNote("0", Config.getAppConfig(PubReadActivity.this).getUserId(),
                        body, null, "2", Config.getAppConfig(PubReadActivity.this).loadLanguage(),hash, new ServiceFinished<Result>(PubReadActivity.this, false) {
                    @Override
                    public void onSuccess(Result object) {
                        PointToast.toast(PubReadActivity.this, 5, "+");
                        super.onSuccess(object);
                        super.onSuccess(object);
                        mProgress.dismiss();
                        // The screen closes only after the post succeeds.
                        finish();
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // The dialog can be dismissed here as well as in onSuccess, so it closes
                        // even when the post fails.
                        mProgress.dismiss();
                    }
                });
            }
        });
    }

    public void showImage(View view) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setItems(
                new String[]{getResources().getString(R.string.paizhao),
                        getResources().getString(R.string.xiangce)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The index follows the item array order: 0 is the camera, 1 is the
                        // gallery.
                        switch (which) {
                            case 0:
                                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera saves to a fixed camera.jpg in the public Pictures
                                // folder. onActivityResult rebuilds the same path to read it, so
                                // the two paths must match.
                                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera.jpg")));
                                startActivityForResult(photoIntent, REQUEST_CODE_CAP);
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                startActivityForResult(intent, REQUEST_CODE_IMAGE);
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();
    }

    public void removeImage(View view) {
        // Clearing photo makes pub() require an image again. photoUri is left as it was.
        photo = null;
        imagepanel.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled camera, gallery or crop result returns here and leaves the current image
        // unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Camera and gallery results both go through the same 250x250 crop step. The camera
            // wrote its photo to the file its intent named; the gallery answers the picked address.
            case REQUEST_CODE_CAP:
            case REQUEST_CODE_IMAGE:
                APIs.caiJian(this, requestCode == REQUEST_CODE_CAP ? Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera.jpg")) : data.getData(), 250, 250, 1);
                break;
            case APIs.REQUEST_CROP:
                // Clearing the drawable first makes setImageURI load the new file. Otherwise the
                // same cropped-file URI would keep showing the old picture.
                mPhoto.setImageDrawable(null);
                // Each crop writes the same cache file "cropped", so a new crop replaces the
                // previous one.
                photoUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                photo = photoUri.getPath();
                mPhoto.setImageURI(photoUri);

                imagepanel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void dismissProgress() {
        // The null check and the reset to null let this be called more than once without harm.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content", Intent.EXTRA_TEXT);
    }
}
