/*
 * Draws a circular progress ring: a translucent white full circle, with an arc over it in a colour
 * from the app's resources that starts at the top and sweeps clockwise in proportion to a value
 * from 0 to MAX. setProgress clamps and stores the value and asks for a redraw. onDraw works out
 * the stroke width and the oval again from the current view size on every draw, so the ring
 * follows any resize.
 */
package com.fennolio.handler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennolio.android.ijumpapp.R;

/**
 * 环形进度条：灰色底环上从顶部顺时针画出进度（0..100）。
 */
public class Progress extends View {

	/**
	 * Full scale: a progress of MAX is a whole 360-degree turn.
	 */
	private static final int MAX = 100;

	private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * Always within 0..MAX, because setProgress clamps before storing.
	 */
	private int mProgress;

	public Progress(Context context) {
		this(context, null);
	}

	public Progress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Progress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mBackPaint.setStyle(Paint.Style.STROKE);
		mBackPaint.setColor(Color.argb(0x40, 0xff, 0xff, 0xff));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(context.getResources().getColor(R.color.app_theme_green));
	}

	public void setProgress(int progress) {
		// Out-of-range input is clamped rather than rejected, so -5 stores 0 and 150 stores 100.
		// invalidate() schedules onDraw with the new value.
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// A view that is not yet laid out, or is collapsed, has no side to draw on, so nothing is
		// drawn.
		if (size <= 0) {
			return;
		}
		// The stroke is a fourteenth of the shorter side. For a 200x100 view: size 100, stroke
		// about 7.14.
		float stroke = size / 14f;
		mBackPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeWidth(stroke);
		// The square is centred on the longer side, and the oval is inset by half a stroke so the
		// thick line stays inside the view. For 200x100: left = 50 + 3.57, top = 0 + 3.57, and the
		// oval runs to 146.43 by 96.43.
		float left = (getWidth() - size) / 2f + stroke / 2f;
		float top = (getHeight() - size) / 2f + stroke / 2f;
		mOval.set(left, top, left + size - stroke, top + size - stroke);
		canvas.drawArc(mOval, 0, 360, false, mBackPaint);
		if (mProgress > 0) {
			// Angle -90 is twelve o'clock. Progress 25 sweeps 360 * 25 / 100 = 90 degrees, ending
			// at three o'clock. At zero only the back ring is drawn.
			canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mProgressPaint);
		}
	}
}
