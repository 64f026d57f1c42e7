// Stand-in for the MPAndroidChart 2.1 library (Legend): not the real library.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.1's legend; not the real library.
 */
public class Legend extends ComponentBase {
	public enum LegendPosition {
		/**
		 * Only two of the library's many legend positions.
		 */
		BELOW_CHART_LEFT, BELOW_CHART_RIGHT
	}

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}
}
