/*
 * Exercises the resident's houses from the Me tab: binding a house and its review, the house
 * picker, family members and cars. Each test starts from a user logged in through ResidentTest.
 * Many first bind a house on the server through housed or GetServerData. They then drive the
 * screens and check both the text shown and the server's later replies. A house's review state
 * shows as one of two strings, which state() chooses.
 */
package com.altalix.zej2;

import com.altalix.zej2.activity.BindCommunityResultActivity;
import com.altalix.zej2.activity.LoginActivity;
import com.altalix.zej2.activity.MyCarInfoActivity;
import com.altalix.zej2.activity.MyFamilyActivity;
import com.altalix.zej2.business.GetServerData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs F1-F5, G1, G2: houses and their binding, family members, cars. */
public class HouseTest extends ResidentTest {

    private String state(int status) {
        // A status of 2 maps to home_state2 and every other value, such as 1, maps to home_state1.
        return app.getString(status == 2 ? R.string.home_state2 : R.string.home_state1);
    }

    /** The family of the user's first house, through the house picker. */
    private void family() throws Exception {
        run("tap rbMe", "tap rlMyFamily", "tap llSelectAdd");
        pick("lvMybindcom", 0);
        // The family counts as loaded once the user's own phone is on screen.
        waitFor("the family", () -> showing(phone));
    }

    @Test
    public void f1MyHousesByBindingStateReloadedOnTheBindResultPush() throws Exception {
        loggedIn();
        GetServerData server = new GetServerData(app);
        // Binds a second house directly on the server, so it starts out under review.
        server.bindCommunity3(ucode(), "101", "tester", 0, "1", "1", "102");
        run("tap rbMe", "tap rlMyHome");
        waitFor("the house under review", () -> showing(state(1)) && showing("1栋1单元102"));
        // The test waits for the server to approve the house before sending the push, so the
        // reload has a changed state to show.
        waitFor("the approval", () -> server.getMyHomes(ucode()).contains("\"status\":2"));
        // A push with nottype 7 is the only step between the approval and the change on screen;
        // nothing is tapped.
        run("push {\"alert\":\"房屋认证已通过\",\"extras\":{\"nottype\":7,\"content\":\"房屋认证已通过\",\"other\":\"\"}}");
        waitFor("the list reloaded: approved", () -> showing(state(2)) && !showing(state(1)));
    }

    @Test
    public void f2BindAHouseItShowsInThePickerAndAsTheCommunityAtTheNextLogin() throws Exception {
        loggedIn();
        run("tap rbMe", "tap rlMyHome", "tap tvRight", "tap llCname");
        pick("lvResult", 0);
        // Confirming before a building is chosen only shows the build_null toast.
        expectToast(R.string.build_null, "tap btnConfirm");
        run("tap llBuild");
        room(1, 0, 2);
        run("tap btnConfirm");
        waitForScreen(BindCommunityResultActivity.class);
        run("tap btnOK");
        waitFor("the house under review", () -> showing(state(1)) && showing("2栋1单元201"));
        // Waits until room 201 is in the server's bound list before going on.
        waitFor("the approval", () -> new GetServerData(app).getMyBindcom(ucode()).contains("\"apart_housenum\":\"201\""));

        // Backs out, then opens the family house picker to check that the new house is listed
        // there.
        run("back", "tap rlMyFamily", "tap llSelectAdd");
        waitFor("the house picker", () -> showing("2栋1单元201"));
        // Logs out, so the next login can show which community becomes the default.
        run("back", "back", "tap rlSet", "tap btnLoginout");
        waitForScreen(LoginActivity.class);
        logIn(phone, "secret12");
        // At the next login the header shows the bound house's community, 阳光花园.
        waitFor("the default community", () -> shown("tvCom") && text("tvCom").equals("阳光花园"));
    }

    @Test
    public void f2WithAStaleSessionTheBuildingPickerLogsOut() throws Exception {
        loggedIn();
        run("tap rbMe", "tap rlMyHome", "tap tvRight", "tap llCname");
        pick("lvResult", 0);
        // The same phone logs in elsewhere, so this app's session goes stale before the building
        // list is requested.
        run("elsewhere " + phone + " secret12");
        expectToast(R.string.token_relogin, "tap llBuild");
        waitForScreen(LoginActivity.class);
    }

    @Test
    public void f3TheFamilyOfAHouseThroughTheHousePicker() throws Exception {
        loggedIn();
        housed(ucode(), "101", "2", "1", "102");
        family();
        assertEquals("阳光花园2栋1单元102", text("tvAdd"));
        // The user's own row carries the identify_1 role string.
        assertTrue(showing(app.getString(R.string.identify_1)));
    }

