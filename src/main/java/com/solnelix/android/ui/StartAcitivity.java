/*
 * Runs the launch screen. It may restart itself once in a saved language, shows a random slogan
 * when the saved language is Chinese, and checks the remote config before deciding where the user
 * goes. getConfig points RestApi at a server chosen by the app's channel and compares the
 * installed version code with the released one. An older install either downloads in the
 * background or asks through noticeUpdate; after that, enter logs in again with a saved name and
 * password, or by device id for a guest. afterLogin, after an 800 ms delay, routes to the login
 * screen, the lock screen or the main list.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.ConfigData;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.AndroidUtil;
import com.solnelix.android.utils.BlurUtil;
import com.solnelix.android.utils.NetImageTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.selrelio.locus.LoginActivity;
import com.yt.asynctaskdemo.DownloadHelper;

import java.util.Locale;

public class StartAcitivity extends Activity {
	public static String BLUR_USER_HEAD = "blurHead";//模糊头像
	/**
	 * Built from the external storage path once, when the class is first loaded.
	 */
	public static String BLUR_HEAD_PATH = Environment.getExternalStorageDirectory().getPath()+"/blurHead/";
	/**
	 * Several lines appear twice, which doubles their chance of being picked by the uniform random
	 * index in onCreate.
	 */
	public static final String[] slogans = {
			"与千万人中寻一群知己",
			"21种语言,100多个国家,3亿同志",
			"在这里，你的心情有人懂",
			"食色，性也",
			"释放真我，找寻最原始的渴望",
			"释放真我，找寻最原始的渴望",
			"直接但真诚",
			"樱桃是属于你的世界",
			"樱桃是属于你的世界",
			"樱桃聚集了42个语种，100多个国家的同志",
			"唯一一个男女适用的同志应用",
			"命中注定，我们在此相遇",
			"命中注定，我们在此相遇",
			"随机匿名聊天,随时都能找到聊天的人",
			"让更多的人知道樱桃，喜欢就推荐给朋友吧",
			"每天睡觉之前玩半个小时",
			"撑同志，反歧视",
			"上樱桃，过同志生活",
			"樱桃不采集你的手机号码，保护你的隐私",
			"扫黄打非·净网2017。不发淫秽色情信息。",
			"等人来找你，还不如主动出击",
			"等人来找你，还不如主动出击" };
	/**
	 * Visible only while a stored user with an id exists, letting that user go straight in.
	 */
	private TextView skip;
	/**
	 * Starts true. The activity relaunches itself with this extra set to false, so the language
	 * check runs at most once per launch chain.
	 */
	private boolean needCheckLang=true;
	/**
	 * Set when the user accepts the update dialog; once true, enter does no login or routing, so
	 * the user stays on this screen.
	 */
	private boolean doUpdate=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
		setContentView(R.layout.activity_start);
		skip=(TextView)findViewById(R.id.skip);
		//判断不同语言
		needCheckLang=getIntent().getBooleanExtra("needCheckLang", true);
		if(needCheckLang){
		String lang=Config.getAppConfig(this).loadLanguage();
		// Only a saved language that differs from the system one triggers the relaunch; a null
		// saved language keeps the system locale.
		if(lang!=null && !lang.equals(Locale.getDefault().getLanguage())){//如果设置了不同的语言，而且系统语言不一样
			Resources resources = getResources();
	        Configuration config = resources.getConfiguration();
	    	config.locale=new Locale(lang);
	        // The base context's resources get the new locale. The activity is then relaunched
	        // with needCheckLang false and finished, so the new screen inflates in the chosen
	        // language without re-entering this branch.
	        getBaseContext().getResources().updateConfiguration(config, null);
	    	Intent intent=new Intent();
	    	intent.putExtra("needCheckLang", false);
	    	intent.setClass(this, StartAcitivity.class);
	    	startActivity(intent);
	    	finish();
	    	// Returning here stops the replaced screen from requesting config or starting a login.
	    	return;
		}
		}
		if(Config.getAppConfig(this).loadLanguage().equals("zh")){
		TextView tv = (TextView) findViewById(R.id.detail);
		// Math.random is in [0, 1), so with 22 slogans the index runs from 0 to 21; for example,
		// 0.5 gives index 11.
		int index = (int) (Math.random() * slogans.length);
		tv.setText(slogans[index]);
		}
		// The skip visibility set below is set again in enter once the config callback reaches it.
		getConfig();
		if(Config.getAppConfig(this).getUser().getId()!=null){//是个用户
			skip.setVisibility(View.VISIBLE);
		}else{
			skip.setVisibility(View.GONE);
		}
	}
	public void toLogin(View v){
		Intent intent=new Intent(this, AcountLogin.class);
		startActivity(intent);
		this.finish();
	}
	public void skip(View v){
		// A saved lock password always sends the user through LoginActivity first; otherwise
		// AppContext.afterCheck chooses between the main list and MainDrawerAppStrore.
		if(Config.getAppConfig(StartAcitivity.this).getLockPassword()!=null){
    		Intent intent=new Intent(this, LoginActivity.class);
    		startActivity(intent);
    		this.finish();
    	}else{
    		Intent intent=null;
			if (AppContext.afterCheck()) {
				//进列表界面
				intent = new Intent(this, MainInfoListActivity.class);
			} else {
				//进精选界面
				intent = new Intent(this, MainDrawerAppStrore.class);
			}
			startActivity(intent);
			this.finish();
    	}
	}
	private void afterLogin() {
		// The 800 ms delay keeps the launch screen up briefly. The head image load inside only
		// feeds BlurUtil and plays no part in where the user goes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A null result from loadLogined sends the user to AcountLogin; any other value
				// counts as a finished login.
				if (Config.getAppConfig(StartAcitivity.this).loadLogined() != null) {
					final User user = Config.getAppConfig(StartAcitivity.this).getUser();
					NetImageTools.getInstance().setImage(
							new ImageView(StartAcitivity.this.getApplicationContext()), R.drawable.ic_user,
							user.getHeadImg(), new NetImageTools.OnImageLoardFinished() {
								@Override
								public void onFinished(String url, View imageview, Bitmap bm) {
									try {
										// Any exception from blurring is printed and swallowed, so
										// the routing below still runs.
										BlurUtil.initBlurHead(StartAcitivity.this, bm, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					// A user with no type is treated as a guest and sent to the login screen
					// rather than onward.
					if (user != null && user.getType() == null) {
						// 是个游客,就跳转到登陆页
						startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
						StartAcitivity.this.finish();
					} else {
						// 使用了密码锁
						if (Config.getAppConfig(StartAcitivity.this).getLockPassword() != null) {
							Intent intent = new Intent(StartAcitivity.this, LoginActivity.class);
							startActivity(intent);
							StartAcitivity.this.finish();
						} else {
							Intent intent = null;
							if (AppContext.afterCheck()) {
								// 进列表界面
								intent = new Intent(StartAcitivity.this, MainInfoListActivity.class);
							} else {
								 intent = new Intent(StartAcitivity.this, MainInfoListActivity.class);
							}
							startActivity(intent);
							StartAcitivity.this.finish();
						}
						}
				} else {
					startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
					StartAcitivity.this.finish();
				}
			}
		}, 800);
	}
	@Override
	protected void onResume() {
		super.onResume();
	     MobclickAgent.onPageStart(getClass().getName());
	     MobclickAgent.onResume(this);
	     JPushInterface.onResume(this);
	}
	private void getConfig() {
		//登陆的时候判断版本
		ConfigData.checkConfig(this,new ConfigData.CheckFinished(){
			@Override
			public void onFinished() {
				try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				int version=info.versionCode;
				// VERSION_CODE from the config is parsed as an int to compare with the installed
				// versionCode.
				int releaseVersion=Integer.parseInt(ConfigData.getConfigByKey("VERSION_CODE",StartAcitivity.this).getValue());
				// The channel name comes from the UMENG_CHANNEL meta-data entry in the app
				// manifest.
				String channel =getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
				//不需要验证的渠道使用新服务器
				com.solnelix.android.entity.Config channelConfig=ConfigData.getConfigByKey("NOPASS_CHANNEL",StartAcitivity.this);
				// Without a NOPASS_CHANNEL entry every channel uses SERVER_IP. With one, a channel
				// whose name appears in its value uses SERVER_IP_NEW. The test is a substring
				// match, so a value "a,b" matches channel "b".
				if(channelConfig==null){
					RestApi.setHost(ConfigData.getConfigByKey("SERVER_IP",StartAcitivity.this).getValue(),StartAcitivity.this);
				}else{
					if(channelConfig.getValue().contains(channel)){
						RestApi.setHost(ConfigData.getConfigByKey("SERVER_IP_NEW",StartAcitivity.this).getValue(),StartAcitivity.this);
					}else{
						RestApi.setHost(ConfigData.getConfigByKey("SERVER_IP",StartAcitivity.this).getValue(),StartAcitivity.this);
					}
				}
				// An older install always switches back to SERVER_IP, overriding the channel
				// choice above. For example, release 12 against installed 11 takes this branch,
				// while equal codes go straight to enter.
				if(releaseVersion>version){
					RestApi.setHost(ConfigData.getConfigByKey("SERVER_IP",StartAcitivity.this).getValue(),StartAcitivity.this);
					String autoDownload=ConfigData.getConfigByKey("IS_DOWNLOAD_APK", StartAcitivity.this).getValue();
					// Only the exact string "true" downloads without asking; any other value shows
					// the dialog instead.
					if("true".equals(autoDownload)){//自动下载
						Toast.makeText(StartAcitivity.this, R.string.yougenxin, Toast.LENGTH_SHORT).show();
						new DownloadHelper().download(ConfigData.getConfigByKey("VERSION_NAME", StartAcitivity.this).getValue() , ConfigData.getConfigByKey("UPDATE_URL", StartAcitivity.this).getValue(), StartAcitivity.this);
						enter();
					}else{
						noticeUpdate(info.versionName,ConfigData.getConfigByKey("VERSION_DETAIL",StartAcitivity.this).getValue(),ConfigData.getConfigByKey("VERSION_NAME", StartAcitivity.this).getValue(),ConfigData.getConfigByKey("UPDATE_URL", StartAcitivity.this).getValue(),ConfigData.getConfigByKey("VERSION_TIME",StartAcitivity.this).getValue(), new UpdateListener() {
							@Override
							public void cancelUpdate() {
								enter();
							}
							@Override
							public void doUpdate() {
								// Setting the flag before enter makes that call do nothing, so the
								// user is neither logged in nor moved on.
								doUpdate=true;
								enter();
							}
						});
					}
				}else{
					enter();
				}
			} catch (PackageManager.NameNotFoundException e) {
				// When the package lookup fails, enter is never called.
				e.printStackTrace();
			}}});
	}
	/**
	 * Does nothing once the user has chosen to update. A user with an id and both a saved username
	 * and password logs in again. A user with an id but no saved password goes to device login
	 * when a device id is stored. No user id leads to AcountLogin after 800 ms.
	 */
	private void enter() {//进入该界面
		if(!doUpdate){
			User user=Config.getAppConfig(this).getUser();
			if(user!=null&&user.getId()!=null){
				skip.setVisibility(View.VISIBLE);
			}else{
				skip.setVisibility(View.GONE);
			}
			//是否要登陆
			if(user!=null&&user.getId()!=null){//不为空
				String password=Config.getAppConfig(this).loadPassword();	
				if(user.getUsername()!=null&&password!=null){//非游客
					String username=user.getUsername();
					//自动登陆
					AppService.getInstance(this).login(username, password,new ServiceFinished<UserResult>(){
						@Override
						public void onSuccess(UserResult object) {
							super.onSuccess(object);
							if (object.isSuccess()) {
								// The fresh user from the server replaces the stored one before
								// afterLogin reads it.
								Config.getAppConfig(StartAcitivity.this).setUser(object.getResults());
								afterLogin();
							}
						}
						@Override
						public void onNotSuccess(StringResult result) {
							super.onFinished();
							// The result code "0002" still continues to afterLogin with the stored
							// user; any other code sends the user to AcountLogin after 800 ms.
							if("0002".equals(result.getResults())){
								afterLogin();
							}else{
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
										StartAcitivity.this.finish();
									}
								}, 800);
							}
						}
						
						@Override
						public void onFailed(Result result) {
							super.onFailed(result);
							new Handler().postDelayed(new Runnable() {
								@Override
		            			public void run() {
									startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
									StartAcitivity.this.finish();
								}
							}, 800);
						}
					},this);
				}else{
					// Device login is tried only when a device id is stored.
					if(user.getDeviceid()!=null){//是个游客,用设备号登陆
						devicelogin(null);
					}
				}
			}else{
				new Handler().postDelayed(new Runnable() {
					@Override
           			public void run() {
						startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
						StartAcitivity.this.finish();
					}
				}, 800);
			}
		}
	}
	/**
	 * The message shows the current and new version names joined by an arrow, followed by the
	 * release time and the details on their own lines. Both buttons dismiss the dialog and report
	 * through updateListener, which may be null.
	 */
	private void noticeUpdate(String curVersionName,String versionDetail,final String newVersionName,final String updateUrl,String updateTime,final UpdateListener updateListener) {
		AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(R.string.yougenxin)
				.setMessage(curVersionName+"--->"+newVersionName+"\n"+updateTime+"\n"+versionDetail)
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download starts before the listener is told, so it begins even when
						// updateListener is null.
						new DownloadHelper().download(newVersionName,updateUrl, StartAcitivity.this);
						dialog.dismiss();
						if(updateListener!=null){
							updateListener.doUpdate();
						}
					}
				}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(updateListener!=null){
							updateListener.cancelUpdate();
						}
					}
				}).create();// 创建
		// 显示对话框
		alert.show();
	}

	@Override
	protected void onPause() {//友盟Session
		super.onPause();
	     // Each call here mirrors one in onResume, so the page and session timing in MobclickAgent
	     // and the JPush state stay paired with the activity being visible.
	     MobclickAgent.onPageEnd(getClass().getName());
		 MobclickAgent.onPause(this);
		 JPushInterface.onPause(this);
	}
	/**
	 * Reports the update dialog's choice; getConfig uses it to decide whether enter should still
	 * route the user.
	 */
	interface UpdateListener{
		void doUpdate();
		void cancelUpdate();
	}
	/**
	 * Logs in, or registers, by device id. On success it stores the user, clears the saved
	 * password and saves the login mark. The main list opens either right away, when the push
	 * registration id already matches the stored openid, or after the server has accepted the new
	 * one.
	 */
	public void devicelogin(View view) {
		final String uuid = AndroidUtil.getDeviceId(this);
		AppService.getInstance(this).autoRegisterOrLoginFromDeviceId(
				uuid, new ServiceFinished<UserResult>(StartAcitivity.this, true) {
					@Override
					public void onSuccess(UserResult object) {
						super.onSuccess(object);
						Config.getAppConfig(StartAcitivity.this).setUser(object.getResults());
						// With the password cleared, the next launch's enter takes the device-id
						// path instead of username login.
						Config.getAppConfig(StartAcitivity.this).savePassword(null);
						Config.getAppConfig(StartAcitivity.this).saveLogined();
						// 修改每次登陆后的openid
						String regId = JPushInterface.getRegistrationID(StartAcitivity.this);
						// A null registration id skips the openid update and opens the main list
						// straight away.
						if (regId != null && !regId.equals(Config.getAppConfig(StartAcitivity.this).getUser().getOpenid())) {
							AppService.getInstance(StartAcitivity.this).updateOpenId(
									Config.getAppConfig(StartAcitivity.this).getUserId(), regId,
									new ServiceFinished<UserResult>(StartAcitivity.this, true) {
										@Override
										public void onSuccess(UserResult object) {
											super.onSuccess(object);
											Config.getAppConfig(StartAcitivity.this).setUser(object.getResults());
											Intent intent = new Intent(StartAcitivity.this, MainInfoListActivity.class);
											StartAcitivity.this.startActivity(intent);
											StartAcitivity.this.finish();
											JPushInterface.resumePush(StartAcitivity.this);
										}
									});
						} else {
							Intent intent = new Intent(StartAcitivity.this, MainInfoListActivity.class);
							StartAcitivity.this.startActivity(intent);
							StartAcitivity.this.finish();
							JPushInterface.resumePush(StartAcitivity.this);
						}
					}
					@Override
					public void onNotSuccess(StringResult result) {
						super.onNotSuccess(result);
						// Opened for a result with request code 0; this activity is not finished
						// here, so it stays underneath.
						StartAcitivity.this.startActivityForResult(new Intent(StartAcitivity.this, AcountLogin.class), 0);
					}
				}, this);
	}
}
