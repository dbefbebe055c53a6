/*
 * Only the notification-opened action is handled, and every other broadcast is ignored. The JPush
 * extra string is parsed with Utils.parseJsonStr and its url value is passed on as DoctorReply's
 * url extra. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context has no activity task to
 * start into.
 */
package com.project.doctor.activity.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.project.doctor.util.Utils;

import cn.jpush.android.api.JPushInterface;

/**
 * A push notification was opened: its extras (JSON) carry the question's url, which DoctorReply
 * shows.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String extras = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
			Intent i = new Intent(context, DoctorReply.class);
			i.putExtra("url", Utils.parseJsonStr(extras).get("url").toString());
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
