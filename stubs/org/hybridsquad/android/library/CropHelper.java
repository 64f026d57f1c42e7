// Stand-in for the PhotoCropper library (CropHelper): not the real library.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the PhotoCropper library's helper; not the real library. There is no crop screen:
 * the picked image (from the gallery, or the camera's output file) is handed back as the crop
 * result, copied to CropParams.uri.
 */
public class CropHelper {
	public static final String TAG = "CropHelper";

	/** Request code of the gallery pick (the library's crop request) */
	public static final int REQUEST_CROP = 127;
	/** Request code of the camera capture */
	public static final int REQUEST_CAMERA = 128;

	private CropHelper() {
	}

	public static Intent buildCaptureIntent(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	/**
	 * params is ignored: no crop extras or output uri are set, unlike the library, whose picker
	 * crops into params.uri.
	 */
	public static Intent buildCropFromGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Handles the result of a request started with REQUEST_CROP (gallery) or REQUEST_CAMERA;
	 * other request codes are left alone.
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null) {
			return;
		}
		if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		CropParams params = handler.getCropParams();
		if (params == null || params.uri == null) {
			handler.onCropFailed("CropParams is null");
			return;
		}
		Uri source = data != null && data.getData() != null ? data.getData() : params.uri;
		try {
			if (!source.equals(params.uri)) {
				copy(handler.getContext(), source, params.uri);
			} else if (!new File(params.uri.getPath()).exists()) {
				handler.onCropFailed("No image at " + params.uri);
				return;
			}
		} catch (IOException e) {
			Log.e(TAG, "Copying the picked image failed", e);
			handler.onCropFailed(e.getMessage());
			return;
		}
		handler.onPhotoCropped(params.uri);
	}

	private static void copy(Context context, Uri source, Uri target) throws IOException {
		File out = new File(target.getPath());
		File parent = out.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = context.getContentResolver().openInputStream(source);
		if (in == null) {
			throw new FileNotFoundException("Cannot open " + source);
		}
		try {
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			} finally {
				os.close();
			}
		} finally {
			in.close();
		}
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Decoding " + uri + " failed", e);
			return null;
		}
	}
}
