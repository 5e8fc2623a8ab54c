/*
 * Runs the Me tab and the settings through their jobs, each time on a newly registered user. The
 * jobs are password change, logout, push messages and red dots, notification switches, avatar,
 * nickname, feedback, about, agreement, cache and the quick-open switch. It extends AppTest, not
 * ResidentTest. It brings its own loggedIn, which registers a phone, logs in and opens the Me tab,
 * and its own ucode, which reads the stored user code through SPHelper. Checks read the screen
 * through host, local data through SPHelper and DBDao, and static flags in Constants. They read
 * the server through GetServerData or by opening served URLs.
 */
package com.altalix.zej2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.altalix.zej2.activity.FeedbackActivity;
import com.altalix.zej2.activity.H5WebActivity;
import com.altalix.zej2.activity.LoginActivity;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.activity.NoticeActivity;
import com.altalix.zej2.activity.UserInfoActivity;
import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.devActivity.HOpendoorActivity;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.RedPointNumberModel;
import com.altalix.zej2.util.Constants;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs A5, A6, D3, D4, E1-E7: the Me tab, the settings and push messages. */
public class MeTest extends AppTest {

    /** A new user, logged in on the app: the Me tab. */
    private String loggedIn(String phone) throws Exception {
        // Registers the phone on the server first so the login below can succeed; the phone is
        // returned for later logins in the same test.
        registered(phone, "secret12");
        startAtLogin();
        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
        run("tap rbMe");
        return phone;
    }

    private String ucode() {
        // Returns null once the user has logged out, and the logout checks rely on that.
        return SPHelper.getString(app, Constants.UCODE, null);
    }

    @Test
    public void a5ChangePasswordLogsOutAndOnlyTheNewOneLogsIn() throws Exception {
        String phone = loggedIn(newPhone());
        run("tap rlSet", "tap llTrancePwd");
        // The password form takes the logged-in phone and locks the field.
        assertEquals("the phone is the logged-in one", phone, text("etPhone"));
        assertFalse(host.find("etPhone").isEnabled());
        run("tap btnTime", "wait 300");
        // Chooses a six-digit code that cannot equal the sent one: if the sent code starts with 0,
        // 111111 differs in its first digit; otherwise 000000 does.
        String wrong = smsCode(phone).startsWith("0") ? "111111" : "000000";
        expectToast(R.string.code_error, "type etCode " + wrong, "type etNewpwd1 newpass1", "type etNewpwd2 newpass1", "tap btnSubmit");
        // The second submit uses the code sent to the phone, succeeds with restet_ok and returns
        // to the login screen.
        expectToast(R.string.restet_ok, "sms etCode " + phone, "tap btnSubmit");
        waitForScreen(LoginActivity.class);

        // The old password no longer logs in.
        expectToast(R.string.login_fail, "type etPwd secret12", "tap btnLogin");
        logIn(phone, "newpass1");
        waitForScreen(MainActivity.class);
    }

    @Test
    public void a6LogOutByHandOnAStaleSessionAndWhenAPushSaysLoggedInElsewhere() throws Exception {
        String phone = loggedIn(newPhone()), ucode = ucode();
        run("tap rlSet", "tap btnLoginout");
        waitForScreen(LoginActivity.class);
        // Logout clears the stored user code and deletes the local user row, which is looked up
        // with the code saved before logout.
        assertNull(ucode());
        assertNull("the local user is gone", new DBDao(app).getUser(ucode));

        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
        // Logging the same phone in from another device makes this session stale, so the next
        // server call, sending feedback, shows token_relogin and returns to login.
        new GetServerData(app).login(phone, "another phone", "secret12");
        expectToast(R.string.token_relogin, "tap rbMe", "tap rlFeedback", "type etAdvice hello", "tap btnRelease");
        waitForScreen(LoginActivity.class);

        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
        // A push with nottype 3 must bring up the other_login dialog, end on the login screen and
        // clear the user code.
        run("push {\"alert\":\"x\",\"extras\":{\"content\":\"x\",\"nottype\":3,\"other\":\"\"}}");
        waitFor("the logged-in-elsewhere dialog", () -> host.show().contains(app.getString(R.string.other_login_content)));
        assertEquals(LoginActivity.class, host.top().getClass());
        assertNull(ucode());
    }

