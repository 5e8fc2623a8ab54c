/*
 * Installs a process-wide default handler for uncaught throwables. The handler writes each stack
 * trace to a timestamped text file in a folder named after the app under the public Downloads
 * directory. Afterwards it passes the throwable on to the previously installed handler only when
 * it came from the thread named "main".
 */
package com.altalix.zej2.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

public class MyUncaughtExceptionHandler {

	public static void SetOnUncaughtExceptionHandler() {
		// Replaces the default handler and passes main thread throwables on to the previous one.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

					@Override
					public void uncaughtException(Thread t, Throwable e) {
						e.printStackTrace();
						String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/"
								+ Constants.AppName;
						// The millisecond timestamp gives each crash its own file name.
						String fileTitle = DateTimeHelper.getCurrentDateTime7() + ".txt";
						String filePath = path + "/" + fileTitle;
						PrintWriter pw = null;

						try {
							File file1 = new File(path);
							// mkdir creates only the last folder, so this relies on the Downloads
							// directory already existing.
							if (!file1.isDirectory())
								file1.mkdir();
							if (new File(filePath).exists()) {
								new File(filePath).createNewFile();
							}

							// PrintWriter creates the file or truncates it. If it cannot open the
							// file, the FileNotFoundException branch below logs the message.
							pw = new PrintWriter(filePath);
							e.printStackTrace(pw);
							pw.flush();
							pw.close();

						} catch (FileNotFoundException e1) {
							LogHelper.i("exception", e1.getMessage());
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						// Throwables from other threads stop here after being logged, so the
						// previous handler never sees them.
						if (t.getName().compareToIgnoreCase("main") == 0) {
							if (previousHandler != null) {
								previousHandler.uncaughtException(t, e);
							}
						}
					}
				});
	}
}
