/*
 * Drives the resident app through its fee screens. Each test logs in, or takes a logged-in
 * resident from ResidentTest, and opens the fees page through the house picker. It then checks
 * bill rows, screen changes, toasts and server replies. Payment tests go from HPaymentActivity to
 * PaymenTypeActivity and on to the WeChat result. Calls through GetServerData and HttpRequest set
 * up or verify server state that the screens cannot show. The static payErrCode field of the
 * WeChat SDK class is shared state: one test sets it to 0 and a finally block always sets it back
 * to -2.
 */
package com.altalix.zej2;

import android.content.Intent;

import com.altalix.zej2.activity.HPaymentActivity;
import com.altalix.zej2.activity.HPaymentRecordActivity;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.activity.PaymenTypeActivity;
import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.business.HttpRequest;
import com.altalix.zej2.models.PaymentlistModel;
import com.altalix.zej2.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1-J3: the fees due for a house, paying one with WeChat Pay, the payment history. */
public class FeesTest extends ResidentTest {

    /** 张三, logged in: the fees page of his house 阳光花园1栋1单元101, picked in the house picker. */
    private void feesOfZhangSan() throws Exception {
        startAtLogin();
        logIn("13800138000", "123456");
        waitForScreen(MainActivity.class);
        // fees() expects the main screen to be on top already, which the waitForScreen above
        // ensures.
        fees();
    }

    private void fees() throws Exception {
        // Opens the fees page and then its house picker; row 0 of lvMybindcom is the user's first
        // bound house.
        run("tap llPayment", "tap llSelectAdd");
        pick("lvMybindcom", 0);
        waitForScreen(HPaymentActivity.class);
        // The page counts as ready either when the no-payment view is shown or when a row carries
        // the unpaid status string, so the helper serves houses with bills due and houses without.
        waitFor("the bills due", () -> shown("llnopayment") || rows("lvPayment").contains(app.getString(R.string.payment_status1)));
    }

    /** WeChat Pay's server tells the backend that the order for bill spiid is paid, as it does once a payment is made. */
    private static String weChatNotifiesPaid(int spiid) {
        // Sends a GET with the bill id as out_trade_no and returns the raw reply text, which
        // callers search for JSON fields.
        return HttpRequest.sendGet("http://api.smartlock.example/elock/api/wxzf/notify.do", "out_trade_no=" + spiid);
    }

    @Test
    public void j1TheUnpaidBillsOfTheHousePickedWithTheConsultPhone() throws Exception {
        feesOfZhangSan();
        assertEquals("阳光花园1栋1单元101", text("tvAdd"));
        // The consult line is the resource template with its {paymentPhone} placeholder filled in
        // with the office number.
        assertEquals(app.getString(R.string.payment_consult).replace("{paymentPhone}", "0755-86000001"), text("tvConsult"));
        String bills = rows("lvPayment");
        assertTrue(bills, bills.contains("2024-05-31") && bills.contains("￥320.00") && bills.contains("￥46.50"));
        // Both the April bill and the paid status string must be absent, since the list holds only
        // bills still due.
        assertFalse("a paid bill is not due", bills.contains("2024-04-30") || bills.contains(app.getString(R.string.payment_status0)));
    }

    @Test
    public void j2WeChatAnswersUnpaidTheBillStaysDue() throws Exception {
        feesOfZhangSan();
        // Taps the pay button of row 0, the first bill due.
        run("tap btnPaysub 0");
        waitForScreen(PaymenTypeActivity.class);
        run("tap btnConfirm");
        waitForScreen(WXPayEntryActivity.class);
        // The payment result screen shows the cancel dialog; btnRight closes it and leads back to
        // the payment type screen.
        waitFor("the cancelled payment", () -> showing(app.getString(R.string.pay_cancel_content)));
        run("tap btnRight");
        waitForScreen(PaymenTypeActivity.class);
        // After a 2 s wait the app must still be on the payment type screen and must not have
        // moved on.
        run("wait 2000");
        assertEquals(PaymenTypeActivity.class, host.top().getClass());
        // The house id comes from the PaymentlistModel extra that started this screen, so the
        // server query reads the same house.
        int chid = ((PaymentlistModel) host.top().getIntent().getSerializableExtra("PaymentlistModel")).chid;
        // Bill 1002 is still on the server's first page of payments for that house, so it is still
        // due.
        assertTrue(new GetServerData(app).getPayments(ucode(), chid, 1).contains("\"spiid\":1002"));
    }

