/*
 * Holds the data list, the index drawn at the center, and mMoveLen, the pixel offset of the rows
 * from rest. Drag events and fling frames change mMoveLen through applyMove, which moves the
 * selected index whenever the offset passes half a row. When motion ends, the snap task eases the
 * offset to zero and then reports the selected text. onDraw lays out rows around the center with
 * wrapped indices. stopMoving cancels any fling and snap, and runs before each new gesture or
 * programmatic selection.
 */
package com.fennolio.handler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的文字选择器（闹钟的时、分）。数据首尾相接循环；中间一项最大最清楚，
 * 离中间越远字越小越淡。拖动或甩动后停在最近的一项上，并回调 onSelect。
 */
public class PickerView extends View {

	/** 选中项变化的回调 */
	public interface onSelectListener {
		void onSelect(String text);
	}

	/** 行高与最大字号之比 */
	private static final float ROW_SPACE_RATIO = 2.2f;
	/** 对齐动画每一步的间隔（毫秒） */
	private static final int SNAP_INTERVAL = 10;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Sizes are in pixels; row height comes from the maximum size, so 80 gives 176-pixel rows.
	 */
	private float mMaxTextSize = 80;
	private float mMinTextSize = 40;
	private int mColorText = 0xff333333;
	/** 当前中间项相对中心的偏移（像素），向下为正 */
	private float mMoveLen;
	private float mLastDownY;
	/**
	 * Set once the view has a size; onDraw draws nothing before that.
	 */
	private boolean mIsInit;
	private onSelectListener mSelectListener;

