package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Account and login chain: register, login, push-token registration, SMS codes, forgotten
 * password, push settings. Account codes: 6 registered, 7 logged in, 8 wrong password,
 * 10 wrong code, 11 phone taken, 12 no such user, 21 same as the old password, 25 code sent.
 * Passwords are stored as the MD5 hex the app sends and compared ignoring case.
 */
class Account {
    static final String TYPE_ALL = "0";   // the app's Constants.TYPE_ALL

    static void routes() {
        on("/elock/api/phone/register.do", Account::register);
        on("/elock/api/phone/login.do", Account::login);
        on("/ilock/syn/token.do", Account::regDev);
        on(ELOCK, 49, Account::isPhoneReg);
        on(ELOCK, 16, Account::sendMsgCode);
        on(ELOCK, 19, Account::checkMsgCode);
        on(ELOCK, 18, Account::forgetPwd);
        on(ELOCK, 66, Account::getNotice);
    }

    static Object register(Req q) {
        String phone = q.str("phone"), pwd = q.str("loginpword");
        if (phone == null || pwd == null) return a(15);
        if (q.st.users.containsKey(phone)) return a(11);
        if (!q.st.smsOk(phone, q.str("vikey"))) return a(10);
        q.st.smsCodes.remove(phone);
        String uname = q.str("uname");
        Store.User u = q.st.newUser(phone, pwd, uname == null || uname.isEmpty() ? phone : uname);
        u.idcard = q.str("idcard");
        return a(6, "ucode", q.st.newSession(u));
    }

    static Object login(Req q) {
        Store.User u = q.st.users.get(q.str("phone"));
        if (u == null) return a(12);
        if (!u.pwd.equalsIgnoreCase(q.str("loginpword"))) return a(8);
        String tdo = u.loggedIn ? "0" : "1";
        u.loggedIn = true;
        return a(7, "id", u.id, "uid", String.valueOf(u.id), "phone", u.phone, "tdo", tdo,
                "ucode", q.st.newSession(u), "username", u.uname, "idcard", u.idcard,
                "channel", u.channel, "uopenid", u.uopenid, "headurl", u.headurl);
    }

    /** Push-token registration; answers the numeric user id the app uses in lock commands. */
    static Object regDev(Req q) {
        Store.User u = q.user("token");
        u.channel = q.str("channel");
        u.uopenid = q.str("uopenid");
        return a(14, "result_data", map("ilock_uid", String.valueOf(u.id)));
    }

    /** Inverted codes, as the app reads them: 15 registered, 14 not. */
    static Object isPhoneReg(Req q) {
        return a(q.st.users.containsKey(q.str("phone")) ? 15 : 14);
    }

    static Object sendMsgCode(Req q) throws Exception {
        String phone = q.str("phone");
        if (phone == null || phone.isEmpty()) return a(15);
        q.st.sendSms(phone);
        return a(25);
    }

    static Object checkMsgCode(Req q) {
        return a(q.st.smsOk(q.str("phone"), q.str("vikey")) ? 14 : 10);
    }

    static Object forgetPwd(Req q) {
        String phone = q.str("phone"), pwd = q.str("password");
        Store.User u = q.st.users.get(phone);
        if (u == null || pwd == null) return a(15);
        if (!q.st.smsOk(phone, q.str("vikey"))) return a(10);
        if (pwd.equalsIgnoreCase(u.pwd)) return a(21);
        u.pwd = pwd;
        q.st.smsCodes.remove(phone);
        return a(14);
    }

    /**
     * Envelope B: {"error_code":14,"data":[{stype, stype_status, uid}]}, the settings of type auth
     * (all for TYPE_ALL); data null while none is set, which the app takes as all on.
     */
    static Object getNotice(Req q) {
        Store.User u = q.st.sessions.get(q.str("uid"));
        if (u == null) return map("error_code", 9, "data", null);
        if (u.notice.isEmpty()) return map("error_code", 14, "data", null);
        String auth = q.str("auth");
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : u.notice.entrySet()) {
            if (TYPE_ALL.equals(auth) || e.getKey().equals(auth)) {
                list.add(map("stype", e.getKey(), "stype_status", e.getValue(), "uid", String.valueOf(u.id)));
            }
        }
        return map("error_code", 14, "data", list);
    }
}
