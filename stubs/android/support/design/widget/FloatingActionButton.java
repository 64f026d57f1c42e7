// Stand-in for the support design library (FloatingActionButton): not the real library.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for the design library's FloatingActionButton; not the real library. A plain
 * ImageButton (background and icon come from the layout).
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context) {
		super(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
