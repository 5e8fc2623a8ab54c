package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static stubserver.StubServer.*;

/**
 * Communities and the user's houses: the catalogue (cities, communities, their buildings, units
 * and rooms) comes from the seed, the bindings from Store.houses. A binding asked for (105) is
 * reviewed by the property office, which this server stands in for: -Dstub.reviewMs (2000) later
 * it approves it. Family members (85) are bindings to the same room in the household of the one
 * who invites them, approved at once.
 */
class Community {
    static final int PAGE = 10;   // communities a page
    private static final ScheduledExecutorService office = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "property office");
        t.setDaemon(true);
        return t;
    });

    static void routes() {
        on(ELOCK, 99, Community::getDefaultCom);
        on(ELOCK, 55, Community::getCity);
        on(ELOCK, 54, Community::searchCommunity);
        on(ELOCK, 101, Community::getAparts);
        on(ELOCK, 105, Community::bindCommunity3);
        on(ELOCK, 100, Community::getMyHomes);
        on(ELOCK, 92, Community::getMyBindcom);
        on(ELOCK, 84, Community::getMyFamilys);
        on(ELOCK, 85, Community::addFamilyPerson);
        on(ELOCK, 87, Community::delPerson);
    }

    /** The community of the user's first approved house (else the first house); null without one. */
    static Object getDefaultCom(Req q) {
        Store.House pick = null;
        for (Store.House h : q.st.housesOf(q.user())) {
            if (pick == null || (h.status == 2 && pick.status != 2)) pick = h;
        }
        JsonObject c = pick == null ? null : q.st.community(pick.cmid);
        if (c == null) return a(14, "result_data", null);
        return a(14, "result_data", map("cname", c.get("cname").getAsString(),
                "region", c.get("region").getAsString(), "cmid", pick.cmid));
    }

    /** The cities whose name holds pro. */
    static Object getCity(Req q) {
        String pro = q.str("pro") == null ? "" : q.str("pro");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : q.st.seed.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("region").getAsString().contains(pro)) {
                list.add(map("regionid", c.get("regionid").getAsInt(), "region", c.get("region").getAsString()));
            }
        }
        return a(14, "result_data", list);
    }

    /** The communities of city region whose name holds cname; page pageindex (1-based). The uid is optional. */
    static Object searchCommunity(Req q) {
        if (q.str("uid") != null) q.user();
        String region = q.str("region"), key = q.str("cname") == null ? "" : q.str("cname");
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonElement e : q.st.seed.getAsJsonArray("communities")) {
            JsonObject c = e.getAsJsonObject();
            if ((region == null || region.isEmpty() || c.get("region").getAsString().equals(region))
                    && c.get("cname").getAsString().contains(key)) {
                all.add(map("cmid", c.get("cmid").getAsString(), "cname", c.get("cname").getAsString(),
                        "address", c.get("address").getAsString(), "cnumber", c.get("cnumber").getAsString(),
                        "region", c.get("region").getAsString()));
            }
        }
        int from = (Math.max(q.num("pageindex", 1), 1) - 1) * PAGE;
        return a(14, "result_data", all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
    }

    /** The buildings of a community, the units of apart_building, or the rooms of apart_unit; null for none such. */
    static Object getAparts(Req q) {
        q.user();
        JsonObject c = q.st.community(q.str("cmid"));
        String building = q.str("apart_building"), unit = q.str("apart_unit");
        JsonElement level = c == null ? null : c.get("buildings");
        if (level != null && building != null && !building.isEmpty()) level = level.getAsJsonObject().get(building);
        if (level != null && building != null && !building.isEmpty() && unit != null && !unit.isEmpty()) {
            level = level.getAsJsonObject().get(unit);
        }
        List<String> list = null;
        if (level != null) {
            list = new ArrayList<>();
            if (level.isJsonObject()) list.addAll(level.getAsJsonObject().keySet());
            else for (JsonElement r : level.getAsJsonArray()) list.add(r.getAsString());
        }
        return a(14, "result_data", list);
    }

    /** Asks to bind the user to a room; the property office reviews it (status 1 until then). */
    static Object bindCommunity3(Req q) {
        Store.User u = q.user();
        Store.House h = new Store.House();
        h.cmid = q.str("cmid");
        h.building = q.str("apart_building");
        h.unit = q.str("apart_unit");
        h.room = q.str("apart_housenum");
        if (!roomExists(q.st, h.cmid, h.building, h.unit, h.room)) return a(50, "msg", "没有这个房间");
        for (Store.House o : q.st.housesOf(u)) {
            if (o.status != 0 && sameRoom(o, h)) return a(50, "msg", "您已绑定该房屋");
        }
        h.chid = nextChid(q.st);
        h.userId = u.id;
        h.relation = q.num("relation", 0);
        h.status = 1;
        h.name = q.str("uname") == null ? u.uname : q.str("uname");
        h.phone = u.phone;
        q.st.houses.add(h);
        Store st = q.st;
        later(st, () -> h.status = 2);
        return a(14);
    }

    /** The property office's review: it decides -Dstub.reviewMs (2000) ms later. */
    static void later(Store st, Runnable decide) {
        office.schedule(() -> {
            synchronized (st) {
                decide.run();
            }
        }, Long.getLong("stub.reviewMs", 2000), TimeUnit.MILLISECONDS);
    }

    /** All the user's houses with their binding state. */
    static Object getMyHomes(Req q) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.House h : q.st.housesOf(q.user())) {
            JsonObject c = q.st.community(h.cmid);
            list.add(map("cname", c.get("cname").getAsString(), "region_name", c.get("region").getAsString(),
                    "housenum", houseNum(h), "apart_building", h.building, "apart_unit", h.unit, "apart_housenum", h.room,
                    "uname", h.name, "relation", h.relation, "status", h.status));
        }
        return a(14, "result_data", list);
    }

    /** The user's approved houses, for the house pickers. */
    static Object getMyBindcom(Req q) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.House h : q.st.housesOf(q.user())) {
            if (h.status != 2) continue;
            JsonObject c = q.st.community(h.cmid);
            list.add(map("chid", h.chid, "cmid", h.cmid, "cname", c.get("cname").getAsString(),
                    "region_name", c.get("region").getAsString(), "cm_phone", c.get("cm_phone").getAsString(),
                    "apart_building", h.building, "apart_unit", h.unit, "apart_housenum", h.room, "housenum", houseNum(h),
                    "relation", h.relation, "status", h.status, "uname", h.name));
        }
        return a(14, "result_data", list);
    }

    /** The people of the user's house chid: its household, owner first. */
    static Object getMyFamilys(Req q) {
        Store.House mine = mine(q);
        if (mine == null) return a(15, "result_msg", "没有这个房屋");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.House h : family(q.st, mine)) {
            Store.User u = h.userId == 0 ? null : q.st.users.values().stream().filter(x -> x.id == h.userId).findFirst().orElse(null);
            list.add(map("uid", memberUid(h), "tname", h.name, "tphone", h.phone, "relation", h.relation,
                    "status", h.status, "chid", mine.chid, "chtid", h.chid, "headurl", u == null ? null : u.headurl));
        }
        return a(14, "result_data", list);
    }

    /**
     * The owner or a family member of an approved house adds a person by name and phone, as
     * family (relation 1) or other (2); the person's account, now or once registered, gets the house.
     */
    static Object addFamilyPerson(Req q) {
        Store.House mine = mine(q);
        if (mine == null || mine.status != 2 || mine.relation == 2) return a(15, "result_msg", "只有已认证的业主或家属可以邀请");
        int relation = q.num("relation", 0);
        String phone = q.str("phone"), name = q.str("nickname");
        if ((relation != 1 && relation != 2) || phone == null || name == null) return a(15, "result_msg", "信息不完整");
        for (Store.House h : family(q.st, mine)) {
            if (phone.equals(h.phone)) return a(22, "result_msg", "该成员已在此房屋");
        }
        Store.House h = new Store.House();
        h.chid = nextChid(q.st);
        h.household = household(mine);
        Store.User u = q.st.users.get(phone);
        h.userId = u == null ? 0 : u.id;
        h.relation = relation;
        h.status = 2;
        h.cmid = mine.cmid;
        h.building = mine.building;
        h.unit = mine.unit;
        h.room = mine.room;
        h.name = name;
        h.phone = phone;
        q.st.houses.add(h);
        return a(14);
    }

    /** The owner or a family member removes a person (deluid) from house chid; the owner can't be removed. */
    static Object delPerson(Req q) {
        Store.House mine = mine(q);
        if (mine == null || mine.status != 2 || mine.relation == 2) return a(15, "result_msg", "只有已认证的业主或家属可以删除成员");
        for (Store.House h : family(q.st, mine)) {
            if (!memberUid(h).equals(q.str("deluid"))) continue;
            if (h.relation == 0) return a(15, "result_msg", "不能删除业主");
            q.st.houses.remove(h);
            return a(14);
        }
        return a(15, "result_msg", "没有这个成员");
    }

    /** The user's binding chid, or null. */
    private static Store.House mine(Req q) {
        for (Store.House h : q.st.housesOf(q.user())) if (h.chid == q.num("chid", -1)) return h;
        return null;
    }

    /** The household of binding mine: the binding it belongs to and the people invited to it, owner first. */
    private static List<Store.House> family(Store st, Store.House mine) {
        List<Store.House> list = new ArrayList<>();
        for (Store.House h : st.houses) if (household(h) == household(mine)) list.add(h);
        list.sort(Comparator.comparingInt(h -> h.relation));
        return list;
    }

    /** The chid of the binding that h is of the family of: its own, but for one invited (85). */
    private static int household(Store.House h) {
        return h.household == 0 ? h.chid : h.household;
    }

    /** A member's id: the user's id, or the phone while no account has it. */
    private static String memberUid(Store.House h) {
        return h.userId == 0 ? h.phone : String.valueOf(h.userId);
    }

    private static int nextChid(Store st) {
        int chid = 1;
        for (Store.House h : st.houses) chid = Math.max(chid, h.chid + 1);
        return chid;
    }

    static boolean sameRoom(Store.House a, Store.House b) {
        return a.cmid.equals(b.cmid) && a.building.equals(b.building) && a.unit.equals(b.unit) && a.room.equals(b.room);
    }

    /** Whether seed row r (cmid, building, unit, room) is in house h. */
    static boolean sameRoom(Store.House h, JsonObject r) {
        return h.cmid.equals(r.get("cmid").getAsString()) && h.building.equals(r.get("building").getAsString())
                && h.unit.equals(r.get("unit").getAsString()) && h.room.equals(r.get("room").getAsString());
    }

    /** The house's address within its community, e.g. 1栋1单元101. */
    static String houseNum(Store.House h) {
        return h.building + "栋" + h.unit + "单元" + h.room;
    }

    static boolean roomExists(Store st, String cmid, String building, String unit, String room) {
        JsonObject c = st.community(cmid);
        if (c == null || building == null || unit == null || room == null) return false;
        JsonObject b = c.getAsJsonObject("buildings").getAsJsonObject(building);
        return b != null && b.has(unit) && b.getAsJsonArray(unit).toString().contains("\"" + room + "\"");
    }
}
