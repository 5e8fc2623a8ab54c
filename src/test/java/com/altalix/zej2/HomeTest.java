/*
 * Checks the home tab of the main screen and the pages it opens. These are community search by
 * city and keyword, the ad banner and notices, notice details and their pictures, property phone
 * calls, visitors and the rental form. Most tests log in through ResidentTest and pick a community
 * in the header's picker. They then assert on list rows, view state and values stored through
 * SPHelper. The class runs in native graphics mode, so views are laid out and drawn.
 */
package com.altalix.zej2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.altalix.zej2.activity.H5WebActivity;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.activity.MyPhotoViewActivity;
import com.altalix.zej2.activity.NoticeInfoActivity;
import com.altalix.zej2.activity.RentalResultActivity;
import com.altalix.zej2.activity.SearchComActivity;
import com.altalix.zej2.activity.VisitorInfoActivity;
import com.altalix.zej2.io.SPHelper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1-B4, G3, H1: the home page, its community, notices, phone numbers, visitors and rental. Drawn as the start draws it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends ResidentTest {

    /** Picks row n of the header's community picker (深圳市: 0 阳光花园, 1 翠湖苑). */
    private void community(int n) throws Exception {
        run("tap llCom");
        pick("lvResult", n);
    }

    @Test
    public void b1ChooseMyCommunityByCityAndName() throws Exception {
        loggedIn();
        run("tap llCom");
        waitForScreen(SearchComActivity.class);
        run("tap llCity");
        // Rows of lvCity follow the picker's order: the test takes row 2 for 杭州市 and, later, row 1
        // for 广州市.
        pick("lvCity", 2);
        waitFor("杭州市's first page", () -> rows("lvResult").contains("武林雅苑"));
        // The list is scrolled to its end and pulled up to load the next page of results.
        toListEnd("lvResult");
        run("swipe swipyrefreshlayout up");
        waitFor("its second page", () -> rows("lvResult").contains("滨江一号"));
        // A keyword with no match brings up the llNoCom empty view.
        run("type etKey 不存在", "tap ivSearch");
        waitFor("the empty list", () -> shown("llNoCom"));
        run("tap llCity");
        pick("lvCity", 1);
        waitFor("广州市", () -> text("tvCity").equals("广州市"));
        run("type etKey 珠江", "tap ivSearch");
        pick("lvResult", 0);
        waitFor("its notices", () -> rows("lvNotices").contains("消防演练"));
        assertEquals("珠江新苑", text("tvCom"));
        // Choosing a community stores its id and city: SE_cmid becomes 201 and SE_city becomes
        // 广州市.
        assertEquals("201", SPHelper.getString(app, "SE_cmid", null));
        assertEquals("广州市", SPHelper.getString(app, "SE_city", null));
    }

    @Test
    public void b2HomePageShowsAdsAndLatestNoticesPullsToRefreshAndAnAdOpensItsLink() throws Exception {
        loggedIn();
        // Before any community is picked, the notice list shows its empty view.
        waitFor("the empty notice view", () -> shown("flNoNotice"));
        // The banner adapter reports Integer.MAX_VALUE pages so it can scroll on without end, so
        // its count does not give the number of ads.
        assertEquals("three ads: the endless banner", Integer.MAX_VALUE, ((ViewPager) host.find("viewPager")).getAdapter().getCount());
        community(0);
        waitFor("the latest notices", () -> rows("lvNotices").startsWith("停水通知"));

        // The stored community is written directly before the pull down, so the refresh must read
        // SE_cname and SE_cmid and not the header's earlier choice.
        SPHelper.putString(app, "SE_cname", "珠江新苑");
        SPHelper.putString(app, "SE_cmid", "201");
        run("swipe swipyrefreshlayout down");
        waitFor("the notices of the stored community", () -> rows("lvNotices").startsWith("消防演练"));

        // Item 300 of the endless pager is one ad; tapping it opens that ad's link in the web
        // screen.
        run("item viewPager 300", "tap viewPager");
        waitForScreen(H5WebActivity.class);
        assertEquals("http://www.example.com/service", ((WebView) host.find("webView")).getUrl());
    }

    @Test
    public void b2AskedForTheOpenTabTheHomePageShows() throws Exception {
        loggedIn();
        Activity first = host.top();
        // Starting MainActivity again with FragmentTag 5 must create a new instance that shows the
        // home page while rbOpen is the checked button.
        first.startActivity(new Intent(app, MainActivity.class).putExtra("FragmentTag", 5));
        waitFor("a new main screen's home page", () -> host.top() != first && shown("flNoNotice"));
        assertTrue(((RadioButton) host.top().findViewById(R.id.rbOpen)).isChecked());
    }

    @Test
    public void b2RepliesArrivingAfterTheAppClosedAreDropped() throws Exception {
        loggedIn();
        Activity main = host.top();
        // Once every screen is closed, the handler of each tab fragment still gets message 15; the
        // test passes if nothing throws within the 100 ms wait.
        host.closeAll();
        for (String tab : new String[] {"homeFragment", "smartFragment", "squareFragment"}) {
            // Two reflective reads: first the fragment field of the main screen, then that
            // fragment's handler.
            Handler handler = ReflectionHelpers.getField(ReflectionHelpers.getField(main, tab), "handler");
            handler.sendEmptyMessage(15);
        }
        run("wait 100");
    }

    @Test
    public void b3ReadNoticesAndTheirPicturesFullScreen() throws Exception {
        loggedIn();
        community(0);
        run("tap llNotice");
        // The regex fixes the order, so the pinned 停水通知 must come before 电梯年检.
        waitFor("the notices, pinned first", () -> rows("lvNotices").matches("停水通知.*电梯年检.*"));
        run("item lvNotices 0");
        waitForScreen(NoticeInfoActivity.class);
        assertEquals("停水通知", text("tvAdTitle"));
        assertEquals(2, ((AdapterView<?>) host.find("lvAdImgs")).getCount());
        // Opening picture 1 titles the viewer 2/2, a one-based index over the count.
        run("item lvAdImgs 1");
        waitForScreen(MyPhotoViewActivity.class);
        assertEquals("2/2", text("tvTitle"));
    }

    @Test
    public void b4CallThePropertyOffice() throws Exception {
        loggedIn();
        community(0);
        run("tap llPhone");
        pick("lvConPhone", 1);
        // Clicking the dialog's left button places the call; the next started intent must be
        // ACTION_CALL to the chosen number.
        host.find("btnLeft").performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0755-86000002", call.getDataString());
    }

    @Test
    public void g3MyVisitorsByDayNarrowedBySearch() throws Exception {
        loggedIn();
        housed(ucode(), "101", "1", "1", "101");
        run("tap llVistor");
        // Days are listed newest first, each followed by its visitors.
        waitFor("the visitors by day, newest first", () -> rows("exLvVisitors").matches(".*2024-05-09.*张伟.*王芳.*2024-05-08.*李明.*"));
        run("type etVisitor 王", "tap ivSearch");
        // Searching for 王 keeps 王芳 and drops 李明.
        waitFor("王芳 alone", () -> rows("exLvVisitors").contains("王芳") && !rows("exLvVisitors").contains("李明"));
        run("item exLvVisitors 1");
        waitForScreen(VisitorInfoActivity.class);
        assertEquals("阳光花园 1栋1单元101", text("tvCname"));
    }

    @Test
    public void h1OfferMyHouseForRentAnEmptyPriceIsRefused() throws Exception {
        loggedIn();
        run("tap llRental", "tap llHsecom");
        pick("lvResult", 1);
        run("tap llHsehouse");
        room(0, 0, 1);
        run("tap llHtype", "item lvHouseType 1", "type etHname 小八", "type etHphone " + phone);
        // Every field but the rent is filled, so this toast shows that the empty price alone
        // blocks the hire.
        expectToast(R.string.price_null, "tap btnHire");
        run("type etHrent 4500", "tap btnHire");
        waitForScreen(RentalResultActivity.class);
    }
}
