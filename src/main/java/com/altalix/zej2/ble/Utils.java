package com.altalix.zej2.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

/**
 * Frames go to the lock through BlueService, which holds the GATT connection: the service
 * receives ACTION_SENDMSG and writes EXTRA_DATA to the connected device.
 */
public class Utils {

	public static final String ACTION_SENDMSG = "com.altalix.elvt.BLE_SENDMSG";
	public static final String EXTRA_DATA = "data";

	public static void sendMymsg(byte[] data, Context context, BluetoothDevice device) {
		Intent intent = new Intent(ACTION_SENDMSG);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_DATA, data);
		context.sendBroadcast(intent);
	}
}
