/*
 * Static wrappers around one private SharedPreferences file named by Constants.AppName. Each
 * getter returns the stored value or the given default. Each writer opens an editor and calls
 * commit, so the value is written before the call returns.
 */
package com.altalix.zej2.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.altalix.zej2.util.Constants;

public class SPHelper {

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(Constants.AppName, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSP(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit blocks the calling thread until the write finishes.
		getSP(context).edit().putString(key, value).commit();
	}

	/**
	 * Reading a key that was stored under another type throws ClassCastException, so each key must
	 * always keep the same type.
	 */
	public static int getInt(Context context, String key, int defValue) {
		return getSP(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getSP(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSP(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getSP(context).edit().putBoolean(key, value).commit();
	}

	public static void remove(Context context, String key) {
		getSP(context).edit().remove(key).commit();
	}
}
