/*
 * One instance can be both the button listener and the cancel listener of a dialog. Either
 * callback calls finish on the stored activity, ignoring the dialog and the button index.
 */
package com.altalix.zej2.myzxing.decode;

import android.app.Activity;
import android.content.DialogInterface;

/*
 * 点击对话框按钮或取消对话框时关闭界面
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activityToFinish.finish();
	}

}
