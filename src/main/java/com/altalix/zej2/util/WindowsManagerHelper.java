/*
 * Shows a full-screen translucent system-alert overlay inflated from a layout resource. display
 * rebuilds the window parameters through initParam before adding the view. A click on the overlay
 * removes it and calls FirstRunHelper.SetNotFirstGuideDev with the stored context.
 */
package com.altalix.zej2.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class WindowsManagerHelper {


	private Context context;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams params;
	
	public WindowsManagerHelper(Context context){
		this.context = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	private void initParam() {
		params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.format = PixelFormat.TRANSLUCENT;
		params.width =WindowManager.LayoutParams.FILL_PARENT;
		params.height =WindowManager.LayoutParams.FILL_PARENT;
	}
	
	
	public void display(int layoutId){
		initParam();
	    final View view = LayoutInflater.from(context).inflate(layoutId, null);
	    mWindowManager.addView(view, params);
	    view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickView) {
				// The parent check makes a second click after removal do nothing, so removeView is
				// not called on a view that is already detached.
				if (view.getParent() != null) {
					mWindowManager.removeView(view);
					FirstRunHelper.SetNotFirstGuideDev(context);
					
				}
			}
		});
	}
}
