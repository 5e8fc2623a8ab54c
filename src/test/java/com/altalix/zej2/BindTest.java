/*
 * Binds devices by feeding codes to the scanner through "scan" steps: each test logs a new user in
 * on the Smart tab, with the seeded household when a control box must already be online. It opens
 * the add menu, picks the kind of binding, first scans a code of the wrong kind or length to get a
 * refusal toast, then scans the right code and walks through the wait and result screens. Success
 * is read from the device list's rows, and for a lock taken from another account also from that
 * account's list on the server.
 */
package com.altalix.zej2;

import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.devActivity.AloneLockResultActivity;
import com.altalix.zej2.devActivity.BLCheckAdminActivity;
import com.altalix.zej2.devActivity.Bind2BoxListActivity;
import com.altalix.zej2.devActivity.Bind2BoxResultActivity;
import com.altalix.zej2.devActivity.Bind2BoxWatitActivity;
import com.altalix.zej2.devActivity.Bind2LockResultActivity;
import com.altalix.zej2.devActivity.Bind2LockWaitActivity;
import com.altalix.zej2.devActivity.MipcaActivityCapture;
import com.google.gson.JsonParser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Jobs M1-M4: adding devices by QR code (the camera stand-in), and the server's rules for binding them. */
public class BindTest extends DevicesTest {
    /**
     * The codes the tests scan: BOX for the control box, LOCK for a networked lock, BALCONY for a
     * lock already bound to another account, and SIDE_DOOR for the standalone lock.
     */
    static final String BOX = "010A010000000000003001161202", LOCK = "010C110000000000003011161202",
            BALCONY = "010C110000000000002020161202", SIDE_DOOR = "0111110000000000003021161202";

    /** The add button, a networked lock, the box 客厅控制盒: the scanner sees the lock's QR code. */
    private void scanALockForTheBox(String qrcode) throws Exception {
        run("item vpPage 1", "tap ivAdd", "tap llNetBind");
        // Row 0 of lvBox is tapped only once the household's online box has loaded into the list.
        waitForText("row 0: \"客厅控制盒\" \"在线\"");
        run("item lvBox 0", "scan " + qrcode);
    }

    @Test
    public void m1BindAControlBox() throws Exception {
        onSmartTab(false);
        run("item vpPage 1", "tap ivAdd", "tap llNetBind");
        waitForScreen(Bind2BoxListActivity.class);
        run("tap btnNoBoxAdd", "tap btnNext");
        // A lock's code scanned where a box is expected is refused with a toast.
        expectToast(R.string.qr_invail_box, "scan " + LOCK);
        host.waitMs(3000);
        run("scan " + BOX);
        waitForScreen(Bind2BoxWatitActivity.class);
        run("tap btnNextBox");
        waitForScreen(Bind2BoxResultActivity.class);
        assertEquals(app.getString(R.string.bind_ok), text("tvTitle"));
        run("tap btnBindLock_box");
        // The new box takes row 0 of the list, shown as online.
        waitForText("row 0: \"车库控制盒\" \"在线\"");
    }

    @Test
    public void m2BindALockToAnOnlineBox() throws Exception {
        // The household gives the online box a networked lock is bound through.
        onSmartTab(true);
        scanALockForTheBox(LOCK);
        waitForScreen(Bind2LockWaitActivity.class);
        // Five digits are refused as too short; six are accepted.
        expectToast(R.string.pwd_short, "type etAdminPwd 12345", "tap btnSetAdminPwd");
        run("type etAdminPwd 123456", "tap btnSetAdminPwd");
        waitForScreen(Bind2LockResultActivity.class);
        run("tap btnOK_lock", "back");
        waitForText("row 0: \"卧室门\" \"在线\"");
    }

    @Test
    public void m3TakeOverALockBoundBySomeoneElse() throws Exception {
        onSmartTab(true);
        // This lock is already bound to another account, so a dialog asks to take it over;
        // btnRight accepts.
        scanALockForTheBox(BALCONY);
        waitFor("the dialog", () -> shown("btnRight"));
        run("tap btnRight");
        waitForScreen(BLCheckAdminActivity.class);
        // The wrong admin password gets a toast; the lock's current one lets the binding go on.
        expectToast(R.string.adminpwd_error, "type etPwd 111111", "tap btnCheck");
        run("type etPwd 888888", "tap btnCheck");
        waitForScreen(Bind2LockWaitActivity.class);
        run("type etAdminPwd 654321", "tap btnSetAdminPwd");
        waitForScreen(Bind2LockResultActivity.class);
        run("tap btnOK_lock", "back", "back");
        waitForText("row 0: \"阳台门\" \"在线\"");
        // Logs in as the lock's former owner through the server's call and checks that the lock is
        // gone from that account's device list.
        assertFalse("李四 lost it", new GetServerData(app).getAllDeviceList(session("13800138001", "123456")).contains("阳台门"));
    }

    @Test
    public void m4BindAStandaloneLockOverBluetooth() throws Exception {
        onSmartTab(false);
        // Bluetooth is on and the lock is in range before the standalone-bind scanner opens.
        run("item vpPage 1", "bluetooth on", "lock " + SIDE_DOOR, "tap ivAdd", "tap llAloneBind");
        waitForScreen(MipcaActivityCapture.class);
        // The code cut to 26 of its 28 characters is refused as invalid.
        expectToast(R.string.invaild_qr, "scan " + SIDE_DOOR.substring(0, 26));
        host.waitMs(3000);
        run("scan " + SIDE_DOOR);
        waitForScreen(AloneLockResultActivity.class);
        assertEquals(app.getString(R.string.bind_ok), text("tvTitle"));
        run("tap btnOK_lock");
        // The row ends right after the name, with no online status like the networked rows carry.
        waitForText("row 0: \"侧门\"\n");
    }

    /** Logs in through the server's own call: the user's session token. */
    private String session(String phone, String pwd) throws Exception {
        String reply = new GetServerData(app).login(phone, "test", pwd);
        // The session is read from the reply's data.ucode field.
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("ucode").getAsString();
    }
}
