/*
 * Provides two display option sets for the image loader. Each is built on first request, then
 * reused from a static field, so every caller shares one instance. Both cache in memory and on
 * disk, scale to the exact target size, and decode as RGB_565, which uses two bytes per pixel
 * instead of four.
 */
package com.fennolio.handler.utils;

import android.graphics.Bitmap;

import com.fennolio.android.ijumpapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载参数：头像用 getOptions（空地址或加载失败时显示默认头像），活动图片用 getActivityOptions。
 */
public class ImageLoadOptions {

	private static DisplayImageOptions sOptions;
	private static DisplayImageOptions sActivityOptions;

	public static DisplayImageOptions getOptions() {
		if (sOptions == null) {
			// considerExifParams applies the EXIF orientation, so rotated camera photos appear
			// upright.
			sOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_default)
					.showImageForEmptyUri(R.drawable.head_default)
					.showImageOnFail(R.drawable.head_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return sOptions;
	}

	public static DisplayImageOptions getActivityOptions() {
		if (sActivityOptions == null) {
			// resetViewBeforeLoading clears the view first, so a reused list item does not show
			// its old picture while loading.
			sActivityOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading)
					.showImageForEmptyUri(R.drawable.loading)
					.showImageOnFail(R.drawable.loading)
					.resetViewBeforeLoading(true)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return sActivityOptions;
	}
}
