/*
 * Runs a two-step sign-up screen. Step one checks email format, password rules and the
 * confirmation locally, then asks the server whether the email is free and flips to step two with
 * a rotation animation. Step two collects an avatar, nickname, city, gender and a gender-dependent
 * type. The avatar comes either from a picker plus a crop and an upload, or from a random relative
 * icon path. submit checks step two in order, registers, stores the returned user and password,
 * and afterLogin updates the push id before opening the main list. The fields photo, gender and
 * type are shared state that listeners and callbacks fill and submit reads.
 */
package com.solnelix.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.solnelix.android.APIs;
import com.solnelix.android.AppManager;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.BlurUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.view.TitleEditText;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONObject;

public class MustCompleteActivity extends Base {

    private TitleEditText  etUsername;
    private TitleEditText etEmail;
    private TitleEditText etPassword;
    private TitleEditText etRepass;
    private RadioGroup rgType;
    private RadioGroup rgGender;
    private TitleEditText etNickname;
    private TitleEditText etCity;
    private Button randomIcon;
    private Button next;
    private ImageView imageView;
    private View step1;
    private View step2;
    /**
     * Kept distinct from the codes 0, 1 and 2 below, since onActivityResult switches on all four
     * in one statement.
     */
    private static final int REQUEST_IMAGE = 5;
    private ArrayList<String> mSelectPath;
    /**
     * Holds a local file path while picking, the returned upload hash (or "") after a successful
     * upload, a relative headicon path after randomHeadIcon, or null after a failed upload; submit
     * sends whatever it holds.
     */
    private String photo;
    /**
     * Set to "0" or "1" by the gender listener and read by submit to choose the filter mode and
     * the register argument.
     */
    private String gender;
    /**
     * Displayed text of the chosen type button; it is null until a type is picked and is reset to
     * null on every gender change.
     */
    private String type;


    protected  static final int REQUEST_CODE_CAP = 0;
    protected  static final int REQUEST_CODE_FINISHED = 1;
    protected  static final int REQUEST_CODE_IMAGE = 2;


