// Stand-in for the JPush push service client (cn.jpush.android.api), not available here.
// The action/extra strings are JPush's public broadcast contract; push messages reach the app's
// receiver as these broadcasts (deliver). Setting an alias is answered as the service would after registering.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/**
	 * Answers the callback with code 0 (success) on the main thread.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	private static int notificationId;

	/**
	 * Delivers a push message as the service does, from JSON. With "message" it is a custom message,
	 * broadcast as MESSAGE_RECEIVED; else a notification: shown in the status bar with "title" (the
	 * app's name if none) and "alert", broadcast as NOTIFICATION_RECEIVED, and a tap on it is broadcast
	 * as NOTIFICATION_OPENED. "extras" (and a "message" that is an object) travel as JSON text.
	 */
	public static void deliver(Context context, String json) throws JSONException {
		JSONObject push = new JSONObject(json);
		Bundle extras = new Bundle();
		extras.putString(EXTRA_TITLE, push.optString("title", null));
		extras.putString(EXTRA_EXTRA, push.has("extras") ? push.get("extras").toString() : null);
		if (push.has("message")) {
			extras.putString(EXTRA_MESSAGE, push.get("message").toString());
			context.sendBroadcast(broadcast(context, ACTION_MESSAGE_RECEIVED, extras));
			return;
		}
		String alert = push.optString("alert", "");
		extras.putString(EXTRA_ALERT, alert);
		String title = push.optString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		int id = ++notificationId;
		PendingIntent tap = PendingIntent.getBroadcast(context, id, broadcast(context, ACTION_NOTIFICATION_OPENED, extras),
				PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title).setContentText(alert).setContentIntent(tap).setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
		context.sendBroadcast(broadcast(context, ACTION_NOTIFICATION_RECEIVED, extras));
	}

	private static Intent broadcast(Context context, String action, Bundle extras) {
		return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName()).putExtras(extras);
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
	}
}
