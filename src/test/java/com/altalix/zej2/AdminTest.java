/*
 * Tests box and lock administration through the screens. Each test builds a new user with copied
 * devices (onLockList), opens a box or lock detail, and plays taps and typing. It then waits for a
 * screen, a list row or a toast, and at times also checks the server through GetServerData or the
 * local DB through DBDao. listed and hours read the expandable lists' adapters, so rows are
 * matched by their model fields rather than by their text. Tests of the standalone lock first
 * switch Bluetooth on and present the lock BALCONY, then wait in connected until BlueService has
 * found it.
 */
package com.altalix.zej2;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.activity.PwdTranceActivity;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.devActivity.AloneCmdKeyActivity;
import com.altalix.zej2.devActivity.AloneLockDetailActivity;
import com.altalix.zej2.devActivity.BTKeyActivity;
import com.altalix.zej2.devActivity.BTUserDetailActivity;
import com.altalix.zej2.devActivity.BoxDetailActivity;
import com.altalix.zej2.devActivity.CMDDetailActivity;
import com.altalix.zej2.devActivity.CMDKeyActivity;
import com.altalix.zej2.devActivity.CMDShareActivity;
import com.altalix.zej2.devActivity.CheckAdminActivity;
import com.altalix.zej2.devActivity.ContactsActivity;
import com.altalix.zej2.devActivity.EmpowerDetailActivity;
import com.altalix.zej2.devActivity.EmpowerMangerActivity;
import com.altalix.zej2.devActivity.LockDetailActivity;
import com.altalix.zej2.devActivity.LockHisActivity;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.BTFamilyListModel;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.models.LockHisListModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs N1-N13: box and lock administration, through the screens, with the Bluetooth lock stand-in for a standalone lock. */
public class AdminTest extends AppTest {
    /**
     * Given to the "lock" step to present the standalone lock. Its characters 2 to 21 are the lock
     * id that n12 passes to bindAloneLock.
     */
    static final String BALCONY = "0111110000000000001602161202";

    /** A new user with copies of 王五's devices (the box 前院控制盒 with the lock 前门, the standalone lock 阳台门) and his key of 书房门, on the lock list. */
    private String onLockList() throws Exception {
        // A fresh user for each test, so renames, keys and unbindings in one test never reach the
        // devices of another.
        String phone = newPhone();
        registered(phone, "secret12");
        // The stub copies the devices of the like number to this user. The stream is opened and
        // closed only to send the request.
        new URL("http://api.smartlock.example/stub/owner?like=13800138016&phone=" + phone).openStream().close();
        startAtLogin();
        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
        // Page 1 of vpPage is the lock list. Waiting for row 3 means the whole list has loaded:
        // the box in row 0, the lock in row 1, the standalone lock in row 2 and the key in row 3.
        run("tap rbSmart", "item vpPage 1");
        waitForText("row 3: \"书房门\"");
        return phone;
    }

    /** The lock 前门's detail, loaded: it names its box. */
    private void onLockDetail(String box) throws Exception {
        // Row 1 is the lock. Waiting for the box name in tvControlName means the detail has
        // loaded, not only opened. n1 passes the box's new name here.
        run("item lvDevice 1");
        waitForScreen(LockDetailActivity.class);
        waitFor("the detail", () -> text("tvControlName").equals(box));
    }

    private void onLockDetail() throws Exception {
        onLockDetail("前院控制盒");
    }

    /** The standalone lock's detail, connected to the lock. */
    private void connected() throws Exception {
        waitForScreen(AloneLockDetailActivity.class);
        // currentDevice is non-null once the lock has been found, and only then do taps on the
        // detail reach it.
        waitFor("the lock found", () -> BlueService.currentDevice != null);
        host.waitMs(300);
    }

    private void waitForText(String text) throws Exception {
        waitFor(text, () -> host.show().contains(text));
    }

    private String ucode() {
        // Returns null when no session is saved.
        return SPHelper.getString(app, Constants.UCODE, null);
    }

    /** Another registered user, logged in elsewhere: the session token. */
    private String elsewhere(String phone) throws Exception {
        registered(phone, "secret12");
        // Logs the other user in through the app's own server call, not the screens, and returns
        // data.ucode from the reply.
        String reply = new GetServerData(app).login(phone, "elsewhere", "secret12");
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("ucode").getAsString();
    }

