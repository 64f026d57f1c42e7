// Stand-in for the android-spinnerwheel library (NumericWheelAdapter): not the real library.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * Stand-in for the android-spinnerwheel library's numeric adapter; not the real library. Items are
 * the integers from minValue to maxValue, one apart.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
