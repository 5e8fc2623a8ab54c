/*
 * Tests the square (the community notes feed) and the message centre through the UI. Where a test
 * needs a note, like, comment or block that belongs to someone else, it first sets that up on the
 * server with GetServerData. The feed is read straight from NotesAdapter's own list, so comparing
 * lists with == or != tells a row patched in place from a full reload. row finds a note's adapter
 * index by its message, and tapInRow scrolls that index into view and turns it into the index
 * among visible children. listed reads every adapter row, not only the visible ones. Most tests
 * start from square, which registers a new user, logs in and waits for the first feed page.
 */
package com.altalix.zej2;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altalix.zej2.activity.AlertMsgNoticeActivity;
import com.altalix.zej2.activity.AlertMsgNoticeInFoActivity;
import com.altalix.zej2.activity.AlertMsgPostActivity;
import com.altalix.zej2.activity.BlacklistActivity;
import com.altalix.zej2.activity.HPaymentActivity;
import com.altalix.zej2.activity.HomeSearchComActivity;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.activity.MyPhotoViewActivity;
import com.altalix.zej2.activity.NoteInfoActivity;
import com.altalix.zej2.activity.NoteReportActivity;
import com.altalix.zej2.activity.SelectCityActivity;
import com.altalix.zej2.adapter.NotesAdapter;
import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.AlertMsgList;
import com.altalix.zej2.models.NotesModel;
import com.altalix.zej2.models.NoteslistModel;
import com.altalix.zej2.models.RedPointNumberModel;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.util.Constants;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs C1-C9, D1, D2: the square's notes, likes, comments, reports and blocks, and the message centre. */
public class SquareTest extends AppTest {
    /**
     * Both notes are in the seeded feed of community 101. HIKE is written by the author that c9
     * blocks and unblocks, so its row coming back shows the unblock.
     */
    static final String BLOSSOMS = "小区的樱花开了，拍了几张给大家看看。", HIKE = "组队周六去爬山，还差两个人。";

    @Test
    public void c1BrowseTheFeedReadANoteAndBackPatchesItsRow() throws Exception {
        square(newPhone());
        // shown keeps the list object itself, for the identity check after returning from the
        // note.
        int i = row(BLOSSOMS);
        List<NoteslistModel> shown = feed();
        run("item lvNotes " + i);
        waitForScreen(NoteInfoActivity.class);
        waitFor("the comments", () -> listed("lvComments", "真漂亮，在哪个位置拍的？"));
        // gvNotes item 1 is the note's second picture, so the viewer's title reads "2/2".
        run("item gvNotes 1");
        waitForScreen(MyPhotoViewActivity.class);
        assertEquals("2/2", text("tvTitle"));
        run("back");
        int likes = Integer.parseInt(text("tvNumThumbs"));
        run("tap ivThumbsUp");
        waitFor("the like", () -> text("tvNumThumbs").equals(String.valueOf(likes + 1)));
        run("back");
        waitForScreen(MainActivity.class);
        // == proves the feed list was patched in place rather than reloaded, and the patched row
        // carries both the new count and myPush set to 1.
        assertTrue("patched, not reloaded", shown == feed() && feed().get(i).pushUpNumber == likes + 1 && feed().get(i).myPush == 1);

        assertEquals(10, feed().size());
        toListEnd("lvNotes");
        // An upward swipe at the list's end asks for the next page. A swipe may not take, so it is
        // repeated up to 10 times, 200 ms apart, stopping once the size changes.
        for (int k = 0; k < 10 && feed().size() == 10; k++) run("swipe swipyrefreshlayout up", "wait 200");
        waitFor("the next page", () -> feed().size() > 10);
        // A reload replaces the paged list with the server's first page, which is 10 notes again.
        reload();
        assertEquals(10, feed().size());
    }

