/*
 * Hosts a WebView that loads the address passed in the intent. Followed links stay inside that
 * view, download links are handed to whichever app handles ACTION_VIEW for them, and the Back key
 * steps back through the page history before it leaves the activity.
 */
package com.solnelix.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnelix.android.R;

/**
 * In-app browser: opens the address in "data" under the title "name". Links stay in the page;
 * downloads (the apk mirrors of UrlActivity) go to the system.
 */
public class WebClient extends Base {
	private String url;
	private WebView webView;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webclient);
		url = getIntent().getStringExtra("data");
		getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside the
				// app instead of passing it to an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView's history first; the activity closes only once the first page is
		// reached.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
