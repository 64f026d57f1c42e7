// Stand-in for the MPAndroidChart 2.1 library (LineData): not the real library.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.1's line chart data; not the real library. It holds the x labels
 * and the data sets as given (a null set is kept in the list but counts no values).
 */
public class LineData {
	private final List<String> mXVals;
	private final List<LineDataSet> mDataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		mDataSets = dataSets == null ? new ArrayList<LineDataSet>() : dataSets;
	}

	public LineData(String[] xVals, List<LineDataSet> dataSets) {
		this(xVals == null ? null : new ArrayList<String>(Arrays.asList(xVals)), dataSets);
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public List<LineDataSet> getDataSets() {
		return mDataSets;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public LineDataSet getDataSetByIndex(int index) {
		if (index < 0 || index >= mDataSets.size()) {
			return null;
		}
		return mDataSets.get(index);
	}

	/** @return the number of entries over all data sets */
	public int getYValCount() {
		int count = 0;
		for (LineDataSet set : mDataSets) {
			if (set != null) {
				count += set.getEntryCount();
			}
		}
		return count;
	}
}
