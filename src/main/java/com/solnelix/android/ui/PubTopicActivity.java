/*
 * Lets the user write and post a short text note with an optional photo or short video, and keeps
 * an unsent draft. onCreate takes text or an image from a share intent or from saved state, and
 * loads suggested tags. onResume fills the editor from that shared content or from the "post"
 * preferences draft, which onPause writes back until a post succeeds. pub checks the text, then
 * uploads a video and its screenshot, or uploads a photo, or sends the text alone; each path ends
 * in service.postNote. Picked or captured images pass through cropping or compression first, and
 * the static video fields, once set, turn the post into a video post.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.Lang;
import com.solnelix.android.Language;
import com.solnelix.android.R;
import com.solnelix.android.entity.ConfigData;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.TagResultList;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;
import com.solnelix.android.utils.TextViewTool;
import com.solnelix.android.video.PubVideoBridge;
import com.solnelix.android.video.VideoPlayerActivity;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mabeijianxi.camera.MediaRecorderActivity;
import mabeijianxi.camera.model.MediaRecorderConfig;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONObject;

/**
 * 发广播（说说）
 */
public class PubTopicActivity extends Base implements View.OnClickListener,
        ExpressionPopWin.onSelectListener {

    private static final String TAG = "PubTopicActivity";

    /**
     * Request codes compared in onActivityResult; a result under code 0 or 2 is passed on to
     * cropping.
     */
    protected static final int REQUEST_CODE_CAP = 0;

    protected static final int REQUEST_CODE_FINISHED = 1;

    protected static final int REQUEST_CODE_IMAGE = 2;

    private String lang;

    private EditText mContentEditText;

    private EditText mTag;

    private CheckBox checkbox;

    private ImageButton mEmotionImageButton;

    private ExpressionPopWin mExpressionWin;

    private TextView tvPublish;

    private Uri photoUri;

    private ImageView mPhoto;

    /**
     * Privacy value that pub passes to postNote: "00" when the checkbox is checked, otherwise "0".
     */
    private String type;

    /**
     * Progress dialog created by each pub call that passes the empty-text check; upload failures
     * and the post callbacks dismiss it.
     */
    private AlertDialog mProgress;

    /**
     * Suggested tags behind the grid, each a map with a single "name" key; a tapped tag is removed
     * so it cannot be added twice.
     */
    private ArrayList<Map<String, String>> data;

    private GridView gridTags;

    private View imagepanel;

    private SimpleAdapter tagAdapter;

    /**
     * Text from a share intent, held until the first onResume puts it in the editor and clears it.
     */
    private String shareContent;

    /**
     * Local path of the image to attach, or null for no photo; it can be a shared file, a crop
     * result or a compressed copy.
     */
    private String photo;

    /**
     * Set after a successful post so onPause stops writing a draft over the preferences that were
     * just cleared.
     */
    private boolean posted = false;

    private AppService service = AppService.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the screen is being recreated, so the intent is not read again and
        // content and photo come from onSaveInstanceState.
        if (savedInstanceState != null) {
            shareContent = savedInstanceState.getString("content");
            photo = savedInstanceState.getString("photo");
        } else {
            Intent intent = getIntent();
            String action = intent.getAction();
            String mimeType = intent.getType();
            // Plain text shares fill the editor; image shares attach the image only when its path
            // can be resolved and lies outside the app's own data directory.
            if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
                if ("text/plain".equals(mimeType)) {
                    shareContent = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                } else if (mimeType.startsWith("image/")) {
                    Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    String path = sharedPath(imageUri);
                    if (path != null && !isAppPrivateFile(path)) {
                        photo = path;
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                    && mimeType != null) {
                // For a multiple share only the first URI is used, with the same checks as a
                // single image.
                ArrayList<Uri> imageUris = intent
                        .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null && imageUris.size() > 0) {
                    String path = sharedPath(imageUris.get(0));
                    if (path != null && !isAppPrivateFile(path)) {
                        photo = path;
                    }
                }
            }
        }
        setContentView(R.layout.activity_pubtopic);

        getSupportActionBar().setTitle(R.string.post);

        // 爱情分类
        mTag = (EditText) findViewById(R.id.mTag);

        // setView has to run before the next lines, since it looks up the emotion button and the
        // editor that they use.
        setView();
        checkbox = (CheckBox) findViewById(R.id.checkbox);

        mEmotionImageButton.setOnClickListener(this);
        gridTags = (GridView) findViewById(R.id.grid);
        imagepanel = findViewById(R.id.imagepanel);
        tvPublish = (TextView) findViewById(R.id.tv_publish);
        mPhoto = (ImageView) findViewById(R.id.image);
        // Tapping the preview sends the current photo to cropping; onRestart replaces this
        // listener when a video is attached.
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APIs.caiJian(PubTopicActivity.this, Uri.fromFile(new File(photo)), 250, 250, 1);
            }
        });
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pub();
            }
        });

        // Builds the language list with a follow-system entry first, then reorders it so the entry
        // that matches the saved language comes first. Example: with [F, A, B, C] and only B
        // matching, the first two swap to [A, F, B, C], A moves into B's slot and a copy of B goes
        // first, giving [B, F, A, C].
        Lang followSystem = new Lang(getResources()
                .getString(R.string.followsystem), Locale.getDefault()
                .getLanguage());

        Lang[] real = new Lang[Language.ALL.length + 1];

        real[0] = followSystem;

        for (int i = 0; i < Language.ALL.length; i++) {
            real[i + 1] = Language.ALL[i];
        }
        // 得到当前使用语言
        String curLang = Config.getAppConfig(this).loadLanguage();
        int i = 0;
        for (Lang l : real) {
            if (l.getValue().equals(curLang)) {
                // 把第一个移动到后面
                Lang firstLang = real[0];
                real[0] = real[1];
                real[1] = firstLang;

                // 把当前使用语言移动到第一个
                Lang newLang = new Lang(l.getName(), l.getValue());
                real[i] = real[0];
                real[0] = newLang;

            }
            i++;
        }

        // Tags are requested for the saved language; blank entries are skipped, and the adapter
        // exists only after the reply arrives.
        service.recTags(Config.getAppConfig(this).loadLanguage(), null,
                new ServiceFinished<TagResultList>() {
                    @Override
                    public void onSuccess(TagResultList object) {
                        super.onSuccess(object);
                        data = new ArrayList<Map<String, String>>();
                        for (String tag : object.getResults()) {
                            if (!"".equals(tag.trim())) {
                                Map<String, String> item = new HashMap<String, String>();
                                item.put("name", tag);
                                data.add(item);
                            }
                        }
                        tagAdapter = new SimpleAdapter(
                                PubTopicActivity.this, data,
                                R.layout.item_tag, new String[] {"name"},
                                new int[] {R.id.value});
                        gridTags.setAdapter(tagAdapter);
                    }
                });

        gridTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) parent
                        .getItemAtPosition(position);
                String value = map.get("name");
                // A tag goes into an empty field as it is, and otherwise after a space, so "love"
                // then "trip" gives "love trip".
                if (mTag.getText().toString().trim().equals("")) {
                    mTag.setText(value);
                } else {
                    mTag.setText(mTag.getText().toString() + " " + value);
                }
                data.remove(position);
                tagAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Tells whether a path, once symlinks and ".." are resolved, points at the app's data
     * directory or somewhere below it. Any IOException counts as private, so the share is refused.
     * Comparing against dataDir plus a separator stops a sibling directory such as dataDir + "2"
     * from matching.
     */
    private boolean isAppPrivateFile(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir)
                    || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * The file path of a shared address. A content address, as galleries share, names no file: its
     * bytes are copied to "shared" in the external cache directory, whose path is returned, or
     * null when they cannot be read.
     */
    private String sharedPath(Uri uri) {
        // Non-content URIs, such as file URIs, have their path used directly with no copy.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every content share is copied to this same file, which replaces the previous copy.
        File file = new File(getExternalCacheDir(), "shared");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens the small-video recorder. The recording limits come from the "VIDEO_TIME_NOTE" config
     * as "min#max" seconds, so "3#15" gives 3000 to 15000 ms; when that entry is missing or does
     * not split into exactly two parts, 2 to 10 seconds apply.
     */
    public void showVideo(View view) {
        int minSecond = 2;
        int maxSecond = 10;
        com.solnelix.android.entity.Config videoTime = ConfigData.getConfigByKey(
                "VIDEO_TIME_NOTE", this);
        if (videoTime != null) {
            String[] time = videoTime.getValue().split("#");
            if (time.length == 2) {
                minSecond = Integer.parseInt(time[0]);
                maxSecond = Integer.parseInt(time[1]);
            }
        }
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler().doH264Compress(
                true).smallVideoWidth(480).smallVideoHeight(360)
                .recordTimeMax(maxSecond * 1000).maxFrameRate(20).minFrameRate(8)
                .captureThumbnailsTime(1).recordTimeMin(minSecond * 1000).build();
        // The recorder hands its result to PubVideoBridge, passed here by class name.
        MediaRecorderActivity.goSmallVideoRecorder(this, PubVideoBridge.class.getName(), config);
    }

    @Override
    protected void onStart() {
        super.onStart();

        setActionBarTitle(R.string.post);
        // The action bar confirm button posts the same way as the publish text.
        setActionBarDoSomeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pub();
            }
        });
        setActionBarDoSomeIcon(R.drawable.sc_ok);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes the draft before onPause returns; a null photo also clears the saved
        // photo.
        if (!posted) {
            getSharedPreferences("post", Context.MODE_PRIVATE).edit()
                    .putString("content", mContentEditText.getText().toString())
                    .putString("tag", mTag.getText().toString()).putString("photo", photo).putBoolean("niming", checkbox.isChecked())
                    .commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When both static video fields are set, the preview switches to the video screenshot and
        // tapping it plays the video instead of cropping, until a photo replaces the video.
        if (videoScreenshot != null && videoUri != null) {
            imagepanel.setVisibility(View.VISIBLE);
            mPhoto.setImageURI(Uri.fromFile(new File(videoScreenshot)));
            mPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // videoUri is read at tap time, because removeImage or a new photo can clear
                    // it after this listener is set; the tap then crops the photo instead.
                    if (videoUri == null) {
                        APIs.caiJian(PubTopicActivity.this, Uri.fromFile(new File(photo)), 250, 250, 1);
                        return;
                    }
                    startActivity(new Intent(PubTopicActivity.this, VideoPlayerActivity.class)
                            .putExtra("path", videoUri));
                }
            });
        }
    }

    /**
     * These are static, so they are shared by every instance of this screen. removeImage, a crop
     * result, a picked photo and a started video post reset both to null.
     */
    public static String videoUri = null;

    public static String videoScreenshot = null;

    /**
     * Uploads the video file, then, on success, its screenshot, then posts a note whose text
     * carries the video key and whose picture is the screenshot key. A failure in either upload
     * only dismisses the progress dialog.
     */
    public void sendVideoFile(final String screenshot, final String media) {
        Qiniu.doUpload(this, Uri.fromFile(new File(media)), new JSONObjectRet() {
            @Override
            public void onSuccess(JSONObject resp) {
                final String videoUrl = resp.optString("key", "");
                Qiniu.doUpload(PubTopicActivity.this, Uri.fromFile(new File(screenshot)), new JSONObjectRet() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        String videoShotUrl = resp.optString("key", "");
                        // The video key sits between "###" markers after the text and is followed
                        // by a fixed notice; text "hi" with key "k1" gives "hi###k1###" plus the
                        // notice.
                        String content = mContentEditText.getText() + "###" + videoUrl + "###" + "（小视频，请更新到安卓最新版本）";
                        // The static fields are cleared once both uploads succeed, before the post
                        // request goes out.
                        videoScreenshot = null;
                        videoUri = null;
                        // On this path the privacy value is always "1" rather than type.
                        service.postNote(
                                "0",
                                Config.getAppConfig(PubTopicActivity.this)
                                        .getUserId(),
                                content,
                                !mTag.getText().toString().equals("") ? mTag
                                        .getText().toString() : null, // 爱情分类
                                "1", // 隐私设置
                                lang,
                                videoShotUrl, // 附带的图片
                                new ServiceFinished<PointrecordResult>(
                                        PubTopicActivity.this, false) {
                                    @Override
                                    public void onSuccess(
                                            PointrecordResult object) {
                                        super.onSuccess(object);
                                        if (object.getResults() != null) {
                                            PointToast.toast(
                                                    PubTopicActivity.this,
                                                    object.getResults()
                                                            .getPoint(), "+");
                                        }

                                        // On success the draft is emptied, posted keeps onPause
                                        // from saving it again, and RESULT_OK is set before the
                                        // screen finishes.
                                        getSharedPreferences("post", Context.MODE_PRIVATE).edit()
                                                .putString("content", "")
                                                .putString("tag", "").putString("photo", null).putBoolean("niming", false).commit();
                                        mProgress.dismiss();
                                        PubTopicActivity.this
                                                .setResult(RESULT_OK);
                                        posted = true;
                                        FragmentWords.POSITION = 1;
                                        finish();
                                    }

                                    @Override
                                    public void onFinished() {
                                        super.onFinished();
                                        mProgress.dismiss();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(QiniuException ex) {
                        mProgress.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(QiniuException ex) {
                mProgress.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shared content overrides the draft on the first resume only; later resumes restore the
        // draft, which onPause saved with the user's edits. The tag and the checkbox are restored
        // from the draft only when nothing was shared.
        if (shareContent != null) {
            TextViewTool.setContent(this, mContentEditText, shareContent);
            shareContent = null;
        } else {
            TextViewTool.setContent(
                    this,
                    mContentEditText,
                    getSharedPreferences("post", Context.MODE_PRIVATE).getString(
                            "content", ""));
            mTag.setText(getSharedPreferences("post", Context.MODE_PRIVATE).getString(
                    "tag", null));
            checkbox.setChecked(getSharedPreferences("post",Context.MODE_PRIVATE).getBoolean("niming", false));
        }
        // A photo from the share or from saved state takes priority; otherwise the draft's photo,
        // if any, is restored and shown.
        if (photo != null) {
            Uri imageUri = Uri.fromFile(new File(photo));
            mPhoto.setImageURI(imageUri);
            imagepanel.setVisibility(View.VISIBLE);
        } else {
            photo = getSharedPreferences("post", Context.MODE_PRIVATE).getString("photo", null);
            if (photo != null) {
                Uri imageUri = Uri.fromFile(new File(photo));
                mPhoto.setImageURI(imageUri);
                imagepanel.setVisibility(View.VISIBLE);
            }
        }
    }

    public void translate(View view) {
        Language.translate(this);
    }

    private void setView() {
        mContentEditText = (EditText) findViewById(R.id.pt_content);
        mEmotionImageButton = (ImageButton) findViewById(R.id.pt_emotion);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pt_emotion:
                openEmotion();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the emoji popup and creates it on first use.
     */
    private void openEmotion() {
        Log.i(TAG, "openEmotion");
        if (mExpressionWin != null) {
            if (mExpressionWin.isShowing()) {
                mExpressionWin.dismiss();
            } else if (!mExpressionWin.isShowing()) {
                mExpressionWin.showAsDropDown(mEmotionImageButton, 0, 0);
            }
        } else {
            mExpressionWin = new ExpressionPopWin(this);
            mExpressionWin.showAsDropDown(mEmotionImageButton, 0, 0);
        }
    }

    @Override
    public void onSelect(int id, String text) {
        // Id 0 is the delete key and removes the character before the cursor; a cursor at 0 counts
        // as the end, so "ab" with the cursor at 0 becomes "a".
        if (id == 0)// 删除键
        {
            int cursor = mContentEditText.getSelectionStart();
            if (cursor == 0) {
                cursor = mContentEditText.getText().length();
            }
            if (cursor > 0) {
                mContentEditText.getText().delete(cursor - 1, cursor);
            }
        } else {
            // Any other id is a drawable that is shown as an ImageSpan covering the whole text and
            // appended at the end, not at the cursor.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            ImageSpan imageSpan = new ImageSpan(this, bitmap);
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(imageSpan, 0, text.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            mContentEditText.append(spannableString);
        }
    }

    private void pub() {
        // The language read here is also used later by sendVideoFile.
        lang = Config.getAppConfig(this).loadLanguage();
        final String content = mContentEditText.getText().toString();
        // Blank or whitespace-only text only shows an error; no dialog is shown and no request is
        // made.
        if (content.trim().length() == 0) {
            mContentEditText.setError(getResources().getString(R.string.notnull));
        } else {

            mProgress = new ProgressDialog(this);
            mProgress.setMessage(getResources().getString(R.string.post)
                    + "...");
            mProgress.show();

            type = "0";
            if (checkbox.isChecked()) {
                type = "00";
            } else {
                type = "0";
            }
            // A video takes priority over a photo, and with neither the text is posted alone.
            if (videoUri != null && videoScreenshot != null) {
                sendVideoFile(videoScreenshot, videoUri);
            } else if (photo != null) {
                Qiniu.doUpload(this, Uri.fromFile(new File(photo)), new JSONObjectRet() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        // The photo post sends the upload reply's "hash" as the picture, while the
                        // video path uses "key".
                        String hash = resp.optString("hash", "");
                        service.postNote(
                                "0",
                                Config.getAppConfig(PubTopicActivity.this)
                                        .getUserId(),
                                content,
                                mTag.getText().toString().equals("") ? null
                                        : mTag.getText().toString(), // 爱情分类
                                type, // 隐私设置
                                lang,
                                hash, // 附带的图片
                                new ServiceFinished<PointrecordResult>(
                                        PubTopicActivity.this, false) {
                                    @Override
                                    public void onSuccess(
                                            PointrecordResult object) {
                                        super.onSuccess(object);
                                        if (object.getResults() != null) {
                                            PointToast.toast(
                                                    PubTopicActivity.this,
                                                    object.getResults()
                                                            .getPoint(), "+");
                                        }

                                        getSharedPreferences("post", Context.MODE_PRIVATE).edit()
                                                .putString("content", "")
                                                .putString("tag", "").putString("photo", null).putBoolean("niming", false).commit();
                                        mProgress.dismiss();
                                        PubTopicActivity.this
                                                .setResult(RESULT_OK);
                                        posted = true;
                                        FragmentWords.POSITION = 1;
                                        finish();
                                    }

                                    @Override
                                    public void onFinished() {
                                        super.onFinished();
                                        mProgress.dismiss();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(QiniuException ex) {
                        mProgress.dismiss();
                    }
                });
            } else {
                service.postNote(
                        "0",
                        Config.getAppConfig(PubTopicActivity.this)
                                .getUserId(),
                        content,
                        mTag.getText().toString().equals("") ? null
                                : mTag.getText().toString(), // 爱情分类
                        type, // 隐私设置
                        lang,
                        null, // 附带的图片
                        new ServiceFinished<PointrecordResult>(
                                PubTopicActivity.this, false) {
                            @Override
                            public void onSuccess(
                                    PointrecordResult object) {
                                super.onSuccess(object);
                                if (object.getResults() != null) {
                                    PointToast.toast(
                                            PubTopicActivity.this,
                                            object.getResults()
                                                    .getPoint(), "+");
                                }

                                // This branch runs only when photo is null, so the draft's photo
                                // needs no reset.
                                getSharedPreferences("post", Context.MODE_PRIVATE).edit()
                                        .putString("content", "")
                                        .putString("tag", "").putBoolean("niming", false).commit();
                                mProgress.dismiss();
                                setResult(RESULT_OK);
                                FragmentWords.POSITION = 1;
                                posted = true;
                                finish();
                            }

                            @Override
                            public void onFinished() {
                                super.onFinished();
                                mProgress.dismiss();
                            }
                        });
            }
        }
    }


    /**
     * Opens a single-choice image picker with a camera option; the chosen path comes back to
     * onActivityResult under REQUEST_IMAGE.
     */
    public void showImage(View v) {
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(true);
        selector.count(1);
        selector.single();
        selector.start(this, REQUEST_IMAGE);
    }

    /**
     * Kept apart from the request codes 0 to 2.
     */
    private static final int REQUEST_IMAGE = 4;

    /**
     * Drops both the photo and any video; the next onPause then saves the null photo into the
     * draft.
     */
    public void removeImage(View v) {
        photo = null;
        imagepanel.setVisibility(View.GONE);
        videoScreenshot = null;
        videoUri = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored, which leaves the attachment as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAP:
                case REQUEST_CODE_IMAGE:
                    APIs.caiJian(PubTopicActivity.this, data.getData(), 250, 250, 1);
                    break;
                // APIs.REQUEST_CROP carries the crop result, read from the "cropped" file in the cache
                // directory. Taking a photo this way drops any attached video.
                case APIs.REQUEST_CROP: // 裁剪结果
                    photo = new File(getCacheDir(), "cropped").getPath();
                    mPhoto.setImageURI(Uri.parse(photo));
                    imagepanel.setVisibility(View.VISIBLE);
                    videoScreenshot = null;
                    videoUri = null;
                    break;
                case REQUEST_IMAGE:
                    // Only the first selected path is used. The preview shows the original, while
                    // doZip swaps photo for a compressed copy, which is what gets uploaded. As with
                    // a crop, a picked photo drops any attached video.
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        photo = mSelectPath.get(0);
                        mPhoto.setImageURI(Uri.parse(photo));
                        doZip();
                        videoScreenshot = null;
                        videoUri = null;
                    }
                    break;
            }
        }
    }

    /**
     * Paths returned by the picker; only the first one is used.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();

    /**
     * Replaces photo with the path of a WEBP copy, at most 1080 by 1920 and at quality 90, written
     * to the public Pictures directory.
     */
    private void doZip() {
        photo = new Compressor.Builder(this)
                .setMaxWidth(1080)
                .setMaxHeight(1920)
                .setQuality(90)
                .setCompressFormat(Bitmap.CompressFormat.WEBP)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .build()
                .compressToFile(new File(photo)).getPath();
    }

    /**
     * Nulling the dialog makes a second call do nothing.
     */
    public void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // shareContent is null after the first resume, so a recreated screen fills from the draft
        // rather than the share again.
        super.onSaveInstanceState(outState);
        outState.putString("content", shareContent);
        outState.putString("photo", photo);
    }
}
