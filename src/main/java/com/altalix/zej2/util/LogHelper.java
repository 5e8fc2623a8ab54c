/*
 * Writes error and info entries under one shared TAG, with the caller's tag as a prefix. Setting
 * isLog to false silences both.
 */
package com.altalix.zej2.util;

import android.util.Log;

public class LogHelper {

	public static boolean isLog = true;
	public static String TAG = "gxm";

	public static void e(String curTag, String message) {
		if (isLog)
			Log.e(TAG, curTag + "------" + message);
	}

	public static void i(String curTag, String message) {
		if (isLog)
			Log.i(TAG, curTag + "------" + message);
	}
}
