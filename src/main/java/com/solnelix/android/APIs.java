/*
 * Two ways to make a square crop of a picture. One hands it to the system crop activity, and the
 * result arrives in onActivityResult under REQUEST_CROP. The other crops in this process and
 * reports the path through FilePathCallback. Both write the same cache file name, so each crop
 * replaces the one before. Also builds a static map picture address from a "lat,lng" string.
 */
package com.solnelix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture cropping (裁剪) and map helpers.
 */
public class APIs {

	/**
	 * Request code of the crop screen; its result is the file "cropped" in the cache dir.
	 */
	public static final int REQUEST_CROP = 6709;

	/**
	 * Receives the path of the cropped picture.
	 */
	public interface FilePathCallback {
		void setPath(String path);
	}

	/**
	 * Starts the system crop screen on src with a square frame and an outW x outH output, written
	 * to new File(getCacheDir(), "cropped"); the result comes back to the activity with
	 * requestCode REQUEST_CROP. The last argument is not used.
	 */
	public static void caiJian(Activity activity, Uri src, int outW, int outH, int x) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect locks the crop frame square; the pixel size of the output comes from outW
		// and outH.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outW);
		intent.putExtra("outputY", outH);
		// The crop activity writes the picture to this file URI, and the caller reads it back from
		// the same path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.getCacheDir(), "cropped")));
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * Crops in this process, with no screen: the centre square of the picture at src is written
	 * as JPEG to new File(getCacheDir(), "cropped") and its path handed to callback. The square
	 * keeps the picture's own size; outSize and x are not used. If the picture can't be read or
	 * written, callback is not called.
	 */
	public static void caiJian(Activity activity, Uri src, Integer outSize, int x, FilePathCallback callback) {
		try {
			InputStream in = activity.getContentResolver().openInputStream(src);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data it cannot decode; then nothing is written and the
			// callback is skipped.
			if (bitmap == null) {
				return;
			}
			// Example: an 800x600 picture gives side 600 and offsets (100, 0), so columns 100-699
			// and all rows are kept.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			File out = new File(activity.getCacheDir(), "cropped");
			FileOutputStream fos = new FileOutputStream(out);
			// Quality 90 on JPEG's 0-100 scale.
			square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			callback.setPath(out.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A static map picture (OpenStreetMap) centred on latLng, given as "lat,lng", with a marker
	 * there.
	 */
	public static String getStaticMapUrl(String latLng) {
		// latLng is put into the query as given, once as the centre and once as the marker
		// position, followed by the marker style.
		return "https://staticmap.openstreetmap.de/staticmap.php?center=" + latLng
				+ "&zoom=15&size=400x300&markers=" + latLng + ",red-pushpin";
	}
}
