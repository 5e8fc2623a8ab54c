package com.altalix.zej2.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstRunHelper {

	private static final String PREFS_NAME = "FirstRun";
	private static final String GUIDE_DEV = "GuideDev";

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getIsFirstRun(Context context, String key) {
		return getSP(context).getBoolean(key, true);
	}

	public static void SetNotFirstRun(Context context, String key) {
		getSP(context).edit().putBoolean(key, false).commit();
	}

	public static void SetNotFirstGuideDev(Context context) {
		getSP(context).edit().putBoolean(GUIDE_DEV, false).commit();
	}
}
