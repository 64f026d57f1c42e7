/*
 * Caches child views for each row view, so each id is searched only once per row.
 */
package com.fennolio.handler.bean;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表条目的控件缓存：第一次按 id 查找后存进 convertView 的 tag，之后直接取出。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// Assumes the row's tag is either unused or already this cache; any other tag object makes
		// the cast fail.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
