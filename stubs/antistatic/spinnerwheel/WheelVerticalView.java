// Stand-in for the android-spinnerwheel library (WheelVerticalView): not the real library.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the android-spinnerwheel library's vertical wheel; not the real library. It draws
 * the visible items one above the other with the current item in the middle between two lines,
 * and dragging up or down moves the current item by one item per item height dragged.
 */
public class WheelVerticalView extends AbstractWheel {
	private final SparseArray<View> mItemViews = new SparseArray<View>();
	private final Paint mDividerPaint = new Paint();
	private float mLastY;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDividerPaint.setColor(Color.rgb(180, 180, 180));
		mDividerPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onAdapterChanged() {
		mItemViews.clear();
	}

	private View itemView(int index) {
		View cached = mItemViews.get(index);
		View view = mViewAdapter.getItem(index, cached, mItemsLayout);
		if (view != null) {
			// 未加入父布局的条目也需要布局参数，否则复用时 TextView.setText 会出错
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			mItemViews.put(index, view);
		}
		return view;
	}

	private int itemHeight() {
		return Math.max(1, getHeight() / Math.max(1, mVisibleItems));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		View first = mViewAdapter != null && mViewAdapter.getItemsCount() > 0 ? itemView(0) : null;
		if (first != null) {
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			width = first != null ? first.getMeasuredWidth() : getSuggestedMinimumWidth();
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			int wanted = first != null ? first.getMeasuredHeight() * Math.max(1, mVisibleItems)
					: getSuggestedMinimumHeight();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewAdapter == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int itemHeight = itemHeight();
		int count = mViewAdapter.getItemsCount();
		float centerTop = (getHeight() - itemHeight) / 2f;
		int half = mVisibleItems / 2 + 1;
		for (int index = mCurrentItem - half; index <= mCurrentItem + half; index++) {
			if (index < 0 || index >= count) {
				continue;
			}
			View view = itemView(index);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), itemHeight);
			float top = centerTop + (index - mCurrentItem) * itemHeight;
			canvas.save();
			canvas.translate(0, top);
			// 离中间越远越淡
			int alpha = index == mCurrentItem ? 255 : 110;
			canvas.saveLayerAlpha(0, 0, getWidth(), itemHeight, alpha);
			view.draw(canvas);
			canvas.restore();
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, mDividerPaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mDividerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mViewAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((mLastY - event.getY()) / itemHeight());
			if (steps != 0) {
				mLastY -= steps * itemHeight();
				setCurrentItem(mCurrentItem + steps);
			}
			return true;
		// Release does nothing here; the library's wheel flings and then settles on the nearest
		// item.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