    @Test
    public void d3PushMessagesRaiseRedDotsAndOpenTheirTab() throws Exception {
        loggedIn(newPhone());
        String ucode = ucode();
        // A nottype 1 notification carries its counts in other; it must post a notification with
        // sound and raise the red dot.
        run("push {\"title\":\"t\",\"alert\":\"water off\",\"extras\":{\"content\":\"x\",\"nottype\":1,"
                + "\"other\":{\"bbsUpNumber\":1,\"sysMsgNumber\":2,\"bbsComtNumber\":0}}}");
        String shown = host.show();
        assertTrue(shown, shown.contains("notification: t: water off") && shown.contains("sound playing"));
        assertTrue("the red dot", shown.contains("#ivRed"));
        // Counts are stored per user in the local database; the values 1 and 2 come from this
        // push.
        RedPointNumberModel counts = new DBDao(app).getRedPointNumberModel(ucode);
        assertEquals("a notification adds its counts", 1, counts.bbsUpNumber);
        assertEquals(2, counts.sysMsgNumber);
        // Opening the system message notification switches to the home tab.
        run("notification");
        assertTrue("the system message opens the home tab", ((RadioButton) host.find("rbHome")).isChecked());

        // A nottype 2 notification opens the smart tab, and the device-list fetch it starts clears
        // Constants.ISREFRESHDEVFORBINDRESULT.
        run("push {\"alert\":\"dev\",\"extras\":{\"content\":\"x\",\"nottype\":2,\"other\":\"\"}}", "notification");
        waitFor("the device list fetched", () -> !Constants.ISREFRESHDEVFORBINDRESULT);
        assertTrue(((RadioButton) host.find("rbSmart")).isChecked());

        // A nottype 7 notification opens the Me tab with the house-binding dot.
        run("push {\"alert\":\"bind\",\"extras\":{\"content\":\"x\",\"nottype\":7,"
                + "\"other\":{\"bbsUpNumber\":0,\"sysMsgNumber\":0,\"bbsComtNumber\":0}}}", "notification");
        assertTrue("the Me tab with the house-binding dot", shown("ivRedHomebind"));

        // A custom message carries its counts in message.other, and the stored counts take its
        // values: bbsUpNumber goes from 1 to 0, bbsComtNumber becomes 1 and isMyHomeBind is false.
        run("push {\"message\":{\"content\":\"x\",\"other\":{\"bbsUpNumber\":0,\"sysMsgNumber\":0,\"bbsComtNumber\":1}},"
                + "\"extras\":{\"content\":\"x\",\"nottype\":1,\"other\":\"\"}}");
        counts = new DBDao(app).getRedPointNumberModel(ucode);
        assertEquals("a custom message sets them", 0, counts.bbsUpNumber);
        assertEquals(1, counts.bbsComtNumber);
        assertFalse(counts.isMyHomeBind);
    }

