// Stand-in for the AMap map library (UiSettings): not the real library.
package com.amap.api.maps;

/**
 * Stand-in for the AMap map library's UI settings; not the real library. It keeps the settings.
 */
public class UiSettings {
	private boolean mScaleControlsEnabled = true;

	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
		mScaleControlsEnabled = enabled;
	}

	public boolean isScaleControlsEnabled() {
		return mScaleControlsEnabled;
	}
}
