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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * admin of a standalone lock), 2A (disconnect); a further command is one more case in answer().
 * 21 binds a standalone lock: its first user becomes its admin (DD: not under its bind key; EE: taken).
 * A standalone lock also tells its detail (22: battery, firmware version, name), takes a firmware
 * image in packets it asks for (41-43), keeps a record of each opening until the app has read and
 * cleared them (51, 52), and keeps fingerprints (31 add: the finger is pressed twice, a second
 * apart; 32 list; 33 delete). An answer of several frames separates them by spaces. For its admin it also
 * takes 23 (rename), 24 (unbind or drop a user), 25 (its password keys), 26 (a key's time), 27, 28 and 29
 * (add, change, delete a key).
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
    private String admin;
    private long nextAdvert;
    /** Times the lock has opened. */
    public int opened;
    /** Its battery (percent), its firmware's version (a byte in hex) and its name (its bytes in hex). */
    public int battery = 80;
    public String version = "0A", name = "";
    /** The names (their bytes in hex) of the fingerprints it opens for. */
    public final List<String> fingerprints = new ArrayList<>();
    /** A CMD51 frame for each opening, until the app clears them; how many of them a sync has sent. */
    final List<String> records = new ArrayList<>();
    private int sent;
    /** A firmware image coming in: its bytes, its version, the offset the lock asks for next. */
    private byte[] image;
    private String imageVersion;
    private int next;
    private BluetoothGattCallback app;
    private BluetoothGatt connection;
    private BluetoothGattCharacteristic channel;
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
        app = link.getGattCallback();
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
                connection = g;
                channel = c;
                radio.postDelayed(() -> {
                    String reply = answer(frame);
                    if (reply != null) {
                        tell(reply);
                    } else if (frame.startsWith("AA2A")) {
                        link.notifyDisconnection(device.getAddress());
                    }
                }, 20);
            }
        });
        radio.postDelayed(() -> {
            if (!link.isClosed()) link.notifyConnection(device.getAddress());
        }, 20);
    }

    /** Notifies the app of each frame (separated by spaces), unless the app has closed the connection. */
    private void tell(String frames) {
        for (String f : shadowOf(connection).isClosed() ? new String[0] : frames.split(" ")) {
            channel.setValue(Keys.bytes(f));
            app.onCharacteristicChanged(connection, channel);
        }
    }

    /** The lock's answer to a frame; null for none. */
    String answer(String frame) {
        String body = frame.substring(6);
        String plain = Keys.aes(Cipher.DECRYPT_MODE, Keys.lockKey(id), body.substring(0, 32));
        switch (frame.substring(2, 4)) {
            case "01":
                if (!fromUser(plain)) return ACK + "11FF";
                nonce = String.format("%08X", new SecureRandom().nextInt());
                return "AA010F" + Keys.aes(Cipher.ENCRYPT_MODE, Keys.lockKey(id), nonce + "FFFFFFFFFFFFFFFFFFFFFFFF");
            case "02":
            case "05":
                boolean ok = nonce != null && plain.startsWith(nonce) && plain.substring(18).matches("0+");
                nonce = null;
                if (ok) {
                    opened++;
                    // a record: the way (01 Bluetooth), when (yyMMddHHmmss), the user's id, F's
                    String when = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
                    records.add("AA510F" + Keys.aes(Cipher.ENCRYPT_MODE, Keys.lockKey(id), "01" + when + plain.substring(8, 18) + "FFFFFFFF"));
                }
                return ACK + "13" + (ok ? "00" : "EE");
            case "21":
                String user = Keys.aes(Cipher.DECRYPT_MODE, Keys.bindKey(id), body);
                if (!fromUser(user)) return ACK + "21DD";
                if (admin != null && !admin.equals(user)) return ACK + "21EE";
                admin = user;
                return ACK + "2100";
            case "22":
                return "AA22" + String.format("%02X%02X", name.length() / 2 + 2, battery) + version + name;
            case "41":   // an image's first 8 bytes: "FW", its version, 0, its length
                image = new byte[Integer.parseInt(body.substring(8, 16), 16)];
                imageVersion = body.substring(4, 6);
                next = 0;
                return ACK + "4100 AA42010000";
            case "42":   // the offset's low byte, the checksum (the sum of the bytes), 16 bytes
                if (image == null) return null;
                byte[] data = Keys.bytes(body.substring(4, 36));
                int sum = 0;
                for (byte b : data) sum += b & 0xFF;
                if (Integer.parseInt(body.substring(0, 4), 16) != ((next & 0xFF) << 8 | sum & 0xFF)) {
                    image = null;
                    return ACK + "42FF";
                }
                System.arraycopy(data, 0, image, next, Math.min(16, image.length - next));
                next += 16;
                if (next < image.length) return String.format("AA4201%04X", next);
                version = imageVersion;
                image = null;
                return ACK + "4200";
            case "43":
                image = null;
                return null;
            case "51":   // a request starts a sync; the app's echo of a record asks for the next
                if (sent < records.size() && frame.equals(records.get(sent))) sent++;
                else if (fromUser(plain)) sent = 0;
                else return null;
                return sent < records.size() ? records.get(sent) : ACK + "5100";
            case "52":
                if (fromUser(plain)) records.clear();
                return null;
            case "31":   // the user's id, the name's length and the name (zero-filled to 10 bytes)
                String finger = plain.substring(12, 12 + 2 * Integer.parseInt(plain.substring(10, 12), 16));
                if (fingerprints.contains(finger)) return ACK + "3111";
                radio.postDelayed(() -> tell(ACK + "3114"), 1000);
                radio.postDelayed(() -> {
                    fingerprints.add(finger);
                    tell(ACK + "3100");
                }, 2000);
                return ACK + "3112";
            case "32":   // the list in packets of 13 bytes (count, index), then the end
                if (!fromUser(plain)) return null;
                StringBuilder list = new StringBuilder();
                for (String f : fingerprints) list.append(String.format("%02X%-26s", f.length() / 2, f).replace(' ', '0'));
                StringBuilder frames = new StringBuilder();
                int count = (list.length() + 25) / 26;
                for (int i = 0; i < count; i++) {
                    String part = String.format("%-26s", list.substring(26 * i, Math.min(26 * i + 26, list.length())));
                    frames.append(String.format("AA320F%02X%02X", count, i)).append(part.replace(' ', 'F')).append(' ');
                }
                return frames + "AA3200";
            case "33":   // the name's length and the name
                String gone = plain.substring(2, 2 + 2 * Integer.parseInt(plain.substring(0, 2), 16));
                return ACK + "33" + (fingerprints.remove(gone) ? "00" : "FF");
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
                StringBuilder keyList = new StringBuilder();
                for (String[] k : keys) keyList.append(k[0]).append(k[2].matches("0+") ? "00" : "01").append("01");
                return String.format("AA25%02X", keys.size()) + (keys.isEmpty() ? "" : Keys.aes(Cipher.ENCRYPT_MODE, Keys.lockKey(id), padF(keyList)));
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
