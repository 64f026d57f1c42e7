/*
 * Static bitmap helpers for avatars; each call returns a new bitmap or writes one to disk and
 * keeps no state between calls.
 */
package com.fennolio.handler.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片处理：圆角、旋转、保存为 PNG。
 */
public class PhotoUtil {

	/** 圆角图片，圆角半径 pixels */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel, so the cut-away corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded rectangle is drawn first as a mask; with SRC_IN, the bitmap drawn next keeps
		// only the pixels that fall inside it.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 将图片旋转 degree 度 */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering smooths the rotated result; at 90 or 270 degrees width and height swap, so
		// 400x300 becomes 300x400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 保存为 dirPath + fileName + ".png"，目录不存在时创建；isDelete 为 true 时先删掉同名旧文件。
	 */
	public static void saveBitmap(String dirPath, String fileName, Bitmap bitmap, boolean isDelete) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			// If the directory cannot be created, opening the stream throws and the error is
			// printed.
			dir.mkdirs();
		}
		File file = new File(dir, fileName + ".png");
		if (isDelete && file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect; IO errors are printed and
			// not rethrown, so the method returns normally either way.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
