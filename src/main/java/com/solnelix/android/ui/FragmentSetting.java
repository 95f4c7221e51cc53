/*
 * Builds the settings screen from a preference XML resource and dispatches each tap by its
 * preference key to one action, such as an update check, feedback, help, logout, a language change
 * or binding. On creation it configures UmengUpdateAgent and starts a silent check whose callback
 * writes the result into the update row's summary and icon. Tapping that row runs a manual check
 * behind a progress dialog. Both checks register a listener on the agent, so the most recent
 * registration is the one called, and onDestroy clears it. Page start and end are reported to
 * MobclickAgent in onResume and onPause.
 */
package com.solnelix.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.Lang;
import com.solnelix.android.Language;
import com.solnelix.android.R;
import com.solnelix.android.entity.User;
import com.solnelix.android.net.RestApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Locale;

@SuppressLint("NewApi")
public class FragmentSetting extends PreferenceFragment {
	/**
	 * Static and assigned outside this class; when non-null, logout finishes it along with the
	 * hosting activity.
	 */
	public static Activity mainActivity;
	private PreferenceScreen update,bangding;
	private CheckBoxPreference pushVoice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		bangding=(PreferenceScreen) findPreference("bind");
		update = (PreferenceScreen) findPreference("check_update");
		pushVoice=(CheckBoxPreference) findPreference("sound");
		// The icon follows the stored "sound" value, which counts as on when the key has never
		// been written. NoSuchFieldError is caught on its own because it is an Error, so the
		// Exception clause would not catch it.
		try {
			Boolean soundOn=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sound", true);
				if(soundOn){			
					pushVoice.setIcon(R.drawable.ic_sp_voice_yes);
				}else {
					pushVoice.setIcon(R.drawable.ic_sp_voice_no);
				}
		} catch (NoSuchFieldError nfe) {
			nfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A preference's change listener runs before the new value is saved, so the value read
		// here is still the old one and the icon mapping is inverted: a stored true means the box
		// is being switched off, so the "no" icon is shown.
		pushVoice.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					Boolean soundOn=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sound", true);
					if(!soundOn){			
						pushVoice.setIcon(R.drawable.ic_sp_voice_yes);
					}else {
						pushVoice.setIcon(R.drawable.ic_sp_voice_no);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true accepts the change so the checkbox saves it; false would keep the
				// old value.
				return true;
			}
		});
		// Runs once per creation, so the update row's summary reflects a fresh background check
		// each time the screen is built.
		checkUpdate();
	}

	@Override
	public void onStart() {
		super.onStart();
		User user=Config.getAppConfig(getActivity()).getUser();
		// The summary changes only when both device id and username are set; otherwise the summary
		// from the XML stays.
		if (user.getDeviceid()!=null&&user.getUsername()!=null) {
			bangding.setSummary(getResources().getString(R.string.bangding_already)+user.getUsername());
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Every branch falls through to return true, so any click is reported as handled,
		// including unknown keys.
		super.onPreferenceTreeClick(preferenceScreen, preference);
		String key = preference.getKey();
		if (key.equals("check_update")) {
			update();
		}else if (key.equals("sound")) {
			try {
				Boolean soundOn=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sound", true);
					if(soundOn){			
						pushVoice.setIcon(R.drawable.ic_sp_voice_yes);
					}else {
						pushVoice.setIcon(R.drawable.ic_sp_voice_no);
					}
			} catch (NoSuchFieldError nfe) {
				nfe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (key.equals("advise")) {
			FeedbackAgent agent = new FeedbackAgent(getActivity());
			agent.startFeedbackActivity();
		} else if (key.equals("help")) {
			// The help page path depends on the stored language: "zh" loads one page and any other
			// value loads a different one.
			if(Config.getAppConfig(getActivity()).loadLanguage().equals("zh")){
				Intent intent = new Intent(getActivity(), WebClient.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("data", RestApi.getUrl("/zh/help-zh.html",getActivity()));
				intent.putExtra("name", getString(R.string.settings_help));
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), WebClient.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("data", RestApi.getUrl("tong/zh/help.html",getActivity()));
				intent.putExtra("name", getString(R.string.settings_help));
				startActivity(intent);
			}
		} else if (key.equals("about")) {
			startActivity(new Intent(getActivity(), About.class));
		} else if (key.equals("logout")) {
			// The login screen is started before the current screens are finished, and the stored
			// user is then replaced with a newly constructed User.
			startActivity(new Intent(getActivity(), AcountLogin.class));
			if (mainActivity!=null) {
				 mainActivity.finish();
			}
			Config.getAppConfig(getActivity()).setUser(new User());
			getActivity().finish();
		} else if (key.equals("yonghutiaokuan")) {
			startActivity(new Intent(getActivity(), Terms.class));
		} else if (key.equals("point")) {
			Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
		}else if (key.equals("share")) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/*");
			sendIntent.putExtra(Intent.EXTRA_TEXT,getActivity().getResources().getString(R.string.share));
			startActivity(sendIntent);
		}else if (key.equals("language")) {
			// Builds the choice list with a "follow system" entry first, whose value is the
			// device's current language. If Language.ALL had 3 entries, real would hold 4, and
			// tapping position 2 would pick Language.ALL[1].
			Lang first=new Lang(getResources().getString(R.string.followsystem),Locale.getDefault().getLanguage());
			final Lang[] real=new Lang[Language.ALL.length+1];
			real[0]=first;
			for(int i=0;i<Language.ALL.length;i++){
				real[i+1]=Language.ALL[i];
			}
			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.AlertDialogCustom))
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			})
			.setItems(real, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					// Saves the choice, applies its locale to the base context's resources, then
					// restarts the main activity with FLAG_ACTIVITY_CLEAR_TOP so that screens are
					// rebuilt with the new strings. AppContext.afterCheck() decides which main
					// activity that is.
					Config.getAppConfig(getActivity()).setLanguage(real[pos].getValue());
					Configuration config = getResources().getConfiguration();
				    config.locale =new Locale(real[pos].getValue());
				    getActivity().getBaseContext().getResources().updateConfiguration(config,null);
				    Intent it ;
				    if(AppContext.afterCheck()){
						it = new Intent(getActivity(), MainInfoListActivity.class);
					}else{
						it = new Intent(getActivity(), MainDrawerAppStrore.class);
					}
				    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(it);
				}
			})
			.setTitle(R.string.lang).show();
		}else if (key.equals("shielding")) {
			startActivity(new Intent(getActivity(), ShieldingUserActivity.class));
		}else if (key.equals("bind")) {
			User user=Config.getAppConfig(getActivity()).getUser();
			// A username without a device id only shows a hint. A device id without a username
			// opens BangDing. Every other combination, including both null, shows the "already
			// bound" text followed by the username.
			if (user.getUsername()!=null&&user.getDeviceid()==null) {
				Toast.makeText(getActivity(), R.string.bangding_tips, Toast.LENGTH_LONG).show();
			}else if (user.getDeviceid()!=null&&user.getUsername()==null) {
				startActivity(new Intent(getActivity(), BangDing.class));
			}else {
				Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.bangding_already)+user.getUsername(), Toast.LENGTH_SHORT).show();
			}
		}
		return true;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}

	@SuppressLint("NewApi")
	private void checkUpdate() {
		// Auto popup is off and Wi-Fi is not required, so a silent result only changes this row.
		// Status 0 (update available) and 1 (no update) are handled, and any other status leaves
		// the row as it is.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateUIStyle(1);
		UmengUpdateAgent.setRichNotification(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // 有更新
					update.setSummary(R.string.yougenxin);
					try {
						update.setIcon(R.drawable.ic_sp_update_new);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1: // 无更新
					try {
						// The summary joins the formatted version name, a space and the "no
						// update" text; the lookup is for this app's own package.
						PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
						String clickMe = getActivity().getResources().getString(R.string.version_number, info.versionName)+ " "+ getResources().getString(R.string.update_noupdate);
						update.setSummary(clickMe);
						try {
							update.setIcon(R.drawable.ic_sp_update);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					break;
				}
			}

		});
		UmengUpdateAgent.silentUpdate(getActivity());
	}

	private void update() {
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// The indeterminate, cancelable progress dialog is dismissed first in the callback,
		// whatever status arrives.
		final ProgressDialog alertDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.update_getting_updateinfo), true, true);
		alertDialog.show();
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				alertDialog.dismiss();
				// Status 0 shows the agent's update dialog, 1 toasts "no update" and 3 toasts a
				// timeout; any other status only closes the progress dialog.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getActivity(),updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(getActivity(), R.string.update_noupdate,Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(getActivity(), R.string.timeout, Toast.LENGTH_SHORT).show();
					break;

				}
			}
		});
		UmengUpdateAgent.update(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The agent's listener is set through a static method, so it is cleared here and a result
		// arriving later does not call back into this destroyed fragment.
		UmengUpdateAgent.setUpdateListener(null);
	}
}
