/*
 * Covers repair orders and complaints from the resident's side. This includes the two order tabs,
 * the price image, new in-home and public orders, following a worker, and finishing and rating an
 * order, with the same steps for complaints. Many tests first create an order or complaint through
 * GetServerData and wait until the server's list shows a given state. Only then do they open it in
 * the app. Before each test, the server field is set and MyHelper.lastClickTime is reset. The
 * helpers at the end read the first list item or parse the server's JSON with Gson.
 */
package com.altalix.zej2;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.altalix.zej2.activity.LoginActivity;
import com.altalix.zej2.activity.MyPhotoViewActivity;
import com.altalix.zej2.activity.RepairActivity;
import com.altalix.zej2.activity.RepairFamInfoActivity;
import com.altalix.zej2.activity.SuggestionActivity;
import com.altalix.zej2.activity.SuggestionInfoActivity;
import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.devActivity.RepairImageActivity;
import com.altalix.zej2.models.RepairFamlistModel;
import com.altalix.zej2.models.SugScheduleModel;
import com.altalix.zej2.models.SuggestionlistModel;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs I1-I9: repair orders and complaints, which the property office takes on and its worker handles. */
public class RepairTest extends ResidentTest {
    /**
     * A served picture attached to the orders and complaints made through the server.
     */
    static final String PICTURE = "http://api.smartlock.example/files/note1.png";
    GetServerData server;

    /** A fresh process: no submit tapped in the last 5 s. */
    @Before
    public void setUpServer() {
        // lastClickTime is static, so without this it would keep the value left by an earlier test
        // in the same JVM.
        ReflectionHelpers.setStaticField(MyHelper.class, "lastClickTime", 0L);
        server = new GetServerData(app);
    }

    @Test
    public void i1MyRepairOrdersInTwoTabsUnderThePriceImage() throws Exception {
        loggedIn();
        housed(ucode(), "101", "1", "1", "101");
        repair();
        // An order made through the server with 0 as its first argument, where repair() passes 1;
        // it shows on the public tab.
        server.creatRepair(ucode(), 0, "3栋电梯", "", "电梯按键失灵", "电梯故障", "101", 0, "", "", "");
        run("tap llRepair");
        // In-home rows show the title, status and appointment time; public rows show the address
        // in place of the time.
        waitFor("the in-home order", () -> rows("lvFam").equals("水管漏水|维修中|预约时间：2099-06-01 10:30|"));
        waitFor("the price image", () -> ((ImageView) host.find("image_repair")).getDrawable() != null);
        // Page 1 of vpPage is the public tab.
        run("item vpPage 1");
        waitFor("the public order", () -> rows("lvPub").equals("电梯故障|维修中|地址：3栋电梯|"));
    }

    @Test
    public void i2TheRepairPriceImageFullScreen() throws Exception {
        loggedIn();
        run("tap llRepair");
        waitFor("the price image", () -> ((ImageView) host.find("image_repair")).getDrawable() != null);
        run("tap image_repair");
        waitForScreen(RepairImageActivity.class);
        waitFor("the image", () -> ((ImageView) host.find("ivImage")).getDrawable() != null);
        run("tap ivImage");
        waitForScreen(RepairActivity.class);
    }

    @Test
    public void i3ReportAnInHomeRepairNotWithinHalfAnHour() throws Exception {
        loggedIn();
        housed(ucode(), "101", "1", "1", "101");
        run("tap llRepair", "tap btnFam", "tap tvCom");
        pick("lvMybindcom", 0);
        // An appointment 10 minutes ahead falls within the half hour, so the first submit shows
        // error_after30_ordertime; the time is then moved a day ahead.
        appointment(10);
        run("tap tvType");
        waitFor("the repair types", () -> rows("lvType1").equals("水电|门窗|"));
        // Two items of lvType2 are picked under row 1 of the first level before the details are
        // typed.
        run("tap rlType 1", "item lvType2 0", "item lvType2 1", "tap btnConfirm",
                "type etName 小八", "type etPhone " + phone, "type etProblem 门锁坏了，窗户也关不严");
        expectToast(R.string.error_after30_ordertime, "tap btnCreat");
        appointment(24 * 60);
        // Camera permission is granted before the picture cell opens the camera.
        run("allow CAMERA", "tap item_grida_image 0", "tap tvCamera", "camera");
        waitFor("the picture uploaded", () -> uploaded(1));
        // btnCreat was already tapped for the refused submit, so the 5 s wait keeps this submit
        // from counting as a repeat tap.
        run("wait 5000", "tap btnCreat");
        waitForScreen(RepairActivity.class);
        waitFor("the order", () -> rows("lvFam").startsWith("门锁损坏，窗户松动|维修中|预约时间："));
        // The first row's model holds the picked house's address and exactly one picture.
        RepairFamlistModel order = order("lvFam");
        assertEquals("阳光花园1栋1单元101", order.address);
        assertEquals(1, order.rsfList.size());
    }

