package stubserver;

import java.util.Arrays;

import static stubserver.StubServer.*;

/**
 * The Me tab and the settings: push settings (65, read back by Account's 66), nickname (33),
 * feedback (35) and the avatar upload (uphead.do). A password change goes through Account's 16 and 18.
 */
class Me {
    static final String[] NOTICE_TYPES = {"1", "2"};   // the app's Constants.TYPE_OPEN, TYPE_ALERT

    static void routes() {
        on(ELOCK, 65, Me::setNotice);
        on(ELOCK, 33, Me::updUname);
        on(ELOCK, 35, Me::feedbackAdvice);
        on("/elock/api/phone/uphead.do", Me::updHead);
    }

    /** auth is one type, or TYPE_ALL for every type; a type never set counts as on (status 1). */
    static Object setNotice(Req q) {
        Store.User u = q.user();
        String auth = q.str("auth");
        int status = q.num("status", -1);
        boolean all = Account.TYPE_ALL.equals(auth);
        if (status < 0 || !all && !Arrays.asList(NOTICE_TYPES).contains(auth)) return a(15);
        for (String t : NOTICE_TYPES) {
            if (all) u.notice.put(t, status);
            else u.notice.putIfAbsent(t, 1);
        }
        if (!all) u.notice.put(auth, status);
        return a(14);
    }

    /** The nickname also names the user in notes, comments and likes. */
    static Object updUname(Req q) {
        Store.User u = q.user();
        String uname = q.str("uname");
        if (uname == null || uname.trim().isEmpty()) return a(15);
        u.uname = uname;
        return a(14);
    }

    static Object feedbackAdvice(Req q) {
        Store.User u = q.user();
        String msg = q.str("msg");
        if (msg == null || msg.trim().isEmpty()) return a(15);
        q.st.feedback.add(map("uid", u.id, "title", q.str("title"), "msg", msg));
        return a(14);
    }

    /** The avatar: the picture part is stored and served, its URL becomes the user's headurl. */
    static Object updHead(Req q) {
        Store.User u = q.user();
        if (q.files.isEmpty()) return a(15);
        u.headurl = q.st.addPicture(q.files.values().iterator().next(), "jpg");
        return a(14, "headurl", u.headurl);
    }
}
