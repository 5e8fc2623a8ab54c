/*
 * Drives the lock connection from broadcasts. onStartCommand starts a scan. A scan result picks a
 * device and either connects or opens the open-door page. Finished service discovery sends the
 * first frame, and later ACTION_SENDMSG broadcasts are written to the connected GATT. Which
 * operation is running is read from static flags in Constants shared with the rest of the app, so
 * they must be set before a matching lock is found. disconnect() stops the scan, closes the link
 * and clears ISOPENDOING in one step.
 */
package com.altalix.zej2.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.devActivity.OpenActivity;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;

/**
 * 蓝牙服务：扫描本地门锁列表中的锁，连接找到的锁并持有连接，连上后发第一帧
 * （开门时请求随机数，绑定、接收绑定、读取详情），
 * 把 Utils.sendMymsg 发来的命令帧写给锁（锁的应答由 BluetoothLeClass 处理并广播）。
 * 开门时打开 OpenActivity：便捷开门立即连接，手动开门等用户确认后再连接
 */
public class BlueService extends Service {

	/**
	 * 当前连接的设备
	 */
	public static BluetoothDevice currentDevice;

	/**
	 * bluetoothUtil holds scanning, the scan results and myLocks; bluetoothLeClass holds the GATT
	 * connection and its isConnected flag.
	 */
	private BluetoothUtil bluetoothUtil;
	private BluetoothLeClass bluetoothLeClass;

