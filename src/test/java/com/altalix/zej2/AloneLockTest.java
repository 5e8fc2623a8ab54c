/*
 * Drives the app through a standalone lock's screens: nearTheLock registers a new user, gives them
 * a seeded household, logs in and, with Bluetooth on, puts a lock with the chosen battery in
 * range. detail then opens that lock's row and waits for its battery to show. Each test acts
 * through steps and checks both the screens and the returned Lock's fields (version, opened,
 * fingerprints), which the app's Bluetooth calls change. Constants.dialogDelayTime is static and
 * shared by every test, so the Before hook raises it and the After hook puts the saved value back.
 */
package com.altalix.zej2;

import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.devActivity.AddFingerNameActivity;
import com.altalix.zej2.devActivity.AddFingerResultActivity;
import com.altalix.zej2.devActivity.AloneLockDetailActivity;
import com.altalix.zej2.devActivity.AloneLockHisActivity;
import com.altalix.zej2.devActivity.AloneLockUpdBinActivity;
import com.altalix.zej2.devActivity.OpenActivity;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.NameHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URL;
import java.util.Arrays;


import stublock.Lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs O1-O5: a standalone lock's detail, its firmware upgrade, its open history and its fingerprints, over Bluetooth with the lock stand-in. */
public class AloneLockTest extends AppTest {
    static final String BACK_DOOR = "0111110000000000002015161202";
    private String phone;
    /**
     * Read when JUnit builds the test instance, before timersWaitAnHour runs, so it holds the
     * app's own value for the After hook to restore.
     */
    private final int delay = Constants.dialogDelayTime;

    /** The scan pages' timers (real time, never cancelled) would stop a later test's scan: here they wait an hour. */
    @Before
    public void timersWaitAnHour() {
        Constants.dialogDelayTime = 3600;
    }

    @After
    public void timersAsTheAppSetsThem() {
        Constants.dialogDelayTime = delay;
    }

    /** A user given 李四's devices (his standalone lock 后门 among them), logged in, on the Smart tab's locks, the lock in range. */
    private Lock nearTheLock(int battery) throws Exception {
        // A new number each test, so registration never meets a number the server already has.
        phone = newPhone();
        registered(phone, "secret12");
        household(phone);
        startAtLogin();
        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
        // The host is new for each test, so the lock put in range here is the only entry of
        // host.locks.
        run("tap rbSmart", "item vpPage 1", "bluetooth on", "lock " + BACK_DOOR, "battery " + battery);
        return host.locks.get(0);
    }

    private static void household(String phone) throws Exception {
        // Only the request matters; the reply is opened and closed without being read.
        new URL("http://api.smartlock.example/stub/household?like=13800138001&phone=" + phone).openStream().close();
    }

    /** Opens 后门's row and waits for what the lock tells of itself. */
    private void detail(int battery) throws Exception {
        run("item lvDevice 5");
        waitForScreen(AloneLockDetailActivity.class);
        // The battery text comes from the lock's reply, so the wait ends only when it reads the
        // given level, e.g. 65 becomes "65%".
        waitFor("the lock's detail", () -> text("tvBattery").equals(battery + "%"));
    }

    @Test
    public void o1TheDetailShowsTheLocksBatteryAndTheBadgeOnlyWhenTheServerHasNewerFirmware() throws Exception {
        Lock lock = nearTheLock(65);
        detail(65);
        waitFor("the upgrade badge", () -> shown("ivUpd"));
        run("tap ivBack", "wait 100");
        // Gives the lock "0B", the version a finished upgrade leaves in o2, so it no longer lags
        // the server and the badge should stay hidden.
        lock.version = "0B";
        detail(65);
        // A hidden badge cannot be waited for, so time is given for the lock's reply before the
        // negative check.
        run("wait 500");
        assertFalse("the lock has the server's firmware", shown("ivUpd"));
    }

    @Test
    public void o2UpgradeTheFirmware() throws Exception {
        Lock lock = nearTheLock(80);
        detail(80);
        run("tap ivUpd");
        waitForScreen(AloneLockUpdBinActivity.class);
        waitFor("the upgrade's end", () -> shown("btnOKBack"));
        // The upgrade wrote the new firmware's version into the lock itself.
        assertEquals("0B", lock.version);
        run("tap btnOKBack");
        waitForScreen(AloneLockDetailActivity.class);
        waitFor("the badge to go", () -> !shown("ivUpd"));
    }

