/*
 * Turns loopj responses into IServiceFinished callbacks and caches first-page answers. Each
 * handler joins the static running set when built and leaves it in onFinish. A reply whose body
 * parses as a StringResult with success false goes to onNotSuccess. Other replies are parsed into
 * the target class and sent to onSuccess, and when a full URL containing "p=1" was given, they are
 * stored in the cache. On failure the listener gets onFailed, and for such a URL with a cached
 * entry it then also gets onSuccess with the cached content.
 */
package com.solnelix.android.service.tong;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solnelix.android.cache.Cache;
import com.solnelix.android.cache.CacheService;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.utils.Jsoner;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

class SubAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    private IServiceFinished serviceFinished;

    private Class clazz;

    private Context context;

    private String url;

    private static final boolean responseDebug = true;

    /**
     * loopj 1.4.4 hands the answer to a handler through a weak reference only, so a handler that
     * nothing else holds may be collected before its answer arrives, and the answer is dropped.
     * The handlers of requests under way are held here until their finish message.
     */
    private static final Set<SubAsyncHttpResponseHandler> running =
            Collections.synchronizedSet(new HashSet<SubAsyncHttpResponseHandler>());

    /**
     * The listener must be a ServiceFinished, since it is cast to one. Its context is set here
     * only when it has none, so that it can show toasts.
     */
    public SubAsyncHttpResponseHandler(IServiceFinished serviceFinished, Class<?> clazz, Context context) {
        this.serviceFinished = serviceFinished;
        this.clazz = clazz;
        this.context = context;
        running.add(this);
        if (serviceFinished != null) {
            ServiceFinished listener = (ServiceFinished) serviceFinished;
            if (listener.getContext() == null)
                listener.setContext(context);
        }
    }

    /**
     * Only handlers built with the full URL take part in caching, because both cache paths require
     * url to be non-null.
     */
    public SubAsyncHttpResponseHandler(IServiceFinished serviceFinished, Class<?> clazz, Context context, String fullurl) {
        this.serviceFinished = serviceFinished;
        this.clazz = clazz;
        this.context = context;
        url = fullurl;
        running.add(this);
        if (serviceFinished != null) {
            ServiceFinished listener = (ServiceFinished) serviceFinished;
            if (listener.getContext() == null)
                listener.setContext(context);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Removing the handler lets it be collected once the request is over; without this the set
        // would keep every finished handler.
        running.remove(this);
    }

    @Override
    public void onFailure(Throwable throwable, String responseBody) {
        super.onFailure(throwable, responseBody);
        if (serviceFinished != null) {
            Result result = new Result();
            // This throwable message is what ServiceFinished.onFailed checks for "refused" or
            // "timed out".
            result.setMessage(throwable.getMessage());
            result.setSuccess(false);
            serviceFinished.onFailed(result);
        }
        // fall back to the cached first page when the request fails
        if (url != null && (context != null) & url.contains("p=1")) {
            Cache cache = CacheService.getCache(context, url);
            if (cache != null && serviceFinished != null) {
                serviceFinished.onSuccess(Jsoner.parseObjectAgency(cache.getContent(), clazz));
            }
        }
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        if (response != null) {
            StringResult result = Jsoner.parseObjectAgency(response, StringResult.class);
            if (result != null && result.isSuccess() == false) {
                if (serviceFinished != null)
                    serviceFinished.onNotSuccess(result);
                // An unsuccessful answer is neither passed on as data nor cached.
                return;
            }
        }
        if (serviceFinished != null)
            serviceFinished.onSuccess(Jsoner.parseObjectAgency(response, clazz));
        if (url != null && (context != null) & url.contains("p=1")) {
            Cache cache = new Cache(clazz.getName(), url, response, (int) (new Date().getTime()));
            CacheService.saveOrUpdate(context, cache);
        }
    }
}
