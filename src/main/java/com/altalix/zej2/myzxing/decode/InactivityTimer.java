/*
 * Finishes the activity after five idle minutes, using a background task that sleeps and then
 * calls finish. Each onActivity cancels the old task and starts a new one, which restarts the
 * wait. A battery receiver, registered in onResume and removed in onPause, restarts the wait on
 * battery power and cancels it while plugged in. shutdown cancels the task but does not
 * unregister, so each onResume still needs its onPause.
 */
package com.altalix.zej2.myzxing.decode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;

import com.altalix.zej2.myzxing.common.executor.AsyncTaskExecInterface;
import com.altalix.zej2.myzxing.common.executor.DefaultAsyncTaskExecInterface;

/*
 * 使用电池时，扫描界面 5 分钟无操作就关闭，避免一直开着相机耗电
 */
public final class InactivityTimer {

	/**
	 * 300,000 ms.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final AsyncTaskExecInterface taskExec = new DefaultAsyncTaskExecInterface();
	private final BroadcastReceiver powerStatusReceiver = new PowerStatusReceiver();
	private InactivityAsyncTask inactivityTask;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		// The timer starts at construction, before onResume registers the receiver.
		onActivity();
	}

	public synchronized void onActivity() {
		cancel();
		inactivityTask = new InactivityAsyncTask();
		taskExec.execute(inactivityTask);
	}

	public synchronized void onPause() {
		cancel();
		activity.unregisterReceiver(powerStatusReceiver);
	}

	public synchronized void onResume() {
		activity.registerReceiver(powerStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		onActivity();
	}

	private synchronized void cancel() {
		AsyncTask<?, ?, ?> task = inactivityTask;
		if (task != null) {
			// cancel(true) interrupts the sleeping thread, so doInBackground returns without
			// calling finish.
			task.cancel(true);
			inactivityTask = null;
		}
	}

	public void shutdown() {
		cancel();
	}

	private final class PowerStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// 0 表示使用电池
				boolean onBatteryNow = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
				if (onBatteryNow) {
					// ACTION_BATTERY_CHANGED is sticky, so registering in onResume delivers it at
					// once and the wait may restart a second time.
					InactivityTimer.this.onActivity();
				} else {
					InactivityTimer.this.cancel();
				}
			}
		}
	}

	private final class InactivityAsyncTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... objects) {
			try {
				Thread.sleep(INACTIVITY_DELAY_MS);
				// finish is called from the background thread.
				activity.finish();
			} catch (InterruptedException e) {
				// 被取消，继续扫描
			}
			return null;
		}
	}

}
