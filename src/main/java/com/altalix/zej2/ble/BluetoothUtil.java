/*
 * Runs a Bluetooth LE scan and matches each advertisement against the lock or stand-alone access
 * device that the app is currently trying to reach, then records matches and announces them by
 * broadcast. A single shared instance holds the adapter, the lock list read from the database for
 * the saved user code, and the device map for the current scan. The scan callback reads mode flags
 * and QR codes from Constants to pick a matcher. A matcher writes its results back into Constants
 * (open mode, lock name, data type, key) and stops the scan. Otherwise a scan stops itself after
 * ten seconds and sends a stop broadcast.
 */
package com.altalix.zej2.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BluetoothUtil {

    /**
     * Built lazily by getInstance; it keeps the application context of the first caller.
     */
    private static BluetoothUtil instance;
    private Context context;
    private BluetoothManager bluetoothManager;
    /**
     * Static and replaced on each construction; the scan start and stop methods use it without a
     * null check, which relies on the constructor's check.
     */
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Set true by startScanBluetooth and false by stopScanBluetooth, so it tells whether this
     * class last started or stopped a scan.
     */
    public static boolean mScanning = false;
    private String ucode;
    private DBDao dbDao;
    /**
     * Filled in the constructor; it stays the initial empty list when no user code is saved.
     */
    public ArrayList<GetDevListModel> myLocks = new ArrayList<GetDevListModel>();
    /**
     * Matched devices for the current scan, keyed by MAC address. The key check in each matcher
     * makes repeated advertisements from one device count once. It is cleared at each scan start.
     */
    private HashMap<String, BluetoothDevice> devices = new LinkedHashMap<String, BluetoothDevice>();// 蓝牙设备列表

    /**
     * The same devices as the map, in match order, for callers that need a list.
     */
    public ArrayList<BluetoothDevice> bluetoothDevices = new ArrayList<BluetoothDevice>();

    private Handler scanHandler;
    private Runnable scanStopRunnable;

    public static final String BLUETOOTH_SCAN_START = "com.altalix.elvt.scan.start";
    public static final String BLUETOOTH_SCAN_STOP = "com.altalix.elvt.scan.stop";
    public static final String BLUETOOTH_SCAN_DATA_UPDATE = "com.altalix.elvt.scan.data.update";
    public static final String BLUETOOTH_OPENLOCK_FAIL = "com.altalix.elvt.open_lock_fail";
    public static final String BLUETOOTH_OPENLOCK_SUCCESS = "com.altalix.elvt.open_lock_success";
    public static final String BLUETOOTH_TODISCONNECT = "com.altalix.elvt.todisconnect";
    public static final String BLUETOOTH_LOGINOUTDISCONNECT = "com.altalix.elvt.loginout.disconnect";
    public static final String BLEUTIL_UPDDEVLIST = "com.altalix.elvt.bleutil.upddevlist";
    public static final String BLEUTIL_USERCONFIRM = "com.altalix.elvt.bleutil.userconfirmed";
    public static final String CHECK_OPENWAY = "com.altalix.elvt.bleutil.userconfirmed";

    public static final String OPENFIRSTDOOR = "com.altalix.elvt.bluetil.openfirst";

    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            System.out.println("------device=" + device.getName() + "rssi="
                    + rssi);

            if (scanRecord == null) {
                return;
            }
            String record = HexHelper.Bytes2HexString(scanRecord);
            if (record == null || record.length() < 38) {
                return;
            }
            String devId = record.substring(18, 38);

            // 绑定单独门禁或者接受绑定
            if (Constants.DOALONELOCK_BIND || Constants.DOALONELOCK_RECEIVEBIND) {
                matchAlonelock(Constants.ALONELOCKQR, devId, device);
            }
            // 是要获取单独门禁的最新信息
            else if (Constants.DOALONELOCK_REQDETAIL) {
                // The detail QR holds the id after a two-character prefix (characters 2 to 21),
                // the same layout that matchLock2 assumes for saved lock codes.
                String qr = Constants.ALONELOCKQR_REQDETAIL.substring(2, 22);
                matchAlonelock(qr, devId, device);
            }
            //打开门梯
            else if (Constants.DOOPENLOCK) {
                if (Constants.DOOPENLOCK_ONLYCLOCK) {
                    // matchLock2 fills in the only-clock QR when a matched lock has data type 1.
                    mactchOnlyClock(devId, device, Constants.DOOPENLOCK_ONLYCLOCKQR);
                } else {
                    matchLock2(devId, device, myLocks);
                }
            }
        }
    };

    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static BluetoothUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothUtil(context);
        }
        return instance;
    }

    /**
     * 初始化蓝牙适配器并读取本地保存的门梯列表
     *
     * @param context
     */
    private BluetoothUtil(Context context) {
        // Keeps the application context so that later broadcasts do not depend on the caller's
        // lifetime.
        this.context = context.getApplicationContext();
        // Must run before getBluetoothAdapter, which reads the manager field without a null check.
        getBluetoothManager(context);
        bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            throw new NullPointerException("bluetoothadapter is null");
        }
        dbDao = new DBDao(context);
        ucode = SPHelper.getString(context, Constants.UCODE, null);
        // Without a saved user code the lock list stays empty, so list-based lock matching finds
        // nothing.
        if (!MyHelper.isEmptyStr(ucode)) {
            myLocks = dbDao.getECLockList(ucode, 2);
        }
    }


    /**
     * 开启蓝牙
     */
    public boolean turnOnBluetooth() {
        // Returns false when no adapter is held; otherwise returns what enable reports.
        return bluetoothAdapter != null ? bluetoothAdapter.enable() : false;
    }

    /**
     * 判断蓝牙模块是否开启
     *
     * @return
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null ? bluetoothAdapter.isEnabled() : false;
    }

    /**
     * 初始化蓝牙模块
     *
     * @param context
     * @return
     */
    public BluetoothManager getBluetoothManager(Context context) {
        // Looks up the system service once and caches it.
        if (bluetoothManager == null)
            bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);

        return bluetoothManager;
    }

    /**
     * 获取蓝牙适配器
     *
     * @return
     */
    @SuppressLint("NewApi")
    public BluetoothAdapter getBluetoothAdapter() {

        return bluetoothManager.getAdapter();
    }

    /**
     * 开始扫描蓝牙
     *
     * @return
     */
    @SuppressLint("NewApi")
    public boolean startScanBluetooth() {

        // Returns the result of startLeScan, but the timeout below is scheduled whether or not the
        // scan started.
        boolean turnon = bluetoothAdapter.startLeScan(leScanCallback);
        mScanning = true;
        devices.clear();
        bluetoothDevices.clear();
        if (scanHandler == null) {
            scanHandler = new Handler();
        }
        // Cancels a pending stop from an earlier call, so only the newest ten-second window ends
        // the scan.
        if (scanStopRunnable != null) {
            scanHandler.removeCallbacks(scanStopRunnable);
        }
        // When the window ends, the scan is stopped and a stop broadcast is sent, even if a
        // matcher already stopped it.
        scanStopRunnable = new Runnable() {
            @Override
            public void run() {
                stopScanBluetooth();
                SendBroadcast(context, BluetoothUtil.BLUETOOTH_SCAN_STOP);
                if (devices.isEmpty()) {
                    LogHelper.i("TAG", "scanLeDevice--start" + mScanning);
                    if (mScanning) {
                        startScanBluetooth();
                    }
                }
            }
        };
        // With 10000 ms, a call at time t stops the scan at t + 10 s unless startScanBluetooth is
        // called again first.
        scanHandler.postDelayed(scanStopRunnable, 10000);
        return turnon;
    }

    /**
     * 停止蓝牙扫描
     */
    @SuppressLint("NewApi")
    public void stopScanBluetooth() {
        // Clears the flag after stopping; each matcher calls this as soon as it registers a
        // device.
        bluetoothAdapter.stopLeScan(leScanCallback);
        mScanning = false;
    }

    /**
     * 匹配绑定的单独门禁
     *
     * @param QR
     * @param scanId
     * @param device
     */
    private void matchAlonelock(String QR, String scanId, BluetoothDevice device) {
        // Does nothing when the QR is empty. A match needs the whole QR string to equal the
        // 20-character id from the record, so in the binding modes Constants.ALONELOCKQR is
        // compared as it stands.
        if (!MyHelper.isEmptyStr(QR)) {
            LogHelper.i("QR", QR);
            LogHelper.i("scanId", scanId);

            if (QR.equals(scanId)) {// 找到匹配
                if (!devices.containsKey(device.getAddress())) {
                    devices.put(device.getAddress(), device);
                    bluetoothDevices.add(device);

                    // On the first match for a device: clears the detail-request flag, stops
                    // scanning, announces the update, then marks the stand-alone device as found.
                    Constants.GETALONELOCKDETAIL = false;
                    stopScanBluetooth();

                    SendBroadcast(context, BLUETOOTH_SCAN_DATA_UPDATE);
                    Constants.DOALONELOCK_SCANED = true;
                }
            }
        }
    }

    /**
     * 匹配门梯
     *
     * @param devId
     * @param device
     * @param locks
     */
    private void matchLock2(String devId, BluetoothDevice device, ArrayList<GetDevListModel> locks) {
        // Compares the id with characters 2 to 21 of each saved lock's QR code and skips locks
        // with an empty code. The loop continues after a match, but a second lock with the same id
        // finds the device address already stored and changes nothing.
        if (locks != null) {
            for (int i = 0; i < locks.size(); i++) {
                String lockqr_save = locks.get(i).qrcode;
                if (!MyHelper.isEmptyStr(lockqr_save)) {
                    String lockId_save = lockqr_save.substring(2, 22);

                    if (lockId_save.equals(devId)) {//找到匹配
                        if (!devices.containsKey(device.getAddress())) {
                            devices.put(device.getAddress(), device);
                            bluetoothDevices.add(device);
                            Constants.GETRECMD1 = false;
                            Constants.GETRECMD2 = false;
                            stopScanBluetooth();

                            int manualopenlock = locks.get(i).manualopenlock;
                            // CONVENIENT_AUTO gives automatic opening. Any other value gives
                            // manual opening and records the lock's ename.
                            if (manualopenlock == Constants.CONVENIENT_AUTO) {
                                Constants.ISAUTOMATIC = true;
                            } else {
                                Constants.ISAUTOMATIC = false;
                                Constants.CONNECTLOCKNAME = locks.get(i).ename;
                            }

                            // The update broadcast is sent and the opening flag is set only while
                            // the adapter is enabled.
                            if (isBluetoothEnabled()) {
                                SendBroadcast(context, BLUETOOTH_SCAN_DATA_UPDATE);
                                Constants.ISOPENDOING = true;
                            }

                            int dataType = locks.get(i).dataType;
                            Constants.DOOPENLOCK_DATATYPE = dataType;
                            // Data type 1 forces automatic mode even after a manual setting above,
                            // and stores the QR that the only-clock branch of the scan callback
                            // matches against, plus the ceid. Example: a manualopenlock other than
                            // CONVENIENT_AUTO with dataType 1 leaves ISAUTOMATIC true and
                            // CONNECTLOCKNAME set.
                            if (dataType == 1) {
                                Constants.ISAUTOMATIC = true;
                                Constants.DOOPENLOCK_ONLYCLOCKQR = lockqr_save;
                                Constants.DOOPENLOCK_CEID = locks.get(i).ceid;
                            }
                            //解密AES
                            String pubKeyAES = locks.get(i).pubkey;
                            try {
                                String pubKey16 = AESCipher.decryptLock("YOUR_AES_KEY_16B", pubKeyAES).substring(0, 16);
                                Constants.AESLOCKKEY = pubKey16;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 匹配只有楼层的梯
     *
     * @param devId
     * @param device
     * @param clockOnlyQr
     */
    private void mactchOnlyClock(String devId, BluetoothDevice device, String clockOnlyQr) {
        // Matches a single device against the given QR, which needs at least 22 characters. Unlike
        // matchLock2, it changes no mode, name or key values.
        LogHelper.i("clockOnlyQr", clockOnlyQr);
        LogHelper.i("clockOnlyQr--devId", devId);
        String lockId_save = clockOnlyQr.substring(2, 22);
        if (lockId_save.equals(devId)) {//找到匹配
            if (!devices.containsKey(device.getAddress())) {
                devices.put(device.getAddress(), device);
                bluetoothDevices.add(device);
                Constants.GETRECMD1 = false;
                Constants.GETRECMD2 = false;
                stopScanBluetooth();

                if (isBluetoothEnabled()) {
                    SendBroadcast(context, BLUETOOTH_SCAN_DATA_UPDATE);
                    Constants.ISOPENDOING = true;
                }
            }
        }
    }

    /**
     * 发送广播
     *
     * @param context
     * @param action
     */
    public void SendBroadcast(Context context, String action) {
        // Sends a bare broadcast that carries only the action, through the context passed in
        // rather than the stored one.
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }


    /**
     * 发送广播（带参数）
     *
     * @param action
     * @param state
     */
    public void broadcastCmd(String action, int state) {
        // Adds the int under "state" and sends through the stored application context.
        Intent intent = new Intent(action);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }

}
