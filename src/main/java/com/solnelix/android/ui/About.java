/*
 * Shows the installed version name read from the package manager and, once the server answers
 * getLatestVersionInfo, its message in the second text view; the two parts run independently of
 * each other.
 */
package com.solnelix.android.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.entity.VersionResult;
import com.solnelix.android.service.tong.ServiceFinished;

/**
 * About screen: the installed version, and what the server says of the latest one.
 */
public class About extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setActionBarTitle(R.string.about);
		final TextView tvVersion = (TextView) findViewById(R.id.version);
		final TextView tvLatest = (TextView) findViewById(R.id.latest);
		// If the package lookup throws, the version field keeps its layout text and the server
		// request below still goes out.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tvVersion.setText(getResources().getString(R.string.version_number, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		service2.getLatestVersionInfo(new ServiceFinished<VersionResult>() {
			@Override
			public void onSuccess(VersionResult object) {
				super.onSuccess(object);
				// A null answer leaves the latest-version field as laid out.
				if (object != null) {
					tvLatest.setText(object.getMessage());
				}
			}
		});
	}
}
