/*
 * Draws the ImageView's ordinary picture into an offscreen bitmap the size of the view, then
 * paints a circle on the real canvas through a shader over that bitmap, so only the circle shows.
 * The buffer, its canvas and the paint's shader are kept between frames and rebuilt together only
 * when the view's size changes.
 */
package com.solnelix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture clipped to the largest circle centred in the view. The
 * picture is first drawn as ImageView would (scale type, padding), then painted through a circle.
 */
public class RoundedImageView extends ImageView {

	private Bitmap buffer;
	private Canvas bufferCanvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
			buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Clears the reused buffer; otherwise pixels from the previous frame would show where the
		// picture is now transparent or smaller.
		bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		super.onDraw(bufferCanvas);
		// The radius is half the smaller side: a 200 x 120 view gets a circle centred at (100, 60)
		// with radius 60.
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
	}
}