    @Test
    public void j2PaidPayTheScreenClosesTheListReloadsTheBillIsInTheHistory() throws Exception {
        loggedIn();
        housed(ucode(), "201", "3", "1", "102");
        fees();
        // The WeChat SDK class is loaded by name; its static payErrCode is set to 0 for this
        // payment.
        Class<?> weChat = Class.forName("com.tencent.mm.sdk.openapi.WXApiImpl");
        ReflectionHelpers.setStaticField(weChat, "payErrCode", 0);
        try {
            run("tap btnPaysub 0");
            waitForScreen(PaymenTypeActivity.class);
            run("tap btnConfirm");
            // Success is read from the app's recorded broadcasts: a WECHATPAY_RESULT intent whose
            // resultCode extra is 1.
            waitFor("WeChat's answer: paid", () -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch((Intent i) -> "com.altalix.elvt.WECHATPAY_RESULT".equals(i.getAction()) && i.getIntExtra("resultCode", 0) == 1));
        } finally {
            // Set back in finally so that a failed wait cannot leave the changed code in place for
            // later tests.
            ReflectionHelpers.setStaticField(weChat, "payErrCode", -2);
        }
        // The backend must answer the notify for bill 1005 with result_code 14 before the list is
        // expected to reload.
        assertTrue(weChatNotifiesPaid(1005).contains("\"result_code\":14"));
        waitForScreen(HPaymentActivity.class);
        // No receiver for the pay result may stay registered once the payment screen has closed.
        assertEquals("the payment screen's receiver went with it", 0, receivers("com.altalix.elvt.WECHATPAY_RESULT"));
        waitFor("the list reloaded: nothing due", () -> shown("llnopayment"));
        run("tap tvRight");
        waitForScreen(HPaymentRecordActivity.class);
        // History rows join year, fee type, date, amount and status with '|'.
        waitFor("the paid bill in the history", () -> rows("exlvpayment").contains("2024年|物业费|2024-05-31|￥280.00|" + app.getString(R.string.payment_status0)));
    }

    @Test
    public void j3NoHouseChosenThenThePaidBillsByYear() throws Exception {
        startAtLogin();
        logIn("13800138000", "123456");
        waitForScreen(MainActivity.class);
        run("tap llPayment");
        waitForScreen(HPaymentActivity.class);
        // With no house picked, the history button only shows the chid_null toast, and the fees
        // page stays on top.
        expectToast(R.string.chid_null, "tap tvRight");
        assertEquals(HPaymentActivity.class, host.top().getClass());
        run("tap llSelectAdd");
        pick("lvMybindcom", 0);
        waitForScreen(HPaymentActivity.class);
        run("tap tvRight");
        waitForScreen(HPaymentRecordActivity.class);
        String paid = app.getString(R.string.payment_status0);
        // The exact string fixes the order: the 2024 group comes before the 2023 group, each with
        // its paid bill, and the string ends with a separator.
        waitFor("the paid bills by year", () -> rows("exlvpayment").equals(
                "2024年|物业费|2024-04-30|￥320.00|" + paid + "|2023年|物业费|2023-12-31|￥300.00|" + paid + "|"));
    }

    /** A bill that another of the house paid after my list was loaded is refused with the server's word, not paid twice. */
    @Test
    public void aBillPaidMeanwhileIsNotOfferedForPaymentAgain() throws Exception {
        // A second user is bound to the same house, so that user can pay the shared bill through
        // the server.
        String other = session(newPhone());
        housed(other, "201", "3", "1", "101");
        loggedIn();
        housed(ucode(), "201", "3", "1", "101");
        fees();
        run("tap btnPaysub 0");
        waitForScreen(PaymenTypeActivity.class);
        // The other user gets prepay data for bill 1006, and the notify marks it paid while this
        // user's screen still offers it.
        assertTrue(new GetServerData(app).getWechatPayData(other, 1006).contains("\"prepayid\""));
        weChatNotifiesPaid(1006);
        // Toasts are cleared so that only a toast from this confirm can match.
        ShadowToast.reset();
        run("tap btnConfirm");
        waitFor("the server's refusal", () -> ShadowToast.showedToast("该费用已缴清"));
        assertEquals(PaymenTypeActivity.class, host.top().getClass());
    }
}
