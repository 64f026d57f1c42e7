/*
 * Generic list adapter that leaves row building to subclasses through bindView and adds click
 * handling for child views on top. Listeners are registered by child view id; each getView call
 * binds the row and then attaches every registered listener to its matching child, so a callback
 * receives the row view, the clicked child, the position and the item at that position.
 */
package com.fennolio.handler.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类只写 bindView；setOnInViewClickListener 为条目里某个 id 的控件
 * 统一设置点击回调，回调带上条目视图、被点的控件、位置和该位置的数据。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	/** 条目内控件的点击回调 */
	public interface onInternalClickListener {
		void OnClickListener(View parentV, View v, Integer position, Object values);
	}

	protected List<T> mList;
	protected LayoutInflater mInflater;
	/**
	 * Keyed by view id, so registering a second listener for the same id replaces the first.
	 */
	private SparseArray<onInternalClickListener> mInternalListeners = new SparseArray<onInternalClickListener>();

	public BaseListAdapter(Context context, List<T> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = bindView(position, convertView, parent);
		// Listeners are attached again on every bind, because a recycled row still carries the
		// position and item of the row it showed before.
		addInternalClickListener(view, position, getItem(position));
		return view;
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);

	public void setOnInViewClickListener(int viewId, onInternalClickListener listener) {
		mInternalListeners.put(viewId, listener);
	}

	private void addInternalClickListener(final View itemView, final Integer position, final Object values) {
		for (int i = 0; i < mInternalListeners.size(); i++) {
			int viewId = mInternalListeners.keyAt(i);
			final onInternalClickListener listener = mInternalListeners.valueAt(i);
			View inView = itemView.findViewById(viewId);
			// Ids missing from this row's layout are skipped, so one adapter can register ids that
			// only some rows contain.
			if (inView == null) {
				continue;
			}
			inView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.OnClickListener(itemView, v, position, values);
				}
			});
		}
	}
}
