/*
 * Static UI helpers: start activities, show toasts, read and test strings, mask a key for display,
 * and rate-limit clicks. The overloads without an Activity start from
 * BaseActivity.CurrentBaseActivity, so that must point at a live activity when they are called.
 * isFastClick keeps one shared timestamp across all callers.
 */
package com.altalix.zej2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.altalix.zej2.activity.BaseActivity;

public class MyHelper {

	/**
	 * The window in milliseconds that isFastClick measures against.
	 */
	private static final int MIN_CLICK_DELAY_TIME = 5000;
	private static final int MIN_CLICK_DELAY_TIME2 = 6000;

	private static long lastClickTime = 0;

	public static void showActivity(Class<? extends Activity> activity2) {
		showActivity(BaseActivity.CurrentBaseActivity, activity2, false);
	}

	public static void showActivity(Activity activity, Class<? extends Activity> activity2) {
		showActivity(activity, activity2, false);
	}

	public static void showActivity(Class<? extends Activity> activity2, boolean bClearStack) {
		// With CLEAR_TOP, if the target is already in the task, the activities above it are
		// finished instead of a second copy being stacked. setFlags replaces any existing flags.
		Intent intent = new Intent(BaseActivity.CurrentBaseActivity, activity2);
		if (bClearStack)
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		BaseActivity.CurrentBaseActivity.startActivity(intent);

	}

	public static void showActivity(Activity activity, Class<? extends Activity> activity2, boolean bClearStack) {
		Intent intent = new Intent(activity, activity2);
		if (bClearStack)
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		activity.startActivity(intent);
	}


	public static void ShowToast(Context context, String txt) {
		if (context != null)
			Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();

	}


	public static void ShowToastLongShow(Context context, String txt) {
		if (context != null)
			Toast.makeText(context, txt, Toast.LENGTH_LONG).show();

	}
	
	
	

	public static String getEdString(EditText editText) {
		return editText.getText().toString().trim();
	}

	public static boolean isEmptyStr(String s) {
		return (s == null || s.equals("")) ? true : false;
	}

	public static String showBtKey(String btKey) {
		String showBtKey = "(" + btKey + ")";
		// Wraps the key in parentheses and replaces characters 4-7 of that string with asterisks,
		// so "ABCDEFGH" becomes "(ABC****H)". The key needs at least 6 characters, or substring
		// throws.
		String result = showBtKey.substring(0, 4) + "****" + showBtKey.substring(8, showBtKey.length());
		return result;
	}


	/**
	 * Returns true when 5000 ms or more have passed since the previous call, and also on the first
	 * call because lastClickTime starts at 0. Every call resets the timestamp, so taps closer
	 * together than that keep returning false.
	 */
	public static boolean isFastClick() {
		boolean flag = false;
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
			flag = true;
		}
		lastClickTime = curClickTime;
		return flag;
	}


}
