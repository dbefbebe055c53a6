/*
 * Static helpers for blank checks, push tag and alias validation, network state and short toasts.
 */
package com.project.xiyuan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.regex.Pattern;

public class ExampleUtil {
	private static final Pattern TAG_ALIAS = Pattern
			.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isEmpty(String s) {
		// Example: " NULL " trims to "NULL" and counts as empty, as do null and whitespace-only
		// text.
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}

	/** A push tag or alias: letters, digits, Chinese and _@!#$&*+=.| only. */
	public static boolean isValidTagAndAlias(String s) {
		// The + needs at least one character, so "" fails; a null argument throws
		// NullPointerException.
		return TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which is read as not connected.
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