    @Test
    public void f4InviteAFamilyMemberAMalformedPhoneIsRefused() throws Exception {
        loggedIn();
        housed(ucode(), "101", "1", "2", "101");
        family();
        String member = newPhone();
        run("tap tvRight", "tap rbIdentify2", "type etName 王丽");
        // A ten-digit phone fails the phone check; the name and role stay filled in for the next
        // try.
        expectToast(R.string.phone_error, "type etPhone 1390000087", "tap btnCreat");
        run("type etPhone " + member, "tap btnCreat");
        waitForScreen(MyFamilyActivity.class);
        waitFor("the member", () -> showing("王丽") && showing(member));
    }

    @Test
    public void f5RemoveAFamilyMemberButNotTheOwner() throws Exception {
        loggedIn();
        housed(ucode(), "101", "1", "2", "102");
        // A second member is added on the server before the family screen opens, so the owner is
        // row 0 and the member is row 1.
        new GetServerData(app).addFamilyPerson(ucode(), chid(ucode()), 2, "小张", newPhone());
        family();
        waitFor("the member", () -> showing("小张"));
        // Swiping row 0 must not reveal a delete holder, so the owner's row cannot be removed.
        run("swipe lvPersons left 0");
        assertTrue("the owner's row doesn't open", !shown("holder"));
        run("swipe lvPersons left 1", "tap holder 0");
        waitFor("the member removed", () -> !showing("小张"));
        // The server still lists the owner's phone but no longer lists 小张.
        assertTrue(new GetServerData(app).getMyFamilys(ucode(), chid(ucode())).contains(phone));
        assertTrue(!new GetServerData(app).getMyFamilys(ucode(), chid(ucode())).contains("小张"));
    }

    @Test
    public void g1MyCarsAndACarsDetails() throws Exception {
        loggedIn();
        run("tap rbMe", "tap rlMyCar");
        // With no bound house, the car page shows the server's message as a toast.
        waitFor("the server's message", () -> ShadowToast.showedToast("请先绑定房屋"));
        run("back");
        housed(ucode(), "101", "1", "1", "101");
        run("tap rlMyCar");
        pick("lvCar", 0);
        waitForScreen(MyCarInfoActivity.class);
        assertEquals("粤B12345", text("etCarNum2"));
        assertEquals("阳光花园1栋1单元101", text("etCom"));
    }

    @Test
    public void g2RegisterACarWithPhotos() throws Exception {
        loggedIn();
        housed(ucode(), "101", "1", "1", "202");
        run("tap rbMe", "tap rlMyCar", "tap tvRight", "tap llCom");
        pick("lvMybindcom", 0);
        // Picks row 18 of lvType1 and row 1 of lvType2 for the plate, then a photo from the
        // picker, followed by a 1 s wait before submitting.
        run("type etName 小八", "type etPhone " + phone, "tap llIdentify", "item lvIdentify 0",
                "tap tvCarNum1", "item lvType1 18", "item lvType2 1", "tap btnConfirm",
                "type etCarNum2 8K" + phone.substring(8), "type etCartype 丰田卡罗拉", "tap ivLicense1", "pick 0", "wait 1000");
        run("tap btnSubmit");
        // The plate shown joins the prefix 粤B, 8K and the phone from index 8 on; for an 11-digit
        // phone, that is its last three digits.
        waitFor("the car under review", () -> showing("粤B8K" + phone.substring(8)) && showing(app.getString(R.string.carstate0)));
        String cars = new GetServerData(app).getMyCars(ucode());
        // The license photo field must hold a served file URL of the form p<digits>.jpg.
        assertTrue("the photo uploaded: " + cars, cars.matches(".*\"license_frontal\":\"http://api\\.smartlock\\.example/files/p\\d+\\.jpg\".*"));
    }

    @Test
    public void aRoomBoundTwiceOrAPersonInvitedTwiceIsRefusedWithTheServersMessage() throws Exception {
        loggedIn();
        // The room is bound on the server first, so binding the same room through the screens is
        // refused.
        housed(ucode(), "102", "A", "1", "302");
        run("tap rbMe", "tap rlMyHome", "tap tvRight", "tap llCname");
        pick("lvResult", 1);
        run("tap llBuild");
        room(0, 0, 1);
        run("tap btnConfirm");
        waitFor("the server's message", () -> ShadowToast.showedToast("您已绑定该房屋"));
        run("back");
        // The test waits until the latest dialog is no longer showing before it goes back.
        waitFor("my houses reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        run("back");
        family();
        // Inviting the user's own phone into their own house is refused, since the user is already
        // a member.
        run("tap tvRight", "tap rbIdentify2", "type etName 小八", "type etPhone " + phone, "tap btnCreat");
        waitFor("the server's message", () -> ShadowToast.showedToast("该成员已在此房屋"));
    }
}