    private String eid(String name) {
        // Takes the first device of this user's local list whose name matches, or null when none
        // does. The answer depends on the devices the app has saved locally.
        for (GetDevListModel d : new DBDao(app).getElockFromAll(ucode())) if (name.equals(d.ename)) return d.eid;
        return null;
    }

    private static int code(String reply) {
        return new Gson().fromJson(reply, SimpleModel.class).data.result_code;
    }

    @Test
    public void n1ABoxShowsItsLocksIsRenamedButNotToNothingAndUnbound() throws Exception {
        onLockList();
        run("item lvDevice 0");
        waitForScreen(BoxDetailActivity.class);
        waitFor("the box", () -> text("tvCName").equals("前院控制盒") && text("tvCNum").equals("BX1600"));
        // The box's horizontal list holds its one lock.
        assertEquals(1, ((AdapterView<?>) host.find("hLvLock")).getAdapter().getCount());
        run("tap llRename");
        // Renaming to an empty name is refused with input_null, and the name stays as it was.
        expectToast(R.string.input_null, "tap btnLeft");
        run("type etRename 车库控制盒", "tap btnLeft");
        waitFor("the new name", () -> text("tvCName").equals("车库控制盒"));
        run("tap ivBack");
        waitForText("row 0: \"车库控制盒\"");
        // The lock's detail now names its box by the new name, so the rename reached the lock as
        // well.
        onLockDetail("车库控制盒");
        run("tap ivBack", "item lvDevice 0");
        waitForScreen(BoxDetailActivity.class);
        // The box is unbound from the more menu and confirmed with btnRight. No admin password is
        // asked for.
        run("tap ivMore", "tap llUnBindPop", "tap btnRight");
        waitForScreen(MainActivity.class);
        waitFor("the box to go", () -> !host.show().contains("车库控制盒"));
    }

    @Test
    public void n2ALockShowsItsDetailAndIsRenamed() throws Exception {
        onLockList();
        onLockDetail();
        assertEquals("76%", text("tvBattery"));
        run("tap llRename", "type etRename 大门", "tap btnLeft");
        waitFor("the new name", () -> text("tvLockName").equals("大门"));
        run("tap ivBack");
        waitForText("row 1: \"大门\"");
    }

    @Test
    public void n3AnAdminUnbindsALockAfterItsPasswordAKeyUserAfterAConfirmation() throws Exception {
        onLockList();
        onLockDetail();
        run("tap ivMore", "tap llUnBindPop");
        waitForScreen(CheckAdminActivity.class);
        // A wrong admin password is refused, while 112233, the password of the copied lock,
        // passes.
        expectToast(R.string.adminpwd_error, "type etAdminPwd 000000", "tap btnCheckPwd");
        run("type etAdminPwd 112233", "tap btnCheckPwd");
        // The confirmation opens on the lock's detail itself, so the test waits for both the
        // screen and the button.
        waitFor("the confirmation", () -> host.top() instanceof LockDetailActivity && shown("btnRight"));
        run("tap btnRight");
        waitForScreen(MainActivity.class);
        // With the lock gone the rows move up: the key moves from row 3 to row 2, which the next
        // tap uses.
        waitFor("前门 to go, 书房门 in row 2", () -> !host.show().contains("前门") && host.show().contains("row 2: \"书房门\""));

        run("item lvDevice 2");   // 书房门, a key of 李四's lock
        waitForScreen(LockDetailActivity.class);
        // A key of another owner's lock is unbound after a confirmation only, with no admin
        // password.
        run("tap llUnbind", "tap btnRight");
        waitForScreen(MainActivity.class);
        waitFor("书房门 to go", () -> !host.show().contains("书房门"));
        // The server's own device list is checked as well as the screen.
        assertFalse(new GetServerData(app).getAllDeviceList(ucode()).contains("书房门"));
    }

    @Test
    public void n4AnAdminPasswordResetByASmsCodePassesTheCheck() throws Exception {
        String phone = onLockList();
        onLockDetail();
        run("tap ivMore", "tap llModifyPwd");
        waitForScreen(CheckAdminActivity.class);
        run("tap tvForget");
        waitForScreen(PwdTranceActivity.class);
        // The reset form comes with the logged-in user's phone already filled in.
        assertEquals(phone, text("etPhone"));
        run("tap btnTime", "sms etCode " + phone, "tap btnNext");
        waitFor("the new password's form", () -> shown("etNewpwd1"));
        expectToast(R.string.modify_success, "type etNewpwd1 654321", "type etNewpwd2 654321", "tap btnSubmit");
        waitForScreen(LockDetailActivity.class);
        run("tap ivMore", "tap llUnBindPop");
        waitForScreen(CheckAdminActivity.class);
        // The new password now passes the same check that guards unbinding.
        run("type etAdminPwd 654321", "tap btnCheckPwd");
        waitFor("the check to pass", () -> host.top() instanceof LockDetailActivity && shown("btnRight"));
    }

