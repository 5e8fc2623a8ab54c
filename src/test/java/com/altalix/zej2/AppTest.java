package com.altalix.zej2;

import android.app.Application;
import android.widget.AbsListView;

import com.altalix.zej2.activity.LoginActivity;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.BluetoothUtil;
import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.FirstRunHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import launcher.Launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens as the start does (launcher.Launcher.Host), against the stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Launcher.Host host;
    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        host = new Launcher.Host();
    }

    /** Ends the app as its process ends: its screens and services, the Bluetooth helper, the lock it found and flags it keeps, its devices in the local DB. */
    @After
    public void endTheApp() {
        host.closeAll();
        ReflectionHelpers.setStaticField(BluetoothUtil.class, "instance", null);
        BlueService.currentDevice = null;
        Constants.ISREFRESHDEVFORBINDRESULT = false;
        new DBDao(app).deleteDev();
        new DBDao(app).deleteConvenientLock();
    }

    /** Plays steps as a steps file does. */
    protected void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    /** Lets time pass, for the app's threads and the server, until the condition holds (10 s at most). */
    protected void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !holds(done); i++) host.waitMs(100);
        assertTrue("waited for " + what + "; the screen:\n" + host.show(), done.call());
    }

    /** The condition; false while a view it reads is not on the screen yet. */
    private static boolean holds(Callable<Boolean> done) throws Exception {
        try {
            return done.call();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    protected void waitForScreen(Class<?> screen) throws Exception {
        waitFor(screen.getSimpleName(), () -> host.top() != null && host.top().getClass() == screen);
    }

    /** Swipes the list up until its last row is in sight, as a finger scrolls to its end. */
    protected void toListEnd(String list) throws Exception {
        AbsListView view = (AbsListView) host.find(list);
        while (view.getLastVisiblePosition() < view.getCount() - 1) run("swipe " + list + " up");
    }

    /** Plays the steps and waits for the toast with the given text. */
    protected void expectToast(int text, String... lines) throws Exception {
        ShadowToast.reset();
        run(lines);
        waitFor("the toast " + app.getString(text), () -> ShadowToast.showedToast(app.getString(text)));
    }

    private static int phones;

    /** A phone number no other test of this run has used. */
    protected static String newPhone() {
        return String.format("139%06d%02d", System.currentTimeMillis() % 1000000, phones++ % 100);
    }

    protected static String smsCode(String phone) throws Exception {
        return new String(Files.readAllBytes(new File("target/sms/" + phone).toPath()), StandardCharsets.UTF_8).trim();
    }

    /** A user the server knows, registered through the app's own calls; returns the user's session (ucode). */
    protected String registered(String phone, String pwd) throws Exception {
        GetServerData server = new GetServerData(app);
        server.sendMsgCode(phone);
        String reply = server.register(phone, pwd, null, smsCode(phone), "tester", Constants.AppVersion1);
        return new org.json.JSONObject(reply).getJSONObject("data").getString("ucode");
    }

    /** Starts the app after its first run: the login screen. */
    protected void startAtLogin() throws Exception {
        FirstRunHelper.SetNotFirstRun(app, Constants.AppName);
        run("start", "wait 1100");
        waitForScreen(LoginActivity.class);
    }

    protected void logIn(String phone, String pwd) throws Exception {
        run("type etName " + phone, "type etPwd " + pwd, "tap btnLogin");
    }

    protected boolean shown(String id) throws Exception {
        try {
            return host.find(id) != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    protected String text(String id) throws Exception {
        return ((android.widget.TextView) host.find(id)).getText().toString();
    }

    /** How many receivers the app has registered for the action. */
    protected long receivers(String action) {
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.getIntentFilter().hasAction(action)).count();
    }

    /** Whether the form holds n pictures, all uploaded. */
    protected boolean uploaded(int n) {
        if (Bimp.tempSelectBitmap.size() != n) return false;
        for (int i = 0; i < n; i++) if (Bimp.tempSelectBitmap.get(i).state != 2) return false;
        return true;
    }
}
