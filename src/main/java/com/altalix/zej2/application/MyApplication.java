/*
 * Sets up process-wide state when the app starts and tracks open activities so they can all be
 * closed together. It also reports whether the app's process is in the foreground and whether
 * BlueService is running, both by querying ActivityManager.
 */
package com.altalix.zej2.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.util.ConfigHelper;
import com.altalix.zej2.util.MyUncaughtExceptionHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Assigned in onCreate, which the platform runs before any of the app's activities or services
	 * are created.
	 */
	public static MyApplication Instance;
	public static Activity currentActivity;

	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		Instance = this;
		ConfigHelper.CreateAppPath();
		MyUncaughtExceptionHandler.SetOnUncaughtExceptionHandler();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 添加Activity到列表
	 */
	public void addActivity(Activity activity) {
		// Adding the same activity twice keeps a single entry.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 从列表移除一个Activity
	 */
	public void remoteOneActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭列表中所有Activity
	 */
	public void removeAllActivity() {
		// Iterates over a copy so the loop is not disturbed if the list changes while activities
		// finish. Activities already finishing are skipped, and the list is emptied afterwards.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	public boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// With no process list there is nothing to match, so the answer is false.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public boolean isBLEServiceRunning() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so the class-name check cannot miss
		// BlueService in a long list.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo service : services) {
			if (service.service.getClassName().equals(BlueService.class.getName())) {
				return true;
			}
		}
		return false;
	}
}
