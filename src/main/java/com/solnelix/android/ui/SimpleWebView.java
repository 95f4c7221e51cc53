/*
 * Hosts a full-screen WebView with JavaScript enabled. It opens the address passed in the intent
 * extra "data" and keeps every followed link inside itself. The indeterminate progress spinner
 * shows from the start of each page load until it finishes. Two always-visible action items, with
 * ids 0 and 1, each load one of two online translator pages.
 */
package com.solnelix.android.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnelix.android.R;

public class SimpleWebView extends Base{
	private  String url;
	private  WebView  chromeView;
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key "data" that onCreate reads from the intent.
		outState.putString("data", url);
	}
	@Override
	@SuppressLint("SetJavaScriptEnabled") 
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, because window features have to be
		// requested before content is set; without it the spinner toggled in the client below
		// could not show.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			super.onCreate(savedInstanceState);
			getSupportActionBar().setTitle(R.string.translator);
			if (savedInstanceState != null) {
				this.url = getIntent().getStringExtra("data");
			} else {
				this.url = getIntent().getStringExtra("data");
			}
			this.chromeView = new WebView(this);
	 		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	 		setContentView(this.chromeView, params);
	 		chromeView.setWebViewClient(new WebViewClient(){
	 			@Override 
	 			public boolean shouldOverrideUrlLoading(WebView view, String url) {     
	              view.loadUrl(url);    
	              // Loading the link into this same view and returning true keeps navigation
	              // inside the app instead of handing it to an outside browser.
	              return true; 
	           }
	 			@Override
	 			public void onPageStarted(WebView view, String url,Bitmap favicon) {
	 				super.onPageStarted(view, url, favicon);
	 				setSupportProgressBarIndeterminateVisibility(true);
	 			}
	 			@Override
	 			public void onPageFinished(WebView view, String url) {
	 				super.onPageFinished(view, url);
	 				setSupportProgressBarIndeterminateVisibility(false);
	 			}
	 		});
	 		this.chromeView.getSettings().setJavaScriptEnabled(true);
			this.chromeView.loadUrl(this.url);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 0 and 1 are the ones given to the two items in onCreateOptionsMenu; any other id
		// goes only to the superclass.
		if(item.getItemId()==0){
			this.chromeView.loadUrl("http://www.bing.com/translator/");
		}else if(item.getItemId()==1){
			this.chromeView.loadUrl("http://translate.google.com/m/translate");
		}
	return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem bingItem =menu.add(0,0, 0, "Bing"); 
		MenuItemCompat.setShowAsAction(bingItem, MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem translateItem=menu.add(0,1, 1, "Google"); 
		MenuItemCompat.setShowAsAction(translateItem, MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
}
