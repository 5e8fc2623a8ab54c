package stubserver;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Adding devices by QR code: a control box (1); a lock on one of the user's boxes (37 checks its QR
 * code, 39 proves the admin password of a lock bound by someone else, 2 binds it with a new admin
 * password, 38 the bind task's state); a standalone lock after its Bluetooth bind (57 role 1, through
 * Devices). The devices made are Store.locks's entries, found by QR code; an unbound one has no owner.
 * What the devices do themselves is a plain stand-in: a box asked to bind lights its indicator (17)
 * and is bound when the same user, having seen it lit, asks again; a box pairs at once with a lock in
 * pairing mode, so a bind task is done as soon as it is made.
 */
class Binding {
    static void routes() {
        on(ILOCK, 1, Binding::bindBox);
        on(ILOCK, 37, Binding::checkLock);
        on(ILOCK, 39, Binding::checkAdminPwd);
        on(ILOCK, 2, Binding::bindLock);
        on(ILOCK, 38, Binding::bindLockState);
    }

    /** 14 bound, 17 the box lit its indicator for the user, 203 already the user's, 2 someone else's, 4 no such box. */
    static Object bindBox(Req q) {
        Store.User u = q.user();
        Map<String, Object> box = device(q.st, q.str("qrcode"), 1);
        if (box == null) return a(4);
        if (box.get("owner") != null) return a(box.get("owner").equals(String.valueOf(u.id)) ? 203 : 2);
        if (!Integer.valueOf(u.id).equals(q.st.lit.get(box.get("eid")))) {
            q.st.lit.put((String) box.get("eid"), u.id);
            return a(17);
        }
        q.st.lit.remove(box.get("eid"));
        own(u, box);
        return a(14);
    }

    /** A lock's QR code scanned for one of the user's boxes: 4 no such lock, 18 a standalone one, else state(). */
    static Object checkLock(Req q) {
        Store.User u = q.user();
        Map<String, Object> lock = device(q.st, q.str("qrcode"), 2);
        if (box(q, u) == null) return a(15);
        if (lock == null) return a(4);
        return a(standalone(lock) ? 18 : state(u, lock));
    }

    /** The old admin password of a lock: right, it gives the user a token to bind the lock with. */
    static Object checkAdminPwd(Req q) {
        Store.User u = q.user();
        Map<String, Object> lock = device(q.st, q.str("qrcode"), 2);
        if (lock == null || lock.get("adminpwd") == null || !lock.get("adminpwd").equals(q.str("pwd"))) return a(15);
        String token = new BigInteger(64, new SecureRandom()).toString(16);
        q.st.takeovers.put(token, u.id + " " + lock.get("eid"));
        return a(14, "tokey", token);
    }

    /**
     * Binds the lock to the box under the new admin password (a lock bound by someone else needs 39's
     * token): the old admin loses it, locktype 2 also clears its other users; the task number comes back.
     */
    static Object bindLock(Req q) {
        Store.User u = q.user();
        Map<String, Object> box = box(q, u), lock = device(q.st, q.str("qrcode"), 2);
        if (box == null || lock == null || standalone(lock) || q.str("lockpsword") == null) return a(15);
        int state = state(u, lock);
        if (state == 206) return a(206);
        if (state == 204 && !(u.id + " " + lock.get("eid")).equals(q.st.takeovers.remove(q.str("token")))) return a(15);
        for (Store.User other : q.st.users.values()) {
            if (other != u && (q.num("locktype", 0) == 2 || String.valueOf(other.id).equals(lock.get("owner")))) {
                other.devices.removeIf(m -> m.get("eid").equals(lock.get("eid")));
            }
        }
        lock.put("adminpwd", q.str("lockpsword"));
        lock.put("myboxename", box.get("ename"));
        own(u, lock);
        q.st.lockBinds.add(u.id + " " + q.str("qrcode"));
        return a(14, "result_data", q.st.lockBinds.size());
    }

    /** 14 the user's bind task of this lock is done, 15 no such task. */
    static Object bindLockState(Req q) {
        Store.User u = q.user();
        int task = q.num("taskid", 0);
        boolean mine = task >= 1 && task <= q.st.lockBinds.size() && q.st.lockBinds.get(task - 1).equals(u.id + " " + q.str("qrcode"));
        return a(mine ? 14 : 15);
    }

    /** 57 role 1: the standalone lock with this id (its QR code's characters 2-22) took the user as its admin over Bluetooth. */
    static Object bindAloneLock(Req q) {
        Store.User u = q.user();
        for (Map<String, Object> lock : q.st.locks.values()) {
            if (standalone(lock) && ((String) lock.get("qrcode")).substring(2, 22).equals(q.str("qrcode"))) {
                if (lock.get("owner") != null && !lock.get("owner").equals(String.valueOf(u.id))) return a(2);
                own(u, lock);
                return a(14);
            }
        }
        return a(15);
    }

    /** A networked lock for the user: 14 unbound, 204 someone else's, 206 the user's, 205 the user's before (unbound since). */
    static int state(Store.User u, Map<String, Object> lock) {
        if (lock.get("owner") == null) return 14;
        if (!lock.get("owner").equals(String.valueOf(u.id))) return 204;
        for (Map<String, Object> m : u.devices) if (m.get("eid").equals(lock.get("eid"))) return 206;
        return 205;
    }

    /** The device (etype 1 a box, 2 a lock) with this QR code. */
    static Map<String, Object> device(Store st, String qrcode, long etype) {
        for (Map<String, Object> d : st.locks.values()) {
            if (qrcode != null && qrcode.equals(d.get("qrcode")) && d.get("etype").equals(etype)) return d;
        }
        return null;
    }

    /** The box the call's eid names, if the user administers it. */
    static Map<String, Object> box(Req q, Store.User u) {
        Map<String, Object> box = q.st.locks.get(q.str("eid"));
        if (box == null || !box.get("etype").equals(1L)) return null;
        for (Map<String, Object> m : u.devices) {
            if (m.get("eid").equals(box.get("eid")) && "1".equals(m.get("isadmin")) && m.get("fstatus").equals((long) Devices.NORMAL)) return box;
        }
        return null;
    }

    static boolean standalone(Map<String, Object> d) {
        return Long.valueOf(1).equals(d.get("standalone"));
    }

    /** The user owns and administers the device, the newest of the user's list. */
    static void own(Store.User u, Map<String, Object> d) {
        d.put("owner", String.valueOf(u.id));
        u.devices.removeIf(m -> m.get("eid").equals(d.get("eid")));
        u.devices.add(0, map("eid", d.get("eid"), "isadmin", "1", "fstatus", (long) Devices.NORMAL));
    }
}
