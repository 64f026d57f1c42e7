/*
 * Captures the activity window as a bitmap and crops off the status bar.
 */
package com.fennolio.handler.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * 截屏。
 */
public class ScreenUtils {

	/** 当前窗口的截图，去掉顶部状态栏 */
	public static Bitmap snapShotWithoutStatusBar(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		Bitmap bitmap = AppUtils.turnViewToBitmap(decorView);
		Rect frame = new Rect();
		decorView.getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height.
		int statusBarHeight = frame.top;
		// With no status bar, or a frame top beyond the bitmap, the full capture is returned
		// uncropped.
		if (statusBarHeight <= 0 || statusBarHeight >= bitmap.getHeight()) {
			return bitmap;
		}
		// A 1920-pixel capture with top 72 gives a 1848-pixel result; the full capture is
		// recycled, so only the cropped copy may be used.
		Bitmap snapShot = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(),
				bitmap.getHeight() - statusBarHeight);
		bitmap.recycle();
		return snapShot;
	}
}
