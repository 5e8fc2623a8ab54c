/*
 * Waits for a standalone lock to be found over Bluetooth during binding, then registers the
 * binding with the server. onResume makes sure Bluetooth is on, starts BlueService and arms a
 * timer; if Constants.DOALONELOCK_SCANED is still false when the timer fires, the service is
 * stopped and a rescan dialog is offered. Bind results arrive as broadcasts. A successful bind or
 * a receive-bind event sends the lock QR code and a role to the server on a background thread, and
 * the handler turns the result code into AloneLockResultActivity. tag1 and tag2 decide which timer
 * may show the rescan dialog, and onPause clears both.
 */
package com.altalix.zej2.devActivity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.dialog.Btn1BackDialog;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.CircleImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

public class AloneLockBindScanActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private ImageView ivBack;
	private CircleImageView cIvHead;
	private ImageView ivScan;

	private Animation animation;

	private Btn2BackDialog scanDialog1;
	/**
	 * Holds the dialog asking the user to turn Bluetooth on.
	 */
	private Btn2BackDialog btn1BackDialog;
	/**
	 * tag1 lets the first scan timeout (message 1) show the rescan dialog and tag2 does the same
	 * for a rescan timeout (message 11); only one of them is true at a time, and neither while
	 * paused.
	 */
	private boolean tag1;
	private boolean tag2;

	/**
	 * One timer thread serves the first scan and every rescan; it is cancelled in onDestroy, after
	 * which it accepts no new tasks.
	 */
	Timer timer = new Timer();
	private TimerTask scanTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alone_lock_bind_scan);
		CurrentBaseActivity = this;
		addActivityList(this);
		intiView();
		registerBro();
		initEvent();
	}

	private void initData() {
		// 启动蓝牙服务
		if (!bluetoothUtil.isBluetoothEnabled()) {
			// Avoids stacking a second turn-on dialog over one already showing.
			if (btn1BackDialog == null || !btn1BackDialog.isDialogShow()) {
				turnBtDialog();
			}
		} else {
			Intent bleSer = new Intent(this, BlueService.class);
			startService(bleSer);
		}
		// Cancelling the previous task keeps a re-run, for example after Bluetooth turns on, from
		// leaving two timeouts armed.
		if (scanTask != null) {
			scanTask.cancel();
		}
		// 扫描开锁的Timer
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

	private void intiView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.scan);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivScan = (ImageView) findViewById(R.id.ivScan);
		cIvHead = (CircleImageView) findViewById(R.id.cIvHead);
		animation = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		// The rotation starts 400 ms after creation, and the linear interpolator makes the scan
		// icon turn at constant speed.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				LinearInterpolator lin = new LinearInterpolator();
				animation.setInterpolator(lin);
				ivScan.startAnimation(animation);
			}
		}, 400);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			backDialog();
			break;
		default:
			break;
		}
	}

	private void registerBro() {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.altalix.elvt.BLE_DOALONELOCK_BINDRESULT");
		intentFilter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RECEIVEBINDRESULT");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_BINDRESULT")) {
				// State 1 leads to the server update with the bind role, -2 shows the code error
				// and the failure page, and -1 opens the already-bound dialog; other values are
				// ignored.
				int state = intent.getIntExtra("state", 0);
				if (state == 1) {
					if (NetworkStatusHelper.IsNetworkAvailable(CurrentBaseActivity)) {
						updServer(Constants.ALONELOCKQR, Constants.ALONELOCKBIND_ROLE);
					} else {
						MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.check_network));
					}
				} else if (state == -2) {
					MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.alone_codeerr));
					toResultPge(-1);
				} else if (state == -1) {
					bindedDialog();
				}
			} else if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RECEIVEBINDRESULT")) {
				// The flag is cleared before the server call, and this path sends role 2 instead
				// of ALONELOCKBIND_ROLE.
				Constants.DOALONELOCK_RECEIVEBIND = false;
				if (NetworkStatusHelper.IsNetworkAvailable(CurrentBaseActivity)) {
					updServer(Constants.ALONELOCKQR, "2");
				} else {
					MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.check_network));
				}
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// ERROR is the default when the extra is missing, and it matches neither case in
				// checkBTState.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				checkBTState(blueState);
			}

		}
	};

	/**
	 * Created with the activity on the main thread, so work posted from the timer and server
	 * threads is handled here. Codes 0, 9, 14 and 15 close the loading dialog and open the result
	 * page, 14 with success (1) and the others with -1, and 9 also logs out. Code 2 only shows a
	 * toast, and 1 and 11 are scan timeouts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				toResultPge(-1);
				break;
			case 1:
				if (tag1) {
					rescanDialog();
				}
				break;
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(AloneLockBindScanActivity.this, "已被绑");
				break;
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				toResultPge(-1);
				loginOut();
				break;
			case 11:
				// 重新扫描时的Timer
				if (tag2) {
					rescanDialog();
				}
				break;
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				toResultPge(1);
				break;
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				toResultPge(-1);
				break;
			}
		}
	};

	private void checkBTState(int state) {
		switch (state) {
		case BluetoothAdapter.STATE_OFF:
			stopServer();
			turnBtDialog();
			break;
		case BluetoothAdapter.STATE_ON:
			if (btn1BackDialog != null && btn1BackDialog.isDialogShow()) {
				btn1BackDialog.dismiss();
			}
			// Turning Bluetooth on restarts the service and the scan timer through initData.
			initData();
			break;
		}
	}

	/**
	 * Shows the loading dialog on the main thread, then makes the blocking server call on a new
	 * thread. An empty result posts 0, and result codes 14, 15, 2 and 9 are forwarded under the
	 * same message numbers; any other code posts nothing.
	 */
	private void updServer(String qrcode, String role) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.bindAloneLock(ucode, qrcode, role);
				LogHelper.i("bindAloneLock", result);
				if (!MyHelper.isEmptyStr(result)) {
					// getRawType yields the SimpleModel class, so Gson parses the reply into that
					// class.
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);
					int result_code = simpleModel.data.result_code;
					if (result_code == 14) {
						handler.sendEmptyMessage(14);
					} else if (result_code == 15) {
						handler.sendEmptyMessage(15);
					} else if (result_code == 2) {
						handler.sendEmptyMessage(2);
					} else if (result_code == 15) {
						handler.sendEmptyMessage(15);
					} else if (result_code == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new scan and timeout start on every resume, and the first timeout may show the rescan
		// dialog.
		tag1 = true;
		tag2 = false;
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing both tags keeps timeouts that fire in the background from opening a dialog,
		// while the timer itself keeps running.
		tag1 = false;
		tag2 = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		stopServer();
		// Stopping the timer and the animation means no scan task fires after the screen is
		// destroyed.
		timer.cancel();
		animation.cancel();
	}

	// 重写返回键的点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event is intercepted to ask for confirmation, and key repeats fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backDialog();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void toResultPge(int state) {
		// Reuses the inherited intent, passing myPageTag 1 for success or -1 for failure, and
		// finishes so back does not return to the scan.
		intent.setClass(this, AloneLockResultActivity.class);
		intent.putExtra("myPageTag", state);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	private void bindedDialog() {
		// Shown for state -1; its only button disconnects from the lock with disConnectDevByCmd(0)
		// and then closes the screen the same way as a cancelled bind.
		final Btn1BackDialog myDialog = new Btn1BackDialog(this);
		myDialog.setDialogContent(getString(R.string.binded_dialog_content), getString(R.string.confirm));
		myDialog.setKeyBackInuse();
		myDialog.leftBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				disConnectDevByCmd(0);
				animation.cancel();
				// 发出广播中断开锁界面主页面绑定
				Constants.DOALONELOCK_BIND = false;
				broadcastUpdate("com.altalix.elvt.BLE_DOALONELOCK", 0);
				finish();
			}
		});
	}

	/**
	 * Shows the rescan dialog unless an earlier one is still visible, so repeated timeouts do not
	 * stack dialogs.
	 */
	private void rescanDialog() {
		// 双重检查保证Dialog
		if (scanDialog1 != null) {
			if (!scanDialog1.isDialogShow()) {
				showRescanDialog();
			}
		} else {
			showRescanDialog();
		}
	}

	private void showRescanDialog() {
		scanDialog1 = new Btn2BackDialog(this);
		scanDialog1.setKeyBackInuse();
		scanDialog1.setDialogContent(getString(R.string.rescanbt_title), getString(R.string.rescanbt_button),
				getString(R.string.cancel));
		scanDialog1.rightBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scanDialog1.dismiss();
				finish();
			}
		});
		// 重新搜索开锁设备
		scanDialog1.leftBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scanDialog1.dismiss();
				// 重新扫描
				Intent intent1 = new Intent(AloneLockBindScanActivity.this, BlueService.class);
				startService(intent1);
				// Rescanning hands the timeout role from tag1 to tag2 and arms a new timer that
				// posts message 11.
				tag1 = false;
				tag2 = true;
				// 重新扫描的Timer
				timer.schedule(scanTask = new TimerTask() {
					@Override
					public void run() {
						if (!Constants.DOALONELOCK_SCANED) {
							stopServer();
							if (bluetoothUtil.isBluetoothEnabled()) {
								handler.sendEmptyMessage(11);
							}
						}
					}
				}, Constants.dialogDelayTime * 1000);
			}
		});
	}

	/**
	 * The left button keeps the user on the scan, and the right one stops the animation and clears
	 * DOALONELOCK_BIND before finishing.
	 */
	private void backDialog() {
		final Btn2BackDialog btn2BackDialog = new Btn2BackDialog(this);
		btn2BackDialog.setDialogContent(getString(R.string.giveup_bind_content), getString(R.string.giveup_bind_no),
				getString(R.string.giveup_bind_yes));
		btn2BackDialog.leftBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn2BackDialog.dismiss();
			}
		});
		btn2BackDialog.rightBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				animation.cancel();
				btn2BackDialog.dismiss();
				// 发出广播中断开锁界面主页面绑定
				Constants.DOALONELOCK_BIND = false;
				broadcastUpdate("com.altalix.elvt.BLE_DOALONELOCK", 0);
				finish();
			}
		});
	}

	/**
	 * Recreated on each call; the left button opens settings and the right one leaves the screen.
	 * When Bluetooth later turns on, checkBTState dismisses this dialog.
	 */
	private void turnBtDialog() {
		btn1BackDialog = new Btn2BackDialog(this);
		btn1BackDialog.setKeyBackInuse();
		btn1BackDialog.setDialogContent(getString(R.string.turnbt_title), getString(R.string.turnbt_button),
				getString(R.string.cancel));
		btn1BackDialog.leftBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn1BackDialog.dismiss();
				openSetting();
			}
		});
		btn1BackDialog.rightBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn1BackDialog.dismiss();
				finish();
			}
		});
	}

}
