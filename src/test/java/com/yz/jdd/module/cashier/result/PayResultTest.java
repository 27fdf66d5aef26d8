/*
 * Robolectric tests for the two payment result pages, each built from an Intent whose
 * "intent_order_from" extra holds a filled Request_Pay, as the helper below makes it. The tests
 * check the texts shown, the spoken announcement found in the log, the button countdown that
 * returns to the cashier, and the repay hand-off from the failure page. Each countdown length is
 * fixed at 3 s through SharedPrefs before the page is built, and time moves only when the main
 * looper is idled for a duration. Started activities are taken one by one from the shadow
 * application's queue, so each assertion uses up the start it checks.
 */
package com.yz.jdd.module.cashier.result;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.cashier.CashierActivity;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.webview.H5BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.util2.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    /**
     * Shared by the pages, SharedPrefs and the started-activity queue, which is read through this
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Granted before each test so every page is created with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The payment as the pay screens hand it on: what was asked, completed from the server's answer. */
    private Intent result(Class<?> page, String payType, String message) {
        // The amounts stay fixed at 12.50 so that the assertions can use "12.50" and "¥12.50";
        // only the pay type and the result message change from case to case.
        Request_Pay pay = new Request_Pay();
        pay.setOrderType("1");
        pay.setShopId("1001");
        pay.setOrderId("P1001");
        pay.setTotalAmount("12.50");
        pay.setReceiptAmount("12.50");
        pay.setDiscountAmount("0.00");
        pay.setPayType(payType);
        pay.setPayResultMessage(message);
        return new Intent(app, page).putExtra("intent_order_from", pay);
    }

    /**
     * Takes the next started activity off the queue; with nothing started, getNextStartedActivity
     * returns null and this throws a NullPointerException.
     */
    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void successPageShowsAndAnnouncesThePaymentThenReturnsToTheCashier() {
        // With a 3 s hint time the complete button starts out reading "完成（3S）".
        SharedPrefs.putInt(app, "pref_success_hint_time", 3);
        PaySuccessActivity page = Robolectric.buildActivity(PaySuccessActivity.class, result(PaySuccessActivity.class, "5", null)).setup().get();
        assertEquals("收款成功", ((TextView) page.findViewById(R.id.payresult_status)).getText().toString());
        assertEquals("12.50", ((TextView) page.findViewById(R.id.payresult_amount)).getText().toString());
        assertEquals("¥12.50", ((TextView) page.findViewById(R.id.detail_value1)).getText().toString());
        assertEquals("微信", ((TextView) page.findViewById(R.id.detailvalue_paytype)).getText().toString());
        // The announcement is checked in ShadowLog by the suffix of its "play:" line, which
        // combines the pay-type name with the amount.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("play: 微信收款成功12.50园")));
        Button complete = page.findViewById(R.id.pay_btn_complete);
        assertEquals("完成（3S）", complete.getText().toString());

        // Opening the detail page starts an H5BridgeActivity whose URL carries the order id, order
        // type and shop id; after that the countdown stops, so five seconds later the label still
        // shows 3S.
        page.findViewById(R.id.btn_detail).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(H5BridgeActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("h5_web_url").contains("#/orderDetails?orderId=P1001&orderType=1&shopId=1001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("完成（3S）", complete.getText().toString());

        // The hint time is still 3 from above, so 3 s after a page with pay type "2" is built, the
        // countdown has started the cashier and finished the page.
        page = Robolectric.buildActivity(PaySuccessActivity.class, result(PaySuccessActivity.class, "2", null)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(CashierActivity.class.getName(), started());
        assertTrue(page.isFinishing());
    }

    @Test
    public void failurePageOffersToTakeTheSameAmountAgain() {
        // The failure page shows the Request_Pay result message as it is.
        PayFailureActivity page = Robolectric.buildActivity(PayFailureActivity.class,
                result(PayFailureActivity.class, "6", "付款码无效，请顾客刷新付款码后重试")).setup().get();
        assertEquals("收款失败", ((TextView) page.findViewById(R.id.payresult_status)).getText().toString());
        assertEquals("付款码无效，请顾客刷新付款码后重试", ((TextView) page.findViewById(R.id.payresult_message)).getText().toString());
        assertEquals("¥12.50", ((TextView) page.findViewById(R.id.detail_value1)).getText().toString());
        // The complete button on the failure page starts the cashier with "intent_order_repay" set
        // to the total amount, and the cashier built from that Intent fills its amount input with
        // it.
        page.findViewById(R.id.pay_btn_complete).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("12.50", again.getStringExtra("intent_order_repay"));
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, again).setup().get();
        assertEquals("12.50", ((TextView) cashier.findViewById(R.id.input_total)).getText().toString());
    }

    @Test
    public void leavingJustBeforeTheLastTickOpensTheNextPageOnce() {
        // Both hint times are 3 s, so a click after 2 s comes one tick before the countdown would
        // start the cashier by itself.
        SharedPrefs.putInt(app, "pref_success_hint_time", 3);
        SharedPrefs.putInt(app, "pref_fail_hint_time", 3);
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, result(PaySuccessActivity.class, "5", null)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The click starts the cashier once; idling 2 s more, past the 3 s mark, starts nothing,
        // so the click also cancelled the countdown.
        success.findViewById(R.id.pay_btn_complete).performClick();
        assertEquals(CashierActivity.class.getName(), started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());

        PayFailureActivity failure = Robolectric.buildActivity(PayFailureActivity.class, result(PayFailureActivity.class, "6", "")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        failure.findViewById(R.id.pay_btn_complete).performClick();
        assertEquals(CashierActivity.class.getName(), started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        // "完成" at the top only closes the page.
        failure = Robolectric.buildActivity(PayFailureActivity.class, result(PayFailureActivity.class, "6", "")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The top "完成" starts nothing right away, and because nothing follows after the 3 s mark
        // either, it also stopped the countdown.
        failure.findViewById(R.id.right_nav).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theCountdownGoesOnWhenThePageComesBackFromTheBackground() {
        SharedPrefs.putInt(app, "pref_success_hint_time", 3);
        SharedPrefs.putInt(app, "pref_fail_hint_time", 3);
        // Both pages run for 1 s and are then stopped, so each has 2 of its 3 s left; ten seconds
        // in the background start nothing.
        ActivityController<PayFailureActivity> failure = Robolectric.buildActivity(PayFailureActivity.class, result(PayFailureActivity.class, "6", "")).setup();
        ActivityController<PaySuccessActivity> success = Robolectric.buildActivity(PaySuccessActivity.class, result(PaySuccessActivity.class, "5", null)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        failure.pause().stop();
        success.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());

        success.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the page has resumed and one more second has passed, 3 − 1 − 1 = 1 second is left.
        assertEquals("完成（1S）", ((Button) success.get().findViewById(R.id.pay_btn_complete)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CashierActivity.class.getName(), started());
        assertTrue(success.get().isFinishing());
        // The failure page resumes with its 2 s left, so idling 2 s runs its countdown out.
        failure.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(CashierActivity.class.getName(), started());
        assertTrue(failure.get().isFinishing());
    }
}
