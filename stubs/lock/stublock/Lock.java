package stublock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for a Bluetooth LE lock or door (a device), plugged into Robolectric's Bluetooth shadows.
 * Four times a second it advertises its id (its QR code's characters 2-22) in bytes 9-18 of the scan
 * record, as BluetoothUtil reads it, to each scan in progress. It offers service ffe0 with
 * characteristic ffe1 (write without response, notify) and answers each frame the app writes there as
 * BluetoothLeClass reads the answer, under the keys the server hands the app (Keys). A frame is 0xAA,
 * a command byte, a length byte and the body; an acknowledgement is AA 02 01, the command and a status
 * (00 done). Answered so far: 01 (a nonce), 02 and 05 (open, with that nonce), 2B (take the user as an
 * admin of a standalone lock), 2A (disconnect); for a standalone lock's admin 23 (rename), 24 (unbind
 * or drop a user), 25 (its password keys), 26 (a key's time), 27, 28 and 29 (add, change, delete a
 * key); a further command is one more case in answer().
 */
public class Lock {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final String ACK = "AA0201";

    public final String id;
    final BluetoothAdapter adapter;
    final BluetoothDevice device;
    final Handler radio = new Handler(Looper.getMainLooper());
    private String nonce;
    private long nextAdvert;
    /** Times the lock has opened. */
    public int opened;
    /** Its name (hex of its bytes), as its admin set it. */
    String name;
    /** Its password keys: the six digits, the user who made it (10 hex), its time (16 hex: 0 permanent). */
    final List<String[]> keys = new ArrayList<>();

    public Lock(Context context, String qrcode) {
        id = qrcode.substring(2, 22);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(id.substring(8).replaceAll("(..)(?!$)", "$1:"));
        shadowOf(device).setGattConnectionInterceptor(this::connecting);
    }

    /** Advertises if a quarter of a second has passed since the last time. */
    public void advertise() {
        if (SystemClock.uptimeMillis() < nextAdvert) return;
        nextAdvert = SystemClock.uptimeMillis() + 250;
        byte[] record = Keys.bytes("020106" + "0FFF" + "4C4B0001" + id);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
        }
    }

    /** The app connects: the lock offers its service and hears what the app writes. */
    private void connecting(BluetoothGatt gatt) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic port = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        port.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(port);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(port);
        BluetoothGattCallback app = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                String frame = Keys.hex(c.getValue());
                app.onCharacteristicWrite(g, c, status);
                radio.postDelayed(() -> {
                    String reply = answer(frame);
                    if (reply != null) {
                        c.setValue(Keys.bytes(reply));
                        app.onCharacteristicChanged(g, c);
                    } else if (frame.startsWith("AA2A")) {
                        link.notifyDisconnection(device.getAddress());
                    }
                }, 20);
            }
        });
        radio.postDelayed(() -> link.notifyConnection(device.getAddress()), 20);
    }

    /** The lock's answer to a frame; null for none. */
    String answer(String frame) {
        String body = frame.substring(6);
        switch (frame.substring(2, 4)) {
            case "01":
                if (!fromUser(Keys.aes(Cipher.DECRYPT_MODE, Keys.lockKey(id), body))) return ACK + "11FF";
                nonce = String.format("%08X", new SecureRandom().nextInt());
                return "AA010F" + Keys.aes(Cipher.ENCRYPT_MODE, Keys.lockKey(id), nonce + "FFFFFFFFFFFFFFFFFFFFFFFF");
            case "02":
            case "05":
                String plain = Keys.aes(Cipher.DECRYPT_MODE, Keys.lockKey(id), body);
                boolean ok = nonce != null && plain.startsWith(nonce) && plain.substring(18).matches("0+");
                nonce = null;
                if (ok) opened++;
                return ACK + "13" + (ok ? "00" : "EE");
            case "2B":
                return ACK + "2B" + (fromUser(Keys.aes(Cipher.DECRYPT_MODE, Keys.bindKey(id), body)) ? "00" : "DD");
            case "23":
                int n = Integer.parseInt(body.substring(0, 2), 16);
                boolean named = n > 0 && n <= 15 && body.substring(2 + 2 * n).matches("F*");
                if (named) name = body.substring(2, 2 + 2 * n);
                return ACK + "23" + (named ? "00" : "FF");
            case "24":
                return ACK + "24" + (fromUser(admin(body)) ? "00" : "FF");
            case "25":
                if (!fromUser(admin(body))) return "AA25FF";
                StringBuilder list = new StringBuilder();
                for (String[] k : keys) list.append(k[0]).append(k[2].matches("0+") ? "00" : "01").append("01");
                return String.format("AA25%02X", keys.size()) + (keys.isEmpty() ? "" : Keys.aes(Cipher.ENCRYPT_MODE, Keys.lockKey(id), padF(list)));
            case "26":
                String[] key = key(admin(body).substring(0, 6));
                return key == null ? ACK + "26FF" : "AA2610" + Keys.aes(Cipher.ENCRYPT_MODE, Keys.lockKey(id), key[0] + key[1] + key[2]);
            case "27":
                String add = admin(body);
                if (!add.matches("\\d{6}[0-9A-F]{26}")) return ACK + "27FF";
                if (key(add.substring(0, 6)) != null) return ACK + "27BB";
                keys.add(new String[] {add.substring(0, 6), add.substring(6, 16), add.substring(16)});
                return ACK + "2700";
            case "28":
                String change = admin(body);
                key = key(change.substring(0, 6));
                if (key == null || !change.matches("\\d{6}[0-9A-F]{16}\\d{6}F{4}")) return ACK + "28FF";
                key[0] = change.substring(22, 28);
                key[2] = change.substring(6, 22);
                return ACK + "2800";
            case "29":
                key = key(admin(body).substring(0, 6));
                return ACK + "29" + (key != null && keys.remove(key) ? "00" : "FF");
            default:
                return null;
        }
    }

    /** A standalone lock's admin frame body, in clear (under its key, the one its pubkey wraps). */
    private String admin(String body) {
        return Keys.aes(Cipher.DECRYPT_MODE, Keys.lockKey(id), body);
    }

    private String[] key(String digits) {
        for (String[] k : keys) if (k[0].equals(digits)) return k;
        return null;
    }

    private static String padF(CharSequence hex) {
        StringBuilder sb = new StringBuilder(hex);
        while (sb.length() % 32 != 0 || sb.length() == 0) sb.append('F');
        return sb.toString();
    }

    /** A body that names a user: the user id in 10 hex digits, then zeros. */
    private static boolean fromUser(String plain) {
        return plain.length() == 32 && plain.substring(10).matches("0+");
    }
}