    @Test
    public void i4ReportAPublicAreaRepair() throws Exception {
        loggedIn();
        run("tap llRepair", "item vpPage 1", "tap btnPub", "tap tvCom");
        pick("lvResult", 1);
        run("tap tvType");
        waitFor("the public repair types", () -> rows("lvType1").equals("公共设施|环境卫生|"));
        run("tap rlType 1", "item lvType2 1", "tap btnConfirm", "type etDesdd 2栋北侧草坪", "type etProblem 草坪被车压坏",
                "tap item_grida_image 0", "tap tvAlbum", "tap toggleButton 3", "tap btnOK");
        waitFor("the picture uploaded", () -> uploaded(1));
        run("tap btnCreat");
        waitForScreen(RepairActivity.class);
        waitFor("the order", () -> rows("lvPub").equals("绿化损坏|维修中|地址：2栋北侧草坪|"));
        // Row 1 of the community picker is 翠湖苑, and the order's cname confirms it.
        assertEquals("翠湖苑", order("lvPub").cname);
        assertEquals(1, order("lvPub").rsfList.size());
    }

    @Test
    public void i5TrackAnOrderSeeItsWorkerAndCallHim() throws Exception {
        // Waits until the server reports status 1 for the order, then opens it from the list.
        myRepair("the worker", "\"status\":1");
        waitForScreen(RepairFamInfoActivity.class);
        assertEquals(app.getString(R.string.repair_state1_hint), text("tvStatedes"));
        String worker = text("tvWorkerInfo");
        // The worker line is a name ending in 师傅, a space, then an 11-digit phone starting with
        // 139; both parts feed the checks below.
        assertTrue(worker, worker.matches("\\S+师傅 139\\d{8}"));
        assertEquals("维修人员：" + worker.split(" ")[0], text("tvWorker"));
        run("item gvProblem 0");
        waitForScreen(MyPhotoViewActivity.class);
        run("back", "tap tvWorkerInfo");
        // Confirming the dialog starts ACTION_CALL to the phone part of the worker line.
        host.find("btnLeft").performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + worker.split(" ")[1], call.getDataString());
    }

    @Test
    public void i6FinishARepairAndRateIt() throws Exception {
        // Waits until the order carries an entry in completeList before opening it.
        myRepair("the worker's report", "\"completeList\":[{");
        run("tap btnFinish");
        waitFor("the order done", () -> rows("lvFam").contains("|已完成|"));
        pick("lvFam", 0);
        // A finished order hides btnFinish and shows the reply text with one reply picture.
        assertFalse(shown("btnFinish"));
        assertEquals("故障已排除，已恢复正常使用", text("tvResponse"));
        assertEquals(1, ((AdapterView<?>) host.find("gvResponse")).getCount());
        // Swiping the rating bar right sets the rating; after submitting, the row reads 已评价 and
        // the detail shows the read-only bar and the saved text.
        run("swipe ratingbar right", "type et_Evaluation 师傅很专业", "tap btnEvaluation");
        waitFor("the order rated", () -> rows("lvFam").contains("|已评价|"));
        pick("lvFam", 0);
        assertTrue(shown("ratingbar2") && !shown("btnEvaluation"));
        assertEquals("师傅很专业", text("et_Evaluation"));
    }

    @Test
    public void i7SubmitAComplaintButNotAnEmptyOne() throws Exception {
        loggedIn();
        housed(ucode(), "101", "1", "1", "101");
        run("tap llSuggestion", "tap btnCreat", "tap tvCom");
        pick("lvMybindcom", 0);
        run("tap tvType");
        pick("lvTypes", 2);
        // With a house and a type picked but no text, submitting shows the suggestion_type_hint
        // toast.
        expectToast(R.string.suggestion_type_hint, "tap btnCreat");
        run("type etProblem 楼上每晚装修到十一点", "allow CAMERA", "tap item_grida_image 0", "tap tvCamera", "camera");
        waitFor("the picture uploaded", () -> uploaded(1));
        run("wait 5000", "tap btnCreat");
        waitForScreen(SuggestionActivity.class);
        waitFor("the complaint", () -> rows("lvSuggestion").startsWith("噪音扰民|" + app.getString(R.string.deal_state0) + "|阳光花园1栋1单元101|"));
        // The server's progress record for the newest complaint holds the one uploaded file.
        assertEquals(1, schedule(complaint().csid).data.result_data.file.size());
    }

    @Test
    public void i8TrackMyComplaintsAndTheirProgress() throws Exception {
        myAcceptedComplaint();
        // Pulling up for the next page shows list_no_more and still leaves exactly one row.
        expectToast(R.string.list_no_more, "swipe swipyrefreshlayout up");
        assertEquals("a pull for the next page lists the complaint once", 1, ((AdapterView<?>) host.find("lvSuggestion")).getAdapter().getCount());
        run("item lvSuggestion 0");
        waitForScreen(SuggestionInfoActivity.class);
        // Entries run newest first: the acceptance naming the worker and phone, then the entry
        // saying the complaint was submitted.
        waitFor("the progress, newest first", () -> rows("lvSchdule").matches("物业已受理，处理人：\\S+师傅 139\\d{8}\\|.*\\|您的投诉建议已提交，等待物业受理\\|.*"));
        assertEquals("房号：阳光花园1栋1单元101", text("tvCom"));
    }

    @Test
    public void i9CloseAComplaintAndRateTheHandling() throws Exception {
        myAcceptedComplaint();
        openComplaint();
        run("tap btnFinish");
        // Closing moves the row to deal_state2, and rating it later moves it to deal_state3.
        waitFor("the complaint closed", () -> listed(R.string.deal_state2));
        openComplaint();
        run("swipe ratingbar right", "type et_Evaluation 处理及时", "tap btnEvaluation");
        waitFor("the complaint rated", () -> listed(R.string.deal_state3));
        run("item lvSuggestion 0");
        waitFor("the rating", () -> shown("ratingbar2") && text("et_Evaluation").equals("处理及时"));
        // Swiping the bar fully right leads to a score of 5 in the server's worker record.
        assertEquals("5", schedule(complaint().csid).data.result_data.woker.score);
    }

    @Test
    public void aStaleSessionOnTheRepairPageLogsOutWithoutACrash() throws Exception {
        loggedIn();
        String ucode = ucode();
        // The same phone logs in elsewhere, so the repair page's request shows token_relogin and
        // returns to login.
        run("elsewhere " + phone + " secret12");
        expectToast(R.string.token_relogin, "tap llRepair");
        waitForScreen(LoginActivity.class);
        // Asking for progress with the stale code returns result_code 9 and still holds a woker
        // object.
        SugScheduleModel stale = new Gson().fromJson(server.getSuggestionSchedule(ucode, 1), SugScheduleModel.class);
        assertEquals(9, stale.data.result_code);
        assertNotNull("the app reads the worker first", stale.data.result_data.woker);
    }

    /** An in-home repair of the user's first house, with a picture, through the app's own call. */
    private void repair() throws Exception {
        // Uses the house id from chid and an appointment far in the future, so the time passes the
        // half-hour rule.
        server.creatRepair(ucode(), 1, "阳光花园1栋1单元101", PICTURE, "厨房水管漏水", "水管漏水", "101", chid(ucode()), "2099-06-01 10:30", "小八", phone);
    }

    /** A new resident's in-home repair, once the server's list shows the state, opened from the repair page. */
    private void myRepair(String state, String reply) throws Exception {
        loggedIn();
        housed(ucode(), "101", "1", "1", "101");
        repair();
        // Waits on the server's order list until it contains reply, then opens the first in-home
        // order.
        waitFor(state, () -> server.getRepairlist(ucode(), 1, 1, 30).contains(reply));
        run("tap llRepair");
        pick("lvFam", 0);
    }

    /** A new resident's complaint, once the office has accepted it, in the list of complaints. */
    /** The first complaint's detail, its progress loaded. */
    private void openComplaint() throws Exception {
        run("item lvSuggestion 0");
        waitFor("the progress", () -> !rows("lvSchdule").isEmpty());
    }

    private void myAcceptedComplaint() throws Exception {
        loggedIn();
        housed(ucode(), "101", "1", "1", "101");
        complain();
        // Waits until the server's complaint list shows status 1 before opening the complaints
        // page.
        waitFor("the office's acceptance", () -> server.getSuggestion(ucode(), "", 1, 20).contains("\"status\":1"));
        run("tap llSuggestion");
        waitFor("the complaint accepted", () -> listed(R.string.deal_state1));
    }

    /** Whether the list of complaints shows the state on a row. */
    private boolean listed(int state) throws Exception {
        // Wrapping the state in '|' makes it match a whole column and not part of a longer string.
        return rows("lvSuggestion").contains("|" + app.getString(state) + "|");
    }

    /** A complaint about the user's first house, through the app's own call. */
    private void complain() throws Exception {
        server.creatSuggestion(ucode(), "101", "电梯间有异味", "环境卫生", 2, chid(ucode()), "阳光花园1栋1单元101", PICTURE);
    }

    /** Picks the appointment the given minutes from now in the date and time dialog. */
    private void appointment(int minutes) throws Exception {
        // The current time plus the given minutes, with date rollover handled by Calendar; %tF
        // types the date as yyyy-MM-dd and %tR the time as HH:mm, so 10 minutes after 09:55 types
        // 10:05.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        run("tap tvOrder", String.format("type DatePicker %tF", c), String.format("type TimePicker %tR", c), "tap button1");
    }

    private RepairFamlistModel order(String list) throws Exception {
        // Returns the model of the first row in the list's adapter; callers wait for the rows
        // before calling it.
        return (RepairFamlistModel) ((AdapterView<?>) host.find(list)).getAdapter().getItem(0);
    }

    /** The user's newest complaint. */
    private SuggestionlistModel complaint() throws Exception {
        // Parses the server's complaint list with Gson and returns item 0.
        return new Gson().fromJson(server.getSuggestion(ucode(), "", 1, 20), com.altalix.zej2.models.SuggestionModel.class).data.result_data.get(0);
    }

    private SugScheduleModel schedule(int csid) throws Exception {
        return new Gson().fromJson(server.getSuggestionSchedule(ucode(), csid), SugScheduleModel.class);
    }
}
