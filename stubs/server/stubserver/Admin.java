package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Devices.NORMAL;
import static stubserver.Devices.PENDING;
import static stubserver.StubServer.*;

/**
 * Administration of control boxes and locks: a box's detail (4), rename (30) and unbind (48); a
 * lock's detail (6), rename (7) and unbind (42); its admin password check (28), which three wrong
 * tries in a row freeze for FREEZE_MS (51 tells), and its reset by SMS code (25); its open history
 * (14), a month a time, PAGE a page; its Bluetooth-key users (8, 9) and sub-admins (47, 46), renamed
 * (11) or removed (10), and its password keys (17, 21, 22, 23).
 * A device's name and admin password (MD5) are in its Store.locks entry, the rest in its State
 * (Store.admin). Key users and sub-admins are memberships (Store.User.devices), isadmin 0 or 1,
 * waiting (fstatus 5, first in the invitee's list) until the invitee answers (31; 57 for a
 * standalone lock); a phone with no account waits in State.invited. Each is known by its phone
 * (fid). A box's locks are its owner's
 * locks named with the box's name (myboxename). The seed's "history" gives locks their openings,
 * "day" days ago within this month. For the tests, /stub/owner gives a registered user copies
 * (new eids) of another user's devices, owned by the user, and the other's keys of others' locks.
 */
class Admin {
    static final long FREEZE_MS = 5 * 60 * 1000;
    static final int TRIES = 3, PAGE = 10;
    /** A history's order: by day, time and (for a record a lock kept) its seconds, newest first. */
    static final Comparator<Map<String, Object>> NEWEST_FIRST = Comparator.comparing(
            (Map<String, Object> h) -> h.get("dateyear") + " " + h.get("datehour") + " " + h.getOrDefault("createdate", "")).reversed();

    /** What the server keeps of a device beside its Store.locks entry. */
    static class State {
        int tries;              // wrong admin passwords in a row
        long frozenUntil;
        int nextEpid = 1;
        final List<Map<String, Object>> history = new ArrayList<>();   // newest first
        final Map<String, String> nicknames = new HashMap<>();         // fid → nickname
        final Map<String, String> invited = new LinkedHashMap<>();     // a phone with no account → isadmin
        final List<Map<String, Object>> keys = new ArrayList<>();      // password keys
    }

    static void routes() {
        on(ILOCK, 4, Admin::getBoxDetail);
        on(ILOCK, 30, Admin::rename);
        on(ILOCK, 48, Admin::unbind);
        on(ILOCK, 6, Admin::getLockDetail);
        on(ILOCK, 7, Admin::rename);
        on(ILOCK, 42, Admin::unbind);
        on(ILOCK, 51, Admin::checkIsFreeze);
        on(ILOCK, 28, Admin::checkAdminPwd);
        on(ILOCK, 25, Admin::forgetAdminPwd);
        on(ILOCK, 14, Admin::getLockHis);
        on(ILOCK, 8, q -> members(q, "0"));
        on(ILOCK, 47, q -> members(q, "1"));
        on(ILOCK, 9, q -> invite(q, "0"));
        on(ILOCK, 46, q -> invite(q, "1"));
        on(ILOCK, 10, Admin::member);
        on(ILOCK, 11, Admin::member);
        on(ILOCK, 17, Admin::getCmdKeyList);
        on(ILOCK, 21, Admin::saveCmdKey);
        on(ILOCK, 22, Admin::saveCmdKey);
        on(ILOCK, 23, Admin::delCmdKey);
        on("/stub/owner", Admin::owner);
    }

    /** A device's state; a new one starts with the seed's history of the device. */
    static State state(Store st, String eid) {
        return st.admin.computeIfAbsent(eid, e -> {
            State s = new State();
            LocalDate today = LocalDate.now();
            for (JsonElement h : st.seed.has("history") ? st.seed.getAsJsonArray("history") : new JsonArray()) {
                JsonObject o = h.getAsJsonObject();
                if (!o.get("eid").getAsString().equals(e)) continue;
                LocalDate day = today.minusDays(o.get("day").getAsLong());
                Map<String, Object> entry = Devices.GSON.fromJson(o, Map.class);
                entry.remove("day");
                entry.put("dateyear", (day.getMonth() == today.getMonth() ? day : today.withDayOfMonth(1)).toString());
                s.history.add(entry);
            }
            s.history.sort(NEWEST_FIRST);
            return s;
        });
    }

    /** The user's membership of the device, or null. */
    static Map<String, Object> membership(Store.User u, String eid) {
        for (Map<String, Object> m : u == null ? new ArrayList<Map<String, Object>>() : u.devices) {
            if (m.get("eid").equals(eid)) return m;
        }
        return null;
    }

