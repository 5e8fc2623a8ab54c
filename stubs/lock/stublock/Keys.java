package stublock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The locks' keys, as the factory makes them and the backend's replacement hands them to the app.
 * A lock's session key is 16 hex characters made from its id (a QR code's characters 2-22); the
 * server wraps it in a lock's pubkey under the app's one placeholder key, which the app unwraps with
 * AESCipher.decryptLock(...).substring(0, 16). A standalone lock is bound with the key the app makes
 * from the id itself (HexHelper.getALonelockKey).
 */
public class Keys {
    /** The app's placeholder key that wraps a lock's pubkey. */
    public static final String APP_KEY = "YOUR_AES_KEY_16B";

    /** A lock's session key. */
    public static String lockKey(String id) {
        return hex(md5("lock " + id)).substring(0, 16);
    }

    /** What the server hands the app as the pubkey of the lock with this QR code. */
    public static String pubkey(String qrcode) {
        return aes(Cipher.ENCRYPT_MODE, APP_KEY, lockKey(qrcode.substring(2, 22)) + "FFFFFFFFFFFFFFFF");
    }

    /** A standalone lock's bind key: each of the id's first 8 MD5 bytes plus 0x73. */
    public static String bindKey(String id) {
        byte[] d = md5(id);
        for (int i = 0; i < d.length; i++) d[i] += 0x73;
        return hex(d).substring(0, 16);
    }

    /** AES-128/ECB on hex text, the key being the bytes of a 16-character string. */
    public static String aes(int mode, String key, String hexText) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return hex(c.doFinal(bytes(hexText)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
