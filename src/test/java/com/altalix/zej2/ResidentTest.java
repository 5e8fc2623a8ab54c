package com.altalix.zej2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.util.Constants;

import org.json.JSONObject;

/** A resident: a user logged in on the home page, who may hold a house the property office approved. */
public abstract class ResidentTest extends AppTest {
    protected String phone;

    /** A new user, logged in: the home page. */
    protected void loggedIn() throws Exception {
        phone = newPhone();
        registered(phone, "secret12");
        startAtLogin();
        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
    }

    protected String ucode() {
        return SPHelper.getString(app, Constants.UCODE, null);
    }

    /** A new user's session, registered through the app's own calls. */
    protected String session(String phone) throws Exception {
        GetServerData server = new GetServerData(app);
        server.sendMsgCode(phone);
        return new JSONObject(server.register(phone, "secret12", null, smsCode(phone), "tester", Constants.AppVersion1))
                .getJSONObject("data").getString("ucode");
    }

    /** Asks to bind the room (relation 0) through the app's own call and waits for the property office's approval. */
    protected void housed(String ucode, String cmid, String building, String unit, String room) throws Exception {
        GetServerData server = new GetServerData(app);
        server.bindCommunity3(ucode, cmid, "tester", 0, building, unit, room);
        String address = "\"apart_building\":\"" + building + "\",\"apart_unit\":\"" + unit + "\",\"apart_housenum\":\"" + room + "\"";
        waitFor("the property office's approval", () -> server.getMyBindcom(ucode).contains(address));
    }

    /** The chid of the user's first approved house. */
    protected int chid(String ucode) throws Exception {
        return new JSONObject(new GetServerData(app).getMyBindcom(ucode)).getJSONObject("data")
                .getJSONArray("result_data").getJSONObject(0).getInt("chid");
    }

    /** Clicks row n of the list once it has rows. */
    protected void pick(String list, int n) throws Exception {
        waitFor("the rows of " + list, () -> shown(list) && ((AdapterView<?>) host.find(list)).getCount() > n);
        run("item " + list + " " + n);
    }

    /** Picks building, unit and room in SelectBuildActivity. */
    protected void room(int building, int unit, int room) throws Exception {
        pick("lvBuild", building);
        pick("lvUnit", unit);
        pick("lvRoom", room);
    }

    protected boolean showing(String text) {
        return host.show().contains(text);
    }

    /** The texts of all the list's rows, on the screen or scrolled out of it. */
    protected String rows(String list) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (!shown(list)) return "";
        AdapterView<?> v = (AdapterView<?>) host.find(list);
        for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) texts(v.getAdapter().getView(i, null, v), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
