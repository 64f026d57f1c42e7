// Stand-in for the android-cropimage library (CropImageIntentBuilder): not the real library.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the android-cropimage library's intent builder; not the real library. The intent
 * starts the stand-in CropImage screen, which hands the source image back as the crop result.
 */
public class CropImageIntentBuilder {
	private static final String EXTRA_OUTPUT_X = "outputX";
	private static final String EXTRA_OUTPUT_Y = "outputY";
	private static final String EXTRA_OUTLINE_COLOR = "outlineColor";

	private final int outputX;
	private final int outputY;
	private final Uri saveUri;
	private int outlineColor = 0xFFFF8800;
	private Uri sourceImage;

	/**
	 * @param outputX width of the result in pixels
	 * @param outputY height of the result in pixels
	 * @param saveUri where the result is written
	 */
	public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	public CropImageIntentBuilder setOutlineColor(int color) {
		outlineColor = color;
		return this;
	}

	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, CropImage.class);
		intent.putExtra(EXTRA_OUTPUT_X, outputX);
		intent.putExtra(EXTRA_OUTPUT_Y, outputY);
		intent.putExtra(EXTRA_OUTLINE_COLOR, outlineColor);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		if (sourceImage != null) {
			intent.setData(sourceImage);
		}
		return intent;
	}
}
