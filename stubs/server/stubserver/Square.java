package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * The community square: notes (67, 71, 95), likes (69), comments (72, 88), reports (93), the
 * blacklist (96, 97), the message centre's likes and comments on my notes (89, 90) and each user's
 * work-order and bill messages with their replies (34, 58, 59). Notes, their likes and comments and
 * the messages start from the seed. A note's uid is 1 when it is the requester's own, as the app
 * reads it; blocking sends a note's baiid, and the note's author is blocked.
 */
class Square {

    static void routes() {
        on(ELOCK, 71, Square::getNotes);
        on(ELOCK, 67, Square::postNote);
        on(ELOCK, 69, Square::thumbUp);
        on(ELOCK, 88, Square::sendComment);
        on(ELOCK, 72, Square::getComments);
        on(ELOCK, 95, Square::deleteNote);
        on(ELOCK, 93, Square::reportNote);
        on(ELOCK, 96, Square::setBlacklist);
        on(ELOCK, 97, Square::getBlacklist);
        on(ELOCK, 89, q -> myNoteActions(q, q.st.square.likes));
        on(ELOCK, 90, q -> myNoteActions(q, q.st.square.comments));
        on(ELOCK, 34, Square::getAlertMsg);
        on(ELOCK, 58, Square::getReplies);
        on(ELOCK, 59, Square::addReply);
    }

    static class Note {
        int baiid, status = 1;
        Store.User author;
        String cmid, message;
        List<String> files;
        long createdate;
    }

    /**
     * A like (text null) or a comment by user on a note; or a reply to a message (note null) by user,
     * or by the property (user null, its name in from), unread until the message's owner reads it.
     */
    static class Act {
        int id;
        Note note;
        Store.User user;
        String text, from;
        long time;
        boolean read;
    }

    static class Block {
        int bablid;
        Store.User user, blocked;
    }

    /** A message to owner (seed fields) and its replies. */
    static class Msg {
        JsonObject seed;
        Store.User owner;
        final List<Act> replies = new ArrayList<>();
    }

    /** The square's state; one serial numbers notes, likes, comments, blocks and replies. */
    static class Board {
        final List<Note> notes = new ArrayList<>();
        final List<Act> likes = new ArrayList<>(), comments = new ArrayList<>();
        final List<Block> blocks = new ArrayList<>();
        final List<String> reports = new ArrayList<>();
        final List<Msg> msgs = new ArrayList<>();
        private int serial;

        Board(Store st) {
            for (JsonElement e : st.seed.getAsJsonArray("notes")) {
                JsonObject o = e.getAsJsonObject();
                List<String> files = new ArrayList<>();
                for (JsonElement f : o.getAsJsonArray("files")) files.add(Store.url(f.getAsString()));
                Note n = note(st.users.get(o.get("phone").getAsString()), o.get("cmid").getAsString(),
                        o.get("message").getAsString(), files, time(o.get("createdate").getAsString()));
                for (JsonElement l : o.has("likes") ? o.getAsJsonArray("likes") : new com.google.gson.JsonArray()) {
                    act(likes, n, st.users.get(l.getAsString()), null, n.createdate);
                }
                for (JsonElement c : o.has("comments") ? o.getAsJsonArray("comments") : new com.google.gson.JsonArray()) {
                    JsonObject co = c.getAsJsonObject();
                    act(comments, n, st.users.get(co.get("phone").getAsString()), co.get("message").getAsString(),
                            time(co.get("createdate").getAsString()));
                }
            }
            for (JsonElement e : st.seed.getAsJsonArray("alertMsgs")) {
                Msg m = new Msg();
                m.seed = e.getAsJsonObject();
                m.owner = st.users.get(m.seed.get("phone").getAsString());
                for (JsonElement r : m.seed.getAsJsonArray("replies")) {
                    JsonObject ro = r.getAsJsonObject();
                    act(m.replies, null, null, ro.get("msg").getAsString(), time(ro.get("createdate").getAsString())).from = ro.get("from").getAsString();
                }
                msgs.add(m);
            }
        }

        Note note(Store.User author, String cmid, String message, List<String> files, long time) {
            Note n = new Note();
            n.baiid = ++serial;
            n.author = author;
            n.cmid = cmid;
            n.message = message;
            n.files = files;
            n.createdate = time;
            notes.add(n);
            return n;
        }

        Act act(List<Act> list, Note note, Store.User user, String text, long time) {
            Act a = new Act();
            a.id = ++serial;
            a.note = note;
            a.user = user;
            a.text = text;
            a.time = time;
            list.add(a);
            return a;
        }

        /** A note still shown (not deleted), or null. */
        Note find(int baiid) {
            for (Note n : notes) if (n.baiid == baiid && n.status == 1) return n;
            return null;
        }

        List<Act> of(List<Act> list, Note n) {
            List<Act> r = new ArrayList<>();
            for (Act a : list) if (a.note == n) r.add(a);
            return r;
        }

        boolean liked(Note n, Store.User u) {
            for (Act a : of(likes, n)) if (a.user == u) return true;
            return false;
        }

