package com.altalix.zej2.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.AlertMsgNoticeActivity;
import com.altalix.zej2.activity.LoginActivity;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.activity.MyHomeActivity;
import com.altalix.zej2.application.MyApplication;
import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.fragment.SmartFragment;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.RedPointNumberModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * The value 3 serves both as the notification id and as the badge number, so each new post
	 * replaces the last.
	 */
	private static final int NOTIFICATION_SHOW_SHOW_AT_MOST = 3;
	Context context;
	Intent intent;
	RedPointNumberModel reModel;
	private static final String TAG = "TAG";
	String ucode;
	/**
	 * Set only when the extras parse; otherwise it keeps its earlier value, or 0.
	 */
	int msgType;
	DBDao dbDao;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();

		String receiveExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		LogHelper.e("receiveExtra", receiveExtra);
		ucode = SPHelper.getString(context, Constants.UCODE, null);
		dbDao = new DBDao(context);
		// This has to run before the action dispatch below, because doNotify and clickNotify read
		// msgType from here.
		if (!MyHelper.isEmptyStr(receiveExtra)) {
			try {
				JSONObject jObject = new JSONObject(receiveExtra);
				// Only required to exist: a missing "content" key throws and skips the whole
				// counter update.
				jObject.getString("content");
				int nottype = jObject.getInt("nottype");
				msgType = nottype;
				String other = jObject.getString("other");
				if (!MyHelper.isEmptyStr(other)) {
					JSONObject jObject1 = new JSONObject(other);
					int bbsUpNumber = jObject1.getInt("bbsUpNumber");
					int sysMsgNumber = jObject1.getInt("sysMsgNumber");
					int bbsComtNumber = jObject1.getInt("bbsComtNumber");
					reModel = dbDao.getRedPointNumberModel(ucode);
					if (reModel != null) {
						// Notification payloads carry increments that are added to the stored
						// counts, whereas doCustom replaces them.
						reModel.bbsComtNumber += bbsComtNumber;
						reModel.sysMsgNumber += sysMsgNumber;
						reModel.bbsUpNumber += bbsUpNumber;
						// Type 7 sets the community-bind flag; any other type clears it.
						if (msgType == 7) {
							reModel.isMyHomeBind = true;
						} else {
							reModel.isMyHomeBind = false;
						}
					}

					dbDao.updRedpointNumberModel(reModel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i(TAG, "----------[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.i(TAG,
					"-----------------[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

			String customStr = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			doCustom(customStr);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			doNotify(msgType);
			startMusic();
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.i(TAG, "-----------[MyReceiver] 用户点击打开了通知");
			Log.i(TAG, "-----------main:" + MainActivity.isForeground
					+ ",alertmsg:" + AlertMsgNoticeActivity.isForeground
					+ ",DevF:" + SmartFragment.isForeground + ",mhome:"
					+ MyHomeActivity.isForeground);

			// Without extras, msgType was never set for this intent, so the click is ignored.
			if (!MyHelper.isEmptyStr(receiveExtra)) {
				clickNotify(msgType);
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.i(TAG,
					"----------[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.i(TAG, "----------[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.i(TAG, "------------[MyReceiver] Unhandled intent - "
					+ intent.getAction());
		}
	}

	/**
	 * Builds a local notification that falls back to fixed text when the title or alert is empty.
	 * It also replaces JPush's default builder with vibrate and lights.
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		NotificationCompat.Builder nManagerCompat = new NotificationCompat.Builder(
				context);
		Log.i(TAG, "login success----" + bundle);
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String msgs = bundle.getString(JPushInterface.EXTRA_ALERT);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		Log.i(TAG, "收到了自定义消息@@消息内容是:" + title);
		Log.i(TAG, "收到了自定义消息@@消息extra是:" + msgs);

		Intent mIntent = new Intent(context, MainActivity.class);
		mIntent.putExtras(bundle);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				mIntent, 0);
		BasicPushNotificationBuilder nnb = new BasicPushNotificationBuilder(
				context);

		// 设置默认振动和提示灯。

		nnb.notificationDefaults = Notification.DEFAULT_VIBRATE
				+ Notification.DEFAULT_LIGHTS;

		JPushInterface.setDefaultPushNotificationBuilder(nnb);
		nManagerCompat.setContentIntent(contentIntent).setAutoCancel(true)
				.setContentText(msgs == null || msgs.equals("") ? "您的报修单已被处理！"
						: msgs)
				.setContentTitle(title == null || title.equals("") ? "住E家" : title)
				.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(bitmap)
				.setNumber(NOTIFICATION_SHOW_SHOW_AT_MOST).setSound(null);

		Log.e(TAG, "processCustomMessage: extras----->" + extras);

		if (!TextUtils.isEmpty(extras)) {
			try {
				JSONObject extraJson = new JSONObject(extras);
				if (extraJson == null || extraJson.length() == 0) {
					nManagerCompat.setSound(null);
					Log.i(TAG, "extraJson对象为空");
				} else {
					extraJson.getString("sound");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nManager.notify(NOTIFICATION_SHOW_SHOW_AT_MOST,
				nManagerCompat.build());
	}

	/**
	 * Plays the raw sound once on the notification stream. This runs only after onReceive has set
	 * the context.
	 */
	public void startMusic() {
		AssetFileDescriptor file = context.getResources()
				.openRawResourceFd(R.raw.mc);
		MediaPlayer mPlayer = new MediaPlayer();

		try {
			mPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			// The player already holds the descriptor by this point, so closing it here does not
			// stop playback.
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
		mPlayer.setLooping(false);
		try {
			mPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.start();
	}

	/**
	 * Custom messages overwrite the red-point counts with absolute values. msgType here still
	 * comes from the extras parsed earlier in onReceive.
	 */
	private void doCustom(String customStr) {
		if (!MyHelper.isEmptyStr(customStr)) {
			try {
				JSONObject jObject = new JSONObject(customStr);
				jObject.getString("content");
				String other = jObject.getString("other");
				if (!MyHelper.isEmptyStr(other)) {
					JSONObject jObject1 = new JSONObject(other);
					int bbsUpNumber = jObject1.getInt("bbsUpNumber");
					int sysMsgNumber = jObject1.getInt("sysMsgNumber");
					int bbsComtNumber = jObject1.getInt("bbsComtNumber");
					reModel = dbDao.getRedPointNumberModel(ucode);
					if (reModel != null) {
						reModel.bbsComtNumber = bbsComtNumber;
						reModel.sysMsgNumber = sysMsgNumber;
						reModel.bbsUpNumber = bbsUpNumber;
						if (msgType == 7) {
							reModel.isMyHomeBind = true;
						} else {
							reModel.isMyHomeBind = false;
						}
					}

					dbDao.updRedpointNumberModel(reModel);
				}
				if (MainActivity.isForeground) {
					sendMyBroadcast("com.altalix.zej2.JPUSH_MAKEREDPOINT_SHOW");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the shared intent field; the refresh helpers fill it in, so this must run first.
	 */
	private void clickNotify(int msgType) {
		intent = new Intent();
		if (msgType == 1) {
			refreshAlertMsg();
		} else if (msgType == 2) {
			refreshDev();
		} else if (msgType == 3) {
			// Opens login only when no user code is stored and the login screen is not already
			// showing.
			if (MyHelper.isEmptyStr(SPHelper.getString(context, Constants.UCODE, null))
					&& !LoginActivity.isForeground) {
				intent.setClass(context, LoginActivity.class);
				intent.putExtra("Fpage",
						"jpushOtherLoginPage");
				intent.putExtra("myPageTag",
						"jpushOtherLoginPage");

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else if (msgType == 4 || msgType == 5 || msgType == 6) {
			refreshDev();
		} else if (msgType == 7) {
			// 社区绑定提示
			refreshCommunity();
		}
	}

	/**
	 * While the matching screen is showing, it is told by broadcast. Otherwise it is either left
	 * alone, flagged for later or told to show a red point.
	 */
	private void doNotify(int msgType) {
		if (msgType == 1) {// 系统消息
			if (AlertMsgNoticeActivity.isForeground) {
				sendMyBroadcast("com.altalix.zej2.JPUSH_SYSTEMMSG_RECEIVEMSG");
			} else {
				if (MainActivity.isForeground) {
					sendMyBroadcast("com.altalix.zej2.JPUSH_MAKEREDPOINT_SHOW");
				}
			}
		} else if (msgType == 2 || msgType == 4 || msgType == 5 || msgType == 6) {// 设备消息
			if (SmartFragment.isForeground) {
				sendMyBroadcast("com.altalix.zej2.JPUSH_DEVICE_TOREFRSH");
			} else {
				// Lets the device list refresh the next time it appears.
				Constants.ISREFRESHDEVFORBINDRESULT = true;
			}
		} else if (msgType == 3) {// 被踢
			if (MyApplication.Instance.isAppOnForeground()) {
				sendMyBroadcast("com.altalix.zej2.JPUSH_OTHER_LOGIN");
			}
		} else if (msgType == 7) {// 社区绑定提示
			reModel = dbDao.getRedPointNumberModel(ucode);
			// The open screen shows the bind prompt directly, so the stored bind flag is cleared.
			if (MyHomeActivity.isForeground) {
				sendMyBroadcast("com.altalix.zej2.JPUSH_COMMUNITY_BIND");
				reModel.isMyHomeBind = false;
				dbDao.updRedpointNumberModel(reModel);
			} else {
				if (AlertMsgNoticeActivity.isForeground) {
					sendMyBroadcast("com.altalix.zej2.JPUSH_SYSTEMMSG_RECEIVEMSG");
				} else if (MainActivity.isForeground) {
					sendMyBroadcast("com.altalix.zej2.JPUSH_MAKEREDPOINT_SHOW");
				}
			}
		}

	}

	/**
	 * FragmentTag 2 selects the device tab of MainActivity.
	 */
	private void refreshDev() {
		if (SmartFragment.isForeground) {
			sendMyBroadcast("com.altalix.zej2.JPUSH_DEVICE_TOREFRSH");
		} else {
			intent.setClass(context, MainActivity.class);
			intent.putExtra("FragmentTag", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * FragmentTag 1 selects the message tab of MainActivity.
	 */
	private void refreshAlertMsg() {

		if (AlertMsgNoticeActivity.isForeground) {
			sendMyBroadcast("com.altalix.zej2.JPUSH_SYSTEMMSG_RECEIVEMSG");
		} else {
			intent.setClass(context, MainActivity.class);
			intent.putExtra("FragmentTag", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	/**
	 * FragmentTag 4 selects the community tab of MainActivity.
	 */
	private void refreshCommunity() {
		if (MyHomeActivity.isForeground) {
			sendMyBroadcast("com.altalix.zej2.JPUSH_COMMUNITY_BIND");
		} else {
			intent.setClass(context, MainActivity.class);
			intent.putExtra("FragmentTag", 4);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * This sends only an action name with no extras, and receivers pick it out by the action
	 * string.
	 */
	private void sendMyBroadcast(String actionStr) {
		Intent msgIntent = new Intent();
		msgIntent.setAction(actionStr);
		context.sendBroadcast(msgIntent);// 发送广播通知界面更新
	}
}
