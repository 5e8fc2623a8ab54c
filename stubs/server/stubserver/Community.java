package stubserver;

import com.google.gson.JsonObject;

import static stubserver.StubServer.*;

/**
 * Communities and the user's houses: the catalogue comes from the seed, the bindings from Store.houses.
 */
class Community {

    static void routes() {
        on(ELOCK, 99, Community::getDefaultCom);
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
}
