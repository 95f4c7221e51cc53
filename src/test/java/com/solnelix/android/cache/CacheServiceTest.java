/*
 * Checks CacheService against the Robolectric database: a lookup matches the exact key, a second
 * save with the same key replaces the content, and a lookup that finds a row closes the database
 * afterwards.
 */
package com.solnelix.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-page cache: a saved page comes back by its key, and saving again replaces it. */
@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {

    @Test
    public void firstPageRoundTrip() {
        Context app = RuntimeEnvironment.getApplication();
        String key = "getNotesV2?p=1&size=21";
        // Nothing is saved yet, so the key must miss before the round trip.
        assertNull(CacheService.getCache(app, key));

        CacheService.saveOrUpdate(app, new Cache("Note", key, "{\"a\":1}", 1));
        CacheService.saveOrUpdate(app, new Cache("Note", key, "{\"a\":2}", 2));

        assertEquals("{\"a\":2}", CacheService.getContent(app, key));
        assertEquals("{\"a\":2}", CacheService.getCache(app, key).getContent());
        // A key extended by one more parameter misses, so keys match whole, not by prefix.
        assertNull(CacheService.getContent(app, "getNotesV2?p=1&size=21&other=1"));
    }

    @Test
    public void aFoundPageReleasesTheDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        String key = "getNotesV2?p=1&size=21&found=1";
        CacheService.saveOrUpdate(app, new Cache("Note", key, "{\"a\":1}", 1));
        // This handle is taken before the lookup; finding it closed afterwards shows that the
        // lookup released the database it used. A fresh handle is taken for the second lookup
        // because the first one is closed.
        SQLiteDatabase db = DataBaseOpenHelper.getHelper(app).getReadableDatabase();
        assertEquals("{\"a\":1}", CacheService.getContent(app, key));
        assertFalse(db.isOpen());
        db = DataBaseOpenHelper.getHelper(app).getReadableDatabase();
        assertEquals("{\"a\":1}", CacheService.getCache(app, key).getContent());
        assertFalse(db.isOpen());
    }
}
