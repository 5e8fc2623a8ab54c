// Stand-in for the JPush push service client (cn.jpush.android.api), not available here:
// the settings of the notifications the service would show.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
