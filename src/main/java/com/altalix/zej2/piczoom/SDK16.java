/*
 * Calls View.postOnAnimation, which runs the runnable on the next animation frame; callers must
 * ensure API 16 or higher.
 */
package com.altalix.zej2.piczoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * SDK16级以上操作
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
