/*
 * Drives the Smart tab through its real screens: every test starts with onSmartTab, sends scripted
 * gestures through run, and checks the result on screen, in toasts, in the local device database
 * (DBDao) or in the simulated locks in host.locks. The Bluetooth cases turn Bluetooth on and place
 * a lock with one of the three identifiers below before tapping an open button. They then read the
 * outcome from the open page's icon and from the lock's opened counter. Constants.dialogDelayTime
 * is a static field shared by every test, so the one test that shortens it restores it in a
 * finally block.
 */
package com.altalix.zej2;

import android.content.Intent;
import android.widget.ImageView;

import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.ble.BluetoothUtil;
import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.devActivity.AloneLockResultActivity;
import com.altalix.zej2.devActivity.Bind2ReceiveLockSetAdminActivity;
import com.altalix.zej2.devActivity.HOpendoorActivity;
import com.altalix.zej2.devActivity.LockDetailActivity;
import com.altalix.zej2.devActivity.OpenActivity;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs L1-L7: the Smart tab's devices, opening doors (remotely, and over Bluetooth with the lock stand-in), answering shares. */
public class SmartTest extends DevicesTest {
    /**
     * These are passed to the "lock" command as the identifier of the lock that is placed. Which
     * identifier goes with which door row is fixed by the device data the tests load.
     */
    static final String EAST_GATE = "010D010100000000000003161202", STUDY = "010C110000000000002011161202", BACK_DOOR = "0111110000000000002015161202";

    @Test
    public void l1TheListComesFromTheLocalCopyRefreshedFromTheServerWithNewAdminLocksMarked() throws Exception {
        // With false, the account starts with no devices, which the shown tvRefreshClock prompt
        // confirms. The rows waited on below only appear after the tap refreshes the list.
        String phone = onSmartTab(false);
        assertTrue("nothing bound yet", shown("tvRefreshClock"));
        household(phone);
        run("tap tvRefreshClock");
        waitForText("row 1: \"阳光花园 1栋1单元\" \"单元门\"");
        // Page 1 of vpPage is the device list, where the invitation and the control box rows are.
        run("item vpPage 1");
        waitForText("row 2: \"“车库门”门锁的蓝牙钥匙邀请\"");
        // Row 4 can be below the visible area, so each poll scrolls to the list's end before
        // reading the screen. The online status can arrive after the row, which is why this is a
        // wait and not a single check.
        waitFor("客厅控制盒 online in row 4", () -> {
            toListEnd("lvDevice");
            return host.show().contains("row 4: \"客厅控制盒\" \"在线\"");
        });
        // new_btkey is 1 only for the admin lock that this phone had not seen before.
        assertEquals("an admin lock new to this phone is marked", 1, new DBDao(app).getDev("2001").new_btkey);
    }

    @Test
    public void l2OpenADoorRemotely() throws Exception {
        onSmartTab(true);
        expectToast(R.string.open_netclock_success, "tap ivOpen 0");
        expectToast(R.string.refresh_ok, "swipe swipyrefreshlayout_C down");
        // Exactly two receivers must be registered for OPENFIRSTDOOR. If the pull-to-refresh
        // registered another one, the count would be 3.
        assertEquals("the main screen's door list and the Smart tab's", 2, receivers(BluetoothUtil.OPENFIRSTDOOR));
    }

    @Test
    public void l3OpenADoorOverBluetooth() throws Exception {
        onSmartTab(true);
        // The "lock" command goes before the tap so the lock is there to be found when the open
        // page starts; row 2 is the door that is matched with EAST_GATE.
        run("bluetooth on", "lock " + EAST_GATE, "tap ivOpen 2");
        waitForScreen(OpenActivity.class);
        run("tap ivIcon");
        // The lock counts an open before the page swaps its icon, so the two waits check different
        // effects.
        waitFor("the door to open", () -> host.locks.get(0).opened == 1);
        waitFor("the opened icon", () -> icon() == R.drawable.open_lock_ok);
        openedOnce();
    }

    @Test
    public void l3WithBluetoothOffOffersItsSettingsAndWithNoLockNearARescan() throws Exception {
        onSmartTab(true);
        int delay = Constants.dialogDelayTime;
        // A 2 ms dialog delay lets the turn-on and rescan dialogs appear without real waiting. The
        // old value is restored in finally, so later tests get the usual delay even if an
        // assertion fails.
        Constants.dialogDelayTime = 2;
        try {
            run("tap ivOpenfh");
            waitForScreen(HOpendoorActivity.class);
            assertEquals(app.getString(R.string.turnbt_title), text("tvContent"));
            // Bluetooth is now on but no lock is placed yet, so the scan finds nothing and the
            // page offers a rescan.
            run("tap btnLeft", "bluetooth on");
            waitFor("the rescan offer", () -> shown("tvContent") && text("tvContent").equals(app.getString(R.string.rescanbt_title)));
            // Once the study lock is placed, btnLeft rescans; the connect hint names 书房门 by
            // filling the {lockName} placeholder of the string.
            run("lock " + STUDY, "tap btnLeft");
            waitForScreen(OpenActivity.class);
            assertEquals(app.getString(R.string.open_connect_lockname).replace("{lockName}", "书房门"), text("tvConHint"));
        } finally {
            Constants.dialogDelayTime = delay;
        }
    }

