package com.project.doctor.activity.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.project.doctor.util.Utils;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * A push notification was opened: its extras (JSON) carry the question's url, which DoctorReply
 * shows.
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		String extras = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.e(TAG, "notification opened, extras: " + extras);
		String url = null;
		try {
			Map<String, Object> map = Utils.parseJsonStr(extras);
			if (map != null && map.get("url") != null) {
				url = map.get("url").toString();
			}
		} catch (Exception e) {
			Log.e(TAG, "extras are not JSON: " + extras);
		}
		if (url == null || url.equals("")) {
			return;
		}
		Intent i = new Intent(context, DoctorReply.class);
		i.putExtra("url", url);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
