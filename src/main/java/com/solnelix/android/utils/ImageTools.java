/*
 * Blurs a bitmap by copying it to a mutable ARGB_8888 bitmap and running a separable box blur over
 * its pixel array. Each pass blurs every row from pix into tmp and then every column from tmp back
 * into pix. After two passes the result is in pix, ready to be written back.
 */
package com.solnelix.android.utils;

import android.graphics.Bitmap;

/**
 * Bitmap effects.
 */
public class ImageTools {

	/**
	 * Returns a blurred copy of the bitmap; the source is left as it is. The blur is a box blur
	 * of the given radius run twice along rows and columns, which comes close to a gaussian blur.
	 * Pixels beyond the edges repeat the edge pixel.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			for (int y = 0; y < h; y++) {
				// Rows start at y * w with step 1; columns start at x with step w, so one routine
				// serves both directions.
				blurLine(pix, tmp, y * w, 1, w, radius);
			}
			for (int x = 0; x < w; x++) {
				blurLine(tmp, pix, x, w, h, radius);
			}
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Box-blurs the n pixels in[start], in[start + step], ... into out with a running sum over
	 * the window [i - radius, i + radius].
	 */
	private static void blurLine(int[] in, int[] out, int start, int step, int n, int radius) {
		int div = radius * 2 + 1;
		int sa = 0, sr = 0, sg = 0, sb = 0;
		// Primes the window for position 0; clamp repeats the first pixel for the radius positions
		// before the start.
		for (int i = -radius; i <= radius; i++) {
			int p = in[start + clamp(i, n) * step];
			sa += (p >>> 24);
			sr += (p >> 16) & 0xff;
			sg += (p >> 8) & 0xff;
			sb += p & 0xff;
		}
		for (int i = 0; i < n; i++) {
			// Writes the average, then slides the window by dropping the pixel at i - radius and
			// adding the one at i + radius + 1, both clamped. Each channel sum stays at or below
			// 255 × div, so every quotient fits in 8 bits. Example at radius 1 (div 3): values 30,
			// 60 and 90 average to 60.
			out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
			int pOut = in[start + clamp(i - radius, n) * step];
			int pIn = in[start + clamp(i + radius + 1, n) * step];
			sa += (pIn >>> 24) - (pOut >>> 24);
			sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
			sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
			sb += (pIn & 0xff) - (pOut & 0xff);
		}
	}

	private static int clamp(int i, int n) {
		return i < 0 ? 0 : (i >= n ? n - 1 : i);
	}
}
