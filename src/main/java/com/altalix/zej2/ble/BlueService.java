package com.altalix.zej2.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;

/**
 * 蓝牙服务：扫描本地门锁列表中的锁，连接找到的锁并持有连接，
 * 把 Utils.sendMymsg 发来的命令帧写给锁（锁的应答由 BluetoothLeClass 处理并广播）
 */
public class BlueService extends Service {

	/**
	 * 当前连接的设备
	 */
	public static BluetoothDevice currentDevice;

	private BluetoothUtil bluetoothUtil;
	private BluetoothLeClass bluetoothLeClass;

	@Override
	public void onCreate() {
		super.onCreate();
		bluetoothUtil = BluetoothUtil.getInstance(this);
		bluetoothLeClass = new BluetoothLeClass(this);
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
		bluetoothLeClass.isConnected = false;
		Constants.ISOPENDOING = false;
	}

	// 是否还有要找锁的操作（开门、绑定、接收绑定、读取详情）
	private boolean isOperating() {
		return Constants.DOOPENLOCK || Constants.DOALONELOCK_BIND || Constants.DOALONELOCK_RECEIVEBIND
				|| Constants.DOALONELOCK_REQDETAIL;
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
				// 扫描到匹配的锁，连接它
				ArrayList<BluetoothDevice> devices = bluetoothUtil.bluetoothDevices;
				if (!devices.isEmpty()) {
					currentDevice = devices.get(devices.size() - 1);
					Constants.DOALONELOCK_SCANED = true;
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
