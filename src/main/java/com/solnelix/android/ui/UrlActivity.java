/*
 * Offers four download sources for the app, each with a pair of buttons. One button opens the
 * address in WebClient and the other copies it with TextViewTool. All eight buttons share one
 * click handler that dispatches on the view id. The screen also shows the installed version name.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.utils.TextViewTool;

public class UrlActivity extends Base implements View.OnClickListener {
	private Button mQiniu, mQiniuUrl;
	private Button mGithub, mGithubUrl;
	private Button mIteye, mIteyeUrl;
	private Button mCom, mComUrl;
	/**
	 * Download addresses used by both the open and copy buttons of each source.
	 */
	private String qiniu = "http://cdn.example/app.apk";
	private String github = "https://code.example/project/wiki/download";
	private String iteye = "http://blog.example/post/download";
	private String webUrl = "http://www.site.example/download.html";
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url);
		mQiniu = (Button) findViewById(R.id.qiniu_download);
		mQiniuUrl = (Button) findViewById(R.id.qiniu_copy);
		mGithub = (Button) findViewById(R.id.github_download);
		mGithubUrl = (Button) findViewById(R.id.github_copy);
		mIteye = (Button) findViewById(R.id.iteye_download);
		mIteyeUrl = (Button) findViewById(R.id.iteye_copy);
		mCom = (Button) findViewById(R.id.com_download);
		mComUrl = (Button) findViewById(R.id.com_copy);

		mQiniu.setOnClickListener(this);
		mQiniuUrl.setOnClickListener(this);
		mGithub.setOnClickListener(this);
		mGithubUrl.setOnClickListener(this);
		mIteye.setOnClickListener(this);
		mIteyeUrl.setOnClickListener(this);
		mCom.setOnClickListener(this);
		mComUrl.setOnClickListener(this);

		tvVersion = (TextView) findViewById(R.id.version);
		// The version label is filled from this package's own versionName; if the lookup throws,
		// the stack trace is printed and the label keeps its layout text.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String versionNum = getResources().getString(
					R.string.version_number, packageInfo.versionName);
			tvVersion.setText(versionNum);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setActionBarTitle(R.string.jianchagengxin);
	}

	@Override
	public void onClick(View view) {
		// One intent is built for every click but started only for the download buttons; it
		// carries the address in "data" and a label in "name".
		Intent intent = new Intent(this, WebClient.class);
		// Requests a new task for the WebClient activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (view.getId()) {
		case R.id.github_download:
			intent.putExtra("data", github);
			intent.putExtra("name", "GITHUB");
			startActivity(intent);
			break;
		case R.id.github_copy:
			// Copy buttons start nothing; they only copy the same address the matching download
			// button would open.
			TextViewTool.copy(github, this);
			break;
		case R.id.qiniu_download:
			intent.putExtra("data", qiniu);
			intent.putExtra("name", "QINIU");
			startActivity(intent);
			break;
		case R.id.qiniu_copy:
			TextViewTool.copy(qiniu, this);
			break;
		case R.id.com_download:
			intent.putExtra("data", webUrl);
			intent.putExtra("name", "Web");
			startActivity(intent);
			break;
		case R.id.com_copy:
			TextViewTool.copy(webUrl, this);
			break;
		case R.id.iteye_download:
			intent.putExtra("data", iteye);
			intent.putExtra("name", "ITEYE");
			startActivity(intent);
			break;
		case R.id.iteye_copy:
			TextViewTool.copy(iteye, this);
			break;
		}
	}
}
