package com.project.doctor.view.autoscroll;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.project.doctor.util.ImageLoadOptions;
import com.project.xiyuan.R;

/** Loads banner pictures with Universal Image Loader ({@code ansdefault} while loading / on failure). */
public class Imageloader_homePager {

	/** Told when a picture is done: bitmap is the picture, or null when loading failed. */
	public interface ImageCallback {
		void imageLoaded(ImageView view, Bitmap bitmap);
	}

	/**
	 * Shows url in imageView; when done, callback (may be null) is run through handler.
	 */
	public static void displayImage(String url, final ImageView imageView,
			final Handler handler, final ImageCallback callback) {
		// Success and failure both end in done(), so the callback hears exactly once either way. A
		// cancelled load calls nothing, since the simple listener ignores it.
		ImageLoader.getInstance().displayImage(url, imageView,
				ImageLoadOptions.getOptions2(R.drawable.ansdefault),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						done(imageView, bitmap, handler, callback);
					}

					@Override
					public void onLoadingFailed(String uri, View view, FailReason reason) {
						done(imageView, null, handler, callback);
					}
				});
	}

	private static void done(final ImageView imageView, final Bitmap bitmap, Handler handler,
			final ImageCallback callback) {
		// With no callback, handler is never touched and may be null.
		if (callback == null) {
			return;
		}
		// Posted rather than called directly, so the callback runs on the handler's thread after
		// the loader's listener has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.imageLoaded(imageView, bitmap);
			}
		});
	}
}