    @Test
    public void o2LowBatteriesRefuseTheUpgradeAndACancelStopsIt() throws Exception {
        Lock lock = nearTheLock(20);
        detail(20);
        // At 20% the upgrade is refused with a toast and the detail screen stays on top; at 30% it
        // starts.
        expectToast(R.string.lowpower, "tap ivUpd");
        assertTrue(host.top() instanceof AloneLockDetailActivity);
        run("tap ivBack", "wait 100", "battery 30");
        detail(30);
        run("tap ivUpd");
        waitFor("the sending", () -> shown("tvProgressSend"));
        // Back during sending raises a dialog whose left button cancels; the 3 s wait lets any
        // sending end, and the lock must keep "0A".
        run("tap ivBack", "tap btnLeft", "wait 3000");
        assertTrue(host.top() instanceof AloneLockDetailActivity);
        assertEquals("0A", lock.version);
    }

    @Test
    public void o3SyncTheOpenHistory() throws Exception {
        Lock lock = nearTheLock(80);
        run("tap ivOpenfh");
        waitForScreen(OpenActivity.class);
        run("tap ivIcon");
        // Opening the lock once puts one entry in its history for the detail page to read.
        waitFor("the lock to open", () -> lock.opened == 1);
        run("tap ivDelete");
        waitForScreen(MainActivity.class);
        detail(80);
        // The row shows the registered name and the masked phone: the first three digits, four
        // stars, then digits from index 7, e.g. 13912345601 gives "139****5601".
        String opening = "\"tester\" \"(" + phone.substring(0, 3) + "****" + phone.substring(7) + ")\"";
        // Reading the history clears it on the lock, so the second visit must show the same rows:
        // the "今天" header at row 0, the opening at row 1, and no row 2 from a second copy.
        for (int visit = 0; visit < 2; visit++) {
            run("tap llHis");
            waitForScreen(AloneLockHisActivity.class);
            waitFor("the opening in the list", () -> host.show().contains(opening));
            assertTrue(host.show().contains("row 0: \"今天\""));
            assertFalse("cleared on the lock, so read once", host.show().contains("row 2:"));
            run("back");
        }
    }

    @Test
    public void o4AddAFingerprintUnderANameTheLockHasNot() throws Exception {
        Lock lock = nearTheLock(80);
        // Stored as hex, as the app reads names from the lock, so "妈妈" counts as taken.
        lock.fingerprints.add(NameHelper.name2Hex("妈妈"));
        detail(80);
        run("tap llFinger", "wait 200", "tap btnAddFingerprint", "type etFingerName 妈妈");
        expectToast(R.string.fingername_exist, "tap btnConfirm", "wait 200");
        assertTrue(host.top() instanceof AddFingerNameActivity);
        // The hint is checked after 1200 ms, asking for the second press, before the result screen
        // appears.
        run("type etFingerName 爸爸", "tap btnConfirm", "wait 1200");
        assertEquals(app.getString(R.string.addfinger_code2_hint), text("tvHintTxt"));
        waitForScreen(AddFingerResultActivity.class);
        assertEquals(app.getString(R.string.add_fingerprint_ok), text("tvTitle"));
        run("tap btnOK");
        // The trailing "\n" makes each row match its whole text; the lock's existing name comes
        // first, the new one second.
        waitFor("the list", () -> host.show().contains("row 0: \"妈妈\"\n") && host.show().contains("row 1: \"爸爸\"\n"));
    }

    @Test
    public void o5DeleteAFingerprint() throws Exception {
        Lock lock = nearTheLock(80);
        lock.fingerprints.addAll(Arrays.asList(NameHelper.name2Hex("爸爸"), NameHelper.name2Hex("妈妈")));
        detail(80);
        // Edit mode, the delete of row 0 ("爸爸"), then the dialog's right button to confirm.
        run("tap llFinger", "wait 200", "tap cbEdit", "tap rlDelete 0", "tap btnRight");
        waitFor("the list without 爸爸", () -> host.show().contains("row 0: \"妈妈\"\n") && !host.show().contains("爸爸"));
        // The lock's own list keeps only the remaining name, compared in hex.
        assertEquals(Arrays.asList(NameHelper.name2Hex("妈妈")), lock.fingerprints);
    }
}
