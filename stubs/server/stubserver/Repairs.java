package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Repairs and complaints: repair orders (77 report, 76 my orders, 78 finish, 165 type 0 rate), the
 * repair types (79) and the repair price image (167) from the seed; complaints (82 submit, 81 my
 * complaints, 83 progress, 166 close, 165 type 1 rate) and their types (data/get.do) from the seed.
 * The property office and its workers, which this server stands in for, take each new order or
 * complaint on: -Dstub.reviewMs (2000) later the office accepts it and assigns a seed worker
 * (status 1, with name and phone), as long again later the worker reports the work done (a repair
 * with a reply and a picture); the resident then confirms it done (78, 166: status 2) and rates it (3).
 */
class Repairs {

    static void routes() {
        on(ELOCK, 79, Repairs::getRepairTypes);
        on(ELOCK, 77, Repairs::creatRepair);
        on(ELOCK, 76, Repairs::getRepairlist);
        on(ELOCK, 167, Repairs::getRepairImage);
        on(ELOCK, 78, Repairs::repairFinish);
        on(ELOCK, 165, Repairs::evaluationSubmit);
        on("/elock/data/get.do", Repairs::getType);
        on(ELOCK, 82, Repairs::creatSuggestion);
        on(ELOCK, 81, Repairs::getSuggestion);
        on(ELOCK, 83, Repairs::getSuggestionSchedule);
        on(ELOCK, 166, Repairs::finishSuggestion);
    }

    /** A repair order (type 1 in-home, 0 public area) or a complaint; status 0 new, 1 worker assigned, 2 done, 3 rated. */
    static class Order {
        int id, type, status, chid, kindId;
        boolean complaint;
        Store.User user;
        JsonObject worker;
        String cmid, address, kind, message, aptTime, uname, uphone, reply, score, evaluation;
        List<String> files, done = new ArrayList<>();
        long created;
        final List<Map<String, Object>> log = new ArrayList<>();   // a complaint's progress, newest first
    }