	@Override
	public void onCreate() {
		super.onCreate();
		bluetoothUtil = BluetoothUtil.getInstance(this);
		bluetoothLeClass = new BluetoothLeClass(this);
		// The first frame waits for service discovery rather than the connect call, so it goes out
		// once the connection can be used.
		bluetoothLeClass.setOnServiceDiscoverListener(new BluetoothLeClass.OnServiceDiscoverListener() {
			@Override
			public void onServiceDiscover(BluetoothGatt gatt) {
				sendFirstCmd();
			}
		});
		bluetoothLeClass.setOnDisconnectListener(new BluetoothLeClass.OnDisconnectListener() {
			@Override
			public void onDisconnect(BluetoothGatt gatt) {
				// 升级固件时连接断开，升级失败
				if (Constants.DOALONELOCK_UPD) {
					sendBroadcast(new Intent("com.altalix.elvt.BLE_DOALONELOCK_UPGRAGEBINDISCONNECT"));
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(Utils.ACTION_SENDMSG);
		filter.addAction(BluetoothUtil.BLUETOOTH_SCAN_DATA_UPDATE);
		filter.addAction(BluetoothUtil.BLUETOOTH_SCAN_STOP);
		filter.addAction(BluetoothUtil.BLUETOOTH_TODISCONNECT);
		filter.addAction(BluetoothUtil.BLUETOOTH_LOGINOUTDISCONNECT);
		filter.addAction(BluetoothUtil.BLEUTIL_UPDDEVLIST);
		filter.addAction(BluetoothUtil.BLEUTIL_USERCONFIRM);
		filter.addAction("com.altalix.elvt.BLE_DOALONELOCK");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 每次启动开始一次扫描；正在扫描或已连接时不重复
		if (!BluetoothUtil.mScanning && !bluetoothLeClass.isConnected) {
			Constants.DOALONELOCK_SCANED = false;
			bluetoothUtil.startScanBluetooth();
		}
		// START_NOT_STICKY means the system does not restart the service by itself after the
		// process is killed, so another start is needed to scan again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 断开连接并停止扫描
	private void disconnect() {
		bluetoothUtil.stopScanBluetooth();
		bluetoothLeClass.disconnect();
		// Reset explicitly so onStartCommand and user confirmation see no connection and may scan
		// or connect again.
		bluetoothLeClass.isConnected = false;
		Constants.ISOPENDOING = false;
	}

	// 是否还有要找锁的操作（开门、绑定、接收绑定、读取详情）
	private boolean isOperating() {
		return Constants.DOOPENLOCK || Constants.DOALONELOCK_BIND || Constants.DOALONELOCK_RECEIVEBIND
				|| Constants.DOALONELOCK_REQDETAIL;
	}

	// 找到的锁是用来开门的（BluetoothUtil 先匹配绑定、接收绑定、读取详情）
	private boolean isOpening() {
		// Example: with DOOPENLOCK and DOALONELOCK_BIND both true this is false, so the found lock
		// is connected for binding and the open page is not shown.
		return Constants.DOOPENLOCK && !Constants.DOALONELOCK_BIND && !Constants.DOALONELOCK_RECEIVEBIND
				&& !Constants.DOALONELOCK_REQDETAIL;
	}

	// 打开开门页；只开指定门禁时，密钥取自本地列表中该门禁的 pubkey
	private void showOpenPage() {
		if (Constants.DOOPENLOCK_ONLYCLOCK) {
			for (GetDevListModel lock : bluetoothUtil.myLocks) {
				// Each lock whose qrcode matches sets the key from the first 16 characters of its
				// decrypted pubkey. A decrypt failure is only printed and leaves AESLOCKKEY as it
				// was.
				if (Constants.DOOPENLOCK_ONLYCLOCKQR.equals(lock.qrcode)) {
					try {
						Constants.AESLOCKKEY = AESCipher.decryptLock("YOUR_AES_KEY_16B", lock.pubkey).substring(0, 16);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		Intent intent = new Intent(this, OpenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// 连上锁后的第一帧：用户帧用锁的密钥加密
	private void sendFirstCmd() {
		String uid = SPHelper.getString(this, Constants.UID, "");
		String cmd;
		// Priority is bind, then receive-bind, then read-details, with the open frame as the
		// fallback, matching isOpening.
		if (Constants.DOALONELOCK_BIND) {
			cmd = BaseActivity.makeCmd(Constants.CMD21_HEADER, uid, Constants.AESLOCKKEY);
		} else if (Constants.DOALONELOCK_RECEIVEBIND) {
			cmd = BaseActivity.makeCmd(Constants.CMD2B_HEADER, uid, Constants.AESLOCKKEY);
		} else if (Constants.DOALONELOCK_REQDETAIL) {
			// substring(2, 14) takes the 12 characters starting at index 2. The result goes to
			// HexHelper.addNAfter with 32 and "F", and CMD22_HEADER is put in front. Unlike the
			// other frames, this one is not built with the lock key.
			String timeHead = DateTimeHelper.getCurrentDateTime7().substring(2, 14);
			cmd = Constants.CMD22_HEADER + HexHelper.addNAfter(timeHead, 32, "F");
		} else {
			cmd = BaseActivity.makeCmd(Constants.CMD1_HEADER, uid, Constants.AESLOCKKEY);
		}
		Utils.sendMymsg(HexHelper.HexString2Bytes(cmd), this, currentDevice);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Utils.ACTION_SENDMSG.equals(action)) {
				// 命令帧写给已连接的锁
				byte[] data = intent.getByteArrayExtra(Utils.EXTRA_DATA);
				if (bluetoothLeClass.getmBluetoothGatt() != null) {
					bluetoothLeClass.writeByte(data);
				}
			} else if (BluetoothUtil.BLUETOOTH_SCAN_DATA_UPDATE.equals(action)) {
				// 扫描到匹配的锁：开门时先打开开门页，手动开门等用户确认；其余直接连接
				ArrayList<BluetoothDevice> devices = bluetoothUtil.bluetoothDevices;
				if (!devices.isEmpty()) {
					// The last device in the scan list becomes the current one.
					currentDevice = devices.get(devices.size() - 1);
					Constants.DOALONELOCK_SCANED = true;
					if (isOpening()) {
						showOpenPage();
					}
					// When opening with ISAUTOMATIC, the service shows the page and connects at
					// once. Opening without it only shows the page and waits for
					// BLEUTIL_USERCONFIRM. Bind, receive-bind and detail reads connect with no
					// page.
					if (!isOpening() || Constants.ISAUTOMATIC) {
						bluetoothLeClass.connect(currentDevice.getAddress());
					}
				}
			} else if (BluetoothUtil.BLEUTIL_USERCONFIRM.equals(action)) {
				// 用户在开门页确认开门
				if (currentDevice != null && !bluetoothLeClass.isConnected) {
					bluetoothLeClass.connect(currentDevice.getAddress());
				}
			} else if (BluetoothUtil.BLUETOOTH_SCAN_STOP.equals(action)) {
				// 一轮扫描结束仍没找到，操作还在进行就继续扫描
				if (bluetoothUtil.bluetoothDevices.isEmpty() && !bluetoothLeClass.isConnected && isOperating()) {
					bluetoothUtil.startScanBluetooth();
				}
			} else if (BluetoothUtil.BLEUTIL_UPDDEVLIST.equals(action)) {
				// 设备列表变了，重新读取本地门锁
				String ucode = SPHelper.getString(context, Constants.UCODE, null);
				if (!MyHelper.isEmptyStr(ucode)) {
					bluetoothUtil.myLocks = new DBDao(context).getECLockList(ucode, 2);
				}
			} else if (BluetoothUtil.BLUETOOTH_LOGINOUTDISCONNECT.equals(action)) {
				// 退出登录：断开，清空门锁列表，停止服务
				bluetoothUtil.myLocks = new ArrayList<GetDevListModel>();
				// stopSelf leads to onDestroy, which disconnects and unregisters this receiver.
				stopSelf();
			} else if (BluetoothUtil.BLUETOOTH_TODISCONNECT.equals(action)) {
				// 开门结束或取消
				disconnect();
			} else if ("com.altalix.elvt.BLE_DOALONELOCK".equals(action)) {
				// 0：开始/放弃单独门锁操作，中断当前连接；1：操作结束，锁收到 2A 后自己断开
				if (intent.getIntExtra("state", 0) == 0) {
					disconnect();
				} else {
					bluetoothUtil.stopScanBluetooth();
				}
			}
		}
	};

}