    @Test
    public void l3ALockThatRefusesTheKeyShowsTheFailure() throws Exception {
        onSmartTab(true);
        DBDao db = new DBDao(app);
        GetDevListModel door = db.getDev("3");
        // Door "3" is given the public key of device 2001, so the key it presents does not match
        // and the lock refuses it. The lock's opened count stays 0.
        door.pubkey = db.getDev("2001").pubkey;
        db.updDevModel(door);
        run("bluetooth on", "lock " + EAST_GATE, "tap ivOpen 2");
        waitForScreen(OpenActivity.class);
        run("tap ivIcon");
        waitFor("the failed icon", () -> icon() == R.drawable.open_lock_fail);
        assertEquals(0, host.locks.get(0).opened);
    }

    @Test
    public void l4ALongPressSetsTheDefaultDoorThatTheFloatingButtonOpens() throws Exception {
        onSmartTab(true);
        // There is no default door yet, so the floating button only shows a toast.
        run("tap llOpen2");
        waitFor("no default yet", () -> ShadowToast.showedToast("您还没有设置默认门禁"));
        // A long press on row 1 makes it the default; the row gains the "默认" text, and the
        // floating button then opens that door remotely.
        run("hold lvClock 1");
        waitForText("row 1: \"阳光花园 1栋1单元\" \"单元门\" \"默认\"");
        expectToast(R.string.open_netclock_success, "tap llOpen2");
    }

    @Test
    public void l5ConvenientUnlockingIsKeptLocallyAndOpensWithoutAsking() throws Exception {
        onSmartTab(true);
        // Row 6 of the device list is lock 2011, whose detail page holds the convenient-unlocking
        // switch; btnLeft confirms the change.
        run("item vpPage 1", "item lvDevice 6");
        waitForScreen(LockDetailActivity.class);
        run("tap ivConvenient", "tap btnLeft");
        DBDao db = new DBDao(app);
        assertEquals(Constants.CONVENIENT_AUTO, db.getDev("2011").manualopenlock);
        // The setting is stored in two places: on the device row, and in the convenient-lock row
        // keyed by device and by the logged-in ucode.
        assertEquals(Constants.CONVENIENT_AUTO, db.getConvenientLockModel("2011", SPHelper.getString(app, Constants.UCODE, null)).manualopenlock);
        // With auto set, ivOpenfh opens the nearby study lock with no confirmation step, as the
        // wait below shows.
        run("tap ivBack", "bluetooth on", "lock " + STUDY, "tap ivOpenfh");
        waitFor("the lock to open unasked", () -> host.locks.get(0).opened == 1);
        openedOnce();
    }

    @Test
    public void l6AcceptOneSharedKeyAndRefuseAnother() throws Exception {
        onSmartTab(true);
        // btnRec accepts one share, and the garage door then lists as online in row 2.
        run("item vpPage 1", "tap btnRec");
        waitForText("row 2: \"车库门\" \"在线\"");
        // A long press on row 3 and then tvView1 refuses the storage-room invitation; it must be
        // gone from the screen and from the server's device list.
        run("hold lvDevice 3", "tap tvView1");
        waitFor("the invitation to go", () -> ShadowToast.showedToast(app.getString(R.string.del_ok)) && !host.show().contains("储物间门"));
        assertFalse(new GetServerData(app).getAllDeviceList(SPHelper.getString(app, Constants.UCODE, null)).contains("储物间门"));
    }

    @Test
    public void l7AcceptAdminRightsOfABoxLockWithAPasswordAndOfAStandaloneLockOverBluetooth() throws Exception {
        onSmartTab(true);
        run("item vpPage 1", "tap btnRecAdmin");
        waitForScreen(Bind2ReceiveLockSetAdminActivity.class);
        // The box lock takes admin rights through a six-digit admin password; the standalone lock
        // takes them over Bluetooth once BACK_DOOR is placed.
        run("type etAdminPwd 654321", "tap btnSetAdminPwd");
        waitForText("row 0: \"办公室门\" \"在线\"");
        run("bluetooth on", "lock " + BACK_DOOR, "tap btnRecAdmin");
        waitForScreen(AloneLockResultActivity.class);
        run("tap btnOK_lock");
        // The line ends right after the name, so the row carries no second text such as 在线.
        waitForText("row 1: \"后门\"\n");
    }

    /** The open page and the door screen close; past the 3 s in which a silent lock fails, the lock has opened once and no failure was told. */
    private void openedOnce() throws Exception {
        waitForScreen(MainActivity.class);
        // The 3.5 s pause passes the 3 s window; a late failure would then show as a second open
        // or as a fail broadcast.
        host.waitMs(3500);
        assertEquals(1, host.locks.get(0).opened);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) assertNotEquals("com.altalix.elvt.open_lock_fail", sent.getAction());
    }

    /** The picture on the open page's icon. */
    private int icon() {
        // This returns 0 while the open page is not on top, so waitFor keeps polling. Otherwise it
        // returns the resource id that the Robolectric shadow saw the icon's drawable made from.
        OpenActivity page = host.top() instanceof OpenActivity ? (OpenActivity) host.top() : null;
        return page == null ? 0 : shadowOf(((ImageView) page.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId();
    }
}