    /**
     * Shared by every flip: the outgoing half speeds up and the incoming half slows down.
     */
    private Interpolator accelerator = new AccelerateInterpolator();
    private Interpolator decelerator = new DecelerateInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_must_complete);
        next= (Button) this.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only when the local checks pass is the email sent to the server. Success flips
                // to step two, while a not-success reply marks the call finished and puts the
                // exists error on the email field, leaving step one in place.
                if (validate()) {
                    service2.checkEmail(etEmail.getText().toString(), new ServiceFinished<Result>(MustCompleteActivity.this, true) {
                        @Override
                        public void onSuccess(Result object) {
                            super.onSuccess(object);
                            flipit();
                        }

                        @Override
                        public void onNotSuccess(StringResult result) {
                            super.onFinished();
                            etEmail.setError(getResources().getString(R.string.email_exists));
                        }
                    });

                }
            }
        });
        getSupportActionBar().setTitle(R.string.registration);
        etUsername = (TitleEditText) this.findViewById(R.id.username);
        etUsername.setLabel(R.string.username);
        etEmail = (TitleEditText) this.findViewById(R.id.email);
        etEmail.setLabel(R.string.email);
        etPassword = (TitleEditText) this.findViewById(R.id.password);
        etPassword.setLabel(R.string.password);
        step1 = this.findViewById(R.id.step1);
        step2 = this.findViewById(R.id.step2);
        etNickname = (TitleEditText) this.findViewById(R.id.nickname);
        etNickname.setLabel(R.string.nickname);
        etCity = (TitleEditText) this.findViewById(R.id.city);
        etCity.setLabel(R.string.city);
        rgType = (RadioGroup) this.findViewById(R.id.rg);
        rgGender = (RadioGroup) this.findViewById(R.id.gender);
        imageView = (ImageView) this.findViewById( R.id.headimg );
        etRepass = (TitleEditText) this.findViewById(R.id.repassword);
        etRepass.setLabel(R.string.rePassword);
        randomIcon= (Button) findViewById(R.id.randomIcon);
        randomIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                randomHeadIcon();
            }
        });

        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Picking a gender reveals the type group and replaces its buttons with three new
                // ones for that gender. Clearing type here means a type picked before a gender
                // change must be picked again.
                rgType.setVisibility(View.VISIBLE);
                type=null;
                if(id== R.id.boy)
                {
                    gender="0";
                    RadioButton rb_1=new RadioButton(MustCompleteActivity.this);
                    rb_1.setTextColor(Color.BLACK);
                    rb_1.setText(R.string._1);
                    RadioButton rb_0=new RadioButton(MustCompleteActivity.this);
                    rb_0.setText(R.string._0);
                    rb_0.setTextColor(Color.BLACK);
                    RadioButton rb_05=new RadioButton(MustCompleteActivity.this);
                    rb_05.setText(R.string._5);
                    rb_05.setTextColor(Color.BLACK);
                    rgType.removeAllViews();
                    rgType.addView(rb_1);
                    rgType.addView(rb_0);
                    rgType.addView(rb_05);
                }
                else if(id== R.id.girl)
                {

                    gender="1";
                    RadioButton rb_t=new RadioButton(MustCompleteActivity.this);
                    rb_t.setText(R.string.t);
                    rb_t.setTextColor(Color.BLACK);
                    RadioButton rb_p=new RadioButton(MustCompleteActivity.this);
                    rb_p.setText(R.string.p);
                    rb_p.setTextColor(Color.BLACK);
                    RadioButton rb_h=new RadioButton(MustCompleteActivity.this);
                    rb_h.setText(R.string.h);
                    rb_h.setTextColor(Color.BLACK);
                    rgType.removeAllViews();
                    rgType.addView(rb_t);
                    rgType.addView(rb_p);
                    rgType.addView(rb_h);

                }
            }
        });
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The buttons are created in code without ids, and RadioGroup assigns ids to
                // children added without one, so the checked button is looked up by that id. type
                // keeps its displayed text, which is the value later sent to register.
                RadioButton rb= (RadioButton) findViewById(id);
               type=rb.getText().toString();
            }
        });

        // flipit picks its direction from step1's visibility, so the screen must start with step
        // one shown and step two gone.
        step1.setVisibility(View.VISIBLE);
        step2.setVisibility(View.GONE);
    }

    private void flipit() {
        final View visibleList;
        final View invisibleList;
        // The step currently on screen is the one rotated out: if step1 is gone, step2 turns away
        // and step1 turns in, otherwise the reverse.
        if (step1.getVisibility() == View.GONE) {
            visibleList = step2;
            invisibleList = step1;
        } else {
            invisibleList = step2;
            visibleList = step1;
        }


        // There are two 500 ms halves. The shown view turns edge-on from 0 to 90 degrees; then the
        // listener hides it, turns the other view in from -90 to 0 and shows it, about one second
        // in all.
        final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visibleList, "rotationY", 0f, 90f);
        visToInvis.setDuration(500);
        visToInvis.setInterpolator(accelerator);
        final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisibleList, "rotationY",
                -90f, 0f);
        invisToVis.setDuration(500);
        invisToVis.setInterpolator(decelerator);
        visToInvis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                visibleList.setVisibility(View.GONE);
                // Starting the second half only in onAnimationEnd keeps the two rotations from
                // overlapping.
                invisToVis.start();
                invisibleList.setVisibility(View.VISIBLE);
            }
        });
        visToInvis.start();

    }


    private boolean validate() {
        boolean result = false;
        String emailPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        // 6 to 20 characters drawn only from letters, digits, _, @, . and -, so "abc12" fails on
        // length.
        String passwordPattern = "[a-zA-Z0-9_@.-]{6,20}";


        // Checks run in order and only the first failure sets an error. Email and password are
        // trimmed before matching, but the confirm check compares the raw text, so "secret1 "
        // against "secret1" fails there.
        if (!Pattern.matches(emailPattern, etEmail.getText().toString().trim())) {
            etEmail.setError("xxx@xxx.xxx?");
        } else if (!Pattern.matches(passwordPattern, etPassword.getText().toString().trim())) {
            etPassword.setError(getResources().getString(R.string.password_validate));
        } else if (!etPassword.getText().toString().equals(etRepass.getText().toString())) {
            etRepass.setError(getResources().getString(R.string.password_notsame));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * With a push registration id, the server's open id is updated first, and navigation happens
     * when that call ends, whether or not it succeeds. Without one, the app goes straight to the
     * main list.
     */
    private void afterLogin() {
        // 获取Registration id
        String regId = JPushInterface.getRegistrationID(MustCompleteActivity.this);
        if(regId!=null)
        {
            AppService.getInstance(MustCompleteActivity.this).updateOpenId(Config.getAppConfig(MustCompleteActivity.this).getUserId(), regId, new ServiceFinished<UserResult>() {
                @Override
                public void onSuccess(UserResult object) {
                    super.onSuccess(object);
                    // On success the returned user replaces the stored one before the main list
                    // opens.
                    AppManager.getAppManager().finishAllActivity();
                    Config.getAppConfig(MustCompleteActivity.this).setUser(object.getResults());
                    startActivity(new Intent(MustCompleteActivity.this, MainInfoListActivity.class));
                }

                @Override
                public void onNotSuccess(StringResult result) {
                    // A not-success reply is routed to onFailed with no result, so it ends in the
                    // same navigation as a failure.
                    onFailed(null);
                }

                @Override
                public void onFailed(Result result) {
                    super.onFailed(result);
                    AppManager.getAppManager().finishAllActivity();
                    startActivity(new Intent(MustCompleteActivity.this, MainInfoListActivity.class));
                }
            });
        }else{
            AppManager.getAppManager().finishAllActivity();
            startActivity(new Intent(MustCompleteActivity.this, MainInfoListActivity.class));
        }
    }


    /**
     * Opens the picker for a single image with a camera option; the selected path comes back in
     * onActivityResult under REQUEST_IMAGE.
     */
    public void addIcon(View view) {
        MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(true);
            selector.count(1);
            selector.single();
            selector.start(this, REQUEST_IMAGE);
    }

    /**
     * The avatar check in submit applies only while this is true.
     */
    boolean isFirst = true;
    public void submit(View v) {
        // Checks stop at the first failure, and each one shakes the offending view. Order: avatar,
        // then a nickname with at least one non-space character, a non-blank city, a checked
        // gender, and last a chosen type.
        if (photo == null && isFirst) {
            Toast.makeText(MustCompleteActivity.this, R.string.pleaseHeadicon, Toast.LENGTH_SHORT).show();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            imageView.startAnimation(shake);
        } else if (etNickname.getText().toString().trim().length() < 1) {
            etNickname.setError(getResources().getString(R.string.zhishao));
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            etNickname.startAnimation(shake);
        } else if (etCity.getText().toString().trim().length() == 0) {
            etCity.setError(getResources().getString(R.string.notnull));
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            etCity.startAnimation(shake);
        } else if (rgGender.getCheckedRadioButtonId() == -1) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            rgGender.startAnimation(shake);
        } else if (type == null) {
            Toast.makeText(MustCompleteActivity.this, "T P H 1 0 0.5?", Toast.LENGTH_SHORT).show();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            rgType.startAnimation(shake);
        } else {
            // Gender "1" sets the filter mode to GIRL and "0" to BOY; any other value leaves the
            // mode unchanged.
            if ("1".equals(gender)) {
                Config.getAppConfig(this).setFilterMode("GIRL");
            } else if ("0".equals(gender)) {
                Config.getAppConfig(this).setFilterMode("BOY");
            }
            // The email text is passed as both the first and the third argument. photo carries the
            // upload hash or the random icon path.
            service2.register(
                    etEmail.getText().toString(),
                    etPassword.getText().toString(),
                    etEmail.getText().toString(), gender, type, etCity.getText().toString(), photo, etNickname.getText().toString(), new ServiceFinished<UserResult>(this, true) {
                        @Override
                        public void onSuccess(UserResult object) {
                            super.onSuccess(object);
                            // The returned user and the typed password are saved before
                            // afterLogin, which reads the stored user id.
                            Config.getAppConfig(MustCompleteActivity.this).setUser(object.getResults());
                            Config.getAppConfig(MustCompleteActivity.this).savePassword(etPassword.getText().toString());
                            afterLogin();
                        }
            }, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, but super runs for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera and gallery results share one crop step with data returned in the result;
                // the cropped result comes back under REQUEST_CODE_FINISHED.
                case REQUEST_CODE_CAP:
                case REQUEST_CODE_IMAGE:

                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(data.getData(), "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);// 裁剪框比例
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 200);// 输出图片大小
                    intent.putExtra("outputY", 200);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, REQUEST_CODE_FINISHED);
                    break;

                // Starts uploading the file at photo, then builds the blurred head from photo if
                // it is still non-null.
                case REQUEST_CODE_FINISHED:
                    doUpload();
                    if(photo!=null){
                        BlurUtil.initBlurHead(MustCompleteActivity.this, BitmapFactory.decodeFile(photo), true);
                    }
                    break;
                // The selector returns paths under "select_result", and only the first is cropped.
                // The crop callback stores the new path in photo and uploads it; an empty or
                // missing list leaves photo unchanged.
                case REQUEST_IMAGE:
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        APIs.caiJian(MustCompleteActivity.this, Uri.fromFile(new File(mSelectPath.get(0))), null, 1, new APIs.FilePathCallback() {
                            @Override
                            public void setPath(String path) {
                                photo=path;
                                doUpload();
                            }
                        });
                         
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks boy or girl at about even odds, then a number: (int)(random*14)+1 gives 1 to 14, so
     * 0.5 gives 7+1 and "headicon/boy/8.png". Girl numbers run 1 to 22.
     */
    public void randomHeadIcon(){
        StringBuilder path=new StringBuilder("headicon/");
        if(Math.random()>0.5){
            path.append("boy/");
            path.append((int)(Math.random()*14)+1+".png");
        }else{
            path.append("girl/");
            path.append((int)(Math.random()*22)+1+".png");
        }
        // The relative path is stored without any upload and shown through getRealUrl, so submit
        // sends it as is.
        photo=path.toString();
        NetImageTools.getInstance().setImage(imageView, R.drawable.ic_user, NetImageTools.getRealUrl(photo));
    }

    private void doUpload(){
        // photo must hold a local file path when this runs. A cancelable progress dialog stays up
        // during the upload, and both callbacks dismiss it.
        final AlertDialog alert=ProgressDialog.show(MustCompleteActivity.this, getString(R.string.upload_photo), getString(R.string.myhome_registering));
        alert.setCancelable(true);
        alert.show();
        Qiniu.doUpload(this, Uri.fromFile(new File(photo)), new JSONObjectRet() {
            @Override
            public void onFailure(QiniuException ex) {
                photo = null;
                alert.dismiss();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                // On success photo becomes the returned "hash", or "" if absent. On failure it
                // is cleared, so the local path is never sent to register.
                photo=resp.optString("hash","");
                NetImageTools.getInstance().setImage(imageView, R.drawable.ic_user, NetImageTools.getRealUrl(photo));
                alert.dismiss();
            }
        });
    }

}
