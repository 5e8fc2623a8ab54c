package com.altalix.zej2;

import com.altalix.zej2.activity.MainActivity;


import java.net.URL;

/** Tests of the Smart tab's devices: a user on the Smart tab, the seed's household. */
public abstract class DevicesTest extends AppTest {

    /** A user the server knows, logged in, on the Smart tab. */
    protected String onSmartTab(boolean household) throws Exception {
        String phone = newPhone();
        registered(phone, "secret12");
        if (household) household(phone);
        startAtLogin();
        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
        run("tap rbSmart");
        return phone;
    }

    /** Gives the user the seed's household of 张三: a house in 阳光花园 (its doors), his locks and boxes, shares waiting for him. */
    protected static void household(String phone) throws Exception {
        new URL("http://api.smartlock.example/stub/household?like=13800138000&phone=" + phone).openStream().close();
    }

    protected void waitForText(String text) throws Exception {
        waitFor(text, () -> host.show().contains(text));
    }
}
