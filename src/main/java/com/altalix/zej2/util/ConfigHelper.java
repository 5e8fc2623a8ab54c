/*
 * Holds app-wide name and path settings. Both paths start empty, so CreateAppPath must run before
 * either is read; it asks the application for its private Log and Update directories and records
 * their absolute paths.
 */
package com.altalix.zej2.util;

import android.content.Context;

import com.altalix.zej2.application.MyApplication;
import com.altalix.zej2.io.DirectoryHelper;

public class ConfigHelper {

	public static String AppName = Constants.AppName;
	public static String AppLogPath = "";
	public static String AppUpdatePath = "";

	public static void CreateAppPath() {
		// Relies on MyApplication.Instance already being set, because the application context
		// supplies the private directory.
		AppLogPath = MyApplication.Instance.getDir("Log", Context.MODE_PRIVATE).getAbsolutePath();
		DirectoryHelper.CreateDir(AppLogPath);
		AppUpdatePath = MyApplication.Instance.getDir("Update", Context.MODE_PRIVATE).getAbsolutePath();
		DirectoryHelper.CreateDir(AppUpdatePath);
	}
}
