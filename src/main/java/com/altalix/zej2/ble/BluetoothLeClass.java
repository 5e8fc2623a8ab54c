/*
 * Wraps one Android BLE GATT link to a lock peripheral. It connects and disconnects, discovers a
 * single service, enables notifications on one characteristic and writes raw bytes to it. Each
 * notification is turned into a hex string in the GATT callback. Static Constants flags, set
 * before a request is sent, route that string to a parser. The parser reads fixed character
 * offsets and reports the outcome as a broadcast Intent with a "state" extra and an optional
 * "RESULT" extra. Replies that need an answer, such as the door-open challenge, firmware block
 * requests and history records, are sent through Utils.sendMymsg to BlueService.currentDevice.
 * Connection status is kept in isConnected, isSetNodity and the static mConnectionState, and both
 * the callbacks and connect/disconnect update them.
 */
package com.altalix.zej2.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.altalix.zej2.devActivity.AloneLockHisActivity;
import com.altalix.zej2.devActivity.AloneLockUpdBinActivity;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeClass {

	private final static String TAG = "blueclass";

	/**
	 * These values equal the platform's BluetoothProfile connection states (0 to 3), so the
	 * callback can store newState in mConnectionState directly and still match these names.
	 */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTING = 3;

	/**
	 * Static, so every instance shares it. It ends up holding the raw newState from the last
	 * connection callback, or STATE_DISCONNECTED after disconnect().
	 */
	public static int mConnectionState = STATE_DISCONNECTED;

	/**
	 * Broadcast on a connection change with the new state as the "state" extra, but only when the
	 * stored UCODE and the flag test in onConnectionStateChange allow it.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.altalix.elvt.ACTION_GATT_CONNECTED";

	/**
	 * Carries a signal bucket 1, 2 or 3 computed in onReadRemoteRssi.
	 */
	public final static String ACTION_GATT_RSSI_CHANGE = "com.altalix.elvt.ACTION_GATT_RSSI_CHANGE";

	public final static String ACTION_GATT_BATTAY_CHANGE = "com.altalix.elvt.ACTION_GATT_Battay_CHANGE";
	public final static String UUID_STRING = "UUID";

	/**
	 * Static progress hook. After each firmware block is sent it receives the total file length
	 * and the offset the device asked for.
	 */
	public static MyAction sendingFileAction;

	/**
	 * Set true after service discovery is requested and false on disconnect. writeByte sends
	 * nothing while it is false.
	 */
	public boolean isConnected = false;

	/**
	 * True once notification enabling has been requested on the notify characteristic. It is
	 * cleared on disconnect, and onCharacteristicWrite retries the enabling while it stays false.
	 */
	boolean isSetNodity;

	/**
	 * This is the standard Client Characteristic Configuration Descriptor.
	 * setCharacteristicNotification writes it to switch notifications on or off.
	 */
	private static final String UUID_KEY_READ = "00002902-0000-1000-8000-00805f9b34fb";
	/**
	 * The write and notify UUIDs are identical, so one characteristic both carries outgoing
	 * commands and delivers replies.
	 */
	private final static String UUID_KEY_WRITE = "0000ffe1-0000-1000-8000-00805f9b34fb";
	private final static String UUID_KEY_NOTIFY = "0000ffe1-0000-1000-8000-00805f9b34fb";

	// 蓝牙连接的设备地址
	private String mBluetoothDeviceAddress;
	// bluetoothGatt 是BluetoothLe的核心，回调和操作蓝牙都是和它有关
	private BluetoothGatt mBluetoothGatt;
	// 蓝牙写数据用的
	private BluetoothGattCharacteristic mGattCharacteristic;

	// 类似供应商，只能从他那里获取BluetoothLe
	private BluetoothManager mBluetoothManager;
	// 具体干活的对象，处理连接，处理请求等
	private BluetoothAdapter mBluetoothAdapter;
	// 当前的上下文对象
	private Context mContext;

	/**
	 * Used here only to stop scanning at the start of disconnect().
	 */
	BluetoothUtil bluetoothUtil;

	/**
	 * The cmdHandler field is initialised with new Handler() before this body runs. That
	 * constructor binds to the calling thread's Looper, so construction must happen on a thread
	 * that has one.
	 */
	public BluetoothLeClass(Context c) {
		mContext = c;
		bluetoothUtil = BluetoothUtil.getInstance(mContext);

	}

	/**
	 * Each listener is optional. The callback checks it for null before calling it, and a later
	 * setter replaces the earlier listener.
	 */
	public interface OnConnectListener {
		void onConnect(BluetoothGatt gatt);
	}

	public interface OnDisconnectListener {
		void onDisconnect(BluetoothGatt gatt);
	}

	public interface OnServiceDiscoverListener {
		void onServiceDiscover(BluetoothGatt gatt);
	}

	/**
	 * onCharacteristicChanged also reports through onCharacteristicWrite, so implementations see
	 * incoming notifications there as well as write completions.
	 */
	public interface OnDataAvailableListener {
		void onCharacteristicWrite(BluetoothGatt gatt,
								   BluetoothGattCharacteristic characteristic);

		void onCharacteristicRead(BluetoothGatt gatt,
								  BluetoothGattCharacteristic characteristic, int status);
	}

	private OnConnectListener mOnConnectListener;
	private OnDisconnectListener mOnDisconnectListener;
	private OnServiceDiscoverListener mOnServiceDiscoverListener;
	private OnDataAvailableListener mOnDataAvailableListener;

	public void setOnConnectListener(OnConnectListener l) {
		mOnConnectListener = l;
	}

	public void setOnDisconnectListener(OnDisconnectListener l) {
		mOnDisconnectListener = l;
	}

	@SuppressLint("NewApi")
	public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
		mOnServiceDiscoverListener = l;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener l) {
		mOnDataAvailableListener = l;
	}

	// GATT 事件回调（连接状态改变、发现服务、数据收发等）
	@SuppressLint("NewApi")
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@SuppressLint("NewApi")
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
											int newState) {
			// 连接成功
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// The connect listener fires before service discovery is requested, so it cannot
				// rely on services or characteristics being available.
				if (mOnConnectListener != null) {
					mOnConnectListener.onConnect(gatt);
				}
				Log.i(TAG,
						"-------Connected to GATT server.");

				// The callback thread sleeps 50 ms, then the next statement requests discovery
				// inside the log call. That call goes through mBluetoothGatt rather than gatt, so
				// connect() must already have stored the GATT object.
				try {
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 连接成功后,立马去调用 发现服务的方法
				Log.i(TAG,
						"-------Attempting to start service discovery:"
								+ mBluetoothGatt.discoverServices());

				isConnected = true;
				Log.e(TAG, "------BLE is connected");

				// Any value assigned in these branches is replaced by newState at the end of the
				// method. This gives the same number because the local constants mirror the
				// platform ones.
				mConnectionState = STATE_CONNECTED;
			}// 连接断开
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				if (mOnDisconnectListener != null) {
					mOnDisconnectListener.onDisconnect(gatt);
				}

				Log.i(TAG, "--------Disconnected from GATT server.");

				if(Constants.DOALONELOCK_REQDETAIL){

					Log.i(TAG, "--------Disconnected from GATT server222222.");

				}

				isConnected = false;
				mConnectionState = STATE_DISCONNECTED;

				// Clearing this makes the next session enable notifications again after discovery.
				isSetNodity = false;

				// Closing and nulling the GATT object here means a later connect() builds a fresh
				// connection instead of reusing this one.
				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}

			} else if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTING) {
				mConnectionState = STATE_DISCONNECTING;
			} else if (newState == android.bluetooth.BluetoothProfile.STATE_CONNECTING) {
				mConnectionState = STATE_CONNECTING;
			}
			mConnectionState = newState;


			// The broadcast needs a non-empty stored UCODE. It is then sent unless GETRECMD2 and
			// ISUSERNOTCONFIRM are both true while DOALONELOCK is false.
			String uCode = SPHelper.getString(mContext, Constants.UCODE, null);
			if (!MyHelper.isEmptyStr(uCode)) {
				if (!Constants.GETRECMD2 || !Constants.ISUSERNOTCONFIRM
						|| Constants.DOALONELOCK) {
					// 广播连接状态
					broadcastCmd(ACTION_GATT_CONNECTED, mConnectionState);
				}
			}
		}


		// 发现新服务
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// 此处判断发现服务是否正确
				UUID myUUID = UUID.fromString(SERVIER_UUID);
				// If the service is missing, the result is only logged. The discover listener is
				// not called and isSetNodity stays false, which leaves the retry in
				// onCharacteristicWrite active.
				BluetoothGattService gattService = gatt.getService(myUUID);

				System.out.println("----------gattService="+gattService);

				if (gattService != null) {
					// 写
					mGattCharacteristic = gattService
							.getCharacteristic(UUID
									.fromString(UUID_KEY_WRITE));
					// 通知
					BluetoothGattCharacteristic writeGattCharacteristic = gattService
							.getCharacteristic(UUID
									.fromString(UUID_KEY_NOTIFY));
					// 开启通知
					Log.e("notify", "set notify-----------------------");
					// Because the notify and write UUIDs are the same, this enables notifications
					// on the same object just stored in mGattCharacteristic.
					setCharacteristicNotification(writeGattCharacteristic,
							true);

					// The flag is set as soon as the request is issued. The descriptor write
					// result only reaches the log in onDescriptorWrite.
					isSetNodity = true;
					if (mOnServiceDiscoverListener != null) {
						mOnServiceDiscoverListener.onServiceDiscover(gatt);
					}
				}else{
					Log.e("gattService", "gattService==null");
				}

			} else {
				Log.e(TAG, "---------onServicesDiscovered received: "
						+ status);
			}
		}



		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic, int status) {

			// Fallback for when discovery did not enable notifications. The first completed write
			// repeats the lookup and the enabling, then the listener is called as usual.
			if(!isSetNodity){
				Log.e("isSetNodity", "isSetNodity=false");
				UUID myUUID = UUID.fromString(SERVIER_UUID);
				BluetoothGattService gattService = gatt.getService(myUUID);

				if (gattService != null) {
					// 写
					mGattCharacteristic = gattService
							.getCharacteristic(UUID
									.fromString(UUID_KEY_WRITE));
					// 通知
					BluetoothGattCharacteristic notifyGattCharacteristic = gattService
							.getCharacteristic(UUID
									.fromString(UUID_KEY_NOTIFY));
					// 开启通知
					Log.e("notify", "set notify");
					System.out.println("-------------4--------------");
					System.out.println("notifyGattCharacteristic="+notifyGattCharacteristic);
					setCharacteristicNotification(notifyGattCharacteristic,
							true);

					isSetNodity = true;
				}
			}

			if (mOnDataAvailableListener != null) {
				mOnDataAvailableListener.onCharacteristicWrite(gatt,
						characteristic);
			}

		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic, int status) {

			// Plain pass-through of the read result to the data listener, status included.
			if (mOnDataAvailableListener != null) {
				mOnDataAvailableListener.onCharacteristicRead(gatt,
						characteristic, status);
			}

		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
									  BluetoothGattDescriptor descriptor, int status) {
			// The descriptor write outcome is only logged and does not change isSetNodity or any
			// listener.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d(TAG, "Callback: Wrote GATT Descriptor successfully.");
			} else {
				Log.d(TAG, "Callback: Error writing GATT Descriptor: "
						+ status);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);

			int state = 0;

			Intent intent = new Intent(ACTION_GATT_RSSI_CHANGE);
			// Buckets: -90 dBm or stronger gives 1, -99 to -91 gives 2 (rssi > -100), and -100 or
			// weaker gives 3. For example, -95 fails the first test, passes the second and yields
			// state 2.
			if (rssi >= -90) {
				state = 1;
			} else if (rssi > -100) {
				state = 2;
			} else {
				state = 3;
			}

			intent.putExtra("state", state);

			mContext.sendBroadcast(intent);
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {

			// Every notification requests a fresh RSSI reading, so each incoming frame is later
			// followed by an RSSI_CHANGE broadcast.
			gatt.readRemoteRssi();

			if (mOnDataAvailableListener != null) {
				mOnDataAvailableListener.onCharacteristicWrite(gatt,
						characteristic);
			}
			// 收到通知
			byte[] data = characteristic.getValue();

			// All parsers below index this hex text two characters per byte. For example,
			// substring(0, 6) is the first three bytes and substring(6, 8) is the fourth.
			String getHexString = HexHelper.bytesToHexString(data);

			Log.e(TAG, "getHexString-------------" + getHexString);

			// 绑定和接收绑定
			if (!Constants.DOALONELOCK_BIND && !Constants.DOALONELOCK_RECEIVEBIND && !Constants.DOALONELOCK_REQRENAME
					&& !Constants.DOALONELOCK_REQUNBIND && !Constants.DOALONELOCK_REQDELEMPOWER && !Constants.DOALONELOCK_REQKEYCREAT
					&& !Constants.DOALONELOCK_REQKEYDELETE && !Constants.DOALONELOCK_REQFINGERPRINTCREAT && !Constants.DOALONELOCK_REQFINGERPRINTDELETE) {
				// This branch is reached only when none of the nine acknowledgement flags is set.
				// The first true flag in this order picks the parser. With no flag set, the frame
				// is treated as part of the door-open exchange, with the reply header chosen by
				// ISAUTOMATIC.
				if (Constants.DOALONELOCK_REQDETAIL) {
					doReqDetail(getHexString);
				} else if (Constants.DOALONELOCK_REQHVDETAIL) {
					doReqHVDetail(getHexString);
				} else if (Constants.DOALONELOCK_REQKEYLIST) {
					doReqKeyList(getHexString);
				} else if (Constants.DOALONELOCK_REQKEYTIME) {
					doReqKeyTime(getHexString);
				} else if (Constants.DOALONELOCK_REQFINGERPRINTLIST) {
					doReqFingerlist(getHexString);
				} else if (Constants.DOALONELOCK_UPD) {
					doUpd(getHexString);
				} else if (Constants.DOALONELOCK_REQALONELOCKHIS) {
					doRetAlonelockHis(getHexString);
				} else {
					if (Constants.ISAUTOMATIC) {
						doCmd2(getHexString, Constants.CMD2_HEADER);
					} else {
						doCmd2(getHexString, Constants.CMD5_HEADER);
					}
				}

			} else {
				// Any of the nine request flags sends the frame to the acknowledgement parser.
				// There the tag byte, not the flag, decides which result is broadcast.
				doDevAck(getHexString);
			}

		}
	};

	/**
	 * The frame needs at least seven hex characters, and its first three bytes select the action.
	 * A record frame is echoed back to the device and added to the shared history list unless an
	 * identical string is already there. An end frame broadcasts 1 if any record was collected and
	 * 0 otherwise. This method does not clear the request flag.
	 */
	private void doRetAlonelockHis(String getHexString) {
		if (!MyHelper.isEmptyStr(getHexString)) {
			if (getHexString.length() > 6) {
				String recmdHear = getHexString.substring(0, 6);
				LogHelper.e("recmdHear", recmdHear);
				if (recmdHear.equalsIgnoreCase(Constants.CMD51_HEADER)) {
					Utils.sendMymsg(HexHelper.HexString2Bytes(getHexString),
							mContext, BlueService.currentDevice);
					if (!AloneLockHisActivity.aloneHislist
							.contains(getHexString)) {
						AloneLockHisActivity.aloneHislist.add(getHexString);
					}
					LogHelper.e("aloneHislist00",
							AloneLockHisActivity.aloneHislist.size() + "");
				} else if (recmdHear.equalsIgnoreCase(Constants.RECMD2_HEADER)) {
					LogHelper.e("aloneHislist11",
							AloneLockHisActivity.aloneHislist.size() + "");
					if (AloneLockHisActivity.aloneHislist.size() > 0) {
						broadcastCmd("com.altalix.elvt.BLE_DOALONELOCK_RETALONELOCKHIS", 1, null);
					} else {
						broadcastCmd("com.altalix.elvt.BLE_DOALONELOCK_RETALONELOCKHIS", 0, null);
					}
				}
			}
		}
	}

	/**
	 * The frame needs at least five bytes. A RECMD2 frame with tag 41 or 42 broadcasts that tag
	 * number, with the frame's last byte as RESULT. A CMD42_REHEADER frame is the device asking
	 * for the next firmware block.
	 */
	private void doUpd(String getHexString) {
		if (!MyHelper.isEmptyStr(getHexString) && getHexString.length() >= 10) {
			String header = getHexString.substring(0, 6);
			if (header.equalsIgnoreCase(Constants.RECMD2_HEADER)) {
				String reTag = getHexString.substring(6, 8);
				Log.e("blueclass", "reTag------" + reTag);
				if (reTag.equalsIgnoreCase(Constants.RECMD_TAG41)) {
					String result = getHexString.substring(
							getHexString.length() - 2, getHexString.length());
					broadcastCmd("com.altalix.elvt.BLE_DOALONELOCK_UPGRAGEBIN", 41,
							result);
				} else if (reTag.equalsIgnoreCase(Constants.RECMD_TAG42)) {
					String result = getHexString.substring(
							getHexString.length() - 2, getHexString.length());
					broadcastCmd("com.altalix.elvt.BLE_DOALONELOCK_UPGRAGEBIN", 42,
							result);
				}
			} else if (header.equalsIgnoreCase(Constants.CMD42_REHEADER)) {
				startSendFile(getHexString);
			}
		}
	}

	int packageHeaderLen = 8;
	/**
	 * Bytes of firmware per block (32 hex characters), which is also the span covered by the
	 * checksum.
	 */
	int packageLen = 16;

	/**
	 * Bytes 3 and 4 (characters 6 to 10) form the requested offset. For example, "...0010" gives
	 * sTag 16 and "...0008" gives 8, which becomes 0. skip, read and reset run for each request,
	 * so every offset is measured from the stream's reset point and does not add to the previous
	 * read.
	 */
	private void startSendFile(final String getHexString) {

		if (!MyHelper.isEmptyStr(getHexString) && getHexString.length() >= 10) {
			final String startTag = getHexString.substring(6, 10);
			final String startTagDigit = getHexString.substring(8, 10);

			int sTag = Integer.parseInt(startTag, 16);


			if(sTag<=8){
				sTag = 0;
			}

			AloneLockUpdBinActivity.dfuFileStream.skip(sTag);
			byte[] dfuData = new byte[packageLen];
			// If fewer than 16 bytes remain, the rest of the fresh array stays zero. Those zeros
			// are sent and counted in the checksum.
			AloneLockUpdBinActivity.dfuFileStream.read(dfuData,0, packageLen);
			AloneLockUpdBinActivity.dfuFileStream.reset();

			Integer sum = 0;
			Integer checkDigit = 0;
			// The check byte is the running sum modulo 256. For example, 16 bytes of 0x10 sum to
			// 256, which gives 0 and is padded to "00".
			for (int i = 0; i < dfuData.length; i++) {
				sum += Integer.parseInt(HexHelper.toHex(dfuData[i]), 16);
				checkDigit = sum % 256;
			}

			Log.e("TAG", "------,sTag:" + sTag + ",checkDigit:" + Integer.toHexString(checkDigit));
			String check = "" + Integer.toHexString(checkDigit);
			if (check.length() < 2) {
				check = "0" + check;
			}

			// Only the low byte of the offset (characters 8 to 10) goes back in the packet,
			// followed by the check byte and the block data.
			String packageBody = Constants.CMD42_HEADER
					+ HexHelper.addNAfter(startTagDigit + check
							+ HexHelper.bytesToHexString(dfuData), 32, "F");
			Log.e("TAG", "packageBody---" + packageBody);
			Utils.sendMymsg(
					HexHelper.HexString2Bytes(packageBody),
					mContext, BlueService.currentDevice);


			if (sendingFileAction != null) {
				// The progress hook gets the unclamped offset. A request for offset 8 reports 8
				// even though the data was read from 0.
				sendingFileAction.OnAction(AloneLockUpdBinActivity.gFileLen,
						Integer.parseInt(startTag, 16));
			}
		}


	}

	private void doReqFingerlist(String getHexString) {
		String reCmdHeader = "";
		String reCmdbody = "";
		// Frames longer than five bytes are split into a header, a packet count byte, a
		// current-packet byte and the body. Only the header and body are used below.
		if (getHexString.length() > 10) {
			reCmdHeader = getHexString.substring(0, 6);
			String pacNum = getHexString.substring(6, 8);
			String pacCurNum = getHexString.substring(8, 10);
			reCmdbody = getHexString.substring(10, getHexString.length());

			Log.e(TAG,
					"reCmdHeader finger----------:" + reCmdHeader
							+ ",reCmdbody:" + reCmdbody + ",pacNum:" + pacNum
							+ ",pacCurNum:" + pacCurNum);
		}

		// The terminator is recognised by comparing the whole frame with CMD32_NULLTAG. It is the
		// only place the request flag is cleared, so earlier fragments keep routing here.
		if (getHexString.equalsIgnoreCase(Constants.CMD32_NULLTAG)) {
			Constants.DOALONELOCK_REQFINGERPRINTLIST = false;
			// An empty buffer reports state 0. Otherwise the fragments gathered so far go out as
			// RESULT with state 1, and the shared buffer is cleared for the next listing.
			if (MyHelper.isEmptyStr(Constants.FRESULR)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTLIST",
						0);
			} else {
				Log.e(TAG, "fResult----------:" + Constants.FRESULR);
				broadcastCmd("com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTLIST",
						1, Constants.FRESULR);
				Constants.FRESULR = "";
			}

		} else {
			if (!MyHelper.isEmptyStr(reCmdHeader)) {
				if (reCmdHeader.equalsIgnoreCase(Constants.CMD32_HEADER)) {
					// Bodies are appended in arrival order to a static buffer, so fragments from
					// overlapping requests would mix.
					Constants.FRESULR = Constants.FRESULR + reCmdbody;
				}
			}
		}
	}

	private void doReqDetail(String getHexString) {
		// The flag is cleared before validation, so exactly one frame is consumed even if it is
		// short or has the wrong header.
		Constants.DOALONELOCK_REQDETAIL = false;
		if (getHexString == null || getHexString.length() < 6) {
			return;
		}
		String reCmdHeader = getHexString.substring(0, 4);
		if (reCmdHeader.equalsIgnoreCase(Constants.CMD22_TAG)) {
			// The fifth and sixth characters hold a byte count N, and the result spans the count
			// byte plus N data bytes. For example, "xxxx03AABBCC" gives N=3 and end=12, so RESULT
			// is "03AABBCC". A frame shorter than end is logged and dropped.
			int cmdLen = Integer.parseInt(getHexString.substring(4, 6), 16);
			int end = cmdLen * 2 + 6;
			if (end > getHexString.length()) {
				Log.e(TAG, "detail length out of range: " + cmdLen);
				return;
			}
			String result = getHexString.substring(4, end);

			broadcastCmd("com.altalix.elvt.BLE_DOALONELOCK_RETDETAIL", 1, result);
			Constants.GETALONELOCKDETAIL = true;
		}
	}

	private void doReqHVDetail(String getHexString) {
		// Like the detail request, the flag is cleared first. A frame of at least five bytes with
		// the CMD22 header reports its fifth byte (characters 8 to 10) as RESULT.
		Constants.DOALONELOCK_REQHVDETAIL = false;
		if (getHexString.length() >= 10) {
			String reCmdHeader = getHexString.substring(0, 4);
			if (reCmdHeader.equalsIgnoreCase(Constants.CMD22_TAG)) {
				String hvVersion = getHexString.substring(8, 10);
				broadcastCmd("com.altalix.elvt.BLE_DOALONELOCK_RETHVDETAIL", 1, hvVersion);
			}
		}
	}

	private void doReqKeyList(String getHexString) {
		Constants.DOALONELOCK_REQKEYLIST = false;
		// The exact error frame reports -1. Otherwise the frame must have at least six characters,
		// because the count byte at characters 4 to 6 is read without a length check.
		if (getHexString.equalsIgnoreCase(Constants.CMD25_ERRORTAG)) {
			broadcastCmd(
					"com.altalix.elvt.BLE_DOALONELOCK_RETKEYLIST",
					-1);
		} else {
			String reCmdHeader = getHexString.substring(0, 4);
			if (reCmdHeader.equalsIgnoreCase(Constants.CMD25_TAG)) {
				int keyNum = Integer.parseInt(
						getHexString.substring(4, 6), 16);
				Log.e(TAG, "reCmdHeader--------:" + reCmdHeader
						+ ",keyNum:" + keyNum);
				// A zero count reports state 0 with no RESULT. Otherwise RESULT keeps the count
				// byte plus everything after it, so the receiver can split the entries itself.
				if (keyNum == 0) {
					broadcastCmd(
							"com.altalix.elvt.BLE_DOALONELOCK_RETKEYLIST",
							0);
				} else {
					String result = getHexString.substring(4,
							getHexString.length());
					Log.e(TAG, "result----------:" + result);

					broadcastCmd(
							"com.altalix.elvt.BLE_DOALONELOCK_RETKEYLIST",
							1, result);
				}
			}
		}
	}

	private void doReqKeyTime(String getHexString) {
		// The flag is cleared even when the header does not match. RESULT drops the first three
		// bytes of the frame.
		Constants.DOALONELOCK_REQKEYTIME = false;
		String reCmdHeader = getHexString.substring(0, 4);
		Log.e(TAG, "reCmdHeader--------:" + reCmdHeader);
		if (reCmdHeader.equalsIgnoreCase(Constants.CMD26_TAG)) {
			String result = getHexString.substring(6, getHexString.length());
			Log.e(TAG, "result----------:" + result);

			broadcastCmd(
					"com.altalix.elvt.BLE_DOALONELOCK_RETKEYTIME",
					1, result);
		}
	}

	/**
	 * The fourth byte (characters 6 to 8) names the operation being acknowledged. Depending on the
	 * operation, the status is either the last byte of the frame or the fifth byte (characters 8
	 * to 10).
	 */
	private void doDevAck(String getHexString) {
		String reCmdHeader = getHexString.substring(0, 6);
		String reCmdTag = getHexString.substring(6, 8);
		Log.e(TAG, "reCmdHeader--------:" + reCmdHeader + ",reCmdTag:"
				+ reCmdTag);
		// The bind result maps status 00 to 1 and stores role "1", DD to -2, and anything else to
		// -1. The disconnect command from bind2Dis is then sent whatever the outcome.
		if (reCmdTag.equals(Constants.CMD21_TAG)) {
			Constants.DOALONELOCK_BIND = false;
			// 绑定返回21
			String status = getHexString.substring(
					getHexString.length() - 2, getHexString.length());
			Log.e(TAG, "status--------:" + status + ",reCmd:"
					+ getHexString);
			if (status.equals(Constants.OKCMD_00)) {
				Constants.ALONELOCKBIND_ROLE = "1";
				// 绑定成功
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_BINDRESULT",
						1);

			} else if (status.equals(Constants.ERRORCMD_DD)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_BINDRESULT",
						-2);

			} else {
				// 绑定失败
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_BINDRESULT",
						-1);
			}

			bind2Dis();

		} else if (reCmdTag.equalsIgnoreCase(Constants.CMD2B_TAG)) {
			// 接收绑定返回2b
			Constants.DOALONELOCK_RECEIVEBIND = false;
			String status = getHexString.substring(
					getHexString.length() - 2, getHexString.length());


			// Same mapping as the bind reply, except that success stores role "2".
			if (status.equals(Constants.OKCMD_00)) {
				Constants.ALONELOCKBIND_ROLE = "2";
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RECEIVEBINDRESULT",
						1);
			} else if (status.equals(Constants.ERRORCMD_DD)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RECEIVEBINDRESULT",
						-2);
			} else {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RECEIVEBINDRESULT",
						-1);
			}
			bind2Dis();

		} else if (reCmdTag.equals(Constants.CMD23_TAG)) {
			// Rename reports 1 on status 00 and -1 otherwise, then clears its request flag.
			String status = getHexString.substring(8, 10);
			if (status.equals(Constants.OKCMD_00)) {
				// 改名成功
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETDRENAME",
						1);

			} else {
				// 改名失败
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETDRENAME",
						-1);
			}
			Constants.DOALONELOCK_REQRENAME = false;

		} else if (reCmdTag.equals(Constants.CMD24_TAG)) {
			// 解绑或删除授权
			String status = getHexString.substring(8, 10);
			// One tag serves both unbind and delete-authorisation, and the reported action depends
			// on which request flag is set. For unbind, the disconnect command and the DOALONELOCK
			// broadcast follow on success and on failure alike.
			if (status.equals(Constants.OKCMD_00)) {
				// 解绑/删除授权成功
				if (Constants.DOALONELOCK_REQUNBIND) {
					broadcastCmd(
							"com.altalix.elvt.BLE_DOALONELOCK_RETUNBIND",
							1);
					Constants.DOALONELOCK_REQRENAME = false;
					String body = HexHelper.addNAfter("", 32, "F");
					String disConnectCmd = Constants.CMD2A_HEADER
							+ body;
					Utils.sendMymsg(
							HexHelper.HexString2Bytes(disConnectCmd),
							mContext, BlueService.currentDevice);
					Log.i(TAG, "----------wirte222" + disConnectCmd);

					broadcastCmd(
							"com.altalix.elvt.BLE_DOALONELOCK",
							1);
				} else if (Constants.DOALONELOCK_REQDELEMPOWER) {
					broadcastCmd(
							"com.altalix.elvt.BLE_DOALONELOCK_RETDELEMPOWER",
							1);
				}
			} else {
				// 解绑/删除授权失败
				if (Constants.DOALONELOCK_REQUNBIND) {
					broadcastCmd(
							"com.altalix.elvt.BLE_DOALONELOCK_RETUNBIND",
							-1);
					Constants.DOALONELOCK_REQRENAME = false;
					String body = HexHelper.addNAfter("", 32, "F");
					String disConnectCmd = Constants.CMD2A_HEADER
							+ body;
					Utils.sendMymsg(
							HexHelper.HexString2Bytes(disConnectCmd),
							mContext, BlueService.currentDevice);
					Log.i(TAG, "----------wirte222" + disConnectCmd);

					broadcastCmd(
							"com.altalix.elvt.BLE_DOALONELOCK",
							1);

				} else if (Constants.DOALONELOCK_REQDELEMPOWER) {
					broadcastCmd(
							"com.altalix.elvt.BLE_DOALONELOCK_RETDELEMPOWER",
							-1);
				}
			}

			// Both flags are cleared after either outcome, so a stray second 24 reply reports
			// nothing.
			Constants.DOALONELOCK_REQUNBIND = false;
			Constants.DOALONELOCK_REQDELEMPOWER = false;
		} else if (reCmdTag.equals(Constants.CMD27_TAG)) {// 添加密码
			// Key creation has three outcomes: 00 gives 1, BB gives 2, and any other status gives
			// -1.
			String status = getHexString.substring(8, 10);
			if (status.equals(Constants.OKCMD_00)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETKEYCREAT",
						1);
			} else if (status.equals(Constants.ERRORCMD_BB)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETKEYCREAT",
						2);
			} else {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETKEYCREAT",
						-1);
			}
			Constants.DOALONELOCK_REQKEYCREAT = false;
		} else if (reCmdTag.equals(Constants.CMD29_TAG)) {// 删除密码
			String status = getHexString.substring(8, 10);
			if (status.equals(Constants.OKCMD_00)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETKEYDELETE",
						1);
			} else {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETKEYDELETE",
						-1);
			}
			Constants.DOALONELOCK_REQKEYDELETE = false;
		} else if (reCmdTag.equals(Constants.CMD28_TAG)) {// 修改密码
			String status = getHexString.substring(8, 10);
			if (status.equals(Constants.OKCMD_00)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETKEYUPDATE",
						1);
			} else {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETKEYUPDATE",
						-1);
			}
			Constants.DOALONELOCK_REQKEYCREAT = false;
		} else if (reCmdTag.equals(Constants.CMD31_TAG)) {// 添加指纹
			// Status comes from the last byte. 11 and 12 go to the NAME action as -1 and 1. 13 to
			// 17 go to the FCODE action with that same number. 00 gives 1, and FF or F0 gives -1.
			// Any other status broadcasts nothing. The creation flag is left set, so successive
			// enrolment frames also land here.
			String status = getHexString.substring(
					getHexString.length() - 2, getHexString.length());

			if (status.equals(Constants.RECMD2_TAG11)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_NAME",
						-1);
			} else if (status.equals(Constants.RECMD2_TAG12)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_NAME",
						1);
			} else if (status.equals(Constants.RECMD2_TAG13)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_FCODE",
						13);

			}
			else if (status.equals(Constants.RECMD3_TAG14)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_FCODE",
						14);

			}

			else if (status.equals(Constants.RECMD3_TAG15)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_FCODE",
						15);
			} else if (status.equals(Constants.RECMD3_TAG16)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_FCODE",
						16);
			} else if (status.equals(Constants.RECMD3_TAG17)) {//添加指纹保存失败
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_FCODE",
						17);
			} else if (status.equals(Constants.OKCMD_00)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_FCODE",
						1);
			} else if (status.equals(Constants.ERRORCMD_FF) || status.equals(Constants.ERRORCMD_F0)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_FCODE",
						-1);
			}

		} else if (reCmdTag.equals(Constants.CMD33_TAG)) {// 删除指纹
			String status = getHexString.substring(
					getHexString.length() - 2, getHexString.length());
			// Delete-fingerprint reports 1 on 00 and -1 otherwise, then clears its flag.
			if (status.equals(Constants.OKCMD_00)) {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTDELETE",
						1);
			} else {
				broadcastCmd(
						"com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTDELETE",
						-1);
			}
			Constants.DOALONELOCK_REQFINGERPRINTDELETE = false;
		}
	}

	/**
	 * Builds the CMD2A command with a body from HexHelper.addNAfter (length 32, fill "F"), sends
	 * it to the current device and broadcasts the DOALONELOCK action with state 1.
	 */
	private void bind2Dis() {
		// 对发2a断连
		String body = HexHelper.addNAfter("", 32, "F");
		String disConnectCmd = Constants.CMD2A_HEADER + body;
		Utils.sendMymsg(
				HexHelper.HexString2Bytes(disConnectCmd),
				mContext, BlueService.currentDevice);
		Log.i(TAG, "----------wirte222" + disConnectCmd);

		broadcastCmd("com.altalix.elvt.BLE_DOALONELOCK", 1);
	}

	/**
	 * 处理 11 12 13的命令
	 *
	 * @param getHexString
	 *            返回的命令
	 */
	public void doCmd2(String getHexString, String cmd2_header) {
		// de is always true, so each toDisconnect(de, ...) call below reports failure after its
		// delay.
		boolean de = true;
		String cmdHeader = getHexString.substring(0, 6);
		// 处理01
		if (cmdHeader.equalsIgnoreCase(Constants.RECMD1_HEADER)) {
			// A RECMD1 frame is the lock's encrypted challenge. The reply built from it is sent
			// right away, and a 3-second check follows.
			Constants.GETRECMD1 = true;
			myCmd2 = getAesCmd(getHexString, cmd2_header);
			// A null reply means decryption failed. Failure is then reported through the handler
			// with no delay, and no timer is scheduled.
			if (myCmd2 == null) {
				toDisconnect(de, 0);
				return;
			}
			Utils.sendMymsg(
					HexHelper.HexString2Bytes(myCmd2),
					mContext, BlueService.currentDevice);
			Log.i(TAG, "----------wirte222" + myCmd2);

			// 3 秒后锁仍未回开门结果才算失败
			cmdHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// GETRECMD2 is read when the timer fires, so a tag-13 result that arrives
					// within the 3 seconds suppresses this report.
					toDisconnect(!Constants.GETRECMD2, 0);
				}
			}, 3000);

			// 处理02

		} else if (cmdHeader.equalsIgnoreCase(Constants.RECMD2_HEADER)) {

			// Within RECMD2 frames the fourth byte is the sub-tag. Tag 11 is reported as failure
			// after 100 ms, and tag 13 carries the open result in its last byte.
			String cmdTag = getHexString.substring(6, 8);
			Log.i("blueclass", "cmdTag-------" + cmdTag);
			if (cmdTag.equalsIgnoreCase(Constants.RECMD2_TAG11)) {
				Constants.GETRECMD1 = true;
				toDisconnect(de, 100);
			} else if (cmdTag.equalsIgnoreCase(Constants.RECMD2_TAG13)) {
				// Set before the result byte is checked, so even an EE/FF failure stops the
				// pending 3-second timer from reporting a second time.
				Constants.GETRECMD2 = true;
				// 处理开门结果
				String SFTag = getHexString.substring(
						getHexString.length() - 2, getHexString.length());
				if (!MyHelper.isEmptyStr(SFTag)) {
					if (SFTag.equals(Constants.OKCMD_00)) {
						// On 00, a 100 ms delay passes before two broadcasts: todisconnect with 20
						// in automatic mode or 3 otherwise, then open_lock_success.
						cmdHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (Constants.ISAUTOMATIC) {
									broadcastCmd(
											"com.altalix.elvt.todisconnect",
											20);
								} else {
									broadcastCmd(
											"com.altalix.elvt.todisconnect",
											3);
								}
								// 成功广播
								broadcastCmd(
										"com.altalix.elvt.open_lock_success", 0);

								Log.i(TAG, "----open ok&disconnect");
							}
						}, 100);
					} else if (SFTag.equals(Constants.ERRORCMD_EE)
							|| SFTag.equals(Constants.ERRORCMD_FF)) {
						// 开门失败广播提示用户
						toDisconnect(de, 100);
					}
				}
			}
		}
	}

	/**
	 * All delayed reports run on the Looper of the thread that built this object, not on the GATT
	 * callback thread.
	 */
	Handler cmdHandler = new Handler();

	/**
	 * Delay is in milliseconds, and even 0 posts rather than running inline. When isDis is false
	 * the posted task does nothing, so both failure broadcasts depend on that flag.
	 */
	private void toDisconnect(final Boolean isDis, int time) {
		cmdHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDis) {
					broadcastCmd("com.altalix.elvt.todisconnect", 2);
					// 失败广播
					broadcastCmd("com.altalix.elvt.open_lock_fail", 0);
					Log.e(TAG, "------111ffff");
				}
			}
		}, time);
	}

	/**
	 * Holds the last reply built by getAesCmd. It is null after a failed decryption.
	 */
	String myCmd2;

	/**
	 * 获取到AES CMD1命令
	 *
	 * @param cmd0
	 *            命令
	 */
	private String getAesCmd(String cmd0, String cmd2_header) {
		// After the three header bytes, the rest of the frame is decrypted with AESLOCKKEY. Any
		// exception is printed, and the method then returns null. The first four plaintext bytes
		// (8 hex characters) become the nonce echoed in the reply.
		String cmdBodyAes = cmd0.substring(6, cmd0.length());
		String cmdBody = null;
		try {
			Log.e(TAG, "Constants.AESLOCKKEY cmd222222------");
			cmdBody = AESCipher.decryptLock(Constants.AESLOCKKEY, cmdBodyAes);
			Log.i(TAG, "12 de------" + cmdBody);
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		if (cmdBody == null) {
			return null;
		}

		String nStr = cmdBody.substring(0, 8);
		Log.i(TAG, "12  nstr------" + nStr);

		// 用户ID
		String uId = SPHelper.getString(mContext, Constants.UID, "");
		// The stored UID must be a decimal integer. It is converted to hex (for example "255"
		// becomes "ff") and then passed through HexHelper.addNBefore with width 10 and fill "0".
		uId = Integer.toHexString(Integer.parseInt(uId));
		uId = HexHelper.addNBefore(uId, 10, "0");

		// The nonce and the UID hex are passed to HexHelper.addNAfter with length 32 and fill "0",
		// encrypted with the same key, and prefixed with the caller's header (CMD2 or CMD5).
		String cmdBody2 = HexHelper
				.addNAfter(nStr + uId, 32, "0");

		Log.i(TAG, "13  cmdBody2------" + cmdBody2);

		String cmdBodyAes2 = null;
		try {
			cmdBodyAes2 = AESCipher.encryptLock(Constants.AESLOCKKEY,
					cmdBody2);
		} catch (Exception e) {
			e.printStackTrace();

		}

		String aesCmd = cmd2_header + cmdBodyAes2;
		return aesCmd;
	}

	/**
	 * 广播命令
	 *
	 * @param broadAction
	 *            需要广播的‘HEADER’
	 * @param state
	 */
	private void broadcastCmd(String broadAction, int state) {
		// Sends an implicit broadcast through the stored context with a single "state" extra. The
		// three-argument overload also adds "RESULT", which may be null.
		Intent intent = new Intent(broadAction);
		intent.putExtra("state", state);

		mContext.sendBroadcast(intent);
	}

	/**
	 * 广播命令
	 *
	 * @param broadAction
	 *            需要广播的‘HEADER’
	 * @param state
	 */
	private void broadcastCmd(String broadAction, int state, String result) {
		Intent intent = new Intent(broadAction);
		intent.putExtra("state", state);
		intent.putExtra("RESULT", result);
		mContext.sendBroadcast(intent);
	}

	/**
	 * The one service used here. Discovery, the onCharacteristicWrite fallback and every writeByte
	 * call look it up by this UUID.
	 */
	private static final String SERVIER_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";

	public boolean initialize() {
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (mBluetoothManager == null) {
			// The manager is fetched only once, but the adapter is fetched again on every call.
			// Either lookup returning null makes the method return false.
			mBluetoothManager = (BluetoothManager) mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	// 连接方法
	public boolean connect(final String address) {
		// Any earlier link is closed and scanning is stopped before anything else, even when the
		// address is null or the adapter is unavailable.
		disconnect();
		System.out.println("-------------before connect disconnect");
		if (!initialize()) {
			System.out.println("**********");
			return false;
		} else if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// 真正的逻辑部分

		if (mBluetoothDeviceAddress != null
				&& address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			Log.d(TAG,
					"Trying to use an existing mBluetoothGatt for connection.");
			if (mBluetoothGatt.connect()) {
				Log.e("connect", "true");
				return true;
			} else {
				Log.e("connect", "false");
				return false;
			}
		}

		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// 连接gatt
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		// 持有外面的连接地址
		mBluetoothDeviceAddress = address;
		return true;
	}

	// 断开连接方法
	public void disconnect() {
		// Scanning is stopped even when there is no connection to drop.
		bluetoothUtil.stopScanBluetooth();
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized+3-------");
			return;
		}
		if (mBluetoothGatt != null) {
			// The same flags as the disconnected callback are reset here. The caller therefore
			// sees a disconnected state at once instead of waiting for a callback.
			mBluetoothGatt.close();
			mBluetoothGatt.disconnect();
			mBluetoothGatt = null;
			isConnected = false;
			isSetNodity = false;
			mConnectionState = STATE_DISCONNECTED;
		}
	}

	// 关闭方法
	public void close() {
		// Releases the GATT object without resetting isConnected, isSetNodity or mConnectionState.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 *
	 * @param characteristic
	 *            The characteristic to read from.
	 */
	// 读特征数据的时候用的方法
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Silently ignored when no link exists. Otherwise the value arrives later through
		// onCharacteristicRead and the data listener.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized+2");
			return;
		}
		// 读的命令
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 *
	 * 启用或禁用特定特征的通知
	 *
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	// 通知的时候用的方法
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		// Notifications need both the local subscription and the descriptor write to the
		// peripheral. The characteristic must therefore carry the configuration descriptor named
		// by UUID_KEY_READ.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized+1");
			return;
		}

		System.out.println("characteristic="+characteristic);

		// 开启接收通知的方法
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		// 客户端特征配置描述符
		BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(UUID.fromString(UUID_KEY_READ));
		System.out.println("characteristic.getUuid()="+characteristic.getUuid());
		System.out.println("clientConfig="+clientConfig);
		if (enabled) {
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

		}
		// The write is asynchronous, and its result is only logged in onDescriptorWrite.
		mBluetoothGatt.writeDescriptor(clientConfig);
	}

	/**
	 * 设置蓝牙写的特征
	 *
	 * @param gattCharacteristic
	 *            蓝牙写的特征
	 */
	public void setBluetoothGattCharacteristic(
			BluetoothGattCharacteristic gattCharacteristic) {
		// Discovery, the onCharacteristicWrite fallback and each writeByte call overwrite this
		// field.
		mGattCharacteristic = gattCharacteristic;

	}

	// 写特征数据
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// There is no null check, so this requires a live GATT object from connect().
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	// 向写特征写入数据
	public void writeByte(byte[] data) {
		// When mBluetoothGatt is null, getService throws a NullPointerException, which is caught
		// and logged, and nothing is written. Each call looks the service and characteristic up
		// again, so the write target follows the current connection.
		BluetoothGattService alertService = null;
		try {
			alertService = mBluetoothGatt.getService(UUID
					.fromString(SERVIER_UUID));
			System.out.println("----------mBluetoothGatt="+mBluetoothGatt);
			System.out.println("----------alertService="+alertService);
		} catch (Exception e) {
			System.out.println("e------" + e.toString());

			e.printStackTrace();
		}

		if (alertService == null) {

			System.out.println("alertService------" + alertService);
		} else {

			mGattCharacteristic = alertService.getCharacteristic(UUID
					.fromString(UUID_KEY_WRITE));

			System.out.println("----------mGattCharacteristic="+mGattCharacteristic);

			System.out.println("---------1-------");
			if (!isConnected) {
				Log.e(TAG, "Ble is not connected");
				System.out.println("---------2-------");
			} else if ((mGattCharacteristic != null) && (mBluetoothGatt != null)) {
				System.out.println("---------3-------");
				// Uses write-without-response, so the peripheral's reply arrives as a notification
				// and is handled in onCharacteristicChanged.
				mGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mGattCharacteristic.setValue(data);
				mBluetoothGatt.writeCharacteristic(mGattCharacteristic);
				System.out.println("write--------------:" + true);
			} else {
				if ((mGattCharacteristic != null) && (mBluetoothGatt != null)) {
					mGattCharacteristic.setValue(data);
					mGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					mBluetoothGatt.writeCharacteristic(mGattCharacteristic);
				}
			}
		}

	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 *
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		// Returns null without a GATT object. The list is only meaningful after discovery has
		// completed on the current link.
		if (mBluetoothGatt == null)
			return null;

		return mBluetoothGatt.getServices();
	}

	/**
	 * Returns the live GATT object, or null after disconnect, close or a disconnected callback.
	 */
	public BluetoothGatt getmBluetoothGatt() {
		return mBluetoothGatt;
	}

}
