/*
 * Each method builds a new CacheDao from the given context and hands it one lookup or write keyed
 * by url, so callers never hold a DAO. getCache returns the whole row and getContent only its
 * text.
 */
package com.solnelix.android.cache;

import android.content.Context;

/**
 * Static access to the page cache, over CacheDao.
 */
public class CacheService {

    /**
     * 获取缓存，没有时返回null
     */
    public static Cache getCache(Context context, String url) {
        return new CacheDao(context).find(url);
    }

    /**
     * 保存或更新缓存
     */
    public static void saveOrUpdate(Context context, Cache cache) {
        new CacheDao(context).saveOrUpdate(cache);
    }

    /**
     * 获取缓存内容，没有时返回null
     */
    public static String getContent(Context context, String url) {
        return new CacheDao(context).getContent(url);
    }
}
