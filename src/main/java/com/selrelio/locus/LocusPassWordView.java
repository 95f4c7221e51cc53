/*
 * A gesture-lock view built around a 3x3 grid. onSizeChanged places nine dot centres in a centred
 * square, and onTouchEvent collects the dots the finger passes, in order, into selected. onDraw
 * draws lines between those dots and a trailing line to the finger while it is down. On release
 * the ordered indexes go to the listener as a string, and the path stays drawn until
 * clearPassword. verifyPassword checks a string against the lock password stored in Config.
 */
package com.selrelio.locus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solnelix.android.Config;
import com.solnelix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码控件: a 3x3 grid of dots (0-8, row by row). Dragging through the dots draws a path; on
 * release the password is the string of the dot indexes in order, e.g. "0124".
 */
public class LocusPassWordView extends View {
	/**
	 * Dot centres, filled by onSizeChanged; all zero until the view has been sized.
	 */
	private float[] pointX = new float[9];
	private float[] pointY = new float[9];
	/**
	 * Used both as the touch hit radius and as the drawn radius: a quarter of a cell.
	 */
	private float radius;
	/**
	 * Dot indexes in the order touched, each at most once.
	 */
	private List<Integer> selected = new ArrayList<Integer>();
	/**
	 * True between down and up; moveX and moveY hold the last finger position for the trailing
	 * line.
	 */
	private boolean moving;
	private float moveX, moveY;
	private OnCompleteListener mCompleteListener;
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPassWordView(Context context) {
		super(context);
		init();
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dotPaint.setColor(Color.GRAY);
		dotPaint.setStrokeWidth(4);
		linePaint.setColor(getResources().getColor(R.color.apptheme_color));
		linePaint.setStrokeWidth(8);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: w=900 and h=1200 give size 900, cell 300, left 0, top 150 and radius 75, so dot
		// 4 sits at (0+300+150, 150+300+150) = (450, 600).
		float size = Math.min(w, h);
		float cell = size / 3;
		float left = (w - size) / 2;
		float top = (h - size) / 2;
		radius = cell / 4;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3) + cell / 2;
			pointY[i] = top + cell * (i / 3) + cell / 2;
		}
	}

	/** The dot under (x, y), or -1. */
	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			// Compares squared distances to avoid a square root; a point exactly on the rim
			// counts. The radius is a quarter of a cell, so circles never overlap and the first
			// hit is the only one.
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected.clear();
			moving = true;
			// fall through: the first dot may be under the finger
		case MotionEvent.ACTION_MOVE:
			int index = pointAt(x, y);
			// A dot already in the path is not added again, so no digit repeats in the password.
			if (index != -1 && !selected.contains(index)) {
				selected.add(index);
			}
			moveX = x;
			moveY = y;
			break;
		case MotionEvent.ACTION_UP:
			moving = false;
			// A touch that crossed no dot reports nothing.
			if (selected.size() > 0 && mCompleteListener != null) {
				mCompleteListener.onComplete(getPassword());
			}
			break;
		}
		// Redrawn on every event so the trailing line follows the finger.
		invalidate();
		return true;
	}

	private String getPassword() {
		StringBuilder password = new StringBuilder();
		for (Integer index : selected) {
			// Indexes are single digits 0-8, so plain concatenation is unambiguous: [0,1,2,4]
			// gives "0124".
			password.append(index);
		}
		return password.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1);
			int b = selected.get(i);
			canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], linePaint);
		}
		if (moving && selected.size() > 0) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(pointX[last], pointY[last], moveX, moveY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			// One Paint serves both looks, so style and colour are set again for every dot: filled
			// in the line colour when selected, gray outline otherwise.
			if (selected.contains(i)) {
				dotPaint.setStyle(Paint.Style.FILL);
				dotPaint.setColor(linePaint.getColor());
			} else {
				dotPaint.setStyle(Paint.Style.STROKE);
				dotPaint.setColor(Color.GRAY);
			}
			canvas.drawCircle(pointX[i], pointY[i], radius, dotPaint);
		}
	}

	public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
		this.mCompleteListener = mCompleteListener;
	}

	/** Compares with the stored lock password (Config lock_password). */
	public boolean verifyPassword(String password) {
		String lockPassword = Config.getAppConfig(getContext()).getLockPassword();
		// A null stored password never matches, so verification fails until one has been set.
		return lockPassword != null && lockPassword.equals(password);
	}

	public void clearPassword() {
		selected.clear();
		invalidate();
	}

	public interface OnCompleteListener {
		void onComplete(String password);
	}
}
