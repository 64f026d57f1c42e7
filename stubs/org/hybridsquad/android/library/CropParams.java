// Stand-in for the PhotoCropper library (CropParams): not the real library.
package org.hybridsquad.android.library;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the PhotoCropper library's parameters (the variant with setUri(String)); not the
 * real library. uri is the file the cropped photo is written to: a file in the root of external
 * storage (as in the library), named after the string given to setUri, "crop_cache_file.jpg" until then.
 */
public class CropParams {
	public static final String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";

	/**
	 * Only uri is kept; the library's crop settings such as aspect, output size and format are
	 * missing.
	 */
	public Uri uri;

	public CropParams() {
		uri = buildUri(CROP_CACHE_FILE_NAME);
	}

	/**
	 * @param name file name of the result, e.g. a time stamp; ".jpg" is added when it has no
	 *             extension
	 */
	public void setUri(String name) {
		uri = buildUri(name.contains(".") ? name : name + ".jpg");
	}

	private static Uri buildUri(String fileName) {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
	}
}
