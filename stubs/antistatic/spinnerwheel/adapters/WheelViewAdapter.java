// Stand-in for the android-spinnerwheel library (WheelViewAdapter): not the real library.
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the android-spinnerwheel library's adapter interface; not the real library.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * @param convertView a view made earlier by this adapter to reuse, or null
	 * @return the view for the item, or null when the index is out of range
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
