/*
 * Builds Universal Image Loader display options. Both builders cache in memory and on disk and
 * decode as RGB_565, two bytes a pixel with no alpha. getOptions2 adds one placeholder drawable.
 */
package com.project.doctor.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoadOptions {

	public static DisplayImageOptions getOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** Shows drawable while loading, for an empty url and when loading fails. */
	public static DisplayImageOptions getOptions2(int drawable) {
		return new DisplayImageOptions.Builder().showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable).showImageOnFail(drawable)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
