/*
 * At app start, sets up the request queue and the shared image loader before any activity runs.
 */
package com.project.xiyuan;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.project.doctor.util.RequestManager;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RequestManager.init(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Destroying first lets the default configuration replace any earlier one.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}
}
