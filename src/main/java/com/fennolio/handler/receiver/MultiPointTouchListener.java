/*
 * Moves and scales an ImageView's image by editing one Matrix. Each gesture starts from a snapshot
 * in savedMatrix, and every move rebuilds matrix from that snapshot, so changes never compound
 * within a gesture. The mode field selects drag, zoom or nothing, and the matrix is pushed to the
 * view after every event.
 */
package com.fennolio.handler.receiver;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView的单指拖动和双指缩放, 通过图片矩阵实现.
 * 第一次按下时接管控件当前的显示矩阵(图片不跳动), 之后控件用MATRIX方式显示.
 * 没有移动的单指点击仍交给控件的点击监听.
 */
public class MultiPointTouchListener implements View.OnTouchListener {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	// 双指间距小于此值时不算缩放
	private static final float MIN_ZOOM_SPACING = 10f;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private int mode = NONE;
	private float oldDist = 1f;
	private boolean moved;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only the first touch copies the view's current matrix; later touches keep building
			// on the accumulated matrix.
			if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
				matrix.set(view.getImageMatrix());
				view.setScaleType(ImageView.ScaleType.MATRIX);
			}
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > MIN_ZOOM_SPACING) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				// Movement smaller than the system touch slop is ignored until the slop is
				// exceeded once, so a small jitter still counts as a tap.
				if (!moved && Math.hypot(dx, dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
					break;
				}
				moved = true;
				matrix.set(savedMatrix);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > MIN_ZOOM_SPACING) {
					// The scale is the ratio to the starting spacing: fingers 200 px apart that
					// move to 300 px give 1.5, applied around the midpoint saved when the second
					// finger went down.
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A second finger sets moved, so lifting after a pinch never counts as a click.
			if (mode == DRAG && !moved) {
				v.performClick();
			}
			mode = NONE;
			break;
		// Lifting either finger ends the gesture until a new first touch, so the finger that
		// remains does not drag the image.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		view.setImageMatrix(matrix);
		return true;
	}

	// 两指间距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.hypot(x, y);
	}

	// 两指中点
	private void midPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