        boolean blocked(Store.User u, Store.User other) {
            for (Block b : blocks) if (b.user == u && b.blocked == other) return true;
            return false;
        }

        Msg msg(Store.User owner, String wid) {
            for (Msg m : msgs) if (m.owner == owner && m.seed.get("wid").getAsString().equals(wid)) return m;
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm[:ss]" in this machine's zone, as epoch milliseconds. */
    static long time(String s) {
        try {
            return new SimpleDateFormat(s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    /** The feed, newest first: notes older than the cursor baiid (0: from the newest), of cmid (none or -1: all), without blocked authors. */
    static Object getNotes(Req q) {
        Store.User me = q.user();
        Board b = q.st.square;
        String cmid = q.str("cmid");
        boolean all = cmid == null || cmid.isEmpty() || cmid.equals("-1");
        int cursor = q.num("baiid", 0), perpage = q.num("perpage", 10);
        List<Object> rows = new ArrayList<>();
        for (int i = b.notes.size() - 1; i >= 0 && rows.size() < perpage; i--) {
            Note n = b.notes.get(i);
            if (n.status == 1 && (cursor <= 0 || n.baiid < cursor) && (all || cmid.equals(n.cmid)) && !b.blocked(me, n.author)) {
                rows.add(noteRow(b, n, me, "baiid", n.baiid, "uid", n.author == me ? 1 : n.author.id, "status", n.status,
                        "createdate", n.createdate, "message", n.message, "uname", n.author.uname,
                        "userHeadImg", n.author.headurl, "filePathArray", n.files));
            }
        }
        return a(14, "result_data", rows);
    }

    /** kv plus the note's totals and whether me liked it, as every row about a note carries them. */
    static Map<String, Object> noteRow(Board b, Note n, Store.User me, Object... kv) {
        Map<String, Object> row = map(kv);
        row.putAll(map("pushUpNumber", b.of(b.likes, n).size(), "commentNumber", b.of(b.comments, n).size(),
                "myPush", b.liked(n, me) ? 1 : 0));
        return row;
    }

    /** A new note in the chosen community; file_path holds the uploaded pictures' URLs joined with '_'. */
    static Object postNote(Req q) {
        Store.User me = q.user();
        String cmid = q.str("cmid"), message = q.str("message"), files = q.str("file_path");
        if (cmid == null || q.st.community(cmid) == null || message == null || message.trim().isEmpty()) return a(15);
        q.st.square.note(me, cmid, message, files == null || files.isEmpty() ? new ArrayList<>() : Arrays.asList(files.split("_")),
                System.currentTimeMillis());
        return a(14);
    }

    /** A like; a second one by the same user changes nothing. */
    static Object thumbUp(Req q) {
        Store.User me = q.user();
        Board b = q.st.square;
        Note n = b.find(q.num("baiid", 0));
        if (n == null) return a(15);
        if (!b.liked(n, me)) b.act(b.likes, n, me, null, System.currentTimeMillis());
        return a(14);
    }

    static Object sendComment(Req q) {
        Store.User me = q.user();
        Board b = q.st.square;
        Note n = b.find(q.num("baiid", 0));
        String message = q.str("message");
        if (n == null || message == null || message.trim().isEmpty()) return a(15);
        b.act(b.comments, n, me, message, System.currentTimeMillis());
        return a(14);
    }

    /** A note's comments in the order written, after the cursor bacid; each row carries the note's totals. */
    static Object getComments(Req q) {
        Store.User me = q.user();
        Board b = q.st.square;
        Note n = b.find(q.num("baiid", 0));
        if (n == null) return a(15);
        int cursor = q.num("bacid", 0), perpage = q.num("perpage", 60);
        List<Object> rows = new ArrayList<>();
        for (Act c : b.of(b.comments, n)) {
            if (c.id <= cursor || rows.size() >= perpage) continue;
            rows.add(noteRow(b, n, me, "bacid", c.id, "baiid", String.valueOf(n.baiid), "uid", String.valueOf(c.user.id),
                    "message", c.text, "status", 1, "createdate", c.time, "uname", c.user.uname, "userHeadImg", c.user.headurl));
        }
        return a(14, "result_data", rows);
    }

    /** Only the author deletes a note. */
    static Object deleteNote(Req q) {
        Store.User me = q.user();
        Note n = q.st.square.find(q.num("baiid", 0));
        if (n == null || n.author != me) return a(15);
        n.status = 2;
        return a(14);
    }

    /** A report with its reason (the reason's text), kept in the report log. */
    static Object reportNote(Req q) {
        Store.User me = q.user();
        Note n = q.st.square.find(q.num("baiid", 0));
        String type = q.str("type");
        if (n == null || type == null || type.isEmpty()) return a(15);
        q.st.square.reports.add(me.id + " " + n.baiid + " " + type + " " + q.str("message"));
        return a(14);
    }

    /** status 0 blocks the author of note blackuid (else the user with that id); status 1 unblocks the user blackuid. */
    static Object setBlacklist(Req q) {
        Store.User me = q.user();
        Board b = q.st.square;
        int id = q.num("blackuid", 0), status = q.num("status", -1);
        if (status == 1) {
            boolean removed = b.blocks.removeIf(bl -> bl.user == me && bl.blocked.id == id);
            return a(removed ? 14 : 15);
        }
        Store.User target = null;
        for (Note n : b.notes) if (n.baiid == id) target = n.author;
        for (Store.User u : q.st.users.values()) if (target == null && u.id == id) target = u;
        if (status != 0 || target == null || target == me) return a(15);
        if (!b.blocked(me, target)) {
            Block bl = new Block();
            bl.bablid = ++b.serial;
            bl.user = me;
            bl.blocked = target;
            b.blocks.add(bl);
        }
        return a(14);
    }

    static Object getBlacklist(Req q) {
        Store.User me = q.user();
        List<Object> rows = new ArrayList<>();
        for (Block bl : q.st.square.blocks) {
            if (bl.user != me) continue;
            rows.add(map("bablid", bl.bablid, "uid", me.id, "blackUid", bl.blocked.id, "uname", bl.blocked.uname,
                    "headurl", bl.blocked.headurl, "blcakUid", bl.blocked.id));
        }
        return a(14, "result_data", rows);
    }

    /** Others' likes (89) or comments (90) on my notes still shown, newest first, page curpage of perpage. */
    static Object myNoteActions(Req q, List<Act> acts) {
        Store.User me = q.user();
        Board b = q.st.square;
        int page = q.num("curpage", 1), perpage = q.num("perpage", 20);
        List<Act> mine = new ArrayList<>();
        for (Act a : acts) if (a.note.author == me && a.user != me && a.note.status == 1) mine.add(a);
        Collections.reverse(mine);
        List<Object> rows = new ArrayList<>();
        for (Act a : mine.subList(Math.min(mine.size(), (page - 1) * perpage), Math.min(mine.size(), page * perpage))) {
            boolean like = acts == b.likes;
            rows.add(noteRow(b, a.note, me, "bacid", like ? 0 : a.id, "baiid", a.note.baiid, "bapuid", like ? a.id : 0,
                    "message", a.note.message, "status", a.note.status, "pushUpCreateDate", a.time,
                    "createdate", a.note.createdate, "headurl", a.user.headurl, "uname", a.user.uname, "uid", a.user.id,
                    "userHeadImg", me.headurl, "userComment", a.text));
        }
        return a(14, "result_data", rows);
    }

    /**
     * My messages, newest first, ten a page: msgcount counts the property's replies not yet read
     * (58 reads them); a bill message (wtype 9) carries the chid of my house in its community.
     */
    static Object getAlertMsg(Req q) {
        Store.User me = q.user();
        List<Msg> mine = new ArrayList<>();
        for (Msg m : q.st.square.msgs) if (m.owner == me) mine.add(0, m);
        int page = Math.max(1, q.num("curpage", 1));
        List<Object> rows = new ArrayList<>();
        for (Msg m : mine.subList(Math.min(mine.size(), (page - 1) * 10), Math.min(mine.size(), page * 10))) {
            JsonObject s = m.seed;
            String cmid = s.get("cmid").getAsString(), date = s.get("createdate").getAsString();
            int unread = 0, chid = 0;
            for (Act r : m.replies) if (!r.read && r.user == null) unread++;
            for (Store.House h : q.st.housesOf(me)) if (chid == 0 && h.cmid.equals(cmid)) chid = h.chid;
            rows.add(map("uid", String.valueOf(me.id), "uname", me.uname, "phone", q.st.community(cmid).get("cm_phone").getAsString(),
                    "wid", s.get("wid").getAsString(), "dateyear", date.substring(0, 10), "datehour", date.substring(11),
                    "createdate", date, "wtype", s.get("wtype").getAsInt(), "eqactionname", s.get("eqactionname").getAsString(),
                    "apartmentnumber", s.get("apartmentnumber").getAsString(), "msgcount", unread,
                    "taskstatus", s.get("taskstatus").getAsInt(), "chid", chid, "etype", 2));
        }
        return a(14, "pagecount", (mine.size() + 9) / 10, "curpage", page, "elist", rows);
    }

    /** The replies to my message wid, oldest first; reading them marks the property's as read. */
    static Object getReplies(Req q) {
        Store.User me = q.user();
        Msg m = q.st.square.msg(me, q.str("wid"));
        if (m == null) return a(15);
        List<Object> rows = new ArrayList<>();
        for (Act r : m.replies) {
            boolean property = r.user == null;
            r.read = true;
            rows.add(map("createdate", r.time, "senduid", property ? "0" : String.valueOf(r.user.id), "sendutype", property ? "1" : "0",
                    "msg", r.text, "headurl", property ? null : r.user.headurl, "senduname", property ? r.from : r.user.uname,
                    "wid", q.str("wid"), "wmid", String.valueOf(r.id)));
        }
        return a(14, "result_data", rows);
    }

    static Object addReply(Req q) {
        Store.User me = q.user();
        Msg m = q.st.square.msg(me, q.str("ewid"));
        String msg = q.str("msg");
        if (m == null || msg == null || msg.trim().isEmpty()) return a(15);
        q.st.square.act(m.replies, null, me, msg, System.currentTimeMillis());
        return a(14);
    }
}
