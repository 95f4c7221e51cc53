/*
 * Wraps AQuery to send requests to URLs resolved through RestApi, tagging each with device and app
 * details and optionally showing a dialog until the reply arrives. Replies are parsed as JSON:
 * unparseable ones and ones whose success field is false reach a SubAjaxCallback through onFailed,
 * while successful ones go to the caller's callback and, for first-page requests, are stored
 * through CacheService. When parsing fails and the callback is a SubAjaxCallback, the stored copy
 * for the same URL and parameters is then replayed to it.
 */
package com.solnelix.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.cache.Cache;
import com.solnelix.android.cache.CacheService;
import com.solnelix.android.entity.Result;
import com.solnelix.android.net.RestApi;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
	private AQuery aquery;
	private Context context;
	private Dialog progressBar;

	public HttpUtil(Context context) {
		this.context= context;
		aquery=new AQuery(context);
	}

	/**
	 * Returns this so the dialog can be chained before ajax; the same dialog is reused by later
	 * calls on this instance.
	 */
	public HttpUtil progress(Dialog progressBar) {
		this.progressBar = progressBar;
		return this;
	}

	public void ajax(String url, Map<String, String> params, final Class<?> rtnType, final AjaxCallback<String> ajaxCallback) {

		// A map passed by the caller is filled in place with the extra keys.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("cherryMobileModel", Build.MODEL);
		params.put("cherryOsVersion", Build.VERSION.RELEASE);
		if (context != null) {
			params.put("cherryAppVersion", getVersionName(context));
		}

		if (aquery == null) {
			aquery = new AQuery(context);
		}
		if (progressBar!=null) {
			progressBar.show();
		}
		// Kept as a final reference so the callback can rebuild the cache key, which is the
		// callback's url followed by the map's toString.
		final Map<String, String> cacheParams = params;
		aquery.ajax(RestApi.getUrl(url,context), params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(final String url, String object, AjaxStatus status) {

				if (progressBar!=null&&progressBar.isShowing()) {
					progressBar.dismiss();
				}
				JSONObject json = null;
				try {
					json = JSON.parseObject(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null or non-JSON body counts as failure, and onFailed gets a Result with the
				// message "timed out" whatever the real cause.
				if (json == null) {
					if (ajaxCallback instanceof SubAjaxCallback) {
						@SuppressWarnings("unchecked")
						SubAjaxCallback<String> sub = (SubAjaxCallback<String>) ajaxCallback;
						Result result=new Result();
						result.setSuccess(false);
						result.setMessage("timed out");
						sub.onFailed(result);
						//网络请求失败 获取缓存
						String cacheurl=url+cacheParams.toString();
						// Only keys whose URL or params text contains the substring p=1 are
						// replayed here or cached below.
						if((context!=null)&cacheurl.contains("p=1")){
							String content=CacheService.getContent(context, cacheurl);
							ajaxCallback.callback(url, content, status);
						}
					}

				} else {
					if (json.getBoolean("success") == false) {
						if (ajaxCallback instanceof SubAjaxCallback) {
							@SuppressWarnings("unchecked")
							SubAjaxCallback<String> sub = (SubAjaxCallback<String>) ajaxCallback;
							Result result=new Result();
							result.setSuccess(false);
							result.setMessage(json.getString("message"));
							sub.onFailed(result);
						}	
					}else {
						// The caller's callback runs before the response is cached. Callers that
						// don't read the reply pass none.
						if (ajaxCallback != null) {
							ajaxCallback.callback(url, object, status);
						}
						String cacheurl=url+cacheParams.toString();
						if((context!=null)&cacheurl.contains("p=1")){
							Cache cache=new Cache("none", cacheurl,object,Integer.valueOf((int) new Date().getTime()));
							CacheService.saveOrUpdate(context, cache);
						}
					}
					super.callback(url, object, status);
				}
				super.callback(url, object, status);
			}
		});

	}

	
	public void ajax(String url, Class<?> rtnType, AjaxCallback<String> ajaxCallback) {
		ajax(url, null, rtnType, ajaxCallback);
	}


	/** Returns application version. * */
	private String getVersionName(Context context) {
		if(context!=null){
			PackageManager pm=context.getPackageManager();
			try {
				PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
				return pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return "0";
	}
}
