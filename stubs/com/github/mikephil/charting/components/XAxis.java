// Stand-in for the MPAndroidChart 2.1 library (XAxis): not the real library.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.1's x axis; not the real library.
 */
public class XAxis extends AxisBase {
	public enum XAxisPosition {
		/**
		 * Only two of the library's positions; it also has BOTH_SIDED, TOP_INSIDE and
		 * BOTTOM_INSIDE.
		 */
		TOP, BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.TOP;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}
}
