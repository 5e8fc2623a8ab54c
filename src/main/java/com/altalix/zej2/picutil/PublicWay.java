/*
 * Shares a global list of activities and a mutable limit of 9 across the app.
 */
package com.altalix.zej2.picutil;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static int NOTES_MAX_NUM9 = 9;
}