    @Test
    public void c2ChooseTheSquaresCommunityInAnotherCity() throws Exception {
        square(newPhone());
        // The first picker opens on 深圳市's communities; index 2 of its city list is 杭州市, whose
        // results are paged.
        run("tap tv_square");
        waitForScreen(HomeSearchComActivity.class);
        waitFor("深圳市's communities", () -> host.show().contains("翠湖苑"));
        run("tap llCity");
        waitFor("the cities", () -> host.show().contains("杭州市"));
        run("item lvCity 2");
        waitFor("杭州市's first page", () -> host.show().contains("西溪花园"));
        toListEnd("lvResult");
        run("swipe swipyrefreshlayout up");
        waitFor("its second page", () -> host.show().contains("滨江一号"));
        // A second tap on llCity opens SelectCityActivity, where index 1 is 广州市.
        run("tap llCity");
        waitForScreen(SelectCityActivity.class);
        waitFor("the cities", () -> host.show().contains("广州市"));
        run("item lvCity 1");
        waitFor("广州市's communities", () -> host.show().contains("珠江新苑"));
        run("item lvResult 0");
        waitForScreen(MainActivity.class);
        // The square's chosen community is saved under "SE_cmid_new"; 珠江新苑 is 201.
        assertEquals("201", SPHelper.getString(app, "SE_cmid_new", null));
        assertEquals("珠江新苑", text("tv_square_text"));
        waitFor("珠江新苑's notes only", () -> feed().size() == 1 && feed().get(0).message.equals("珠江新苑的游泳池开放了。"));

        // Choosing a community goes through the home tab's own picker; the square is then set back
        // to 阳光花园 through its picker, and the wait checks both the title and one of that
        // community's notes.
        run("tap rbHome", "tap llCom", "tap llCity");
        waitFor("the cities", () -> host.show().contains("row 0: \"深圳市\""));
        run("item lvCity 0");
        waitFor("深圳市's communities", () -> host.show().contains("row 0: \"阳光花园\""));
        run("item lvResult 0");
        waitForScreen(MainActivity.class);
        run("tap rbSquare");
        chooseSquare();
        waitFor("阳光花园's notes under its name", () -> text("tv_square_text").equals("阳光花园") && feed().stream().anyMatch(n -> n.message.equals(HIKE)));
    }

    @Test
    public void c3PostANoteWithACameraAndAnAlbumPicture() throws Exception {
        square(newPhone());
        // The toasts are cleared so that the latest toast can only come from this post attempt.
        ShadowToast.reset();
        run("tap tvLeft", "type etContent 月季开了", "tap tvRight");
        assertEquals("no community chosen", "发帖失败，请在上一页面选择小区", ShadowToast.getTextOfLatestToast());
        run("back");
        chooseSquare();
        // Slot 0 of item_grida_image is the add slot; "camera" answers the camera request, and the
        // picture uploads before the post is sent.
        run("allow CAMERA", "tap tvLeft", "type etContent 月季开了，两张照片", "tap item_grida_image 0", "tap tvCamera", "camera");
        waitFor("the camera picture uploaded", () -> uploaded(1));
        // The album path picks the fourth picture with toggleButton 3, and btnOK returns it to
        // slot 1.
        run("tap item_grida_image 1", "tap tvAlbum", "tap toggleButton 3", "tap btnOK");
        waitFor("the album picture uploaded", () -> uploaded(2));
        run("tap tvRight");
        waitForScreen(MainActivity.class);
        waitFor("the note on top", () -> feed().get(0).message.equals("月季开了，两张照片"));
        // Each path in the posted note must be a server file address, not the phone's local path.
        for (String url : feed().get(0).filePathArray) assertTrue(url, url.startsWith("http://api.smartlock.example/files/"));
        assertEquals(2, feed().get(0).filePathArray.size());
    }

