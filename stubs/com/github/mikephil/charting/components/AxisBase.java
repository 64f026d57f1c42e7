// Stand-in for the MPAndroidChart 2.1 library (AxisBase): not the real library.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.1's axis base; not the real library.
 */
public abstract class AxisBase extends ComponentBase {
	private boolean mDrawGridLines = true;
	private boolean mDrawAxisLine = true;
	private boolean mDrawLimitLinesBehindData;

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public void setDrawLimitLinesBehindData(boolean enabled) {
		mDrawLimitLinesBehindData = enabled;
	}

	public boolean isDrawLimitLinesBehindDataEnabled() {
		return mDrawLimitLinesBehindData;
	}
}