    /** The seed's repair types of type (1 in-home, 0 public area), each group with its kinds. */
    static Object getRepairTypes(Req q) {
        q.user();
        List<Map<String, Object>> groups = new ArrayList<>();
        for (JsonElement e : q.st.seed.getAsJsonArray("repairTypes")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("rpType").getAsInt() != q.num("type", -1)) continue;
            List<Map<String, Object>> kinds = new ArrayList<>();
            for (JsonElement k : g.getAsJsonArray("lowRep")) {
                kinds.add(map("name", k.getAsJsonObject().get("name").getAsString(), "rpid", k.getAsJsonObject().get("rpid").getAsInt(),
                        "parentId", g.get("rpid").getAsInt(), "rpType", g.get("rpType").getAsInt(), "lowRep", null));
            }
            groups.add(map("name", g.get("name").getAsString(), "rpid", g.get("rpid").getAsInt(), "parentId", 0,
                    "rpType", g.get("rpType").getAsInt(), "lowRep", kinds));
        }
        return a(14, "result_data", groups);
    }

    /**
     * Reports a repair: in-home (type 1) for the user's approved house chid, with an appointment
     * time and a contact; public (type 0) in community cmid at the place given as address.
     */
    static Object creatRepair(Req q) {
        Store.User u = q.user();
        int type = q.num("type", -1);
        Store.House h = house(q, u);
        String message = q.str("message"), kinds = q.str("worktype");
        if (type == 1 ? h == null : type != 0 || q.st.community(q.str("cmid")) == null) return a(15);
        if (empty(message) || empty(kinds) || empty(q.str("address"))) return a(15);
        Order o = order(q, u, false, message, "filepath");
        o.type = type;
        o.kind = kinds;
        o.cmid = type == 1 ? h.cmid : q.str("cmid");
        o.chid = type == 1 ? h.chid : 0;
        o.aptTime = q.str("aptdate");
        o.uname = q.str("uname");
        o.uphone = q.str("uphone");
        return a(14);
    }

    /** The user's repair orders of type (1 in-home, 0 public area), newest first; page currentpage of perpage. */
    static Object getRepairlist(Req q) {
        Store.User u = q.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : mine(q, u, false)) {
            if (o.type != q.num("type", -1)) continue;
            JsonObject w = o.worker;
            rows.add(map("rid", o.id, "chid", o.chid, "uid", String.valueOf(u.id), "status", o.status,
                    "workType", o.kind, "address", o.address, "aptTime", o.aptTime, "uname", o.uname, "uphone", o.uphone,
                    "message", o.message, "createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.created)),
                    "cname", q.st.community(o.cmid).get("cname").getAsString(),
                    "suid", w == null ? null : w.get("suid").getAsString(), "workUname", w == null ? null : w.get("wkname").getAsString(),
                    "workPhone", w == null ? null : w.get("wkphone").getAsString(), "content", o.reply,
                    "score", o.score, "evaluation", o.evaluation, "rsfList", pictures(o, o.files), "completeList", pictures(o, o.done)));
        }
        return a(14, "result_data", page(rows, q));
    }

    /** The repair price image; its result_data is there whatever the code (the app reads it first). */
    static Object getRepairImage(Req q) {
        JsonObject img = q.st.seed.getAsJsonObject("repairImage");
        Map<String, Object> data = map("imgurl", Store.url(img.get("imgurl").getAsString()), "linkurl", "",
                "notes", img.get("notes").getAsString(), "pstatus", 1, "pbid", img.get("pbid").getAsInt());
        return a(q.st.sessions.get(q.str("uid")) == null ? 9 : 14, "result_data", data);
    }

    /** The resident confirms the repair rid done, while it is new or with its worker. */
    static Object repairFinish(Req q) {
        Order o = find(q, false, "rid");
        if (o == null || o.type != q.num("type", -1) || o.status > 1) return a(15);
        o.status = 2;
        return a(14);
    }

    /** Rates (score 1-5, message) a repair (type 0) or a complaint (type 1) once it is done; once. */
    static Object evaluationSubmit(Req q) {
        Order o = find(q, q.num("type", -1) == 1, "orderid");
        int score = q.num("score", 0);
        if (o == null || o.status != 2 || score < 1 || score > 5) return a(15);
        o.status = 3;
        o.score = String.valueOf(score);
        o.evaluation = q.str("message") == null ? "" : q.str("message");
        if (o.complaint) o.log.add(0, logRow(o, "您已评价：" + score + "星"));
        return a(14);
    }

    /** The seed's complaint types (dictionary "suggestion"). */
    static Object getType(Req q) {
        q.user();
        if (!"suggestion".equals(q.str("dictb"))) return a(15);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : q.st.seed.getAsJsonArray("complaintTypes")) {
            JsonObject t = e.getAsJsonObject();
            list.add(map("cstid", t.get("cstid").getAsInt(), "type", 0, "cmid", q.str("cmid"), "csName", t.get("csName").getAsString(), "status", 1));
        }
        return a(14, "result_data", list);
    }

    /** A complaint or suggestion about the user's approved house chid, of a seed type (cstype). */
    static Object creatSuggestion(Req q) {
        Store.User u = q.user();
        Store.House h = house(q, u);
        if (h == null) return a(50, "msg", "请选择已认证的房屋");
        JsonObject kind = null;
        for (JsonElement e : q.st.seed.getAsJsonArray("complaintTypes")) {
            if (e.getAsJsonObject().get("cstid").getAsInt() == q.num("cstype", -1)) kind = e.getAsJsonObject();
        }
        if (kind == null || empty(q.str("message"))) return a(15);
        Order o = order(q, u, true, q.str("message"), "file_path");
        o.kindId = kind.get("cstid").getAsInt();
        o.kind = kind.get("csName").getAsString();
        o.cmid = h.cmid;
        o.chid = h.chid;
        o.log.add(logRow(o, "您的投诉建议已提交，等待物业受理"));
        return a(14);
    }

    /** The user's complaints, newest first; page currentpage of perpage. */
    static Object getSuggestion(Req q) {
        Store.User u = q.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : mine(q, u, true)) {
            rows.add(map("csid", o.id, "message", o.message, "status", o.status, "uid", String.valueOf(u.id), "cmid", o.cmid,
                    "chid", o.chid, "address", o.address, "csType", String.valueOf(o.kindId), "csName", o.kind, "createdate", o.created));
        }
        return a(14, "result_data", page(rows, q));
    }

    /** A complaint's handler (woker), pictures and progress log; result_data and its woker are there whatever the code. */
    static Object getSuggestionSchedule(Req q) {
        boolean session = q.st.sessions.get(q.str("uid")) != null;
        Order o = session ? find(q, true, "csid") : null;
        JsonObject w = o == null ? null : o.worker;
        Map<String, Object> woker = map("csid", q.str("csid"), "status", o == null ? null : String.valueOf(o.status),
                "suid", w == null ? null : w.get("suid").getAsString(), "wkname", w == null ? null : w.get("wkname").getAsString(),
                "wkphone", w == null ? null : w.get("wkphone").getAsString(), "message", o == null ? null : o.reply,
                "score", o == null ? null : o.score, "evaluation", o == null ? null : o.evaluation);
        List<Map<String, Object>> files = new ArrayList<>();
        for (int i = 0; o != null && i < o.files.size(); i++) {
            files.add(map("scsfid", i + 1, "csid", o.id, "filePath", o.files.get(i), "bfOrder", String.valueOf(i), "createdate", o.created));
        }
        Map<String, Object> data = map("woker", woker, "file", files, "log", o == null ? new ArrayList<>() : o.log);
        return a(!session ? 9 : o == null ? 15 : 14, "result_data", data);
    }

    /** The resident closes the complaint csid that the office is handling. */
    static Object finishSuggestion(Req q) {
        Order o = find(q, true, "csid");
        if (o == null || o.status != 1) return a(15);
        o.status = 2;
        o.log.add(0, logRow(o, "您已确认处理完毕"));
        return a(14);
    }

    /** A new order or complaint of user u, its pictures' URLs joined with '_' in field files; the office takes it on. */
    private static Order order(Req q, Store.User u, boolean complaint, String message, String files) {
        Order o = new Order();
        o.id = q.st.orders.size() + 1;
        o.complaint = complaint;
        o.user = u;
        o.message = message;
        o.address = q.str("address") == null ? "" : q.str("address");
        o.files = empty(q.str(files)) ? new ArrayList<>() : Arrays.asList(q.str(files).split("_"));
        o.created = System.currentTimeMillis();
        q.st.orders.add(o);
        Store st = q.st;
        Community.later(st, () -> {
            if (o.status != 0) return;
            o.status = 1;
            o.worker = st.seed.getAsJsonArray("workers").get(o.id % st.seed.getAsJsonArray("workers").size()).getAsJsonObject();
            String who = o.worker.get("wkname").getAsString() + " " + o.worker.get("wkphone").getAsString();
            if (complaint) o.log.add(0, logRow(o, "物业已受理，处理人：" + who));
            Community.later(st, () -> {
                if (o.status != 1) return;
                o.reply = complaint ? "已与相关住户沟通，问题已处理，请您确认" : "故障已排除，已恢复正常使用";
                if (complaint) o.log.add(0, logRow(o, o.worker.get("wkname").getAsString() + "：" + o.reply));
                else o.done.add(Store.url(st.seed.get("repairDone").getAsString()));
            });
        });
        return o;
    }

    private static Map<String, Object> logRow(Order o, String message) {
        return map("csid", o.id, "csStatus", o.status, "createdate", System.currentTimeMillis(), "message", message,
                "cslShow", 1, "cslid", o.log.size() + 1);
    }

    /** The order (a complaint or not) whose id is in field key, if it is the user's. */
    private static Order find(Req q, boolean complaint, String key) {
        for (Order o : mine(q, q.user(), complaint)) if (o.id == q.num(key, -1)) return o;
        return null;
    }

    /** The user's orders or complaints, newest first. */
    private static List<Order> mine(Req q, Store.User u, boolean complaint) {
        List<Order> list = new ArrayList<>();
        for (Order o : q.st.orders) if (o.user == u && o.complaint == complaint) list.add(0, o);
        return list;
    }

    /** The user's approved house chid, or null. */
    private static Store.House house(Req q, Store.User u) {
        for (Store.House h : q.st.housesOf(u)) if (h.status == 2 && h.chid == q.num("chid", -1)) return h;
        return null;
    }

    private static List<Map<String, Object>> pictures(Order o, List<String> urls) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            list.add(map("bafid", i + 1, "baiid", o.id, "bfOrder", String.valueOf(i), "filePath", urls.get(i), "fileType", "1"));
        }
        return list;
    }

    private static <T> List<T> page(List<T> rows, Req q) {
        int per = Math.max(q.num("perpage", 20), 1), from = (Math.max(q.num("currentpage", 1), 1) - 1) * per;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + per, rows.size()));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
