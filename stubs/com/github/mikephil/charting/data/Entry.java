// Stand-in for the MPAndroidChart 2.1 library (Entry): not the real library.
package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 2.1's data point; not the real library. A value at an x index.
 */
public class Entry {
	private float mVal;
	private int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}

	@Override
	public String toString() {
		return "Entry, xIndex: " + mXIndex + " val: " + mVal;
	}
}
