/*
 * Publishes a promotion note whose body is the name and the link joined by "||", with one required
 * image. showImage picks the image from the camera or the gallery, APIs.caiJian sends it to the
 * crop screen, and the crop result in the cache file "cropped" becomes photo and is previewed.
 * Tapping the preview sends it to be cropped again. The action bar button runs pub, which checks
 * the fields, uploads the image with Qiniu, and then posts the note with the hash the upload
 * returned. A successful post ends with RESULT_OK.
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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.ServiceFinished;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.File;

import org.json.JSONObject;

/**
 * 我也投放：发一条推广（type "3"），内容格式：名称||链接，附一张图片。
 */
public class PubAdActivity extends Base {
    private View imagepanel;
    private ImageView mPhoto;
    /**
     * Path of the cropped image. Null means no image is chosen, and pub then refuses to publish.
     */
    private String photo;
    /**
     * Uri of the current cropped image, reused when the preview is tapped to crop it again.
     */
    private Uri photoUri;

    private EditText mName;
    private EditText mUrl;
    /**
     * Shown from the start of the upload until the post ends. It is dismissed on upload failure,
     * on post success and when the post call finishes.
     */
    private AlertDialog mProgress;

    /**
     * A switch cannot hold duplicate labels, so these codes must stay distinct from each other and
     * from APIs.REQUEST_CROP.
     */
    protected static final int REQUEST_CODE_CAP = 0;
    protected static final int REQUEST_CODE_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubad);
        getSupportActionBar().setTitle(R.string.promotion);

        mName = (EditText) findViewById(R.id.pt_content);
        mUrl = (EditText) findViewById(R.id.url);
        imagepanel = findViewById(R.id.imagepanel);
        mPhoto = (ImageView) findViewById(R.id.image);
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current cropped image back to the crop screen, whose result returns
                // through onActivityResult.
                APIs.caiJian(PubAdActivity.this, photoUri, 250, 250, 1);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title, the button listener and the icon are set on every start, not only on
        // creation.
        setActionBarTitle(R.string.promotion);
        setActionBarDoSomeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pub();
            }
        });
        setActionBarDoSomeIcon(R.drawable.sc_ok);
    }

    private void pub() {
        // 内容格式：名称||链接
        String body = mName.getText().toString() + "||" + mUrl.getText().toString();
        // The checks run in the order name, link, image, and stop at the first failure, marking
        // only that field.
        if (mName.getText().toString().trim().length() == 0) {
            mName.setError(getResources().getString(R.string.notnull));
            return;
        } else if (mUrl.getText().toString().trim().length() == 0) {
            mUrl.setError(getResources().getString(R.string.notnull));
            return;
        } else if (photo == null) {
            // A missing image gets no error text; the preview shakes instead.
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mPhoto.startAnimation(shake);
            return;
        }

        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getResources().getString(R.string.post) + "...");
        mProgress.show();
        // The upload comes first because the note refers to the image only by the hash Qiniu
        // returns.
        Qiniu.doUpload(this, Uri.fromFile(new File(photo)), new JSONObjectRet() {
            @Override
            public void onFailure(QiniuException ex) {
                mProgress.dismiss();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                // A response without a hash gives an empty string, which is still posted.
                String hash = resp.optString("hash", "");
                // Type "3" is what marks this note as a promotion. The language comes from the
                // stored setting.
                service2.postNote("0", Config.getAppConfig(PubAdActivity.this).getUserId(),
                        body, null, "3", Config.getAppConfig(PubAdActivity.this).loadLanguage(), hash,
                        new ServiceFinished<PointrecordResult>(PubAdActivity.this, false) {
                            @Override
                            public void onSuccess(PointrecordResult object) {
                                super.onSuccess(object);
                                if (object.getResults() != null) {
                                    PointToast.toast(PubAdActivity.this,
                                            object.getResults().getPoint(), "+");
                                }
                                mProgress.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFinished() {
                                // Also dismisses the dialog here, which covers a post that ends
                                // without onSuccess. Dismissing a dialog that is already dismissed
                                // has no further effect.
                                super.onFinished();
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
                        // Item 0 is the camera and item 1 the gallery, matching the order of the
                        // two labels.
                        switch (which) {
                            case 0:
                                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // EXTRA_OUTPUT makes the camera write its full photo to camera.jpg
                                // in the public Pictures directory instead of returning it in the
                                // result data.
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
        // Clearing photo makes pub refuse to publish until a new crop arrives.
        photo = null;
        imagepanel.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, shot or crop leaves the current image as it is.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_CAP:
            // Both sources go on to the crop screen: the camera's file or the gallery's returned
            // uri.
            case REQUEST_CODE_IMAGE:
                // The camera wrote its photo to the file its intent named.
                APIs.caiJian(this, requestCode == REQUEST_CODE_CAP ? Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera.jpg")) : data.getData(), 250, 250, 1);
                break;
            case APIs.REQUEST_CROP: // 裁剪结果
                // Clearing first makes setImageURI load the image again. The crop file always has
                // the same name, and ImageView skips reloading a uri equal to the one it already
                // shows.
                mPhoto.setImageDrawable(null);
                photoUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                photo = photoUri.getPath();
                mPhoto.setImageURI(photoUri);
                imagepanel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
