package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;

import stublock.Keys;

import static stubserver.StubServer.*;

/**
 * A lock's own records and firmware. 68 names the newest firmware (seed "firmware": its version
 * and size), an image made from them that the server serves (/files/NAME) with its MD5: its first
 * 8 bytes are "FW", the version, 0 and the length, as a lock reads them. 91 takes the open records
 * that the app read off a standalone lock (CMD51 frames, each a record under the lock's key: the
 * way, yyMMddHHmmss, the user's id) and adds them to the lock's history, which 14 lists (Admin).
 * Each answers only for a lock that is one of the user's devices.
 */
class AloneLock {

    static void routes() {
        on(ILOCK, 68, AloneLock::checkLockVersion);
        on(ILOCK, 91, AloneLock::uploadAlonelockHis);
    }

    static Object checkLockVersion(Req q) throws Exception {
        if (lockOf(q) == null) return a(15);
        JsonObject fw = q.st.seed.getAsJsonObject("firmware");
        String version = fw.get("version").getAsString(), name = "lock-" + version + ".bin";
        byte[] image = q.st.files.computeIfAbsent(name, k -> image(Integer.parseInt(version, 16), fw.get("size").getAsInt()));
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)));
        return a(14, "result_data", map("version", version, "url", Store.url(name), "md5", md5));
    }

    static byte[] image(int version, int size) {
        byte[] b = new byte[size];
        new Random(version).nextBytes(b);
        byte[] head = {'F', 'W', (byte) version, 0, (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size};
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    static Object uploadAlonelockHis(Req q) throws Exception {
        Map<String, Object> lock = lockOf(q);
        if (lock == null || lock.get("qrcode") == null) return a(15);
        String key = Keys.lockKey(((String) lock.get("qrcode")).substring(2, 22));
        List<Map<String, Object>> got = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(q.str("s")).getAsJsonArray()) {
            String frame = e.getAsJsonObject().get("s").getAsString().toUpperCase();
            String r = frame.matches("AA510F[0-9A-F]{32}") ? Keys.aes(Cipher.DECRYPT_MODE, key, frame.substring(6)) : "";
            if (!r.matches("\\d{14}[0-9A-F]{10}F{8}")) return a(15);
            String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyMMddHHmmss").parse(r.substring(2, 14)));
            Store.User who = null;
            for (Store.User u : q.st.users.values()) if (u.id == Long.parseLong(r.substring(14, 24), 16)) who = u;
            got.add(map("dateyear", when.substring(0, 10), "datehour", when.substring(11, 16), "createdate", when, "wtype", 0,
                    "eqaction", Integer.parseInt(r.substring(0, 2)), "uname", who == null ? "" : who.uname, "phone", who == null ? "" : who.phone));
        }
        List<Map<String, Object>> history = Admin.state(q.st, q.str("eid")).history;
        history.addAll(got);
        history.sort(Admin.NEWEST_FIRST);
        return a(14);
    }

    /** The device (eid) if the user has it as their own (not a share or invitation still waiting); else null. */
    static Map<String, Object> lockOf(Req q) {
        for (Map<String, Object> m : q.user().devices) {
            if (m.get("eid").equals(q.str("eid")) && ((Number) m.get("fstatus")).intValue() == Devices.NORMAL) return q.st.locks.get(m.get("eid"));
        }
        return null;
    }
}
