/*
 * A HorizontalScrollView that forwards each scroll position change to one optional listener after
 * the base class has handled it, so the caller can track the ruler offset.
 */
package com.fennolio.handler.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 能通知滚动位置变化的 HorizontalScrollView（年龄、体重刻度尺）。
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener mListener;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only one listener is held; setting another replaces it, and null stops the callbacks.
	 */
	public void setOnScrollListener(OnScrollChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base class runs first, so the listener sees the view already at the new position.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
