// Stand-in for the android-cropimage library (CropImage): not the real library.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the android-cropimage library's crop screen; not the real library. It has no UI:
 * it copies the source image (the intent's data) to the output uri (MediaStore.EXTRA_OUTPUT) and
 * returns RESULT_OK at once, or RESULT_CANCELED when the copy fails.
 */
public class CropImage extends Activity {
	private static final String TAG = "CropImage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri source = getIntent().getData();
		Uri target = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (source == null || target == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		try {
			// The image is copied as it is. Unlike the real crop screen, nothing is cropped or
			// scaled to the outputX and outputY extras.
			copy(source, target);
			setResult(RESULT_OK, new Intent(target.toString()));
		} catch (IOException e) {
			Log.e(TAG, "Copying " + source + " to " + target + " failed", e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private void copy(Uri source, Uri target) throws IOException {
		if ("file".equals(target.getScheme())) {
			File parent = new File(target.getPath()).getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
		}
		InputStream in = getContentResolver().openInputStream(source);
		if (in == null) {
			throw new FileNotFoundException("Cannot open " + source);
		}
		try {
			OutputStream out = getContentResolver().openOutputStream(target);
			if (out == null) {
				throw new FileNotFoundException("Cannot open " + target);
			}
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
