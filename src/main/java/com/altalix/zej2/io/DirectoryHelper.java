/*
 * Static helpers: CreateDir makes a path with any missing parents, skipping null or empty input;
 * GetParentDir returns File's parent path.
 */
package com.altalix.zej2.io;

import java.io.File;

public final class DirectoryHelper {

	public static void CreateDir(String strPath) {
		if (strPath == null || strPath.isEmpty()) {
			return;
		}
		File dir = new File(strPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static String GetParentDir(String strPath) {
		return new File(strPath).getParent();
	}
}
