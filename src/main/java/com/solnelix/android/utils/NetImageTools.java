/*
 * Loads pictures into ImageViews through one shared instance. setImage resolves the key to a url
 * and answers from the LRU cache when it can. Otherwise it shows the placeholder, records the url
 * the view now waits for, and downloads on a pool of three threads. The result is posted to the
 * main thread, where it is cached, set only if the view still waits for that url, and passed to
 * the listener.
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.solnelix.android.net.RestApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads network images into ImageViews: the default image shows first, a background thread
 * downloads and decodes the picture, and the main thread then sets it and calls the listener.
 * Decoded pictures are kept in a small memory cache.
 */
public class NetImageTools {

	/**
	 * Called on the main thread when a load ends; bitmap is null when it failed.
	 */
	public interface OnImageLoardFinished {
		void onFinished(String url, View imageView, Bitmap bitmap);
	}

	private static NetImageTools instance;

	private final LruCache<String, Bitmap> cache;

	/**
	 * At most three downloads run at once; any further ones queue until a thread is free.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "NetImageTools");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Download results are posted here, so the cache, the pending map and the views are updated on
	 * the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The url each ImageView waits for, so that a late download does not overwrite a view that
	 * was given another picture meanwhile (list rows are reused).
	 */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private NetImageTools() {
		// The cache gets an eighth of the heap limit, counted in KB: with a 256 MB limit, 262144
		// KB / 8 = 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size is counted in KB to match the limit's unit; an 800×600 ARGB_8888 bitmap
				// counts 1,920,000 / 1024 = 1875.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized NetImageTools getInstance() {
		if (instance == null) {
			instance = new NetImageTools();
		}
		return instance;
	}

	/**
	 * The address of a stored picture. Full http(s) urls are returned unchanged; a key (an
	 * upload's hash, "headicon/boy/3.png", or a key with "?imageView2/..." parameters) is served by
	 * the app server under "file/", on the host RestApi reads from the app's settings. null gives
	 * null.
	 */
	public static String getRealUrl(String key) {
		if (key == null) {
			return null;
		}
		if (key.startsWith("http://") || key.startsWith("https://")) {
			return key;
		}
		return RestApi.getUrl("file/", application()) + key;
	}

	/**
	 * The running application, for RestApi's settings; getRealUrl is given no context.
	 */
	private static Context application() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void setImage(ImageView imageView, int defaultResId, String url) {
		setImage(imageView, defaultResId, url, null);
	}

	/**
	 * Shows defaultResId, then the picture at url (a full url or a stored key) once loaded, and
	 * calls listener with the bitmap, or with null when the load failed.
	 */
	public void setImage(final ImageView imageView, int defaultResId, final String url,
			final OnImageLoardFinished listener) {
		final String realUrl = getRealUrl(url);
		// A null url skips the cache and still goes to download, where the null URL fails; the
		// view keeps the default image and the listener gets null.
		Bitmap cached = realUrl == null ? null : cache.get(realUrl);
		if (cached != null) {
			// Clearing the pending entry stops an earlier download that is still running from
			// replacing this picture when it ends.
			pending.remove(imageView);
			imageView.setImageBitmap(cached);
			if (listener != null) {
				listener.onFinished(url, imageView, cached);
			}
			return;
		}
		imageView.setImageResource(defaultResId);
		// Overwrites any earlier url for this view, so on a reused row only the latest request may
		// set the image.
		pending.put(imageView, realUrl);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(realUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							// Cached even when the view has moved on, so the next request for this
							// url is answered at once.
							cache.put(realUrl, bitmap);
						}
						if (realUrl != null && realUrl.equals(pending.get(imageView))) {
							pending.remove(imageView);
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
						// The listener runs whether or not the view was updated, and it receives
						// the original key, not the resolved url.
						if (listener != null) {
							listener.onFinished(url, imageView, bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads and decodes the picture; null on any failure.
	 */
	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			// Any status other than 200 gives null without the body being read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			// decodeByteArray returns null for data it cannot decode, which also reaches the
			// caller as a failure.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
