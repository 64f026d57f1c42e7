/*
 * Marker for a highlighted chart point: the chart calls refreshContent with that point, then
 * places the marker using the two offsets.
 */
package com.fennolio.handler.view;

import android.content.Context;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 折线图上点选某一点时弹出的提示，显示该点的数值（R.id.tvContent）。
 */
public class MyMarkerView extends MarkerView {

	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// Rounds to the nearest whole number, so 12.6 shows "13".
		tvContent.setText(String.valueOf(Math.round(e.getVal())));
	}

	/** 提示框水平居中于该点 */
	@Override
	public int getXOffset() {
		// Negative offsets move the marker left by half its width and up by its full height, so
		// its bottom center sits on the point.
		return -(getWidth() / 2);
	}

	/** 提示框位于该点上方 */
	@Override
	public int getYOffset() {
		return -getHeight();
	}
}