    /** The device "eid" of the request if its user holds it in use, as an admin if asked; else null. */
    static Map<String, Object> device(Req q, boolean admin) {
        Map<String, Object> m = membership(q.user(), q.str("eid"));
        if (m == null || num(m, "fstatus") != NORMAL || admin && !"1".equals(m.get("isadmin"))) return null;
        return q.st.locks.get(q.str("eid"));
    }

    static boolean owner(Map<String, Object> d, Store.User u) {
        return u != null && String.valueOf(u.id).equals(d.get("owner"));
    }

    static int num(Map<String, Object> m, String key) {
        return m.get(key) == null ? 0 : ((Number) m.get(key)).intValue();
    }

    /** The locks on a box: its owner's locks that carry its name. */
    static List<Map<String, Object>> boxLocks(Store st, Map<String, Object> box) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> d : st.locks.values()) {
            if (num(d, "etype") == 2 && box.get("owner").equals(d.get("owner")) && box.get("ename").equals(d.get("myboxename"))) list.add(d);
        }
        return list;
    }

    /** A box or one of its locks as BoxDetailActivity reads them (etype 1 the box, 0 a lock on it). */
    static Map<String, Object> equipment(Map<String, Object> d, int etype, int isadmin) {
        return map("eid", Long.parseLong((String) d.get("eid")), "ename", d.get("ename"), "enumber", d.get("enumber"),
                "eonline", 0, "electricity", d.getOrDefault("electricity", 100L), "etype", etype, "isadmin", isadmin,
                "myboxename", d.get("myboxename"));
    }

    static Object getBoxDetail(Req q) {
        Map<String, Object> box = device(q, false);
        if (box == null || num(box, "etype") != 1) return a(15);
        int isadmin = Integer.parseInt((String) membership(q.user(), q.str("eid")).get("isadmin"));
        List<Map<String, Object>> locks = new ArrayList<>();
        for (Map<String, Object> d : boxLocks(q.st, box)) locks.add(equipment(d, 0, isadmin));
        return a(14, "equipment", equipment(box, 1, isadmin), "childeq", locks);
    }

    /** 30 renames a box (its locks keep it), 7 a lock; an empty name is refused. */
    static Object rename(Req q) {
        Map<String, Object> d = device(q, true);
        String name = q.str("ename");
        if (d == null || name == null || name.trim().isEmpty() || num(d, "etype") != (q.num("atype", 0) == 30 ? 1 : 2)) return a(15);
        for (Map<String, Object> lock : num(d, "etype") == 1 ? boxLocks(q.st, d) : new ArrayList<Map<String, Object>>()) {
            lock.put("myboxename", name);
        }
        d.put("ename", name);
        return a(14);
    }

    /** 48 a box, 42 a lock: the owner's device goes for everyone, anyone else's membership goes. */
    static Object unbind(Req q) {
        Store.User u = q.user();
        String eid = q.str("eid");
        Map<String, Object> m = membership(u, eid), d = q.st.locks.get(eid);
        if (m == null || num(d, "etype") != (q.num("atype", 0) == 48 ? 1 : 2)) return a(15);
        if (!owner(d, u)) {
            u.devices.remove(m);
            return a(14);
        }
        for (Store.User x : q.st.users.values()) x.devices.removeIf(e -> e.get("eid").equals(eid));
        q.st.locks.remove(eid);
        q.st.admin.remove(eid);
        return a(14);
    }

    /** 20 when the lock is no longer the user's. */
    static Object getLockDetail(Req q) {
        Map<String, Object> m = membership(q.user(), q.str("eid"));
        if (m == null) return a(20);
        if (!"1".equals(m.get("isadmin"))) return a(15);
        Map<String, Object> eq = Devices.row(q.st, m);
        eq.putIfAbsent("electricity", 100L);
        eq.put("eonline", 0);
        return a(14, "equipment", eq);
    }

    /** Wrong tries so far and, while frozen, the milliseconds left (lockdate, authtime). */
    static Map<String, Object> freeze(State s) {
        long left = s == null ? 0 : Math.max(0, s.frozenUntil - System.currentTimeMillis());
        return map("count", s == null ? 0 : s.tries, "lockdate", left, "authtime", left);
    }

    static Object checkIsFreeze(Req q) {
        if (device(q, true) == null) return a(15, "result_data", freeze(null));
        State s = state(q.st, q.str("eid"));
        return a(s.frozenUntil > System.currentTimeMillis() ? 19 : 14, "result_data", freeze(s));
    }

    static Object checkAdminPwd(Req q) {
        Map<String, Object> d = device(q, true);
        if (d == null) return a(15, "result_data", freeze(null));
        State s = state(q.st, q.str("eid"));
        long now = System.currentTimeMillis();
        if (s.frozenUntil > now) return a(19, "result_data", freeze(s));
        if (s.tries >= TRIES) s.tries = 0;
        String pwd = q.str("pwd");
        if (pwd != null && pwd.equalsIgnoreCase((String) d.get("adminpwd"))) {
            s.tries = 0;
            return a(14, "result_data", freeze(s));
        }
        if (++s.tries < TRIES) return a(15, "result_data", freeze(s));
        s.frozenUntil = now + FREEZE_MS;
        return a(19, "result_data", freeze(s));
    }

    /** A new admin password with the code sent to the user's own phone; it also ends a freeze. */
    static Object forgetAdminPwd(Req q) {
        Map<String, Object> d = device(q, true);
        String phone = q.str("phone"), pwd = q.str("pwd");
        if (d == null || pwd == null || !q.user().phone.equals(phone)) return a(15);
        if (!q.st.smsOk(phone, q.str("vikey"))) return a(10);
        q.st.smsCodes.remove(phone);
        d.put("adminpwd", pwd);
        State s = state(q.st, q.str("eid"));
        s.tries = 0;
        s.frozenUntil = 0;
        return a(14);
    }

    /** The openings in the month of "dateyear", newest first, page "curpage". */
    static Object getLockHis(Req q) {
        String date = q.str("dateyear");
        int page = q.num("curpage", 1);
        if (device(q, false) == null || date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}") || page < 1) return a(15);
        List<Map<String, Object>> month = new ArrayList<>();
        for (Map<String, Object> h : state(q.st, q.str("eid")).history) {
            if (((String) h.get("dateyear")).startsWith(date.substring(0, 7))) month.add(h);
        }
        int from = Math.min(month.size(), (page - 1) * PAGE);
        return a(14, "pagecount", (month.size() + PAGE - 1) / PAGE, "curpage", page,
                "elist", month.subList(from, Math.min(month.size(), from + PAGE)));
    }

    /** 8 the Bluetooth-key users (isadmin 0), 47 the sub-admins (isadmin 1, the owner's list). */
    static Object members(Req q, String isadmin) {
        Map<String, Object> d = device(q, true);
        if (d == null || isadmin.equals("1") && !owner(d, q.user())) return a(15);
        State s = state(q.st, q.str("eid"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User x : q.st.users.values()) {
            Map<String, Object> m = membership(x, q.str("eid"));
            if (m != null && isadmin.equals(m.get("isadmin")) && !owner(d, x)) {
                list.add(map("fid", x.phone, "uid", String.valueOf(x.id), "uname", x.uname, "headurl", x.headurl, "phone", x.phone,
                        "unickname", s.nicknames.get(x.phone), "register", 1, "status", num(m, "fstatus") == PENDING ? 5 : 0));
            }
        }
        for (Map.Entry<String, String> e : s.invited.entrySet()) {
            if (e.getValue().equals(isadmin)) {
                list.add(map("fid", e.getKey(), "uname", e.getKey(), "phone", e.getKey(), "unickname", s.nicknames.get(e.getKey()),
                        "register", 0, "status", 5));
            }
        }
        return a(14, "myfamily", list);
    }

    /** 9 gives a Bluetooth key, 46 admin rights (the owner only), to a phone; 22 / 15 when it has them already. */
    static Object invite(Req q, String isadmin) {
        Map<String, Object> d = device(q, true);
        String phone = q.str("phone"), eid = q.str("eid");
        if (d == null || isadmin.equals("1") && !owner(d, q.user()) || phone == null || !phone.matches("1[3-9]\\d{9}")) return a(15);
        Store.User x = q.st.users.get(phone);
        State s = state(q.st, eid);
        if (x == null ? s.invited.containsKey(phone) : membership(x, eid) != null) return a(isadmin.equals("1") ? 15 : 22);
        if (x == null) s.invited.put(phone, isadmin);
        else x.devices.add(0, map("eid", eid, "isadmin", isadmin, "fstatus", (long) PENDING));
        return a(14);
    }

    /** 10 removes, 11 renames ("unickname") the key user or sub-admin "fid"; only the owner acts on a sub-admin, on no one the owner. */
    static Object member(Req q) {
        Map<String, Object> d = device(q, true);
        String fid = q.str("fid"), eid = q.str("eid"), nick = q.str("unickname");
        if (d == null || fid == null) return a(15);
        State s = state(q.st, eid);
        Store.User x = q.st.users.get(fid);
        Map<String, Object> m = membership(x, eid);
        String isadmin = m != null ? (String) m.get("isadmin") : s.invited.get(fid);
        if (isadmin == null || m != null && owner(d, x) || isadmin.equals("1") && !owner(d, q.user())) return a(15);
        if (q.num("atype", 0) == 11) {
            if (nick == null || nick.trim().isEmpty()) return a(15);
            s.nicknames.put(fid, nick);
            return a(14);
        }
        if (m != null) x.devices.remove(m);
        else s.invited.remove(fid);
        s.nicknames.remove(fid);
        return a(14);
    }

    /** The lock's password keys; a timed one past its end date is expired (status 2). */
    static Object getCmdKeyList(Req q) {
        if (device(q, true) == null) return a(15);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> k : state(q.st, q.str("eid")).keys) {
            Map<String, Object> r = new LinkedHashMap<>(k);
            r.put("status", num(k, "pwdtype") == 1 && ((Number) k.get("enddate")).longValue() < System.currentTimeMillis() ? 2 : 0);
            list.add(r);
        }
        return a(14, "pagecount", 1, "curpage", 1, "elist", list);
    }

    /** 21 adds a key, 22 changes key "epid": pwd (the app's AES text), pname, permanent (0) or timed (1) from stardate to enddate; 202 when the lock has that password. */
    static Object saveCmdKey(Req q) {
        Map<String, Object> d = device(q, true);
        String pwd = q.str("pwd"), pname = q.str("pname");
        int type = q.num("pwdtype", -1);
        long from = time(q, "stardate"), to = time(q, "enddate");
        if (d == null || pwd == null || pname == null || pname.isEmpty() || type != 0 && type != 1 || type == 1 && (from < 0 || to < from)) return a(15);
        State s = state(q.st, q.str("eid"));
        Map<String, Object> key = q.num("atype", 0) == 21 ? null : cmdKey(s, q.str("epid"));
        if (key == null && q.num("atype", 0) == 22) return a(15);
        for (Map<String, Object> k : s.keys) if (k != key && pwd.equalsIgnoreCase((String) k.get("pwd"))) return a(202);
        if (key == null) {
            key = map("epid", String.valueOf(s.nextEpid++), "eid", Long.parseLong(q.str("eid")), "isadmin", 1,
                    "uid", String.valueOf(q.user().id), "sendphone", q.str("sendphone"));
            s.keys.add(key);
        }
        key.putAll(map("pwd", pwd, "pname", pname, "pwdtype", type, "stardate", type == 0 ? 0 : from, "enddate", type == 0 ? 0 : to));
        return a(14);
    }

    static Object delCmdKey(Req q) {
        Map<String, Object> key = device(q, true) == null ? null : cmdKey(state(q.st, q.str("eid")), q.str("epid"));
        if (key == null) return a(15);
        state(q.st, q.str("eid")).keys.remove(key);
        return a(14);
    }

    static Map<String, Object> cmdKey(State s, String epid) {
        for (Map<String, Object> k : s.keys) if (k.get("epid").equals(epid)) return k;
        return null;
    }

    static long time(Req q, String key) {
        try {
            return Long.parseLong(q.str(key));
        } catch (Exception e) {
            return -1;
        }
    }

    /** Gives the user with phone "phone" copies of the devices (with their history) that the user with phone "like" owns, and that user's memberships of others' devices. */
    static Object owner(Req q) {
        Store.User u = q.st.users.get(q.str("phone")), like = q.st.users.get(q.str("like"));
        if (u == null || like == null) return a(15);
        long next = 1;
        for (String eid : q.st.locks.keySet()) next = Math.max(next, Long.parseLong(eid) + 1);
        for (Map<String, Object> d : new ArrayList<>(q.st.locks.values())) {
            if (!owner(d, like)) continue;
            String eid = String.valueOf(next++);
            Map<String, Object> copy = new LinkedHashMap<>(d);
            copy.put("eid", eid);
            copy.put("owner", String.valueOf(u.id));
            q.st.locks.put(eid, copy);
            state(q.st, eid).history.addAll(state(q.st, (String) d.get("eid")).history);
            u.devices.add(map("eid", eid, "isadmin", "1", "fstatus", (long) NORMAL));
        }
        for (Map<String, Object> m : like.devices) if (!owner(q.st.locks.get(m.get("eid")), like)) u.devices.add(new LinkedHashMap<>(m));
        return a(14);
    }
}
