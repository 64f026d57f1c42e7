// Stand-in for the android-spinnerwheel library (AbstractWheel): not the real library.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the android-spinnerwheel library's wheel base; not the real library. It keeps the
 * adapter and the current item, and tells the changing listeners (wheel, old, new) when the
 * current item changes. Subclasses draw the visible items and turn touches into item changes.
 */
public abstract class AbstractWheel extends View {
	private static final int DEF_VISIBLE_ITEMS = 4;

	protected int mCurrentItem;
	protected int mVisibleItems = DEF_VISIBLE_ITEMS;
	protected WheelViewAdapter mViewAdapter;
	protected Interpolator mInterpolator;
	/** Parent for the item views the adapter makes; it is never shown itself. */
	protected final LinearLayout mItemsLayout;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return mVisibleItems;
	}

	/** Kept for scrolling; the stand-in moves from item to item without animation. */
	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		onAdapterChanged();
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return mViewAdapter;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Sets the current item; an index outside the adapter's range is brought to the nearest end.
	 * Does nothing without items.
	 */
	public void setCurrentItem(int index) {
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mViewAdapter.getItemsCount();
		// Clamped here; the library's wheel ignores an out-of-range index unless it is cyclic.
		index = Math.max(0, Math.min(count - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			notifyChangingListeners(old, mCurrentItem);
			invalidate();
		}
	}

	/** Called when a new adapter is set, so that cached item views can be dropped. */
	protected void onAdapterChanged() {
	}
}
