/*
 * Wraps the loopj HTTP client so requests use a one-minute timeout, the device's WebView user
 * agent and a URL resolved through RestApi.getUrl. The get and post that take parameters also
 * append the device model, OS release and, when a context is present, the app's version name. The
 * get without parameters resolves the URL but adds none of these.
 */
package com.solnelix.android.service.tong;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.solnelix.android.net.RestApi;

class SubAsyncHttpClient extends AsyncHttpClient {

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Shared by all instances, so a WebView is created to read the agent string only while this is
     * still null.
     */
    public static String userAgent;

    public SubAsyncHttpClient(Context context) {
        this.context = context;
        // loopj timeouts are in milliseconds: 60 * 1000 = 60000, one minute.
        setTimeout(60 * 1000);
        try {
            if (userAgent == null) {
                WebView webview = new WebView(context);
                WebSettings settings = webview.getSettings();
                userAgent = settings.getUserAgentString();
            }
            setUserAgent(userAgent);
        } catch (Exception e) {
            e.printStackTrace();
            userAgent = "Mozilla/5.0 (Linux; U; Android XXL; zh-cn; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
            setUserAgent(userAgent);
        }
    }

    @Override
    public RequestHandle get(String urlString, ResponseHandlerInterface responseHandler) {
        String url = RestApi.getUrl(urlString, context);
        return super.get(url, responseHandler);
    }

    @Override
    public RequestHandle get(String urlString, RequestParams params, ResponseHandlerInterface responseHandler) {
        // A null params object is replaced so the device fields can always be added.
        if (params == null) params = new RequestParams();
        params.put("cherryMobileModel", Build.MODEL);
        params.put("cherryOsVersion", Build.VERSION.RELEASE);
        if (context != null) params.put("cherryAppVersion", getVersionName(context));
        String url = RestApi.getUrl(urlString, context);
        return super.get(url, params, responseHandler);
    }

    /**
     * Returns "0" when no context is set or the package is not found. The package manager comes
     * from the field context and the package name from the argument, which the callers here pass
     * as the same object.
     */
    private String getVersionName(Context packageContext) {
        String result = "0";
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(packageContext.getPackageName(), 0);
                result = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public RequestHandle post(String urlString, RequestParams param, ResponseHandlerInterface responseHandler) {
        if (param == null) param = new RequestParams();
        param.put("cherryMobileModel", Build.MODEL);
        param.put("cherryOsVersion", Build.VERSION.RELEASE);
        if (context != null) param.put("cherryAppVersion", getVersionName(context));
        String url = RestApi.getUrl(urlString, context);
        return super.post(url, param, responseHandler);
    }

}
