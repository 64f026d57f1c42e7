// Stand-in for the MPAndroidChart 2.1 library (Highlight): not the real library.
package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart 2.1's highlight; not the real library. Which entry is selected.
 */
public class Highlight {
	private final int mXIndex;
	private final int mDataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		mXIndex = xIndex;
		mDataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public int getDataSetIndex() {
		return mDataSetIndex;
	}
}
