// Stand-in for the PhotoCropper library (CropHandler): not the real library.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.net.Uri;

/**
 * Stand-in for the PhotoCropper library's result callback; not the real library.
 */
public interface CropHandler {

	/** The picked photo has been saved to the CropParams uri, which is passed here. */
	void onPhotoCropped(Uri uri);

	void onCropCancel();

	void onCropFailed(String message);

	CropParams getCropParams();

	Activity getContext();
}