    @Test
    public void n5TheOpenHistoryComesAPageAtATime() throws Exception {
        onLockList();
        onLockDetail();
        run("tap llHis");
        waitForScreen(LockHisActivity.class);
        // The first page holds 10 openings.
        waitFor("the first page", () -> hours().size() == 10);
        assertEquals("newest first", "21:30", hours().get(0));
        toListEnd("exLvHis");
        // After scrolling to the end, a swipe up on the refresh layout loads the next page, which
        // brings the total to 12.
        run("swipe swipyrefreshlayout up");
        waitFor("the next page", () -> hours().size() == 12);
        // Newest first, so the last row, index 11, is the oldest opening.
        assertEquals("07:05", hours().get(11));
    }

    /** The times of the openings the history shows, in their order. */
    private List<String> hours() throws Exception {
        List<String> list = new ArrayList<>();
        for (Object h : children("exLvHis")) list.add(((LockHisListModel) h).datehour);
        return list;
    }

    /** The rows under the groups of an expandable list, in their order. */
    private List<Object> children(String id) throws Exception {
        List<Object> list = new ArrayList<>();
        ExpandableListAdapter a = ((ExpandableListView) host.find(id)).getExpandableListAdapter();
        // A null adapter, meaning the list is not set yet, gives an empty list. Children are
        // collected group by group.
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) list.add(a.getChild(g, c));
        }
        return list;
    }

    /** A key user or sub-admin the list shows: its name, its phone, registered or not, in use or not. */
    private boolean listed(String id, String name, String phone, int register, int status) throws Exception {
        for (Object o : children(id)) {
            BTFamilyListModel m = (BTFamilyListModel) o;
            // The name shown is the nickname when there is one, otherwise the user name. A user
            // made by registered has the nickname "tester", and an unregistered number is shown
            // under the number itself, as in n6.
            if (name.equals(m.unickname == null ? m.uname : m.unickname) && phone.equals(m.phone) && m.register == register && m.status == status) return true;
        }
        return false;
    }

    @Test
    public void n6BluetoothKeysGoToAPhoneTypedOrFromTheContactsNotToAMalformedOne() throws Exception {
        onLockList();
        String friend = newPhone();
        registered(friend, "secret12");
        onLockDetail();
        // Grants the contacts permission and adds one contact, so the directory's row 0 is that
        // contact.
        run("allow READ_CONTACTS", "contact 赵六 139 0000 0066", "tap llBt");
        waitForScreen(BTKeyActivity.class);
        run("tap btnAddUser");
        expectToast(R.string.phone_error, "type etPhone 12800138000", "tap btnAdd");
        // The number is typed with a space after its first three digits and is still accepted.
        expectToast(R.string.add_btuser_ok, "type etPhone " + friend.substring(0, 3) + " " + friend.substring(3), "tap btnAdd");
        waitFor("the friend waiting", () -> listed("exLvBtKey", "tester", friend, 1, Constants.BTKEY_STATE5));
        run("tap btnAddUser", "tap btnDir");
        waitForScreen(ContactsActivity.class);
        run("item lvContacts 0");
        // Picking the contact fills in its number without spaces: 139 0000 0066 becomes
        // 13900000066.
        assertEquals("13900000066", text("etPhone"));
        run("tap btnAdd");
        // The contact's number is not registered, so register is 0 and the row shows the number as
        // the name.
        waitFor("赵六's phone, unregistered", () -> listed("exLvBtKey", "13900000066", "13900000066", 0, Constants.BTKEY_STATE5));
    }

    @Test
    public void n7AKeyUserIsRenamedAnotherRemoved() throws Exception {
        onLockList();
        String first = newPhone(), second = newPhone();
        registered(first, "secret12");
        registered(second, "secret12");
        onLockDetail();
        run("tap llBt", "tap btnAddUser", "type etPhone " + first, "tap btnAdd");
        waitFor("the first", () -> listed("exLvBtKey", "tester", first, 1, Constants.BTKEY_STATE5));
        run("tap btnAddUser", "type etPhone " + second, "tap btnAdd");
        waitFor("the second", () -> listed("exLvBtKey", "tester", second, 1, Constants.BTKEY_STATE5));
        // Position 1 opens the first user added, since its new nickname is later looked for
        // against that user's phone.
        run("item exLvBtKey 1");
        waitForScreen(BTUserDetailActivity.class);
        run("tap llRename", "type etRename 老张", "tap btnLeft");
        waitFor("the nickname", () -> text("tvNick").equals("老张"));
        run("tap ivBack");
        waitFor("the nickname listed", () -> listed("exLvBtKey", "老张", first, 1, Constants.BTKEY_STATE5));
        // Position 2 is the second user, and it is deleted after confirming with btnLeft.
        run("item exLvBtKey 2", "tap btnDelete", "tap btnLeft");
        waitForScreen(BTKeyActivity.class);
        // Only the renamed user is left.
        waitFor("the second to go", () -> children("exLvBtKey").size() == 1);
    }

    @Test
    public void n8PasswordKeysPermanentOrTimedAreMadeAndChangedButNotRepeated() throws Exception {
        onLockList();
        onLockDetail();
        run("tap llCmd");
        waitForScreen(CMDKeyActivity.class);
        addKey("123456", "保姆");
        // The row masks the password except its first and last digits, so 123456 shows as 1***56.
        // A key without cbTemp is permanent.
        waitForText("row 0: \"1***56\" \"已生效\" \"保姆\" \"永久密码\"");
        run("tap btnAddKey", "type etPwdKey 246810", "type etKeyName 访客", "tap cbTemp");
        // Each picker is confirmed with button1, and together they set the key's start and end.
        run("tap tvFromTime", "type DatePicker 2030-01-01", "type TimePicker 08:00", "tap button1", "tap tvEndTime", "type DatePicker 2030-01-02", "type TimePicker 18:00", "tap button1");
        // The chosen date and time are shown on two lines.
        assertEquals("2030-01-01\n08:00", text("tvFromTime"));
        run("tap btnKeyEffective");
        waitForText("row 1: \"2***10\" \"已生效\" \"访客\" \"限时密码\"");
        run("tap btnAddKey", "type etPwdKey 123456", "type etKeyName 家人");
        // The same password is refused even under a new name.
        expectToast(R.string.cmd_not_repeat, "tap btnKeyEffective");
        run("back", "item lvKeys 0");
        waitForScreen(CMDDetailActivity.class);
        // Editing the first key renames it and makes it timed, with a new window.
        run("type etKeyName 钟点工", "tap cbTemp", "tap tvFromTime", "type DatePicker 2030-02-01", "type TimePicker 09:00", "tap button1",
                "tap tvEndTime", "type DatePicker 2030-06-30", "type TimePicker 17:00", "tap button1", "tap btnKeyEffective");
        waitForText("row 0: \"1***56\" \"已生效\" \"钟点工\" \"限时密码\"");
        run("item lvKeys 0");
        waitForScreen(CMDDetailActivity.class);
        // Reopening the key reads back the saved end and the timed flag.
        assertEquals("2030-06-30\n17:00", text("tvEndTime"));
        assertTrue("still timed", ((android.widget.CheckBox) host.find("cbTemp")).isChecked());
    }

    private void addKey(String pwd, String name) throws Exception {
        // Adds a permanent key, then waits until the key list is on top again.
        run("tap btnAddKey", "type etPwdKey " + pwd, "type etKeyName " + name, "tap btnKeyEffective");
        waitForScreen(CMDKeyActivity.class);
    }

    @Test
    public void n9APasswordKeyIsDeleted() throws Exception {
        onLockList();
        onLockDetail();
        run("tap llCmd");
        addKey("123456", "保姆");
        addKey("246810", "访客");
        waitForText("访客");
        // In edit mode, the delete icon of row 1 removes the second key, 访客.
        run("tap cbEdit", "tap rlDelete 1");
        expectToast(R.string.del_ok, "tap btnLeft");
        assertFalse(host.show().contains("访客"));
        // The server no longer lists the key. eid finds the lock's id in the local DB.
        assertFalse(new GetServerData(app).getCmdKeyList(ucode(), eid("前门")).contains("访客"));
    }

    @Test
    public void n10APasswordKeyIsSharedByTheSmsApp() throws Exception {
        onLockList();
        onLockDetail();
        run("tap llCmd");
        addKey("123456", "保姆");
        waitForText("保姆");
        run("item lvKeys 0", "tap ivShare");
        waitForScreen(CMDShareActivity.class);
        // A ten-digit number is refused before anything is sent.
        expectToast(R.string.phone_error, "type etPerson 1380013800", "tap btnShare");
        run("type etPerson 13800138001", "tap btnShare");
        // The last intent the app left with must be an SMS to the number, with the key's password
        // in its body.
        Intent sms = host.leftApp.get(host.leftApp.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800138001", sms.getDataString());
        assertEquals("您好，您的开门密码是123456，请妥善保管。", sms.getStringExtra("sms_body"));
    }

    @Test
    public void n11AdminRightsGoToAPhoneTypedOrFromTheContactsOnce() throws Exception {
        onLockList();
        String friend = newPhone();
        registered(friend, "secret12");
        onLockDetail();
        run("allow READ_CONTACTS", "contact 赵六 139 0000 0066", "tap llRight");
        waitForScreen(EmpowerMangerActivity.class);
        run("tap btnAddUser");
        expectToast(R.string.empower_add_ok, "type etPhone " + friend, "tap btnAdd");
        waitFor("the friend waiting", () -> listed("exLvEmpower", "tester", friend, 1, Constants.BTKEY_STATE5));
        run("tap btnAddUser");
        // Giving the rights to the same number a second time is refused with empoweruser_exist.
        expectToast(R.string.empoweruser_exist, "type etPhone " + friend, "tap btnAdd");
        run("tap btnDir", "item lvContacts 0", "tap btnAdd");
        waitFor("赵六's phone, unregistered", () -> listed("exLvEmpower", "13900000066", "13900000066", 0, Constants.BTKEY_STATE5));
    }

    @Test
    public void n12ASubAdminIsRenamedRemovedOnceAcceptedAndFromAStandaloneLockOverBluetooth() throws Exception {
        onLockList();
        // The other user has a session of their own, so the test can accept the rights as that
        // user.
        String other = newPhone(), otherUcode = elsewhere(other);
        onLockDetail();
        run("tap llRight", "tap btnAddUser", "type etPhone " + other, "tap btnAdd");
        // The new sub-admin shows as not yet in effect until the other user accepts.
        waitForText("未生效");
        run("item exLvEmpower 1");
        waitForScreen(EmpowerDetailActivity.class);
        run("tap llRename", "type etRename 小王", "tap btnLeft");
        waitFor("the nickname", () -> text("tvNick").equals("小王"));
        // A sub-admin still waiting to accept cannot be deleted.
        expectToast(R.string.effectiving_notoperate, "tap btnDelete");
        // Accepts the rights as the other user, straight through the server. The test expects
        // result code 14.
        assertEquals(14, code(new GetServerData(app).receiveLock(otherUcode, eid("前门"), 1, "654321")));
        // Pulling the list down reloads it, which shows the sub-admin as accepted.
        run("tap ivBack", "swipe swipyrefreshlayout down");
        waitFor("小王 in use", () -> listed("exLvEmpower", "小王", other, 1, Constants.BTKEY_STATE0));
        run("item exLvEmpower 1", "tap btnDelete", "tap btnLeft");
        waitForScreen(EmpowerMangerActivity.class);
        waitFor("小王 to go", () -> !host.show().contains("小王"));

        // Back to the lock list, then Bluetooth is switched on, the standalone lock is presented,
        // and row 2, the standalone lock, is opened.
        run("tap ivBack", "tap ivBack", "bluetooth on", "lock " + BALCONY, "item lvDevice 2");
        connected();
        // For the standalone lock, adding a sub-admin asks for a confirmation, which btnLeft
        // gives.
        run("tap llRight", "tap btnAddUser", "type etPhone " + other, "tap btnAdd", "tap btnLeft");
        waitForScreen(EmpowerMangerActivity.class);
        // The other user binds the standalone lock by its id from BALCONY. The test expects result
        // code 14.
        assertEquals(14, code(new GetServerData(app).bindAloneLock(otherUcode, BALCONY.substring(2, 22), "2")));
        run("swipe swipyrefreshlayout down");
        waitFor("the sub-admin in use", () -> listed("exLvEmpower", "tester", other, 1, Constants.BTKEY_STATE0));
        run("item exLvEmpower 1", "tap btnDelete", "tap btnLeft");
        waitForScreen(EmpowerMangerActivity.class);
        // Once the sub-admin is deleted, no rows remain.
        waitFor("the sub-admin to go", () -> children("exLvEmpower").isEmpty());
    }

    @Test
    public void n13ThreeWrongAdminPasswordsFreezeTheCheckWhichThenSaysSoAtOnce() throws Exception {
        onLockList();
        onLockDetail();
        run("tap ivMore", "tap llUnBindPop");
        waitForScreen(CheckAdminActivity.class);
        // An empty password gives input_admin_pwd, and it does not count as a wrong try.
        expectToast(R.string.input_admin_pwd, "tap btnCheckPwd");
        expectToast(R.string.adminpwd_error, "type etAdminPwd 000000", "tap btnCheckPwd");
        // The field still holds 000000, so tapping again is the second wrong try.
        expectToast(R.string.adminpwd_error, "tap btnCheckPwd");
        assertEquals("管理密码已输错2次，连续输错3次将被冻结", text("tvErrorNum"));
        // The third wrong try in a row freezes the check.
        expectToast(R.string.adminpwd_freeze, "tap btnCheckPwd");
        // The message may give 300 or 301 seconds, and either passes.
        assertTrue(text("tvContent").matches("管理密码连续输错次数过多，已被冻结，请(300|301)秒后再试"));
        run("tap btnLeft");
        waitForScreen(LockDetailActivity.class);
        run("tap ivMore", "tap llUnBindPop");
        waitForScreen(CheckAdminActivity.class);
        // On reopening, the check shows the freeze at once, without another try.
        waitFor("the freeze at once", () -> shown("tvContent") && text("tvContent").contains("已被冻结"));
    }

    /** N2, N3, N8, N9 on a standalone lock: its name, keys and unbinding go to the lock over Bluetooth, then to the server. */
    @Test
    public void aStandaloneLockIsRenamedKeyedAndUnboundOverBluetooth() throws Exception {
        onLockList();
        run("bluetooth on", "lock " + BALCONY, "item lvDevice 2");
        connected();
        run("tap llRename", "type etRename 露台门", "tap btnLeft");
        waitFor("the new name", () -> text("tvLockName").equals("露台门"));
        // The new name is also saved in the local DB, looked up by its new name.
        assertEquals("露台门", new DBDao(app).getDev(eid("露台门")).ename);
        run("tap llCmd");
        waitForScreen(AloneCmdKeyActivity.class);
        // llnohis shows while the lock has no keys.
        waitFor("no keys", () -> shown("llnohis"));
        run("tap btnAddKey", "type etPwdKey 135790", "tap btnKeyEffective");
        // Rows of the standalone lock's keys have no name column.
        waitForText("row 0: \"1***90\" \"已生效\" \"永久密码\"");
        run("tap btnAddKey", "type etPwdKey 135790");
        // The same password a second time is refused with key_exits.
        expectToast(R.string.key_exits, "tap btnKeyEffective");
        // Back from the add form, edit mode deletes row 0, and the empty view returns.
        run("tap ivBack", "tap tvEdit", "tap rlDelete 0", "tap btnLeft");
        waitFor("the key to go", () -> shown("llnohis"));
        // Unbinding the standalone lock asks only for a confirmation, with no admin password
        // check.
        run("tap ivBack", "tap ivMore", "tap llUnBindPop", "tap btnRight");
        waitForScreen(MainActivity.class);
        waitFor("the lock to go", () -> !host.show().contains("露台门"));
    }

    /** N8 on a standalone lock: a timed key reads back from the lock the times chosen. */
    @Test
    public void aTimedKeyOnAStandaloneLockReadsBackItsTimes() throws Exception {
        onLockList();
        run("bluetooth on", "lock " + BALCONY, "item lvDevice 2");
        connected();
        run("tap llCmd");
        waitFor("no keys", () -> shown("llnohis"));
        run("tap btnAddKey", "type etPwdKey 135790", "tap cbTemp", "tap tvFromTime", "type DatePicker 2027-09-01", "type TimePicker 09:15", "tap button1",
                "tap tvEndTime", "type DatePicker 2027-09-30", "type TimePicker 17:45", "tap button1", "tap btnKeyEffective");
        waitForText("row 0: \"1***90\" \"已生效\" \"限时密码\"");
        run("item lvKeys 0");
        // Waits until the key's detail shows the times it read back from the lock.
        waitFor("the times", () -> shown("tvEndTime") && text("tvFromTime").equals("2027-09-01\n09:15") && text("tvEndTime").equals("2027-09-30\n17:45"));
    }

}
