/*
 * Static helpers: a loading dialog built in code, a fastjson parse of object text into a map, and
 * a mobile number check.
 */
package com.project.doctor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.project.xiyuan.R;

import java.util.Map;
import java.util.regex.Pattern;

public class Utils {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** A waiting dialog: a spinner and msg. */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		TextView tipText = new TextView(context);
		tipText.setText(msg);
		layout.addView(tipText);
		// The dialog is only built, not shown; the caller must call show() and later dismiss it.
		Dialog loadingDialog = new Dialog(context, R.style.flashbuyDialog);
		loadingDialog.setContentView(layout);
		return loadingDialog;
	}

	public static Map<String, Object> parseJsonStr(String jsonStr) {
		// The empty anonymous subclass keeps the Map<String, Object> type past erasure, so
		// fastjson can read it.
		return JSON.parseObject(jsonStr,
				new TypeReference<Map<String, Object>>() {
				});
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobileNO(String mobile) {
		// Example: "13800000000" matches; "1380000000", ten digits, fails.
		return MOBILE.matcher(mobile).matches();
	}
}