	private Scroller mScroller;
	private int mLastFlingY;
	private VelocityTracker mVelocityTracker;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private Runnable mSnapTask;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.BLACK);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		mDataList = datas == null ? new ArrayList<String>() : datas;
		// Starts at the middle item, for example index 12 of 24 entries; the select listener is
		// not called here.
		mCurrentSelected = mDataList.isEmpty() ? 0 : mDataList.size() / 2;
		mMoveLen = 0;
		invalidate();
	}

	public void setSelected(int selected) {
		// Out-of-range indices are ignored; a valid one stops any motion and recenters without
		// calling the listener.
		if (selected < 0 || selected >= mDataList.size()) {
			return;
		}
		stopMoving();
		mCurrentSelected = selected;
		mMoveLen = 0;
		invalidate();
	}

	public void setMaxTextSize(float size) {
		mMaxTextSize = size;
		invalidate();
	}

	public void setMinTextSize(float size) {
		mMinTextSize = size;
		invalidate();
	}

	private float getRowHeight() {
		return mMaxTextSize * ROW_SPACE_RATIO;
	}

	private void performSelect() {
		if (mSelectListener != null && !mDataList.isEmpty()) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mIsInit = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mIsInit || mDataList.isEmpty()) {
			return;
		}
		int size = mDataList.size();
		float rowHeight = getRowHeight();
		float center = getHeight() / 2f;
		// Covers the distance from the center to the edge plus two spare rows, so rows sliding in
		// are already drawn; height 400 with 176-pixel rows gives 3 rows per side.
		int rows = (int) (center / rowHeight) + 2;
		// 条目数少时不重复画同一项
		int maxOffset = Math.min(rows, (size - 1) / 2);
		// With 5 items, (5-1)/2 = 2 rows per side show each item once; with 4 items one row per
		// side is drawn, so one item is not visible.
		for (int offset = -maxOffset; offset <= maxOffset; offset++) {
			// The double modulo wraps negative values: selected 0, offset -1 and 60 items give
			// index 59.
			int index = ((mCurrentSelected + offset) % size + size) % size;
			float y = center + offset * rowHeight + mMoveLen;
			drawText(canvas, mDataList.get(index), y, center);
		}
	}

	private void drawText(Canvas canvas, String text, float y, float center) {
		// Distance from the center drives both size and alpha. With center 200 and a row 100
		// pixels away, scale is 0.75, text size is 40 + 40 * 0.75 = 70, and alpha is 80 + 175 *
		// 0.75, truncated to 211.
		float scale = parabola(center, Math.abs(y - center));
		float textSize = mMinTextSize + (mMaxTextSize - mMinTextSize) * scale;
		mPaint.setTextSize(textSize);
		mPaint.setColor(mColorText);
		mPaint.setAlpha((int) (80 + (255 - 80) * scale));
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// Font top is negative and bottom positive, so subtracting their mean centers the glyphs
		// vertically on y.
		float baseline = y - (fmi.bottom / 2f + fmi.top / 2f);
		canvas.drawText(text, getWidth() / 2f, baseline, mPaint);
	}

	/** 中心为 1、离中心 zero 处为 0 的抛物线 */
	private float parabola(float zero, float x) {
		// Avoids dividing by zero when the view has no height.
		if (zero <= 0) {
			return 1;
		}
		float f = (float) (1 - Math.pow(x / zero, 2));
		// Past distance zero the curve would go negative, so it is clamped to 0, which gives the
		// minimum size and alpha 80.
		return f < 0 ? 0 : f;
	}

	/** 把偏移折算到选中项上，使 |mMoveLen| 不超过半行 */
	private void applyMove(float dy) {
		if (mDataList.isEmpty()) {
			return;
		}
		int size = mDataList.size();
		float rowHeight = getRowHeight();
		mMoveLen += dy;
		// With 176-pixel rows, an offset of 0 and a drag of 100 give 100 > 88, so the previous
		// item becomes selected and the offset becomes -76; the loops handle moves longer than one
		// row.
		while (mMoveLen > rowHeight / 2) {
			// 向下拖：上面一项移到中间
			mCurrentSelected = (mCurrentSelected - 1 + size) % size;
			mMoveLen -= rowHeight;
		}
		while (mMoveLen < -rowHeight / 2) {
			mCurrentSelected = (mCurrentSelected + 1) % size;
			mMoveLen += rowHeight;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			// One tracker serves one gesture and is recycled on up or cancel.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopMoving();
			mLastDownY = event.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Each event applies only the change since the previous event, because applyMove
			// accumulates the offset.
			applyMove(event.getY() - mLastDownY);
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in pixels per second, capped at the system maximum; below the minimum
			// fling speed the rows only snap.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			int velocity = (int) mVelocityTracker.getYVelocity();
			recycleVelocityTracker();
			if (Math.abs(velocity) > mMinFlingVelocity) {
				mLastFlingY = 0;
				// The list wraps and has no end, so the scroller starts at 0 with very wide
				// bounds; mLastFlingY is reset so the first frame measures its delta from 0.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(mFlingTask);
			} else {
				startSnap();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			startSnap();
			break;
		}
		return true;
	}

	/** 甩动：每一帧按 Scroller 的位置移动，停下后对齐 */
	private final Runnable mFlingTask = new Runnable() {

		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				// Only the change since the previous frame is applied, because applyMove adds to
				// the current offset.
				applyMove(y - mLastFlingY);
				mLastFlingY = y;
			}
			if (mScroller.isFinished()) {
				// When the fling ends, the remaining offset is snapped, and that snap also fires
				// the select callback.
				startSnap();
			} else {
				postOnAnimation(this);
			}
		}
	};

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void stopMoving() {
		if (!mScroller.isFinished()) {
			mScroller.forceFinished(true);
		}
		// Removing mFlingTask drops a fling frame that is already posted.
		removeCallbacks(mFlingTask);
		if (mSnapTask != null) {
			removeCallbacks(mSnapTask);
			mSnapTask = null;
		}
	}

	/** 逐步把偏移归零，停稳后回调选中项 */
	private void startSnap() {
		// Only one snap runs at a time; a new call cancels the earlier one.
		if (mSnapTask != null) {
			removeCallbacks(mSnapTask);
		}
		mSnapTask = new Runnable() {

			@Override
			public void run() {
				// Each step removes a quarter of the remaining offset, at least 2 pixels, every
				// SNAP_INTERVAL ms; an offset of 6 goes 4, 2, then 0, and the listener is called.
				float step = Math.max(2f, Math.abs(mMoveLen) / 4f);
				if (Math.abs(mMoveLen) <= step) {
					mMoveLen = 0;
					mSnapTask = null;
					invalidate();
					performSelect();
					return;
				}
				mMoveLen -= Math.signum(mMoveLen) * step;
				invalidate();
				postDelayed(this, SNAP_INTERVAL);
			}
		};
		post(mSnapTask);
	}
}
