/*
 * Runs the scan screen that asks a lock for its details over Bluetooth while a spinner rotates,
 * then hands the reply to the detail screen. Each resume sets the lock-request flags in Constants,
 * starts the BLE server when Bluetooth is on, and arms a one-shot timeout on the shared Timer. The
 * timeout runs off the main thread, so it reports through the Handler, and the tag1/tag2 pair
 * decides whether that report may open the rescan dialog. A detail broadcast forwards the result
 * and finishes, Bluetooth off/on broadcasts stop or restart the scan, and back clears every
 * request flag before finishing.
 */
package com.altalix.zej2.devActivity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.application.MyApplication;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class AloneReqDetailScanActivity extends BaseActivity implements OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private ImageView ivScan;
	private Btn2BackDialog scanDialog, btn1BackDialog;
	/**
	 * tag1 lets timeout message 1 (first scan) show the rescan dialog and tag2 lets message 2 (a
	 * user-started rescan) do so; onPause clears both so no dialog opens while the screen is
	 * hidden.
	 */
	private boolean tag1, tag2;
	private Animation animation;
	/**
	 * One Timer thread runs every scan timeout; onDestroy cancels it, which drops any timeout
	 * still pending.
	 */
	Timer timer = new Timer();
	/**
	 * Holds the most recent timeout so initScan can cancel it before arming another.
	 */
	private TimerTask scanTask;

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The received intent is reused for the next screen, with the RESULT extra copied back
			// onto it; the forward is skipped while Constants.ISALONEDETAILACTIVITYSHOW is true.
			if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETDETAIL")) {
				if (!Constants.ISALONEDETAILACTIVITYSHOW) {
					animation.cancel();
					String result = intent.getStringExtra("RESULT");
					intent.setClass(AloneReqDetailScanActivity.this, AloneLockDetailActivity.class);
					intent.putExtra("RESULT", result);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing state extra falls back to BluetoothAdapter.ERROR, which checkBTState
				// ignores.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				checkBTState(state);
			}
		};
	};

	/**
	 * Runs on the main thread, so timeout tasks from the Timer thread can open dialogs through it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				if (tag1) {
					rescanDialog();
				}
				break;
			}
			case 2:
				if(tag2){
					rescanDialog();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alone_req_detail_scan);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initEvent();
		registerBro();
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.scan_title);
		ivScan = (ImageView) findViewById(R.id.ivScan);
		animation = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		// The spinner starts 400 ms after the views are bound, posted to the same Handler as the
		// timeout messages.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearInterpolator lin = new LinearInterpolator();
				animation.setInterpolator(lin);
				ivScan.startAnimation(animation);
			}
		}, 400);
	}

	/**
	 * Called from every onResume and after Bluetooth comes back on, so each call arms a fresh scan
	 * timeout.
	 */
	private void initData() {
		Constants.DOALONELOCK = true;
		Constants.DOALONELOCK_REQDETAIL = true;
		initScan();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack: {
			back();
			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// A repeat count of zero limits back() to the first key-down event, so holding the key
		// does not run it again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			back();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Clears all four lock-request flags and broadcasts BLE_DOALONELOCK with 1 before stopping the
	 * server, so no request stays marked active once the screen closes.
	 */
	private void back() {
		animation.cancel();
		Constants.DOALONELOCK = false;
		Constants.DOALONELOCK_REQDETAIL = false;
		Constants.DOALONELOCK_REQRENAME = false;
		Constants.DOALONELOCK_REQUNBIND = false;
		broadcastUpdate("com.altalix.elvt.BLE_DOALONELOCK", 1);
		stopServer();
		finish();
	}

	private void registerBro() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETDETAIL");
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(broadcastReceiver, filter);
	}

	private void checkBTState(int state) {
		switch (state) {
		// When Bluetooth turns off, the server stops and the user is asked to turn it back on.
		case BluetoothAdapter.STATE_OFF: {
			stopServer();
			turnBtDialog();
			break;
		}
		case BluetoothAdapter.STATE_ON: {
			if (btn1BackDialog.isDialogShow()) {
				btn1BackDialog.dismiss();
			}
			// The scan restarts only if the BLE service is no longer running, so a scan already in
			// progress is not started twice.
			if (!MyApplication.Instance.isBLEServiceRunning()) {
				initData();
			}
			break;
		}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		tag1 = false;
		tag2 = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(broadcastReceiver);
		timer.cancel();
		animation.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		tag1=true;
		// A new resume always counts as a first scan, so only message 1 may prompt until the user
		// picks rescan.
		tag2=false;
		initData();
	}

	private void initScan() {
		if (!bluetoothUtil.isBluetoothEnabled()) {
			turnBtDialog();
		} else {
			startServer();
		}
		// Cancelling the earlier task stops timeouts from stacking when the screen resumes more
		// than once.
		if (scanTask != null) {
			scanTask.cancel();
		}
		// The delay is Constants.dialogDelayTime multiplied by 1000 because schedule takes
		// milliseconds; if Constants.DOALONELOCK_SCANED is still false when it fires, the server
		// stops and message 1 is sent, but only while Bluetooth is enabled.
		timer.schedule(scanTask = new TimerTask() {
			@Override
			public void run() {
				if (!Constants.DOALONELOCK_SCANED) {
					stopServer();
					if (bluetoothUtil.isBluetoothEnabled()) {
						handler.sendEmptyMessage(1);
					}
				}
			}
		}, Constants.dialogDelayTime * 1000);
	}

	/**
	 * A new dialog is built only when none exists or the last one is no longer showing, so
	 * repeated timeouts never stack dialogs.
	 */
	private void rescanDialog() {
		if (scanDialog != null) {
			if (!scanDialog.isDialogShow()) {
				showRescanDialog();
			}
		} else {
			showRescanDialog();
		}
	}

	private void showRescanDialog() {
		scanDialog = new Btn2BackDialog(this);
		scanDialog.setKeyBackInuse();
		scanDialog.setDialogContent(getString(R.string.rescanbt_title), getString(R.string.rescanbt_button),
				getString(R.string.cancel));
		scanDialog.rightBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scanDialog.dismiss();
				finish();
			}
		});
		scanDialog.leftBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scanDialog.dismiss();
				// The rescan button starts BlueService directly, then swaps the tags so that only
				// message 2 from its own timeout can reopen this dialog.
				Intent intent = new Intent(AloneReqDetailScanActivity.this, BlueService.class);
				startService(intent);
				tag1=false;
				tag2=true;
				timer.schedule(scanTask = new TimerTask() {
					@Override
					public void run() {
						if (!Constants.DOALONELOCK_SCANED) {
							stopServer();
							if (bluetoothUtil.isBluetoothEnabled()) {
								handler.sendEmptyMessage(2);
							}
						}
					}
				}, Constants.dialogDelayTime * 1000);
			}
		});
	}

	/**
	 * The left button sends the user to settings; the right one closes the screen.
	 */
	private void turnBtDialog() {
		btn1BackDialog = new Btn2BackDialog(this);
		btn1BackDialog.setKeyBackInuse();
		btn1BackDialog.setDialogContent(getString(R.string.turnbt_title), getString(R.string.turnbt_button),
				getString(R.string.cancel));
		btn1BackDialog.leftBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn1BackDialog.dismiss();
				openSetting();
			}
		});
		btn1BackDialog.rightBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn1BackDialog.dismiss();
				finish();
			}
		});
	}

}
