/*
 * Caches a heavily blurred JPEG copy of a bitmap in the app cache directory and reads it back,
 * falling back to a bundled drawable when no cached copy exists, so initBlurHead must have run for
 * getBlurHead to return a blurred image.
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solnelix.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlurUtil {
	public static final String HEADCACHE_FILE= "headicon_blur_cache.jpg";

	public static void initBlurHead(Context context,Bitmap bitmap,boolean isReplace){
		if (bitmap!=null) {
			File blurFile = new File(context.getCacheDir(), HEADCACHE_FILE);
			// An existing cache file is kept unless isReplace is true, so the first blur written
			// survives later calls that pass false.
			if (blurFile.exists()) {
				if (isReplace) {
					blurFile.delete();
				}else{
					return;	
				}
			}
			if (!blurFile.getParentFile().exists()) {
				blurFile.getParentFile().mkdirs();
			}
			try {
				FileOutputStream fos = new FileOutputStream(blurFile);
				// The blurred result, not the input bitmap, is what gets written at JPEG quality
				// 100.
				Bitmap bmp=ImageTools.fastblur(bitmap, 100);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static Bitmap getBlurHead(Context context){
		File blurFile = new File(context.getCacheDir(), HEADCACHE_FILE);
		Bitmap resultBitmap;
		if(blurFile.exists()){
			resultBitmap = BitmapFactory.decodeFile(blurFile.getAbsolutePath());	
		}else{
			resultBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.sc_userinfo_headpg);
		}
		return resultBitmap;		
	}
}
