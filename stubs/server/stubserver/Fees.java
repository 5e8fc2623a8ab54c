package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.*;

/**
 * Property fees: the bills of a room come from the seed (status 1 paid, 2 due); a bill is paid
 * when WeChat Pay's server tells this backend so (notify.do, the notify URL of the prepay orders
 * that getprepayid.do makes), and it is kept in Store.paid. No WeChat server is here: the app's
 * WeChat stand-in never pays, so only a test that plays it sends that notice.
 */
class Fees {
    static final String WXZF = "/elock/api/wxzf/";

    static void routes() {
        on(ELOCK, 106, Fees::getPayments);
        on(WXZF + "getprepayid.do", Fees::getPrepayId);
        on(WXZF + "notify.do", Fees::paid);
    }

    /** The bills of the user's approved house chid: due ones for status 1, paid ones for 0; newest first. */
    static Object getPayments(Req q) {
        Store.House house = null;
        for (Store.House h : q.st.housesOf(q.user())) if (h.status == 2 && h.chid == q.num("chid", -1)) house = h;
        if (house == null) return a(15, "msg", "没有这个房屋");
        int wanted = q.num("status", 1) == 1 ? 2 : 1;
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject b : bills(q.st)) {
            if (!Community.sameRoom(house, b) || status(q.st, b) != wanted) continue;
            list.add(map("spiid", b.get("spiid").getAsInt(), "chid", house.chid, "cmid", b.get("cmid").getAsInt(),
                    "s_year", b.get("s_year").getAsInt(), "s_month", b.get("s_month").getAsInt(),
                    "cpid", b.get("cpid").getAsInt(), "tname", b.get("tname").getAsString(),
                    "spi_housenum", Community.houseNum(house), "shouldPayTime", b.get("shouldPayTime").getAsString(),
                    "shouldPayMoney", b.get("shouldPayMoney").getAsString(), "status", wanted));
        }
        list.sort(Comparator.comparingInt((Map<String, Object> m) -> (Integer) m.get("s_year") * 100 + (Integer) m.get("s_month")).reversed());
        return a(14, "result_data", list);
    }

    /** A WeChat Pay prepay order for the due bill outTradeNo of one of the user's approved houses. */
    static Object getPrepayId(Req q) throws Exception {
        Store.User u = q.user();
        JsonObject bill = bill(q.st, q.num("outTradeNo", -1));
        boolean mine = false;
        for (Store.House h : q.st.housesOf(u)) mine |= bill != null && h.status == 2 && Community.sameRoom(h, bill);
        if (!mine) return a(15, "result_msg", "没有这笔费用");
        if (status(q.st, bill) != 2) return a(15, "result_msg", "该费用已缴清");
        String prepayid = "wx" + UUID.randomUUID().toString().replace("-", "");
        String noncestr = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        q.st.prepays.put(bill.get("spiid").getAsInt(), prepayid);
        String signed = "noncestr=" + noncestr + "&package=Sign=WXPay&prepayid=" + prepayid + "&timestamp=" + timestamp;
        String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
        return a(14, "result_data", map("prepayid", prepayid, "noncestr", noncestr, "timestamp", timestamp, "sign", sign));
    }

    /** WeChat Pay's server: the order out_trade_no (a bill's spiid) that a prepay id was made for is paid. */
    static Object paid(Req q) {
        int spiid = q.num("out_trade_no", -1);
        if (!q.st.prepays.containsKey(spiid)) return a(15, "result_msg", "没有这个订单");
        q.st.paid.put(spiid, System.currentTimeMillis());
        return a(14);
    }

    private static List<JsonObject> bills(Store st) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("bills")) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject bill(Store st, int spiid) {
        for (JsonObject b : bills(st)) if (b.get("spiid").getAsInt() == spiid) return b;
        return null;
    }

    /** 1 paid, 2 due. */
    private static int status(Store st, JsonObject bill) {
        return st.paid.containsKey(bill.get("spiid").getAsInt()) ? 1 : bill.get("status").getAsInt();
    }
}
