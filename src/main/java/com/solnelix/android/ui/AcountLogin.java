/*
 * Runs the email/password and device-id sign-in screen: it prefills stored credentials, loads
 * remote config to pick the API host and offer an app update, and routes the user after login. On
 * a successful login it stores the user, the logged-in flag and the password. It then syncs the
 * push registration ID with the server when that ID differs from the stored openid, opens a
 * completion or main screen, and finishes. Server refusals map to field errors or toasts, while
 * transport failures run a network probe to choose between a retry dialog and a settings dialog.
 * Registration and the device-login fallback both return through onActivityResult with request
 * code 0.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.ConfigData;
import com.solnelix.android.entity.ConfigData.CheckFinished;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.AndroidUtil;
import com.solnelix.android.utils.BlurUtil;
import com.solnelix.android.utils.Loger;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.NetImageTools.OnImageLoardFinished;
import com.solnelix.android.view.TitleEditText;
import com.umeng.fb.FeedbackAgent;
import com.yt.asynctaskdemo.DownloadHelper;

import java.util.regex.Pattern;

import org.apache.http.Header;

public class AcountLogin extends Base {

    /**
     * Both fields are TitleEditText: the input type is changed through getmEditText(), while text
     * and errors are set on the wrapper.
     */
    private TitleEditText username;
    private TitleEditText password;
    private CheckBox showPassword;
    private TextView tvCreate;
    private ImageView headImage;
    private Button btnLoginFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acountlogin);
        username = (TitleEditText) findViewById(R.id.username);
        username.setLabel(R.string.email);
        showPassword = (CheckBox) findViewById(R.id.showpassword);
        password = (TitleEditText) findViewById(R.id.password);
        password.setLabel(R.string.password);
        // Switches between visible and masked password input; TYPE_CLASS_TEXT is kept in both
        // cases, so only the variation changes.
        showPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    password.getmEditText().setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else {
                    password.getmEditText().setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Sets the masked state up front because the listener fires only when the checkbox
        // changes, not when the screen is created.
        password.getmEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tvCreate = (TextView) findViewById(R.id.register);
        headImage = (ImageView) findViewById(R.id.headimg);

        tvCreate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 makes onActivityResult route the user when the registration
                // screen returns RESULT_OK.
                startActivityForResult(new Intent(AcountLogin.this, MustCompleteActivity.class), 0);
            }
        });
        // Prefills from the stored user; getUser() is dereferenced without a null check, so this
        // line depends on it returning an object.
        User user = Config.getAppConfig(this).getUser();
        if (user.getUsername() != null) {
            username.setText(user.getUsername());
        }
        // Only a non-null saved password is filled in; otherwise the field stays empty.
        String savedPassword = Config.getAppConfig(this).loadPassword();
        if (savedPassword != null) {
            password.setText(savedPassword);
        }
        // The head image is fetched only for a user with an id. The drawable shows until the
        // bitmap arrives, then the callback swaps it in with center crop.
        if (user.getId() != null) {
            NetImageTools.getInstance().setImage(headImage, R.drawable.sc_login_icon, NetImageTools.getRealUrl(user.getHeadImg()),
                    new OnImageLoardFinished() {
                        @Override
                        public void onFinished(String url, View imageview, Bitmap bm) {
                            ImageView imageView = (ImageView) imageview;
                            imageView.setScaleType(ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(bm);
                        }

                    });
        }

        getSupportActionBar().setTitle(R.string.log_in);
        btnLoginFailed = (Button) findViewById(R.id.loginFailed);
        btnLoginFailed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AcountLogin.this, UrlActivity.class));
            }
        });

        // Runs after the views are set up because its callback may show a toast or dialog on this
        // activity.
        getConfig();

    }

    /**
     * Set to true only by the update listener when the user accepts the update dialog.
     */
    private boolean doUpdate = false;

    /**
     * Loads remote config, then sets the RestApi host and checks for a newer release. All of this
     * happens inside the onFinished callback, so none of it runs before the config is available.
     */
    private void getConfig() {
        ConfigData.checkConfig(this, new CheckFinished() {
            @Override
            public void onFinished() {
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // 当前应用的版本号
                    int version = info.versionCode;
                    // 发布版应用的版本
                    int releaseVersion = Integer.parseInt(ConfigData.getConfigByKey("VERSION_CODE", AcountLogin.this)
                            .getValue());
                    // The channel comes from the UMENG_CHANNEL manifest meta-data and decides
                    // which server address is used.
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
                    String channel = appInfo.metaData.getString("UMENG_CHANNEL");
                    com.solnelix.android.entity.Config channelConfig = ConfigData.getConfigByKey(
                            "NOPASS_CHANNEL", AcountLogin.this);

                    // With no NOPASS_CHANNEL entry the host is SERVER_IP; otherwise a match
                    // selects SERVER_IP_NEW. The match is a substring test, so channel "store2"
                    // matches the value "store1,store2" and also "store22".
                    if (channelConfig == null) {
                        RestApi.setHost(
                                ConfigData.getConfigByKey("SERVER_IP", AcountLogin.this).getValue(), AcountLogin.this);
                    } else {
                        if (channelConfig.getValue().contains(channel)) {
                            RestApi.setHost(
                                    ConfigData.getConfigByKey("SERVER_IP_NEW", AcountLogin.this).getValue(),
                                    AcountLogin.this);
                        } else {
                            RestApi.setHost(
                                    ConfigData.getConfigByKey("SERVER_IP", AcountLogin.this).getValue(),
                                    AcountLogin.this);
                        }
                    }

                    // A newer release overrides the host chosen above with SERVER_IP, so the order
                    // of these setHost calls matters. For example, installed versionCode 12 with
                    // VERSION_CODE "13" takes this path, while "12" or lower skips it.
                    if (releaseVersion > version) {
                        RestApi.setHost(ConfigData.getConfigByKey("SERVER_IP", AcountLogin.this).getValue(),
                                AcountLogin.this);
                        String autoDownload = ConfigData.getConfigByKey("IS_DOWNLOAD_APK", AcountLogin.this).getValue();
                        // Only the exact string "true" triggers the silent download with a toast;
                        // any other value, including null, shows the update dialog instead.
                        if ("true".equals(autoDownload)) {
                            Toast.makeText(AcountLogin.this, R.string.yougenxin, Toast.LENGTH_SHORT).show();
                            // 自动下载新版应用
                            new DownloadHelper().download(
                                    ConfigData.getConfigByKey("VERSION_NAME", AcountLogin.this).getValue(),
                                    ConfigData.getConfigByKey("UPDATE_URL", AcountLogin.this).getValue(), AcountLogin.this);
                        } else {
                            // 通知升级新版应用
                            noticeUpdate(
                                    info.versionName,
                                    ConfigData.getConfigByKey("VERSION_DETAIL", AcountLogin.this).getValue(),
                                    ConfigData.getConfigByKey("VERSION_NAME", AcountLogin.this).getValue(),
                                    ConfigData.getConfigByKey("UPDATE_URL", AcountLogin.this).getValue(),
                                    ConfigData.getConfigByKey("VERSION_TIME", AcountLogin.this).getValue(),
                                    new UpdateListener() {
                                        // Accepting records the choice in the doUpdate field;
                                        // cancelling changes nothing.
                                        @Override
                                        public void doUpdate() {
                                            AcountLogin.this.doUpdate = true;
                                        }

                                        @Override
                                        public void cancelUpdate() {
                                        };
                                    });
                        }
                    }
                } catch (NameNotFoundException e) {
                    // Only NameNotFoundException is handled here: it is logged and the remaining
                    // host and update steps are skipped.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows an update dialog whose message is "current--->new", followed by the release time and
     * the details on their own lines, such as "1.2--->1.3\n<time>\n<details>". The listener may be
     * null; both buttons check for that.
     */
    private void noticeUpdate(String curVersionName, String versionDetail, final String newVersionName,
            final String updateUrl, String updateTime, final UpdateListener updateListener) {
        AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.yougenxin)
                .setMessage(curVersionName + "--->" + newVersionName + "\n" + updateTime + "\n" + versionDetail)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download starts before the dialog is dismissed and before the
                        // listener is told.
                        new DownloadHelper().download(newVersionName, updateUrl, AcountLogin.this);
                        dialog.dismiss();
                        if (updateListener != null) {
                            updateListener.doUpdate();
                        }
                    }
                }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (updateListener != null) {
                            updateListener.cancelUpdate();
                        }
                    }
                }).create();
        alert.show();
    }

    /**
     * Callback for the two update-dialog choices; exactly one of its methods runs for each button
     * press.
     */
    interface UpdateListener {
        public abstract void doUpdate();

        public abstract void cancelUpdate();
    }

    /**
     * The username must be 6-100 letters, digits, _, @, . or -, and the password 6-20 from the
     * same set. Checks stop at the first failing field, so only one error shows, and both values
     * are trimmed before matching.
     */
    private boolean validate() {
        boolean valid = false;
        if (!Pattern.matches("[a-zA-Z0-9_@.-]{6,100}", username.getText().toString().trim())) {
            username.setError(getResources().getString(R.string.username_validate));
        } else if (!Pattern.matches("[a-zA-Z0-9_.@-]{6,20}", password.getText().toString().trim())) {
            password.setError(getResources().getString(R.string.password_validate));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Does nothing unless validate() passes. The credentials go untrimmed to service2.login, and
     * the result callback decides where the user goes.
     */
    public void login(View view) {
        if (validate()) {
            service2.login(username.getText().toString(), password.getText().toString(), new ServiceFinished<UserResult>(
                    this, true) {
                public void onSuccess(com.solnelix.android.entity.UserResult object) {
                    super.onSuccess(object);
                    // Only a success flag stores data and navigates; when isSuccess() is false,
                    // nothing else happens in this method beyond the superclass call.
                    if (object.isSuccess()) {
                        Config.getAppConfig(AcountLogin.this).setUser(object.getResults());
                        Config.getAppConfig(AcountLogin.this).saveLogined();
                        // The raw field text is stored so that onCreate can prefill it on the next
                        // launch.
                        Config.getAppConfig(AcountLogin.this).savePassword(password.getText().toString());

                        String regId = JPushInterface.getRegistrationID(AcountLogin.this);
                        // The server is updated only when a registration ID exists and differs
                        // from the openid returned at login. A null ID or an equal one goes
                        // straight to a main screen.
                        if (regId != null && !regId.equals(object.getResults().getOpenid())) {
                            AppService.getInstance(AcountLogin.this).updateOpenId(
                                    Config.getAppConfig(AcountLogin.this).getUserId(), regId,
                                    new ServiceFinished<UserResult>() {
                                        // Stores the user returned by the update call, then
                                        // routes: a user with no type goes to the completion
                                        // screen, otherwise afterCheck() picks the main screen.
                                        // Push is resumed in both cases.
                                        public void onSuccess(UserResult object) {
                                            super.onSuccess(object);
                                            Config.getAppConfig(AcountLogin.this).setUser(object.getResults());
                                            if (object.getResults() != null && object.getResults().getType() == null) {
                                                // 到完善页面
                                                startActivity(new Intent(AcountLogin.this, MustCompleteActivity.class));
                                                finish();
                                            } else {
                                                Intent intent;
                                                if (AppContext.afterCheck()) {
                                                    intent = new Intent(AcountLogin.this, MainInfoListActivity.class);
                                                } else {
                                                    intent = new Intent(AcountLogin.this, MainDrawerAppStrore.class);
                                                }
                                                startActivity(intent);
                                                finish();
                                            }
                                            JPushInterface.resumePush(AcountLogin.this);
                                        }

                                        // A refused or failed ID update falls back to onSuccess
                                        // with the login result, so login still completes with the
                                        // user from the login call.
                                        @Override
                                        public void onNotSuccess(StringResult result) {
                                            onSuccess(object);
                                        }

                                        @Override
                                        public void onFailed(Result result) {
                                            onSuccess(object);
                                        }
                                    });
                        } else {
                            // This branch skips the missing-type check, so it always opens a main
                            // screen.
                            Loger.i("regId获取失败");
                            JPushInterface.resumePush(AcountLogin.this);
                            Intent intent;
                            if (AppContext.afterCheck()) {
                                intent = new Intent(AcountLogin.this, MainInfoListActivity.class);
                            } else {
                                intent = new Intent(AcountLogin.this, MainDrawerAppStrore.class);
                            }
                            startActivity(intent);
                            finish();
                        }
                        // Runs right after the update request is sent, without waiting for it. A
                        // throwaway ImageView is used only to obtain the bitmap for BlurUtil.
                        NetImageTools netImageTools = NetImageTools.getInstance();
                        ImageView imageview = new ImageView(AcountLogin.this);
                        netImageTools.setImage(
                                imageview,
                                R.drawable.sc_userinfo_headpg,
                                NetImageTools.getRealUrl(object.getResults().getHeadImg()),
                                new OnImageLoardFinished() {
                                    @Override
                                    public void onFinished(String url, View imageview, Bitmap bm) {
                                        // A null bitmap skips the blur.
                                        if (bm != null) {
                                            BlurUtil.initBlurHead(AcountLogin.this, bm, true);
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onNotSuccess(StringResult result) {
                    // Calls onFinished rather than the superclass onNotSuccess, then maps result
                    // codes to a toast or a field error. Codes not listed here produce no message.
                    super.onFinished();
                    // 设备或账户已锁定
                    if ("0008".equals(result.getResults())) {
                        Toast.makeText(AcountLogin.this, R.string.device_locked, Toast.LENGTH_SHORT).show();
                    } else if ("0002".equals(result.getResults())) {
                        Toast.makeText(AcountLogin.this, R.string.acount_locked, Toast.LENGTH_SHORT).show();
                    }
                    // 密码错误
                    else if ("0005".equals(result.getResults())) {
                        password.setError(getResources().getString(R.string.mimacuowu));
                    }
                    // 用户未注册
                    else if ("0004".equals(result.getResults())) {
                        username.setError(getResources().getString(R.string.yonghuweizhuce));
                    }
                }

                // A transport failure triggers a GET to an external site. If that probe succeeds,
                // the network is up, so the dialog offers a retry, which calls login(null) again,
                // or feedback.
                public void onFailed(Result result) {
                    super.onFinished();
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.get("http://www.baidu.com", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            new AlertDialog.Builder(new ContextThemeWrapper(AcountLogin.this, R.style.AlertDialogCustom))
                                    .setMessage(R.string.net_tip)
                                    .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            login(null);
                                        }
                                    }).setPositiveButton(R.string.advise, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            FeedbackAgent agent = new FeedbackAgent(AcountLogin.this);
                                            agent.startFeedbackActivity();
                                        }
                                    }).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            // When the probe also fails, the dialog offers the Wi-Fi settings
                            // screen or feedback instead of a retry.
                            new AlertDialog.Builder(new ContextThemeWrapper(AcountLogin.this, R.style.AlertDialogCustom))
                                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                                            startActivity(wifiSettingsIntent);
                                        }
                                    }).setNegativeButton(R.string.advise, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            FeedbackAgent agent = new FeedbackAgent(AcountLogin.this);
                                            agent.startFeedbackActivity();
                                        }
                                    }).setMessage(R.string.e_failed_fetch_operation).show();
                        }
                    });
                };
            }, this);
        }
    }

    public void forget(View view) {
        startActivity(new Intent(this, Forget.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 0 is handled; both the register link and a refused
        // device login start MustCompleteActivity with that code. Routing reads the stored user:
        // no type reopens the completion screen, otherwise afterCheck() picks the main screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    User user = Config.getAppConfig(this).getUser();
                    if (user != null && user.getType() == null) {
                        startActivity(new Intent(this, MustCompleteActivity.class));
                        finish();
                    } else {
                        Intent intent;
                        if (AppContext.afterCheck()) {
                            intent = new Intent(AcountLogin.this, MainInfoListActivity.class);
                        } else {
                            intent = new Intent(AcountLogin.this, MainDrawerAppStrore.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                    // Push is resumed after either route.
                    JPushInterface.resumePush(AcountLogin.this);
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Signs in or registers by device id. Unlike login, it validates no fields and always opens
     * MainInfoListActivity on success rather than asking afterCheck().
     */
    public void devicelogin(View view) {
        String uuid = AndroidUtil.getDeviceId(this);
        AppService.getInstance(this).autoRegisterOrLoginFromDeviceId(uuid,
                new ServiceFinished<UserResult>(this, true) {
                    public void onSuccess(com.solnelix.android.entity.UserResult object) {
                        super.onSuccess(object);
                        Config.getAppConfig(AcountLogin.this).setUser(object.getResults());
                        // Stores null as the saved password in place of any earlier one, before
                        // the logged-in flag is saved.
                        Config.getAppConfig(AcountLogin.this).savePassword(null);
                        Config.getAppConfig(AcountLogin.this).saveLogined();

                        String regId = JPushInterface.getRegistrationID(AcountLogin.this);
                        // Compares against the openid of the user just stored, the same test that
                        // login() applies.
                        if (regId != null
                                && !regId.equals(Config.getAppConfig(AcountLogin.this).getUser().getOpenid())) {
                            AppService.getInstance(AcountLogin.this)
                                    .updateOpenId(Config.getAppConfig(AcountLogin.this).getUserId(), regId,
                                            new ServiceFinished<UserResult>(AcountLogin.this, true) {
                                                public void onSuccess(UserResult object) {
                                                    super.onSuccess(object);
                                                    Config.getAppConfig(AcountLogin.this).setUser(object.getResults());

                                                    Intent intent = new Intent(AcountLogin.this,
                                                            MainInfoListActivity.class);
                                                    startActivity(intent);
                                                    finish();

                                                    JPushInterface.resumePush(AcountLogin.this);
                                                }

                                                // As in login(), a refused or failed ID update falls
                                                // back to onSuccess with the device-login result.
                                                @Override
                                                public void onNotSuccess(StringResult result) {
                                                    onSuccess(object);
                                                }

                                                @Override
                                                public void onFailed(Result result) {
                                                    onSuccess(object);
                                                }
                                            });
                        } else {
                            Intent intent = new Intent(AcountLogin.this, MainInfoListActivity.class);
                            startActivity(intent);
                            finish();
                            JPushInterface.resumePush(AcountLogin.this);
                        }
                    }

                    // A refused device login sends the user to MustCompleteActivity with request
                    // code 0, so onActivityResult routes them on return.
                    public void onNotSuccess(StringResult result) {
                        super.onNotSuccess(result);
                        startActivityForResult(new Intent(AcountLogin.this, MustCompleteActivity.class), 0);
                    }

                    // Same connectivity probe as in login(), but the retry button calls
                    // devicelogin(null).
                    public void onFailed(Result result) {
                        super.onFinished();

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.get("http://www.baidu.com", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);
                                new AlertDialog.Builder(new ContextThemeWrapper(AcountLogin.this,
                                        R.style.AlertDialogCustom))
                                        .setMessage(R.string.net_tip)
                                        .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                devicelogin(null);
                                            }
                                        }).setPositiveButton(R.string.advise, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                FeedbackAgent agent = new FeedbackAgent(AcountLogin.this);
                                                agent.startFeedbackActivity();
                                            }
                                        }).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                super.onFailure(statusCode, headers, responseBody, error);
                                new AlertDialog.Builder(new ContextThemeWrapper(AcountLogin.this,
                                        R.style.AlertDialogCustom))
                                        .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                                                startActivity(wifiSettingsIntent);
                                            }
                                        })
                                        .setNegativeButton(R.string.advise, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                FeedbackAgent agent = new FeedbackAgent(AcountLogin.this);
                                                agent.startFeedbackActivity();
                                            }
                                        }).setMessage(R.string.e_failed_fetch_operation).show();
                            }
                        });
                    }
                }, this);
    }

}
