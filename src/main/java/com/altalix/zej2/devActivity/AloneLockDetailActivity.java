/*
 * Shows the detail screen for one lock reached over Bluetooth. A status string passed in the
 * starting intent is parsed for length, battery, hardware version and name, and the battery and
 * name are shown. The server is asked for the latest firmware version, which decides whether the
 * upgrade icon appears. User actions send Bluetooth commands for rename, unbind and
 * hardware-version read, and the lock's replies arrive as broadcasts that finish the work: a
 * successful lock rename is then synced to the server, and a successful server unbind leads to the
 * Bluetooth unbind. Background threads report result codes to a main-thread handler that updates
 * the UI, while static flags in Constants mark which request is pending and are lowered again in
 * toback.
 */
package com.altalix.zej2.devActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.Utils;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.dialog.EditTextDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.ConvenientLockModel;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.models.LockVersionDataModel;
import com.altalix.zej2.models.LockVersionModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.NameHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单机锁详情页
 */
public class AloneLockDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Both are read from preferences in initLockData. eid keys every database lookup and server
	 * call here; uid is compared with the owner to choose which rows to show and is sent in the
	 * unbind command.
	 */
	private String eid, uid;
	private String lockName;
	EditTextDialog renameDialog;
	Btn2BackDialog unbindDialog;
	private Btn2BackDialog btn1BackDialog;
	/**
	 * One timer per screen, cancelled in onDestroy so the scan timeout task cannot fire after the
	 * screen is gone.
	 */
	Timer timer = new Timer();
	private TextView tvTitle, tvBattery, tvLockName, tvNewCmd, tvNewRight,
			tvNewFinger , lineText1 ,lineText2;
	private ImageView ivBack, ivMore, ivBattery, ivEditImg, ivUpd , ivConvenient;

	private LinearLayout llHis, llRename, llRescan, llCmd, llRight, llFinger;
	/**
	 * Cached device row for eid. The click handlers reload it from the database before touching
	 * the new-item marks, so they work on current values.
	 */
	private GetDevListModel devModel;
	/**
	 * batteryValue_hv is the lock's battery percentage from the status string. batteryValue_stand
	 * is the threshold of 30 that blocks an upgrade when the phone is also low. manualopenlock
	 * holds the convenient-mode state, and batteryValue_phone is computed on the upgrade click.
	 */
	private int batteryValue_hv, batteryValue_stand = 30, manualopenlock,
			batteryValue_phone;
	/**
	 * version_sv comes from the server check and version_hv from the lock; the upgrade icon shows
	 * only when the two differ ignoring case.
	 */
	private String nameServer, owner, pubKey, version_sv, version_hv;
	private ImageView ivIcon;
	/**
	 * When true, toback returns RESULT_OK so the calling screen learns that something changed: a
	 * rename, or the last pending new-item mark being cleared.
	 */
	private boolean isNeddOnResult = false;
	Btn2BackDialog convenientDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alone_lock_detail);
		CurrentBaseActivity = this;
		addActivityList(this);

		// Raised for the life of the screen and lowered again in onDestroy.
		Constants.ISALONEDETAILACTIVITYSHOW = true;
		// Order matters here: initView must run first because initData writes into the views it
		// finds, and initEvent needs those views too.
		initView();
		initData();
		initEvent();
		registerBro();
	}

	private void initData() {
		// Must run before getDev, because it is what loads eid from preferences.
		initLockData();
		devModel = dbDao.getDev(eid);
		if (devModel != null) {
			manualopenlock = devModel.manualopenlock;
			owner = devModel.owner;
			nameServer = devModel.ename;
			// The server-side name wins. If it is empty, the name from the lock's status string is
			// converted by NameHelper; with no name at all, the label is blank.
			if (MyHelper.isEmptyStr(nameServer)) {
				tvLockName.setText(MyHelper.isEmptyStr(lockName) ? "" : NameHelper.name2Str(lockName));
			} else {
				tvLockName.setText(nameServer);
			}
		}

		// DOALONELOCK_REQDETAIL was just cleared in initLockData after the passed-in status was
		// parsed. It is raised again here before scanning, and the RETDETAIL broadcast clears it
		// once a fresh status arrives.
		Constants.DOALONELOCK = true;
		Constants.DOALONELOCK_REQDETAIL = true;
		initScan();
	}

	private void initLockData() {
		uid = SPHelper.getString(this, Constants.UID, null);
		eid = SPHelper.getString(this, Constants.EID, null);
		pubKey = SPHelper.getString(this, Constants.PUBKEY, null);

		// The status string is hex: byte 1 is a length, byte 2 the battery, byte 3 the hardware
		// version, then the name. For example, "0A3C12..." gives length 10, battery 60, version
		// "12", and a name in chars 6 to (10-2)*2+6=22, i.e. 8 bytes.
		String result = getIntent().getStringExtra("RESULT");
		if (!MyHelper.isEmptyStr(result)) {
			// The length counts two bytes besides the name, hence lengthParameter - 2. The string
			// must hold at least (length-2)*2+6 characters, or substring throws.
			int lengthParameter = Integer.parseInt(result.substring(0, 2), 16);
			batteryValue_hv = Integer.parseInt(result.substring(2, 4), 16);
			
			version_hv = result.substring(4, 6);

			LogHelper.i("version_hv", version_hv);
			lockName = result.substring(6, (lengthParameter - 2) * 2 + 6);

		}
		// With no extra in the intent, batteryValue_hv stays 0, so the lowest icon and "0%" are
		// shown, in red because 0 is at most 5.
		mathBatteryImg(batteryValue_hv);
		mathBatteryTxtColor(batteryValue_hv, 5);
		Constants.DOALONELOCK_REQDETAIL = false;

		// The version check runs only with a network. Otherwise a toast is shown and the upgrade
		// icon keeps its layout state.
		if (NetworkStatusHelper.IsNetworkAvailable(this)) {
			checkLockVersion();// 检测
		} else {
			MyHelper.ShowToast(this, getString(R.string.version_nonet));
		}
	}

	/** 通过蓝牙读取硬件版本号 */
	private void checkhvVersion() {
		// Marks a hardware-version read as pending; the reply is handled under the RETHVDETAIL
		// action, which replaces version_hv. This read is started only from onActivityResult.
		Constants.DOALONELOCK_REQHVDETAIL = true;
		// Takes 12 characters (indices 2 to 14) of the current time string and pads them with F up
		// to 32 hex characters, i.e. 16 bytes, after the command header.
		String timeHead = DateTimeHelper.getCurrentDateTime7().substring(2, 14); // 时间戳
		String parameter = HexHelper.addNAfter(timeHead, 32, "F");

		String cmd = Constants.CMD22_HEADER + parameter;
		byte[] data = HexHelper.HexString2Bytes(cmd);
		Utils.sendMymsg(data, this, BlueService.currentDevice);
	}

	

	/** 检测更新 */
	private void checkLockVersion() {
		// Shown before the request starts; each handler case that receives the outcome dismisses
		// it.
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the main thread. Code 14 becomes message 122 carrying
				// the version model, 15 and 9 are passed through, and any other code or an empty
				// reply becomes 0.
				String result = getServerData.checkLockVersion(ucode, eid);
				LogHelper.i("checkLockVersion", result);
				if (!MyHelper.isEmptyStr(result)) {
					// getRawType on a token of a non-generic class yields that class itself, so
					// this is a plain class lookup for Gson.
					Type type = new TypeToken<LockVersionDataModel>() {}.getRawType();
					LockVersionDataModel info = gson.fromJson(result, type);
					int code = info.data.result_code;
					if (code == 14) {
						Message msg = new Message();
						msg.what = 122;
						msg.obj = info.data.result_data;
						handler.sendMessage(msg);
					} else if (code == 15) {
						handler.sendEmptyMessage(15);
					} else if (code == 9) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void initScan() {
		// With Bluetooth off, the user is offered settings or leaving the screen; otherwise the
		// service is started at once.
		if (!bluetoothUtil.isBluetoothEnabled()) {
			turnBtDialog();
		} else {
			startServer();
		}

		// Scheduled whether Bluetooth was on or not. After dialogDelayTime seconds, if no scan has
		// set DOALONELOCK_SCANED, the service is stopped and, with Bluetooth enabled, message 1 is
		// posted.
		timer.schedule(new TimerTask() {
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

	// 蓝牙没打开提示
	private void turnBtDialog() {
		// The left button opens the Bluetooth settings; the right one closes this screen, since
		// nothing here works without Bluetooth.
		btn1BackDialog = new Btn2BackDialog(this);
		btn1BackDialog.setKeyBackInuse();
		btn1BackDialog.setDialogContent(getString(R.string.turnbt_title),
				getString(R.string.turnbt_button), getString(R.string.cancel));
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

	private void registerBro() {
		IntentFilter fi = new IntentFilter();
		// Reply actions for rename, unbind, hardware version and status, plus a scan update; all
		// are dispatched by action in broadcastReceiver.
		fi.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETDRENAME");
		fi.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETUNBIND");
		fi.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETHVDETAIL");
		fi.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETDETAIL");
		fi.addAction("com.altalix.elvt.scan.data.update");
		// From Android 13, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(broadcastReceiver, fi, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(broadcastReceiver, fi);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constants.ISALONEDETAILACTIVITYSHOW = false;
		// The timer cancel and the unregister pair with the schedule in initScan and the register
		// in registerBro, both started once from onCreate.
		timer.cancel();
		this.unregisterReceiver(broadcastReceiver);
	}

	private void initEvent() {
		// Every listener goes to the single onClick switch below, which dispatches on the view id.
		ivBack.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		llHis.setOnClickListener(this);
		llCmd.setOnClickListener(this);
		llRight.setOnClickListener(this);
		llFinger.setOnClickListener(this);
		llRename.setOnClickListener(this);
		ivConvenient.setOnClickListener(this);
		ivUpd.setOnClickListener(this);
		lineText1.setOnClickListener(this);
		lineText2.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Page tracking start here pairs with the end call in onPause.
		MobclickAgent.onPageStart(getString(R.string.page_along_lock_detail));
		// Runs on each return to the screen, so marks cleared by child screens are reflected.
		resumeData();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getString(R.string.page_along_lock_detail));
		super.onPause();
	}

	private void resumeData() {
		// Any value other than the two convenient constants leaves the icon as the layout set it.
		if (manualopenlock == Constants.CONVENIENT_AUTO) {
			ivConvenient.setImageResource(R.drawable.entrust_open);
		} else if (manualopenlock == Constants.CONVENIENT_NOTAUTO) {
			ivConvenient.setImageResource(R.drawable.entrust_close);
		}

		// Both standalone modes 1 and 2 show the fingerprint row.
		if (Constants.ALONELOCK_STANDALONE == 1) {
			llFinger.setVisibility(View.VISIBLE);
		} else if (Constants.ALONELOCK_STANDALONE == 2) {
			llFinger.setVisibility(View.VISIBLE);
		}

		// Arguments are View visibility values (0 VISIBLE, 8 GONE). The owner sees the key and
		// authorization rows; other users see only the key row, and the rescan row is always
		// hidden.
		if (!MyHelper.isEmptyStr(owner)) {
			if (owner.equals(uid)) {// 拥有者
				setBtnShow(0, 8, 0, 0);
			} else {// 普通用户
				setBtnShow(0, 8, 0, 8);
				// For non-owners, the new-authorization and new-fingerprint marks are set to -1
				// and saved, so their badges stay hidden.
				if (devModel.new_empower == 1) {
					devModel.new_empower = -1;
					dbDao.updDevModel(devModel);
				}
				if (devModel.new_finger == 1) {
					devModel.new_finger = -1;
					dbDao.updDevModel(devModel);
				}
			}
		}

		if (devModel == null) return;
		// Each badge is visible only when its flag is exactly 1; -1 or any other value hides it.
		int cmdtips = devModel.new_cmdkey;
		if (cmdtips == 1) {
			tvNewCmd.setVisibility(View.VISIBLE);
		} else {
			tvNewCmd.setVisibility(View.GONE);
		}

		int righttips = devModel.new_empower;
		if (righttips == 1) {
			tvNewRight.setVisibility(View.VISIBLE);
		} else {
			tvNewRight.setVisibility(View.GONE);
		}

		int fingertips = devModel.new_finger;
		if (fingertips == 1) {
			tvNewFinger.setVisibility(View.VISIBLE);
		} else {
			tvNewFinger.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 is the upgrade page. When it returns result code 1, the lock's hardware
		// version is read again over Bluetooth so the upgrade icon can be reconsidered.
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				checkhvVersion();
			}
			break;

		default:
			break;
		}
	}

	private void toUpgradePage() {
		// Reuses the shared intent field and passes the server version model, which is set only
		// after message 122 has been handled.
		intent.setClass(this, AloneLockUpdBinActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("LockVersionModel", lockVersionModel);
		intent.putExtras(bundle);
		// Request code 1 is the one matched in onActivityResult.
		startActivityForResult(intent, 1);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			toback();
			break;
		case R.id.ivConvenient:
			// Toggles between the two convenient states, updating the icon and saving the new
			// state through setConvenient.
			if (manualopenlock == Constants.CONVENIENT_AUTO) {
				ivConvenient.setImageResource(R.drawable.entrust_close);
				manualopenlock = Constants.CONVENIENT_NOTAUTO;
				setConvenient(manualopenlock);
			} else if (manualopenlock == Constants.CONVENIENT_NOTAUTO) {
				ivConvenient.setImageResource(R.drawable.entrust_open);
				manualopenlock = Constants.CONVENIENT_AUTO;
				setConvenient(manualopenlock);
				// The per-lock preference key eid+"convenientNotRemain" suppresses the explanation
				// dialog once the user has chosen not to be reminded.
				boolean isNotRemain = SPHelper.getBoolean(this, eid+"convenientNotRemain", false);
				if(!isNotRemain){
					showConvenientDialog();
				}
			}
			break;
		case R.id.ivMore:
			showPopView();
			break;
		case R.id.ivUpd:
			/** 手机和门锁电量都过低时提示 */
			Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (batteryIntent != null) {
				// Level as a percentage: level 45 on scale 50 gives 45*100/50 = 90. The max(1,
				// ...) guards against a zero scale.
				batteryValue_phone = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
						/ Math.max(1, batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
			}
			// The upgrade is refused only when both the phone and the lock are below 30%. If the
			// intent is null, the phone keeps its previous value, which starts at 0.
			if (batteryValue_phone < batteryValue_stand) {
				if (batteryValue_hv < batteryValue_stand) {
					MyHelper.ShowToast(this, getString(R.string.lowpower));
					break;
				}
			}
			toUpgradePage();
			break;
		case R.id.llHis:
			intent.setClass(this, AloneLockHisActivity.class);
			intent.putExtra(Constants.ENAME, tvLockName.getText().toString());
			startActivity(intent);
			break;
		case R.id.llRename:
			showRenameDialog();
			break;
		case R.id.llCmd:
			// Reloads the row and clears the new-key mark. If the other two marks are already -1,
			// this was the last one, so the caller is told to refresh.
			devModel = dbDao.getDev(eid);
			int cmdtip = devModel.new_cmdkey;
			if (cmdtip == 1) {
				devModel.new_cmdkey = -1;
				dbDao.updDevModel(devModel);
				if (devModel.new_empower == -1 && devModel.new_finger == -1) {
					isNeddOnResult = true;
				}
			}
			MyHelper.showActivity(AloneCmdKeyActivity.class, true);
			break;
		case R.id.llRight:
			devModel = dbDao.getDev(eid);
			int righttip = devModel.new_empower;
			if (righttip == 1) {
				devModel.new_empower = -1;
				dbDao.updDevModel(devModel);
				if (devModel.new_cmdkey == -1 && devModel.new_finger == -1) {
					isNeddOnResult = true;
				}
			}
			MyHelper.showActivity(EmpowerMangerActivity.class, true);
			break;
		case R.id.llFinger:
			devModel = dbDao.getDev(eid);
			int fingtip = devModel.new_finger;
			if (fingtip == 1) {
				devModel.new_finger = -1;
				dbDao.updDevModel(devModel);
				if (devModel.new_empower == -1 && devModel.new_cmdkey == -1) {
					isNeddOnResult = true;
				}
			}
			MyHelper.showActivity(AloneFingerprintActivity.class, true);
			break;
		case R.id.llUnBindPop:
			// The popup is closed before the confirmation dialog for unbinding appears.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			showUnbindDialog();
			break;
		default:
			break;
		}
	}
	
	//设置便捷模式
	private void setConvenient(int conven){
		// The mode is written both on the device row and on a per-user convenient row keyed by eid
		// and ucode. That row is created if absent; an existing row with an empty eid is left
		// unchanged.
		devModel.manualopenlock = conven;
		dbDao.updDevModel(devModel);
		ConvenientLockModel clockModel = dbDao.getConvenientLockModel(eid, ucode);
		if(clockModel!=null){
			if(!MyHelper.isEmptyStr(clockModel.eid)){
				clockModel.manualopenlock = conven;
				dbDao.updConvenientLock(clockModel);
			}
		}else{
			ConvenientLockModel convemodel = new ConvenientLockModel();
			convemodel.eid = eid;
			convemodel.uid = ucode;
			convemodel.manualopenlock = conven;
			dbDao.saveConvenientLock(convemodel);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press goes through toback, so the disconnect and flag reset happen;
		// key repeats fall to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			toback();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 蓝牙重命名 */
	private void rename_Ble(String hexname) {
		// The payload is one length byte plus the name hex, padded with F to 32 characters. For
		// example, an 8-character name hex gives "04" + name + 22 F's. Callers allow at most 30
		// name chars, so 2+30 fits exactly.
		String hexnamelg = Integer.toHexString(hexname.length() / 2);
		if (hexnamelg.length() < 2) {
			hexnamelg = HexHelper.addNBefore(hexnamelg, 2, "0");
		}
		String nAfter = HexHelper.addNAfter(hexnamelg + hexname, 32, "F");
		String cmd = Constants.CMD23_HEADER + nAfter;

		byte[] data = HexHelper.HexString2Bytes(cmd);
		Utils.sendMymsg(data, this, BlueService.currentDevice);
		LogHelper.i("renameCmd", cmd);
	}

	/** 蓝牙解绑 */
	private void unbindLock_Ble() {
		// Marks an unbind as pending and clears the delete-authorization flag before the command
		// goes out; the reply arrives as the RETUNBIND action.
		Constants.DOALONELOCK_REQUNBIND = true;
		Constants.DOALONELOCK_REQDELEMPOWER = false;

		String cmd = makeCmd(Constants.CMD24_HEADER, uid, pubKey);
		LogHelper.i("unbindCmd", cmd);
		byte[] data = HexHelper.HexString2Bytes(cmd);
		Utils.sendMymsg(data, this, BlueService.currentDevice);
	}

	/** 服务器解绑门锁 */
	private void unbindLock() {
		// The server is asked first. On code 14 the convenient row is deleted, and message 121
		// then removes the device row and sends the Bluetooth unbind, so the order is server,
		// local database, lock.
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.unbindLock(42, ucode, eid,
						Constants.AppVersion2);
				LogHelper.i("unbindLock", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {}.getRawType();
					SimpleModel info = gson.fromJson(result,type);
					int code = info.data.result_code;
					if (code == 14) {
						dbDao.deleteConvenientModel(eid);
						handler.sendEmptyMessage(121);
					} else if (code == 15) {
						handler.sendEmptyMessage(15);
					} else if (code == 9) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/** 服务器重命名 */
	private void rename(final String ename) {
		// Called only after the lock confirms its rename. Code 14 posts 120 and stores the new
		// name; 9 is passed through; any other code maps to 15, a failure toast; an empty reply
		// maps to 0.
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.renameLock(eid, ucode, ename);
				LogHelper.i("renameLock", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {}.getRawType();
					SimpleModel info = gson.fromJson(result,type);
					int code = info.data.result_code;
					if (code == 14) {
						handler.sendEmptyMessage(120);
						GetDevListModel devModel = dbDao.getDev(eid);
						devModel.ename = ename;
						dbDao.updDevModel(devModel);
					} else {
						handler.sendEmptyMessage(code == 9 ? 9 : 15);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	LockVersionModel lockVersionModel;
	/**
	 * Built as a field on the main thread, so each case runs there and can touch views. Each case
	 * that the code handles dismisses the loading dialog first.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 120:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// lockName already holds the name typed in the rename dialog, since it was set
				// before the Bluetooth command was sent.
				tvLockName.setText(lockName);
				isNeddOnResult = true;
				break;
			case 121:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The local row is removed before the Bluetooth unbind is sent, which is why the
				// RETUNBIND handler checks for null before deleting.
				dbDao.deleteDevModel(eid);
				unbindLock_Ble();
				break;
			case 15:
			case 0:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(AloneLockDetailActivity.this, getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(AloneLockDetailActivity.this, getString(R.string.token_relogin));
				// Code 9 means the session is no longer accepted; the user is told and logged out.
				loginOut();
				break;
			case 122:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				lockVersionModel = (LockVersionModel) msg.obj;
				version_sv = lockVersionModel.version;
				// Until the lock has reported a version, version_hv is null and the icon stays
				// hidden.
				if (version_hv != null && !version_sv.equalsIgnoreCase(version_hv)) {
					ivUpd.setVisibility(View.VISIBLE);
				} else {
					ivUpd.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// A scan update swaps which of the two line texts is visible.
			if (action.equals("com.altalix.elvt.scan.data.update")) {
				lineText1.setVisibility(View.GONE);
				lineText2.setVisibility(View.VISIBLE);
			}
			
			if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETDRENAME")) {
				int state = intent.getIntExtra("state", 0);
				// State 1 means the lock accepted the name, which is then synced to the server; a
				// missing state defaults to 0 and shows a failure toast.
				if (state == 1) {
					// 门锁改名成功后同步到服务器
					rename(lockName);
				} else {
					MyHelper.ShowToast(AloneLockDetailActivity.this, getString(R.string.operate_fail));
				}
			} else if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETUNBIND")) {
				int state = intent.getIntExtra("state", 0);
				// On success the row is removed if still present, the caller gets RESULT_OK and
				// the screen closes; other states are ignored.
				if (state == 1){
					GetDevListModel devModel = dbDao.getDev(eid);
					if(devModel != null){
						dbDao.deleteDevModel(eid);
					}
					AloneLockDetailActivity.this.setResult(RESULT_OK);
					finish();
				}
			} else if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETHVDETAIL")) {
				// The lock's reported version replaces version_hv, and the icon shows when it
				// differs from the server version.
				version_hv = intent.getStringExtra("RESULT");
				Log.e("TAG", "version_hv-------" + version_hv + ",version_sv--"+version_sv);
				if (!version_hv.equalsIgnoreCase(version_sv)) {
					ivUpd.setVisibility(View.VISIBLE);
				} else {
					ivUpd.setVisibility(View.GONE);
				}
			}
			// A separate if rather than else-if. The status is parsed with the same layout as in
			// initLockData, and the battery display is refreshed even when the string is empty,
			// using the previous value.
			if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETDETAIL")) {
				String result = intent.getStringExtra("RESULT");
				if (!MyHelper.isEmptyStr(result)) {
					int lengthParameter = Integer.parseInt(
							result.substring(0, 2), 16);
					 
					batteryValue_hv = Integer.parseInt(result.substring(2, 4), 16);
					version_hv = result.substring(4, 6);
					lockName = result.substring(6, (lengthParameter - 2) * 2 + 6);
					if (version_sv != null) ivUpd.setVisibility(version_sv.equalsIgnoreCase(version_hv) ? View.GONE : View.VISIBLE);
				}
				 
				mathBatteryImg(batteryValue_hv);
				mathBatteryTxtColor(batteryValue_hv, 5);
				Constants.DOALONELOCK_REQDETAIL = false;
			}
		}
	};

	private void showPopView() {
		// A new popup is built on each tap of the more icon.
		popview = LayoutInflater.from(this).inflate(R.layout.layout_pop_alonelockdetail, null);
		popupWindow = new PopupWindow(popview ,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// With a background drawable set and outside touch enabled, the interceptor below receives
		// outside touches and closes the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(ivMore);
		}
		
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		
		TextView tvText = (TextView)popview.findViewById(R.id.tvText);
		tvText.setText(R.string.lock_unbind);
		// The unbind row routes to the llUnBindPop case in onClick.
		llUnBindPop = (LinearLayout)popview.findViewById(R.id.llUnBindPop);
		llUnBindPop.setOnClickListener(this);
	}
	
	private void showUnbindDialog(){
		unbindDialog = new Btn2BackDialog(this);
		// Here the right button confirms and starts the server unbind; the left only closes.
		unbindDialog.setDialogContent(getString(R.string.unbind_lock_dialogcontent), getString(R.string.cancel), getString(R.string.confirm));
		unbindDialog.rightBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unbindDialog.dismiss();
				unbindLock();
			}
		});
		unbindDialog.leftBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unbindDialog.dismiss();
			}
		});
	}
	
	private void showConvenientDialog(){
		convenientDialog = new Btn2BackDialog(this);
		// The left button, "don't remind", stores the per-lock flag read in onClick; the right
		// button only closes.
		convenientDialog.setDialogContent(getString(R.string.convenient_content), getString(R.string.donot_remain), getString(R.string.confirm));
		convenientDialog.showTitle(getString(R.string.convenient_title));
		convenientDialog.leftBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				convenientDialog.dismiss();
				SPHelper.putBoolean(AloneLockDetailActivity.this, eid+"convenientNotRemain", true);
			}
		});
		convenientDialog.rightBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				convenientDialog.dismiss();
			}
		});
	}

	private void showRenameDialog() {
		renameDialog = new EditTextDialog(this, 15);
		renameDialog.setDialogContent(getString(R.string.rename),
				getString(R.string.save), getString(R.string.cancel));
		renameDialog.rightBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				renameDialog.dismiss();
			}
		});
		renameDialog.leftBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A network is required because the name is synced to the server once the lock
				// confirms.
				if (NetworkStatusHelper.IsNetworkAvailable(AloneLockDetailActivity.this)) {
					// Stored before sending so the RETDRENAME handler and message 120 use the new
					// name.
					lockName = renameDialog.getText();
					if (!TextUtils.isEmpty(lockName)) {
						String lockName_hex = NameHelper.name2Hex(lockName);
						LogHelper.i("lockName_hex", lockName_hex);
						LogHelper.i("length", lockName_hex.length() + "");

						// 30 hex characters means 15 bytes at most, which together with the length
						// byte fills the 32-character payload in rename_Ble.
						if (lockName_hex.length() > 30) {
							MyHelper.ShowToast(AloneLockDetailActivity.this,
									getString(R.string.name_longer));
						} else {
							renameDialog.dismiss();
							Constants.DOALONELOCK_REQRENAME = true;
							rename_Ble(lockName_hex);
						}
					} else {
						MyHelper.ShowToast(AloneLockDetailActivity.this,
								getString(R.string.input_null));
					}
				} else {
					MyHelper.ShowToast(AloneLockDetailActivity.this,
							getString(R.string.check_network));
				}
			}
		});
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.lock_detail);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivMore = (ImageView) findViewById(R.id.ivMore);
		// The more icon is hidden in the layout by default and shown for this screen.
		ivMore.setVisibility(View.VISIBLE);
		llRename = (LinearLayout) findViewById(R.id.llRename);
		ivBattery = (ImageView) findViewById(R.id.ivBattery);
		tvBattery = (TextView) findViewById(R.id.tvBattery);
		tvLockName = (TextView) findViewById(R.id.tvLockName);
		tvNewCmd = (TextView) findViewById(R.id.tvNewCmd);
		tvNewRight = (TextView) findViewById(R.id.tvNewRight);
		tvNewFinger = (TextView) findViewById(R.id.tvNewFinger);
		llHis = (LinearLayout) findViewById(R.id.llHis);
		ivEditImg = (ImageView) findViewById(R.id.ivEditImg);
		ivUpd = (ImageView) findViewById(R.id.ivUpd);
		llRescan = (LinearLayout) findViewById(R.id.llRescan);
		llCmd = (LinearLayout) findViewById(R.id.llCmd);
		llRight = (LinearLayout) findViewById(R.id.llRight);
		llFinger = (LinearLayout) findViewById(R.id.llFinger);
		lineText1 = (TextView)findViewById(R.id.lineText1);
		lineText2 = (TextView)findViewById(R.id.lineText2);
		
		ivConvenient = (ImageView)findViewById(R.id.ivConvenient);
		ivIcon = (ImageView)findViewById(R.id.ivIcon);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.img_translate);
		ivIcon.startAnimation(anim);
	}

	/**
	 * Arguments are View visibility constants; rescan, cmdkey and right are applied to their rows.
	 */
	private void setBtnShow(int reset, int rescan, int cmdkey, int right) {
		llRescan.setVisibility(rescan);
		llCmd.setVisibility(cmdkey);
		llRight.setVisibility(right);
	}

	private void mathBatteryImg(int batteryVaul) {
		// Buckets: 81-100 full, 61-80, 41-60, 21-40, 0-20. For example, 55 shows battery_60.
		// Values above 100 or below 0 show the full icon.
		if (batteryVaul > 80 && batteryVaul <= 100) {
			ivBattery.setImageResource(R.drawable.battery_100);
		} else if (batteryVaul > 60 && batteryVaul <= 80) {
			ivBattery.setImageResource(R.drawable.battery_80);
		} else if (batteryVaul > 40 && batteryVaul <= 60) {
			ivBattery.setImageResource(R.drawable.battery_60);
		} else if (batteryVaul > 20 && batteryVaul <= 40) {
			ivBattery.setImageResource(R.drawable.battery_40);
		} else if (batteryVaul >= 0 && batteryVaul <= 20) {
			ivBattery.setImageResource(R.drawable.battery_20);
		} else {
			ivBattery.setImageResource(R.drawable.battery_100);
		}
	}

	private void mathBatteryTxtColor(int batteryVaul, int lowerVaul) {
		// The text is always updated; the color is only ever changed to red, at or below
		// lowerVaul.
		String battery = batteryVaul + "%";
		tvBattery.setText(battery);
		if (batteryVaul <= lowerVaul) {
			tvBattery.setTextColor(getResources().getColor(R.color.red));
		}
	}
	
	LinearLayout llUnBindPop;
	View popview;
	PopupWindow popupWindow;

	private void toback() {
		//发两次
		for (int i = 0; i < 2; i++) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					disConnectDevByCmd(1);
				}
			}, 6);
		}
		// RESULT_OK is set only when a rename or the last cleared mark changed what the caller
		// shows.
		if(isNeddOnResult){
			setResult(RESULT_OK);
		}
		// Resets the shared request flags raised by this screen before closing.
		Constants.DOALONELOCK = false;
		Constants.DOALONELOCK_REQRENAME = false;
		Constants.DOALONELOCK_REQUNBIND = false;
		Constants.DOALONELOCK_REQDETAIL = false;
		Constants.GETALONELOCKDETAIL = false;
		finish();
	}
}
