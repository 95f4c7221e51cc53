/*
 * Stores and reads cached content in the SQLite table content_cache, looking rows up by url. Every
 * method gets its database from the one helper taken in the constructor, runs one statement or
 * query, and closes the database before returning. saveOrUpdate calls find and then either update
 * or save; save on its own inserts even when the url is already present. Rows are read back as
 * Cache objects built from the entityname, url, content and time columns.
 */
package com.solnelix.android.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CacheDao {

    private DataBaseOpenHelper dbOpenHelper;

    /**
     * 初始化
     * @param context
     */
    public CacheDao(Context context) {
        // Every method below opens its database through this helper.
        dbOpenHelper = DataBaseOpenHelper.getHelper(context);
    }

    /**
     * 保存缓存
     * @param cache
     */
    public void save(Cache cache) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Plain insert with no check on url, so calling it twice with the same url gives two rows,
        // and update and delete then act on both.
        db.execSQL("insert into content_cache (entityname,url,content,time) values(?,?,?,?)",
                new Object[]{cache.getEntityName(),cache.getUrl(), cache.getContent(), cache.getTime()});
        db.close();
    }

    /**
     * 更新缓存
     * @param cache
     */
    public void update(Cache cache) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Matches by url, so every row with that url gets the new values; nothing changes when no
        // row matches.
        db.execSQL("update content_cache set entityname=?,content=?,time=? where url=?",
                new Object[]{cache.getEntityName(),cache.getContent(), cache.getTime(), cache.getUrl()});
        db.close();
    }
    /**
     * 保存或更新缓存
     * @param cache
     */
    public void saveOrUpdate(Cache cache) {
        // A non-null find means at least one row has this url; for example, a second call with the
        // same url updates that row instead of adding another.
        if (find(cache.getUrl()) != null) {
            update(cache);
        } else {
            save(cache);
        }
    }
    /**
     * 删除缓存
     * @param url
     */
    public void delete(String url) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.execSQL("delete from content_cache where url=?", new Object[]{url});
        db.close();
    }
    /**
     * 判断缓存是否存在
     * @param url
     * @return
     */
    public boolean isExist(String url) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // count(*) always yields exactly one row, so moveToFirst cannot fail, and the count is 0
        // when nothing matches.
        Cursor cursor = db.rawQuery("select count(*) from content_cache where url=?", new String[]{url});
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        cursor.close();
        db.close();
        return result != 0;
    }

    /**
     * 获取缓存
     * @param url
     * @return
     */
    public Cache find(String url) {
        Cache cache = null;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from content_cache where url=?", new String[]{url});
        // Only the first matching row is read; when nothing matches, the method returns null.
        if(cursor.moveToFirst()){
            String rowUrl = cursor.getString(cursor.getColumnIndex("url"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            // The time column is read as a 32-bit int.
            Integer time = cursor.getInt(cursor.getColumnIndex("time"));
            String entityName = cursor.getString(cursor.getColumnIndex("entityname"));
            cache = new Cache(entityName,rowUrl,content,time);
            cursor.close();
            db.close();
            return cache;
        }else{
            cursor.close();
            db.close();
        }
        return null;
    }

    /**
     * 获取缓存信息
     * @param url
     * @return
     */
    public String getContent(String url) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Reads only the content column, and returns null when no row has this url.
        Cursor cursor = db.rawQuery("select content from content_cache where url=?", new String[]{url});
        if(cursor.moveToFirst()){
            String content = cursor.getString(cursor.getColumnIndex("content"));
            cursor.close();
            db.close();
            return content;
        }else{
            cursor.close();
            db.close();
        }
        return null;
    }
    /**
     * 分页获取缓存列表
     * @param offset
     * @param maxResult
     * @return
     */
    public List<Cache> getScrollData(Integer offset, Integer maxResult) {
        List<Cache> caches = new ArrayList<Cache>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Uses SQLite's LIMIT offset, count form: offset 20 and maxResult 10 give the 21st to 30th
        // rows, in no fixed order because there is no ORDER BY. Both arguments must be non-null
        // because toString is called on them.
        Cursor cursor = db.rawQuery("select * from content_cache limit ?,?",
                new String[]{offset.toString(), maxResult.toString()});
        while (cursor.moveToNext()) {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            Integer time = cursor.getInt(cursor.getColumnIndex("time"));
            // The entityname column is not read here; each Cache is built with the three-argument
            // constructor from url, content and time.
            Cache cache = new Cache(url,content,time);
            caches.add(cache);
        }
        cursor.close();
        db.close();
        return caches;
    }

    /**
     * 获取缓存总记录数
     * @return
     */
    public long getCount() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from content_cache",null);
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        cursor.close();
        db.close();
        return result;
    }

    /**
     * 清除缓存
     */
    public void clear(){
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Removes every row but keeps the table.
        db.execSQL("delete from content_cache");
        db.close();
    }

}
