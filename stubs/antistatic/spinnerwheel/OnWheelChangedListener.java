// Stand-in for the android-spinnerwheel library (OnWheelChangedListener): not the real library.
package antistatic.spinnerwheel;

/**
 * Stand-in for the android-spinnerwheel library's change listener; not the real library.
 */
public interface OnWheelChangedListener {
	/**
	 * Called when the current item of the wheel changes.
	 */
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
