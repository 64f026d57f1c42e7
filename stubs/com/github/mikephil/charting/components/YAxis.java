// Stand-in for the MPAndroidChart 2.1 library (YAxis): not the real library.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.1's y axis; not the real library.
 */
public class YAxis extends AxisBase {
	private int mLabelCount = 6;

	/** @param count number of value labels, 2 to 25 as in the library */
	public void setLabelCount(int count) {
		mLabelCount = Math.max(2, Math.min(25, count));
	}

	public int getLabelCount() {
		return mLabelCount;
	}
}
