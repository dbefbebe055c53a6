/*
 * init must be called before any addRequest. Calling init again stops the previous queue and
 * starts a fresh one. A null tag leaves the request's own tag untouched.
 */
package com.project.doctor.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's one Volley queue. */
public class RequestManager {
	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
	}
}
