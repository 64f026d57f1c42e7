// Stand-in for the MPAndroidChart 2.1 library (ComponentBase): not the real library.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Stand-in for MPAndroidChart 2.1's chart component base; not the real library.
 */
public abstract class ComponentBase {
	private boolean mEnabled = true;
	private Typeface mTypeface;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setTypeface(Typeface typeface) {
		mTypeface = typeface;
	}

	public Typeface getTypeface() {
		return mTypeface;
	}
}
