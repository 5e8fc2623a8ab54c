/*
 * Drives the account flows through the app's screens: first run with consent and the tour, login,
 * registration by SMS code and password reset. Each test makes its users through the server calls
 * in AppTest, using fresh numbers from newPhone so that no two tests share a user. It then plays
 * taps and typing and waits for the screen or toast it expects.
 */
package com.altalix.zej2;

import android.webkit.WebView;

import com.altalix.zej2.activity.H5WebActivity;
import com.altalix.zej2.activity.LoginActivity;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.activity.TutorialActivity;

import org.junit.Test;

import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Jobs A1-A4: first run, log in, register, reset a forgotten password. */
public class AccountTest extends AppTest {

    @Test
    public void a1FirstRunAsksConsentShowsTheTourOnceAndDeclineEndsTheApp() throws Exception {
        // Set before the first start, because declining the consent ends the app and the test goes
        // on after that.
        Launcher.trapExit();
        run("start", "wait 1100");
        waitForScreen(TutorialActivity.class);
        run("tap btnLeft");
        assertNull("declining ends the app", host.top());

        // Declining left the first run unfinished, so a second start shows the consent again.
        // Tapping its text opens the agreement page in the web screen.
        run("start", "wait 1100", "tap tvContent");
        waitForScreen(H5WebActivity.class);
        assertEquals("file:///android_asset/agreement.html", ((WebView) host.find("webView")).getUrl());
        // Back on the consent, the test accepts, pages the tour to its second item and taps its
        // last step, which ends at the login screen.
        run("back", "tap btnRight", "item viewPager 1", "tap ivStep2");
        waitForScreen(LoginActivity.class);

        // A third start goes straight to login, so the tour shows only once.
        run("start", "wait 1100");
        waitForScreen(LoginActivity.class);
    }

    @Test
    public void a2LogInWithPhoneAndPassword() throws Exception {
        String phone = newPhone();
        registered(phone, "secret12");
        startAtLogin();
        // An unregistered number gives login_nouser. A registered number with the wrong password
        // gives login_fail instead.
        expectToast(R.string.login_nouser, "type etName " + newPhone(), "type etPwd secret12", "tap btnLogin");
        expectToast(R.string.login_fail, "type etName " + phone, "type etPwd secret99", "tap btnLogin");
        logIn(phone, "secret12");
        waitForScreen(MainActivity.class);
        // host.find throws when a view is missing, so this loop fails the test unless all four
        // tabs are on the main screen.
        for (String tab : new String[] {"rbHome", "rbSmart", "rbSquare", "rbMe"}) host.find(tab);

        run("tap rbMe", "tap rlSet", "tap btnLoginout");
        waitForScreen(LoginActivity.class);
        assertEquals("the last phone is filled in", phone, text("etName"));
    }

    @Test
    public void formsRefuseAMalformedPhoneAndAShortPasswordBeforeAnyCall() throws Exception {
        startAtLogin();
        // The login form rejects this number with phone_error before any server call is made.
        expectToast(R.string.phone_error, "type etName 12800138000", "type etPwd secret12", "tap btnLogin");
        run("tap btnRegister");
        // Every other field is filled validly, so the five-character password is the only thing
        // the form can refuse.
        expectToast(R.string.pwd_short, "type etPhone " + newPhone(), "type etPwd1 12345", "type etNickname 小王",
                "type etCaptcha 123456", "tap btnNext1");
    }

    @Test
    public void a3RegisterWithSmsCodeAndLogInAtOnce() throws Exception {
        String taken = newPhone(), phone = newPhone();
        registered(taken, "secret12");
        startAtLogin();
        // For a number already taken, the send-code button shows the phone-taken dialog instead of
        // sending a code, and btnLeft closes it.
        run("tap btnRegister", "type etPhone " + taken, "tap btnTime");
        waitFor("the phone-taken dialog", () -> host.show().contains(app.getString(R.string.dialog_phonered_content)));
        run("tap btnLeft");

        expectToast(R.string.code_havesend, "type etPhone " + phone, "tap btnTime");
        // The wrong code must differ from the real one. For example, a real code of 012345 gives
        // 111111, and 482915 gives 000000.
        String wrong = smsCode(phone).startsWith("0") ? "111111" : "000000";
        expectToast(R.string.code_error, "type etPwd1 secret12", "type etNickname 小王", "type etCaptcha " + wrong, "tap btnNext1");
        run("sms etCaptcha " + phone, "tap btnNext1");
        waitForScreen(MainActivity.class);
    }

    @Test
    public void a4ResetForgottenPasswordBySms() throws Exception {
        String phone = newPhone();
        registered(phone, "secret12");
        startAtLogin();
        run("tap tvForget");
        // An unregistered number is refused with phone_not_reg when the code is requested.
        expectToast(R.string.phone_notreg, "type etPhone " + newPhone(), "tap btnTime");
        expectToast(R.string.code_havesend, "type etPhone " + phone, "tap btnTime");
        run("sms etCode " + phone, "tap btnNext");
        waitFor("the new password form", () -> shown("etNewpwd1"));
        run("type etNewpwd1 newpass1", "type etNewpwd2 newpass1", "tap btnSubmit");
        waitForScreen(LoginActivity.class);
        assertEquals(phone, text("etName"));

        // The phone is still filled in from the reset, so only the old password is typed, and it
        // must now fail.
        expectToast(R.string.login_fail, "type etPwd secret12", "tap btnLogin");
        logIn(phone, "newpass1");
        waitForScreen(MainActivity.class);
    }
}
