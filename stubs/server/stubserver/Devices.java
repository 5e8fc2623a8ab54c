package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stublock.Keys;

import static stubserver.StubServer.*;

/**
 * Devices: control boxes, locks and building doors, as rows of each user's device list (150).
 * A user's doors are those of the communities where the user has an approved house (seed "doors":
 * a community's own, or a building unit's); the locks and boxes are the user's memberships
 * (Store.User.devices: eid, isadmin, fstatus) of the devices in Store.locks. Opening a door
 * remotely (161) is a plain stand-in that commands no door: it answers for the user's own network
 * doors and refuses others; 151 records a Bluetooth opening. 31 and 57 (role 2) answer a shared
 * key or admin rights. seed() loads the seed's "users" (with houses and memberships) and "locks";
 * for the tests, /stub/household gives a registered user a copy of a seed user's houses and devices.
 */
class Devices {
    static final int NORMAL = 0, PENDING = 5;   // the app's GETLOCK_FSTATUS0 and 5
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    static void routes() {
        on(ELOCK, 150, Devices::getAllDeviceList);
        on(ELOCK, 161, Devices::openNetClock);
        on(ELOCK, 151, Devices::updClockOpenToserver);
        on(ILOCK, 31, Devices::receiveLock);
        on(ILOCK, 57, Devices::bindAloneLock);
        on("/stub/household", Devices::household);
    }

    /** Gives the user with phone "phone" the houses and memberships of the user with phone "like". */
    @SuppressWarnings("unchecked")
    static Object household(Req q) {
        Store.User u = q.st.users.get(q.str("phone")), like = q.st.users.get(q.str("like"));
        if (u == null || like == null) return a(15);
        for (Store.House h : q.st.housesOf(like)) {
            Store.House copy = GSON.fromJson(GSON.toJson(h), Store.House.class);
            copy.userId = u.id;
            copy.chid = q.st.houses.size() + 1;
            q.st.houses.add(copy);
        }
        for (Map<String, Object> m : like.devices) u.devices.add(new LinkedHashMap<>(m));
        return a(14);
    }

