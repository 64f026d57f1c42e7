// Stand-in for the appcompat-v7 library (AppCompatButton): not the real library.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for appcompat-v7's AppCompatButton; not the real library. A plain Button.
 */
public class AppCompatButton extends Button {

	public AppCompatButton(Context context) {
		super(context);
	}

	public AppCompatButton(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.buttonStyle);
	}

	public AppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
