package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * The home page's calls: ads, a community's notices and phone numbers (all from the seed), the
 * visitors of the user's houses, and rent or sale offers (kept in Store.listings).
 */
class Home {
    static final int PAGE = 10;   // notices a page

    static void routes() {
        on(ELOCK, 74, Home::getADImages);
        on(ELOCK, 75, Home::getNoteices);
        on(ELOCK, 80, Home::getConphones);
        on(ELOCK, 160, Home::getVisitors);
        on(ELOCK, 107, Home::houseRental);
    }

    /** The ads in force (pstatus 1), by priority, their pictures as URLs the server serves. */
    static Object getADImages(Req q) throws ParseException {
        q.user();
        List<Map<String, Object>> ads = new ArrayList<>();
        for (JsonElement e : q.st.seed.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("pstatus").getAsInt() != 1) continue;
            ads.add(map("pbid", ad.get("pbid").getAsInt(), "imgurl", Store.url(ad.get("imgurl").getAsString()),
                    "linkurl", ad.get("linkurl").getAsString(), "notes", ad.get("notes").getAsString(),
                    "priorityNumber", ad.get("priorityNumber").getAsInt(), "pstatus", 1,
                    "createDate", time(ad.get("createDate").getAsString())));
        }
        ads.sort(Comparator.comparingInt(m -> (Integer) m.get("priorityNumber")));
        return a(14, "result_data", ads);
    }

    /** The notices of community cmid, pinned first, then newest first; page currentpage (1-based). */
    static Object getNoteices(Req q) throws ParseException {
        q.user();
        String cmid = q.str("cmid");
        JsonObject c = q.st.community(cmid);
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonObject n : rows(q.st, "notices", cmid)) {
            List<String> files = new ArrayList<>();
            for (JsonElement f : n.getAsJsonArray("files")) files.add(Store.url(f.getAsString()));
            all.add(map("baiid", n.get("baiid").getAsString(), "title", n.get("title").getAsString(),
                    "message", n.get("message").getAsString(), "status", n.get("status").getAsInt(),
                    "createdate", time(n.get("createdate").getAsString()), "cname", c.get("cname").getAsString(),
                    "cmid", Integer.parseInt(cmid), "uid", "0", "utype", "物业", "commentNumber", 0,
                    "pushUpNumber", 0, "filePathArray", files));
        }
        all.sort(Comparator.comparing((Map<String, Object> m) -> (Integer) m.get("status"))
                .thenComparing(m -> (Long) m.get("createdate")).reversed());
        int from = (Math.max(q.num("currentpage", 1), 1) - 1) * PAGE;
        return a(14, "result_data", all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
    }

    /** The property office's numbers of community cmid. */
    static Object getConphones(Req q) {
        q.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject p : rows(q.st, "phones", q.str("cmid"))) {
            list.add(map("cppid", p.get("cppid").getAsInt(), "cmid", q.str("cmid"), "tname", p.get("tname").getAsString(),
                    "phonenum", p.get("phonenum").getAsString(), "note", p.get("note").getAsString(), "status", 1));
        }
        return a(14, "result_data", list);
    }

    /** The visitors of the user's approved houses whose name or phone holds search_key, newest day first. */
    static Object getVisitors(Req q) {
        Store.User u = q.user();
        String key = q.str("search_key") == null ? "" : q.str("search_key");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.House h : q.st.housesOf(u)) {
            if (h.status != 2) continue;
            for (JsonObject v : rows(q.st, "visitors", h.cmid)) {
                String name = v.get("vname").getAsString(), phone = v.get("phone").getAsString();
                if (!Community.sameRoom(h, v) || !(name.contains(key) || phone.contains(key))) continue;
                list.add(map("chvid", v.get("chvid").getAsInt(), "chid", h.chid, "creatorid", 0, "vname", name,
                        "visitName", name, "phone", phone, "visit_day", v.get("visit_day").getAsString(),
                        "visit_time", v.get("visit_time").getAsString(), "visitReason", v.get("visitReason").getAsString(),
                        "cname", q.st.community(h.cmid).get("cname").getAsString(), "house_num", Community.houseNum(h),
                        "note", v.has("note") ? v.get("note").getAsString() : ""));
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> m.get("visit_day") + " " + m.get("visit_time")).reversed());
        return a(14, "result_data", list);
    }

    /** An offer to rent (rent_or_sale 0) or sell (1) a room of a community; 50 with a message for no such room. */
    static Object houseRental(Req q) {
        Store.User u = q.user();
        String cmid = q.str("cmid"), building = q.str("apart_building"), unit = q.str("apart_unit"), room = q.str("apart_housenum");
        if (!Community.roomExists(q.st, cmid, building, unit, room)) return a(50, "msg", "没有这个房间");
        int kind = q.num("rent_or_sale", -1);
        if (kind != 0 && kind != 1) return a(15);
        q.st.listings.add(map("uid", u.id, "rent_or_sale", kind, "cmid", cmid, "apart_building", building,
                "apart_unit", unit, "apart_housenum", room, "house_type", q.str("house_type"), "price", q.str("price"),
                "name", q.str("name"), "phone", q.str("phone")));
        return a(14);
    }

    /** The seed rows of the given list that belong to community cmid. */
    static List<JsonObject> rows(Store st, String list, String cmid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("cmid").getAsString().equals(cmid)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** A seed time "yyyy-MM-dd HH:mm:ss" as epoch milliseconds. */
    static long time(String s) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
    }
}