    static Object getAllDeviceList(Req q) {
        Store.User u = q.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : u.devices) list.add(row(q.st, m));
        list.addAll(doors(q.st, u));
        return a(14, "elist", list);
    }

    /** Opens one of the user's network doors (lockType 1) by its evid; refuses any other. */
    static Object openNetClock(Req q) {
        Store.User u = q.user();
        for (Map<String, Object> d : doors(q.st, u)) {
            if (d.get("evid") != null && d.get("evid").equals(q.str("devid")) && d.get("lockType").equals(1L)
                    && d.get("smCmid").equals(q.num("smCmid", -1))) {
                return opened(q.st, u, d, "remote", System.currentTimeMillis());
            }
        }
        return a(15);
    }

    /** Records that the user opened one of their doors over Bluetooth. */
    static Object updClockOpenToserver(Req q) {
        Store.User u = q.user();
        for (Map<String, Object> d : doors(q.st, u)) {
            if (d.get("ceid").equals((long) q.num("ceid", -1))) {
                return opened(q.st, u, d, "bluetooth", Long.parseLong(q.str("timestamp")));
            }
        }
        return a(15);
    }

    static Object opened(Store st, Store.User u, Map<String, Object> door, String way, long time) {
        st.openings.add(map("ceid", door.get("ceid"), "uid", u.id, "way", way, "time", time));
        return a(14);
    }

    /** Status 1 accepts a pending share (an admin of a box's lock sets its admin password), 2 refuses it. */
    static Object receiveLock(Req q) {
        Store.User u = q.user();
        Map<String, Object> m = pending(u, q.str("eid"));
        if (m == null) return a(15);
        Map<String, Object> lock = q.st.locks.get(m.get("eid"));
        int status = q.num("status", 0);
        if (status == 2) {
            u.devices.remove(m);
            return a(14);
        }
        if (status != 1) return a(15);
        if ("1".equals(m.get("isadmin")) && !Long.valueOf(1).equals(lock.get("standalone"))) {
            if (q.str("pwd") == null) return a(15);
            lock.put("adminpwd", q.str("pwd"));
        }
        m.put("fstatus", (long) NORMAL);
        Map<String, Object> r = row(q.st, m);
        return a(14, "pubkey", r.get("pubkey"), "qrcode", r.get("qrcode"));
    }

    /** Role 2: the standalone lock (qrcode = its 20-character id) took the user as admin over Bluetooth. */
    static Object bindAloneLock(Req q) {
        if ("1".equals(q.str("role"))) return Binding.bindAloneLock(q);
        Store.User u = q.user();
        if (!"2".equals(q.str("role"))) return a(15);
        for (Map<String, Object> m : u.devices) {
            Object qr = q.st.locks.get(m.get("eid")).get("qrcode");
            if ("1".equals(m.get("isadmin")) && qr != null && ((String) qr).substring(2, 22).equals(q.str("qrcode"))
                    && pending(u, (String) m.get("eid")) != null) {
                m.put("fstatus", (long) NORMAL);
                return a(14);
            }
        }
        return a(15);
    }

    static Map<String, Object> pending(Store.User u, String eid) {
        for (Map<String, Object> m : u.devices) {
            if (m.get("eid").equals(eid) && m.get("fstatus").equals((long) PENDING)) return m;
        }
        return null;
    }

    /** A membership as the app reads it: the device's fields, the member's, and a lock's pubkey. */
    static Map<String, Object> row(Store st, Map<String, Object> m) {
        Map<String, Object> r = new LinkedHashMap<>(st.locks.get(m.get("eid")));
        r.remove("adminpwd");
        r.putAll(m);
        r.put("dataType", 0);
        if (r.get("qrcode") != null) r.put("pubkey", Keys.pubkey((String) r.get("qrcode")));
        return r;
    }

    /** The doors of the communities (and building units) of the user's approved houses. */
    static List<Map<String, Object>> doors(Store st, Store.User u) {
        Map<Object, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Store.House h : st.housesOf(u)) {
            if (h.status != 2) continue;
            for (JsonElement e : st.seed.getAsJsonArray("doors")) {
                Map<String, Object> d = GSON.fromJson(e, Map.class);
                if (!h.cmid.equals(d.get("cmid")) || d.get("building") != null
                        && !(d.get("building").equals(h.building) && d.get("unit").equals(h.unit))) continue;
                String building = (String) d.remove("building"), unit = (String) d.remove("unit");
                d.put("eid", String.valueOf(d.get("ceid")));
                d.put("dataType", 1);
                d.put("smCname", st.community(h.cmid).get("cname").getAsString());
                d.put("smCmid", Integer.parseInt((String) d.remove("cmid")));
                if (building != null) {
                    d.put("buildingName", building.replaceAll("栋$", ""));
                    d.put("unitName", unit.replaceAll("单元$", ""));
                }
                d.put("chbid", h.chid);
                d.put("chuid", u.id);
                if (d.get("qrcode") != null) d.put("pubkey", Keys.pubkey((String) d.get("qrcode")));
                rows.putIfAbsent(d.get("ceid"), d);
            }
        }
        return new ArrayList<>(rows.values());
    }

    /** The seed's users, with their houses and memberships, and its locks and boxes (owner: a phone). */
    @SuppressWarnings("unchecked")
    /** A seed user's rows of the device list. */
    static void seed(Store.User u, JsonArray devices) {
        for (JsonElement m : devices) u.devices.add(GSON.fromJson(m, Map.class));
    }

    static void seed(Store st) {
        for (JsonElement e : st.seed.getAsJsonArray("locks")) {
            Map<String, Object> lock = GSON.fromJson(e, Map.class);
            if (lock.get("owner") != null) lock.put("owner", String.valueOf(st.users.get(lock.get("owner")).id));
            st.locks.put((String) lock.get("eid"), lock);
        }
    }
}