    @Test
    public void aFailedUploadHoldsThePostUntilATapRetriesIt() throws Exception {
        square(newPhone());
        chooseSquare();
        run("allow CAMERA", "tap tvLeft", "type etContent 停车位出租", "tap item_grida_image 0", "tap tvCamera");
        host.answer(Activity.RESULT_OK, null); // the camera saved nothing
        // State 3 on the picture in Bimp.tempSelectBitmap marks a failed upload, and llReupd is
        // the retry control.
        waitFor("the failed upload", () -> Bimp.tempSelectBitmap.get(0).state == 3 && shown("llReupd"));
        ShadowToast.reset();
        run("tap tvRight");
        // The post is refused while any picture has not uploaded.
        assertEquals("您还有图片没有上传成功", ShadowToast.getTextOfLatestToast());

        // A 64×64 JPEG is written to the very path the camera was given, so the retry finds a real
        // file to upload.
        File photo = new File(Bimp.tempSelectBitmap.get(0).getImagePath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), Launcher.Host.jpeg(Launcher.Host.picture(0, 64, 64)));
        run("tap llReupd");
        waitFor("the retried upload", () -> uploaded(1));
        run("tap tvRight");
        waitForScreen(MainActivity.class);
        waitFor("the note on top", () -> feed().get(0).message.equals("停车位出租"));
    }

    @Test
    public void c4LikeFromTheFeedOnceAndTheServerKeepsIt() throws Exception {
        square(newPhone());
        // i is the note's adapter index, and likes is its count before the tap.
        int i = row(HIKE), likes = feed().get(i).pushUpNumber;
        tapInRow(i, "ivThumbsUp");
        waitFor("the like", () -> feed().get(i).pushUpNumber == likes + 1 && feed().get(i).myPush == 1);
        // The visible child index is the adapter index minus the first visible position. A second
        // tap only brings the already-liked toast, and the reload below shows the server counted
        // one like.
        expectToast(R.string.have_thumbs, "tap ivThumbsUp " + (i - ((ListView) host.find("lvNotes")).getFirstVisiblePosition()));
        reload();
        assertEquals(likes + 1, feed().get(row(HIKE)).pushUpNumber);
        assertEquals(1, feed().get(row(HIKE)).myPush);
    }

    @Test
    public void c5CommentFromTheFeedAndFromTheNoteButNotAnEmptyOne() throws Exception {
        square(newPhone());
        int i = row("楼上晚上装修太吵了，有一样情况的吗？"), comments = feed().get(i).commentNumber;
        tapInRow(i, "ivComment");
        // The 300 ms wait gives an empty send time to act before the count is checked as
        // unchanged.
        run("tap btnSend", "wait 300");
        assertEquals("an empty comment is not sent", comments, feed().get(i).commentNumber);
        run("type etContent 我家也是", "tap btnSend");
        waitFor("the comment", () -> feed().get(i).commentNumber == comments + 1);
        // The first back closes the comment box opened from the feed, and the row then opens the
        // note itself.
        run("back", "item lvNotes " + i);
        waitForScreen(NoteInfoActivity.class);
        run("tap ivComment", "type etContent 已经反映给物业了", "tap btnSend", "back");
        // Both comments are in the note's list only if it was reloaded after the send; the header
        // then reads two more than before.
        waitFor("the comments reloaded", () -> listed("lvComments", "已经反映给物业了") && listed("lvComments", "我家也是"));
        assertEquals(String.valueOf(comments + 2), text("tvNumComments"));
    }

    @Test
    public void c6DeleteMyOwnNote() throws Exception {
        loggedIn(newPhone());
        // The note is posted through the app's own server call for community 101, so the feed
        // shows it as the user's own.
        new GetServerData(app).postNotes(ucode(), "周日搬家，电梯会占用一会儿", "", "101");
        run("tap rbSquare");
        waitFor("the feed", () -> row("周日搬家，电梯会占用一会儿") >= 0);
        run("item lvNotes " + row("周日搬家，电梯会占用一会儿"), "tap ivMore");
        // On the user's own note, ivMore offers delete in tv1; on others' notes, tv1 is report and
        // tv2 is block, as c7 and c8 use.
        assertEquals(app.getString(R.string.delete), text("tv1"));
        List<NoteslistModel> before = feed();
        run("tap tv1");
        waitForScreen(MainActivity.class);
        // A different, non-empty list object shows the feed was reloaded, not just trimmed.
        waitFor("the feed reloaded without it", () -> feed() != before && !feed().isEmpty() && row("周日搬家，电梯会占用一会儿") < 0);
    }

    @Test
    public void c7ReportANoteWithAReason() throws Exception {
        square(newPhone());
        run("item lvNotes " + row("今早菜市场的草莓很新鲜，推荐！"), "tap ivMore", "tap tv1");
        waitForScreen(NoteReportActivity.class);
        // Reporting with no reason picked only shows the report_reason toast; after reason index 2
        // is picked, the report goes through and the screen returns to the note.
        expectToast(R.string.report_reason, "tap btnReport");
        expectToast(R.string.report_ok, "item lvTypes 2", "tap btnReport");
        waitForScreen(NoteInfoActivity.class);
    }

    @Test
    public void c8BlockTheAuthorOfANote() throws Exception {
        square(newPhone());
        List<NoteslistModel> before = feed();
        run("item lvNotes " + row("出一辆儿童自行车，九成新，50元。"), "tap ivMore", "tap tv2");
        waitForScreen(MainActivity.class);
        waitFor("the feed reloaded", () -> feed() != before && !feed().isEmpty());
        // After the block, no note in the reloaded feed may be by the blocked author.
        for (NoteslistModel n : feed()) assertFalse(n.message, n.uname.equals("李师傅"));
    }

    @Test
    public void c9UnblockFromTheBlacklist() throws Exception {
        loggedIn(newPhone());
        GetServerData server = new GetServerData(app);
        // The first 20 notes of community 101 are fetched so the block can be set with each of the
        // author's note ids (baiid) and flag 0, before the blacklist screen opens.
        NotesModel notes = new Gson().fromJson(server.getNotes(ucode(), 0, 20, "101"), NotesModel.class);
        for (NoteslistModel n : notes.data.result_data) if (n.uname.equals("李师傅")) server.setBlacklist(ucode(), n.baiid, 0);
        run("tap rbMe", "tap rlSet", "tap llBlacklist");
        waitForScreen(BlacklistActivity.class);
        waitFor("李师傅 blocked", () -> host.show().contains("李师傅"));
        run("tap btnRemove");
        // rlNoData shows once the only blocked author is removed.
        waitFor("the blacklist empty", () -> shown("rlNoData"));
        run("back", "back", "tap rbSquare");
        waitFor("李师傅's notes", () -> row(HIKE) >= 0);
    }

    @Test
    public void d1MessageCentreShowsCommentsAndLikesOnMyNotesAndClearsTheirDots() throws Exception {
        // registered returns the neighbour's ucode, which the server calls below act with.
        String neighbour = registered(newPhone(), "secret12");
        loggedIn(newPhone());
        GetServerData server = new GetServerData(app);
        server.postNotes(ucode(), "谁有梯子可以借用一下？", "", "101");
        // Fetching a single note as the neighbour gets the newest one, which is the note just
        // posted.
        NotesModel notes = new Gson().fromJson(server.getNotes(neighbour, 0, 1, "101"), NotesModel.class);
        server.thumbcUp(neighbour, notes.data.result_data.get(0).baiid);
        server.sendComments(neighbour, notes.data.result_data.get(0).baiid, "我家有，来拿吧");
        // A push told of them (job D3): the red-point row counts them and MainActivity shows its dot.
        DBDao dao = new DBDao(app);
        RedPointNumberModel dots = dao.getRedPointNumberModel(ucode());
        dots.bbsComtNumber = 1;
        dots.bbsUpNumber = 1;
        dao.updRedpointNumberModel(dots);
        app.sendBroadcast(new Intent("com.altalix.zej2.JPUSH_MAKEREDPOINT_SHOW"));
        // "wait 0" lets the broadcast be delivered before the dot is checked.
        run("wait 0");
        assertTrue(shown("ivRed"));

        run("tap flMsg");
        waitForScreen(AlertMsgNoticeActivity.class);
        assertTrue(shown("ivRedComment") && shown("ivRedThumbUp"));
        run("tap rlComment");
        waitForScreen(AlertMsgPostActivity.class);
        waitFor("the comment", () -> host.show().contains("tester" + app.getString(R.string.comment_mypost) + "我家有，来拿吧"));
        run("item lvInfo 0", "tap ivMore");
        waitForScreen(NoteInfoActivity.class);
        // tv1 reading delete proves the note opened from the message is treated as the user's own.
        assertEquals("opened as my note", app.getString(R.string.delete), text("tv1"));
        run("back", "back", "back");
        waitForScreen(AlertMsgNoticeActivity.class);
        // Viewing the comments clears only the comment dot; the like dot stays until its own list
        // is opened.
        assertTrue(!shown("ivRedComment") && shown("ivRedThumbUp"));
        run("tap rlThumbUp");
        waitFor("the like", () -> host.show().contains("tester" + app.getString(R.string.thumbup_mypost)));
        run("back");
        waitForScreen(AlertMsgNoticeActivity.class);
        assertFalse(shown("ivRedThumbUp"));
        run("back");
        waitForScreen(MainActivity.class);
        // With both counts viewed, MainActivity's dot is gone as well.
        assertFalse(shown("ivRed"));
    }

    @Test
    public void d2WorkOrderRepliesAndTheBillMessage() throws Exception {
        startAtLogin();
        // This seeded account has a repair order with a property reply and a bill message.
        logIn("13800138000", "123456");
        waitForScreen(MainActivity.class);
        run("tap flMsg");
        waitForScreen(AlertMsgNoticeActivity.class);
        waitFor("the repair order", () -> host.show().contains("报修：厨房水管漏水"));
        run("tap llInfo 0");
        waitForScreen(AlertMsgNoticeInFoActivity.class);
        waitFor("the property's reply", () -> host.show().contains("已安排维修师傅，今天下午上门。"));
        // The first btnReplay tap opens the reply box, and the second sends the typed text.
        run("tap btnReplay", "type etContent 好的，下午家里有人。", "tap btnReplay");
        waitForScreen(AlertMsgNoticeInFoActivity.class);
        waitFor("my reply in the list", () -> listed("lvReplay", "好的，下午家里有人。"));
        run("back");
        waitForScreen(AlertMsgNoticeActivity.class);
        ListView messages = (ListView) host.find("lvMsg");
        int bill = 0;
        while (((AlertMsgList) messages.getAdapter().getItem(bill)).wtype != 9) bill++;
        messages.setSelection(bill);
        run("wait 100");
        // After setSelection, the tap index is the bill's position minus the first visible
        // position.
        run("tap llInfo " + (bill - messages.getFirstVisiblePosition()));
        waitForScreen(HPaymentActivity.class);
        assertEquals("阳光花园1栋1单元101", text("tvAdd"));
        // The bills come from the house named in the message; for example, 阳光花园1栋1单元101 lists
        // ￥320.00 due.
        waitFor("the bills due of that house, loaded at once", () -> listed("lvPayment", "￥320.00"));
    }

    /** A new user, logged in, on the square tab with the feed loaded. */
    void square(String phone) throws Exception {
        loggedIn(phone);
        run("tap rbSquare");
        waitFor("the feed", () -> !feed().isEmpty());
    }

    /**
     * This repeats ResidentTest's login flow for a caller-supplied phone, because this class
     * extends AppTest directly.
     */
    void loggedIn(String phone) throws Exception {
        registered(phone, "secret12");
        startAtLogin();
        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
    }

    /** The square's community, through its picker: 阳光花园. */
    void chooseSquare() throws Exception {
        run("tap tv_square");
        // Row 0 is picked only once 阳光花园 is on screen, so the click does not land on an empty or
        // older list.
        waitFor("the communities", () -> shown("lvResult") && host.show().contains("阳光花园"));
        run("item lvResult 0");
        waitForScreen(MainActivity.class);
    }

    String ucode() {
        return SPHelper.getString(app, Constants.UCODE, null);
    }

    /** The feed's notes as the list shows them (empty before the first load). */
    @SuppressWarnings("unchecked")
    List<NoteslistModel> feed() throws Exception {
        AdapterView<?> list = shown("lvNotes") ? (AdapterView<?>) host.find("lvNotes") : null;
        // It returns the adapter's own list object, so callers can compare lists by identity. The
        // result is empty while lvNotes is hidden or has no adapter yet.
        return list == null || list.getAdapter() == null ? java.util.Collections.emptyList() : ((NotesAdapter) list.getAdapter()).getmList();
    }

    /** Whether a row of the list shows the text, whether or not the row is scrolled into sight. */
    boolean listed(String list, String text) throws Exception {
        AdapterView<?> view = (AdapterView<?>) host.find(list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row fresh, so rows scrolled out of sight
            // are read too.
            Launcher.Host.texts(view.getAdapter().getView(i, null, view), rows);
        }
        return rows.toString().contains(text);
    }

    int row(String message) throws Exception {
        // This gives the first matching adapter index, or -1 when the loaded pages hold no note
        // with that message.
        for (int i = 0; i < feed().size(); i++) if (feed().get(i).message.equals(message)) return i;
        return -1;
    }

    /** Scrolls the feed to row i, as a finger would, and taps the view id in it. */
    void tapInRow(int i, String id) throws Exception {
        ListView list = (ListView) host.find("lvNotes");
        list.setSelection(i);
        run("wait 100");
        // For example, for i = 12 with the list scrolled so row 12 is first visible, the tap goes
        // to child 0. The 100 ms wait lets the list lay out after setSelection.
        run("tap " + id + " " + (i - list.getFirstVisiblePosition()));
    }

    /** Pulls the feed down and waits for the server's first page. */
    void reload() throws Exception {
        // The old list is kept so the wait below can tell the server's reply from the current
        // rows.
        List<NoteslistModel> before = feed();
        ((ListView) host.find("lvNotes")).setSelection(0);
        run("wait 100", "swipe swipyrefreshlayout down");
        // Only a new, non-empty list counts as the reload, because the adapter gets a new list
        // object from the server's reply.
        waitFor("the reload", () -> feed() != before && !feed().isEmpty());
    }
}
