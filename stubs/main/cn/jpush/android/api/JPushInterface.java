/*
 * Stand-in for the JPush push SDK, which can't run here: no push service is reached. It keeps
 * the alias and tags the app sets, answers success, and names the notification-opened action
 * and the extras key that the app's push receiver reads.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** The alias and tags last set; null leaves one unchanged, as the SDK does. */
	public static String alias;
	public static Set<String> tags;

	public static void setAliasAndTags(Context context, String alias,
			Set<String> tags, TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = tags;
		}
		callback.gotResult(0, JPushInterface.alias, JPushInterface.tags);
	}
}