    @Test
    public void d4NotificationSettingsAreSavedAndReadBackAtTheNextLogin() throws Exception {
        String phone = loggedIn(newPhone());
        // Turning ivNotice1 off sets openNotice to false and hides ivNotice2; each switch tap is
        // followed by a 300 ms wait.
        run("tap rlSet", "tap llMsgnotice", "tap ivNotice1", "wait 300");
        waitFor("all off", () -> !SPHelper.getBoolean(app, "openNotice", true));
        assertFalse(shown("ivNotice2"));
        run("tap ivNotice1", "wait 300", "tap ivNotice3", "wait 300");
        // After ivNotice1 is switched again and ivNotice3 is switched, openNotice is false once
        // more.
        waitFor("unlocking off", () -> !SPHelper.getBoolean(app, "openNotice", true));
        run("back", "tap btnLoginout");
        waitForScreen(LoginActivity.class);
        // The local values are overwritten after logout, so the checks below pass only if the
        // login reads the saved settings back from the server.
        SPHelper.putBoolean(app, "openNotice", true);
        SPHelper.putBoolean(app, "alertNotice", false);

        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
        assertFalse(SPHelper.getBoolean(app, "openNotice", true));
        assertTrue(SPHelper.getBoolean(app, "alertNotice", false));
        assertTrue(SPHelper.getBoolean(app, "pushNotice", false));
        run("tap rbMe", "tap rlSet", "tap llMsgnotice");
        waitForScreen(NoticeActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void e1AvatarFromCameraOrAlbumIsCroppedUploadedAndShown() throws Exception {
        loggedIn(newPhone());
        // The camera shot is cropped and uploaded, and the headurl of the local user row then
        // holds the served address.
        run("tap llUinfo", "tap llUhead", "tap tvCamera", "camera", "crop");
        waitFor("the upload", () -> headurl() != null);
        String first = headurl();
        // The served image is decoded straight from its URL to check the crop's 360 by 360 size.
        Bitmap served = BitmapFactory.decodeStream(new URL(first).openStream());
        assertEquals("the crop's size", 360, served.getWidth());
        assertEquals(360, served.getHeight());

        // A second avatar, album picture 2, must produce a new headurl.
        run("tap llUhead", "tap tvAlbum", "pick 2", "crop");
        waitFor("the second upload", () -> !first.equals(headurl()));
        // The served image's pixel at (180,180), its center, is later compared with the center of
        // the bitmap shown in civHead.
        int color = BitmapFactory.decodeStream(new URL(headurl()).openStream()).getPixel(180, 180);
        run("tap ivBack");
        ImageView head = (ImageView) host.find("civHead");
        // The comparison uses near, a per-channel tolerance, not exact equality.
        waitFor("the Me tab shows it", () -> head.getDrawable() instanceof BitmapDrawable && near(color, center(((BitmapDrawable) head.getDrawable()).getBitmap())));
    }

    private String headurl() {
        return new DBDao(app).getUser(ucode()).headurl;
    }

    private static int center(Bitmap b) {
        // Samples the pixel at half the width and half the height; for a 360 by 360 bitmap that is
        // (180,180).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static boolean near(int c1, int c2) {
        // True only if red, green and blue each differ by less than 16; alpha is not compared.
        return Math.abs(Color.red(c1) - Color.red(c2)) < 16 && Math.abs(Color.green(c1) - Color.green(c2)) < 16 && Math.abs(Color.blue(c1) - Color.blue(c2)) < 16;
    }

    @Test
    public void e2NicknameIsSavedAndShownAndAnEmptyOrEmojiOneIsRefused() throws Exception {
        String phone = loggedIn(newPhone());
        run("tap llUinfo", "tap llUname");
        // An empty nickname shows the nickname_hint toast.
        expectToast(R.string.nickname_hint, "tap tvRight");
        // The surrogate pair is an emoji; the field ends up empty, so the whole typed text is
        // dropped, 小明 included.
        run("type etView 小明\uD83D\uDE00");
        assertEquals("the emoji text is filtered out", "", text("etView"));
        run("type etView 小明", "tap tvRight");
        waitForScreen(UserInfoActivity.class);
        assertEquals("小明", text("tvUname"));
        run("tap ivBack");
        // The Me tab shows the new name after the return.
        assertEquals("小明", text("tvName"));

        run("tap rlSet", "tap btnLoginout");
        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
        run("tap rbMe");
        // After logging out and in again, the name is read from the server.
        assertEquals("the server kept it", "小明", text("tvName"));
    }

    @Test
    public void e3FeedbackIsSentWithItsTopicsAndAnEmptyTextIsRefused() throws Exception {
        loggedIn(newPhone());
        // Two topic boxes are ticked, yet empty text is still refused with input_null.
        run("tap rlFeedback", "tap cbLock", "tap cbOther");
        expectToast(R.string.input_null, "tap btnRelease");
        expectToast(R.string.advice_ok, "type etAdvice 开门有时很慢", "tap btnRelease");
        // A successful send closes the feedback form.
        waitFor("the form closed", () -> host.top().getClass() != FeedbackActivity.class);
    }

    @Test
    public void e4AboutUsShowsTheNameAndVersion() throws Exception {
        loggedIn(newPhone());
        run("tap rlAboutUs");
        assertTrue(host.show().contains(app.getString(R.string.app_name)));
        // tvVersion is version_txt followed by 1.0.
        assertEquals(app.getString(R.string.version_txt) + "1.0", text("tvVersion"));
    }

    @Test
    public void e5TheSettingsOpenTheAgreementPage() throws Exception {
        loggedIn(newPhone());
        run("tap rlSet", "tap llPrivacy");
        waitForScreen(H5WebActivity.class);
        // The agreement page is a bundled asset opened by its file URL.
        assertEquals("file:///android_asset/agreement.html", ((WebView) host.find("webView")).getUrl());
    }

    @Test
    public void e6ClearCacheShowsZeroThenNothingToClear() throws Exception {
        loggedIn(newPhone());
        run("tap rlSet");
        // The first clean shows success and the size drops to 0M; the second finds nothing to
        // clean and shows cache_size0.
        expectToast(R.string.cache_cleanok, "tap llCacheClean");
        assertEquals("0M", text("tvCacheSize"));
        expectToast(R.string.cache_size0, "tap llCacheClean");
    }

    @Test
    public void e7QuickOpenSwitchDecidesWhatTheOpenButtonDoes() throws Exception {
        loggedIn(newPhone());
        // Toasts are cleared so that only toasts from the next tap count.
        ShadowToast.reset();
        run("tap llOpen2");
        // Before the switch is used, llOpen2 only shows a toast that no default door is set.
        assertTrue("door access: no default door yet", ShadowToast.showedToast("您还没有设置默认门禁"));
        // The switch sets Constants.OPEN_WAY to 2, after which llOpen2 opens HOpendoorActivity;
        // switching it again sets 1.
        run("tap rlSet", "tap switch_openway", "tap ivBack");
        assertEquals(2, Constants.OPEN_WAY);
        run("tap llOpen2");
        waitForScreen(HOpendoorActivity.class);
        run("back", "tap rlSet", "tap switch_openway");
        assertEquals(1, Constants.OPEN_WAY);
    }
}
