package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.*;

/**
 * The cars of the user's houses: those in the seed and those registered (103, kept in
 * Store.cars). The property office reviews a registered car (status 0) and approves it (1).
 */
class Cars {

    static void routes() {
        on(ELOCK, 102, Cars::getMyCars);
        on(ELOCK, 103, Cars::bindMyCars);
    }

    /** The cars of the user's approved houses; 50 with a message while the user has none. */
    static Object getMyCars(Req q) {
        List<JsonObject> list = new ArrayList<>();
        boolean housed = false;
        for (Store.House h : q.st.housesOf(q.user())) {
            if (h.status != 2) continue;
            housed = true;
            for (JsonObject car : all(q.st)) {
                if (!Community.sameRoom(h, car)) continue;
                JsonObject row = car.deepCopy();
                row.addProperty("chid", h.chid);
                row.addProperty("whole_house_number", q.st.community(h.cmid).get("cname").getAsString() + Community.houseNum(h));
                list.add(row);
            }
        }
        if (!housed) return a(50, "msg", "请先绑定房屋");
        return a(14, "result_data", list);
    }

    /** Registers a car to the user's approved house chid; a plate already registered is refused. */
    static Object bindMyCars(Req q) {
        Store.User u = q.user();
        Store.House house = null;
        for (Store.House h : q.st.housesOf(u)) if (h.status == 2 && h.chid == q.num("chid", -1)) house = h;
        if (house == null) return a(50, "msg", "请选择已认证的房屋");
        String number = q.str("car_number");
        if (number == null || number.isEmpty()) return a(15);
        for (JsonObject car : all(q.st)) {
            if (car.get("car_number").getAsString().equals(number) && car.get("status").getAsInt() != 2) return a(50, "msg", "该车牌已登记");
        }
        JsonObject car = new JsonObject();
        car.addProperty("chfid", all(q.st).size() + 1);
        car.addProperty("uid", String.valueOf(u.id));
        car.addProperty("cmid", house.cmid);
        car.addProperty("building", house.building);
        car.addProperty("unit", house.unit);
        car.addProperty("room", house.room);
        for (String k : new String[] {"uname", "car_number", "car_type", "car_enginenum", "car_identification",
                "idcard_frontal", "idcard_negative", "license_frontal", "license_negative"}) {
            car.addProperty(k, q.str(k));
        }
        car.addProperty("phone", q.str("phoneNumber"));
        car.addProperty("identity", q.num("identity", 0));
        car.addProperty("status", 0);
        q.st.cars.add(car);
        Community.later(q.st, () -> car.addProperty("status", 1));
        return a(14);
    }

    /** The seed's cars and the registered ones. */
    private static List<JsonObject> all(Store st) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("cars")) list.add(e.getAsJsonObject());
        list.addAll(st.cars);
        return list;
    }
}
