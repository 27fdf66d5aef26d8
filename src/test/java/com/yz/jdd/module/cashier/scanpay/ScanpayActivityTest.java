/*
 * Robolectric tests for taking a payment against a stub HTTP server that records every request
 * with its path and JSON body. A code shown to ScanpayActivity through Cashier.showCode is sent as
 * barPay and ends on the success or failure page. Otherwise it waits in a PayLoadingDialog that
 * polls queryPayStatus until the order is paid, refused or waited out, and closing the order goes
 * through CloseOrderActivity. The QR-code page, the scan beep's volume, and leaving the QR page
 * early are tested too. setUp sends RxJava's computation scheduler to a TestScheduler, so polls
 * and countdowns on it move only with advanceTimeBy, and Pay.customerPay sets the customer's side
 * of an order on the server.
 */
package com.yz.jdd.module.cashier.scanpay;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.beikehaodian.smartshop.R;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yz.jdd.module.cashier.CashierActivity;
import com.yz.jdd.module.cashier.result.CloseOrderActivity;
import com.yz.jdd.module.cashier.result.PayFailureActivity;
import com.yz.jdd.module.cashier.result.PaySuccessActivity;
import com.yz.jdd.network.request.Request_Pay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.voice.SpeechTtsManager;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import server.Pay;
import server.StubServer;
import testsupport.Cashier;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanpayActivityTest {

    /**
     * Obtained from TestServer.get() in each setUp; the tests count its requests relative to
     * earlier counts, so requests that were already recorded never affect the checks.
     */
    private StubServer server;
    /** The countdown and the 3 s status polls run on this clock. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // The shop id "1001" set here is the one the tests later find in the barPay and qrPay
        // bodies.
        Cashier.login(server);
        Cashier.shop("1001", "好店·人民广场店", "7#5#2#");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // The singleton's speech thread ended with the previous test's looper reset.
        ReflectionHelpers.setStaticField(SpeechTtsManager.class, "instance", null);
        // From here on, every computation-scheduled action waits on clock; tearDown removes the
        // hook.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
    }

    @After
    public void tearDown() {
        // Also clears the IO hook the last test sets, so no TestScheduler leaks into the next
        // test.
        RxJavaHooks.reset();
    }

    /**
     * Builds the page through setup(), so it is created, started and resumed before the test uses
     * it; the amount is passed as typed, for example "12.5" or "1500".
     */
    private static ActivityController<ScanpayActivity> scanpay(String amount) {
        Request_Pay pay = new Request_Pay();
        pay.setOrderType("1");
        pay.setTotalAmount(amount);
        pay.setRemark("两杯拿铁");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanpayActivity.class);
        intent.putExtra("intent_order_from", pay);
        return Robolectric.buildActivity(ScanpayActivity.class, intent).setup();
    }

    private static Intent waitForResultPage() throws Exception {
        // peekNextStartedActivity only looks at the queue; the item is taken off only once one is
        // there.
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private long statusQueries() {
        // Counts every status query recorded so far, so callers compare against a count taken
        // earlier.
        return server.requests().stream().filter(r -> r.path.equals("newapp/pay/queryPayStatus.do")).count();
    }

    /** The client order ids of the QR codes asked for so far. */
    private List<String> qrCodes() {
        // Gives each qrPay body's clientOrderId in the order the requests arrived.
        return server.requests().stream().filter(r -> r.path.equals("newapp/pay/qrPay.do"))
                .map(r -> r.json().get("clientOrderId").getAsString()).collect(Collectors.toList());
    }

    @Test
    public void scannedCodeIsPaidAtOnceOrAfterThePassword() throws Exception {
        ActivityController<ScanpayActivity> controller = scanpay("12.5");
        ScanpayActivity page = controller.get();
        assertEquals("12.5", ((TextView) page.findViewById(R.id.pay_money)).getText().toString());
        // The code is paid at once: the success page gets receiptAmount "12.50" for the entered
        // "12.5", and pay type "2".
        Cashier.showCode(page, "284563927351846627");
        Intent success = waitForResultPage();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        JsonObject sent = server.last("newapp/pay/barPay.do").json();
        assertEquals("284563927351846627", sent.get("authCode").getAsString());
        assertEquals("1001", sent.get("shopId").getAsString());
        Request_Pay paid = (Request_Pay) success.getSerializableExtra("intent_order_from");
        assertEquals("12.50", paid.getReceiptAmount());
        assertEquals("2", paid.getPayType());
        // Destroyed before the second page is built, so the next result page started comes from
        // the new page.
        controller.pause().stop().destroy();

        ActivityController<ScanpayActivity> second = scanpay("1500");
        page = second.get();
        Cashier.showCode(page, "134563927351846627");
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof dialog.PayLoadingDialog);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertEquals("等待用户输入支付密码...", ((TextView) waiting.findViewById(R.id.pay_loading_msg)).getText().toString());
        long polls = statusQueries();
        // Advancing 3 s yields exactly two more queries: one sent as soon as the wait begins, and
        // one on the first 3 s tick.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        // Asked at once, then every 3 s.
        TestServer.idleUntil(() -> statusQueries() == polls + 2);
        // Only after the order is marked paid on the server does the next tick's poll see it,
        // which opens the success page with pay type "5" and dismisses the dialog.
        Pay.customerPay(server, server.last("newapp/pay/barPay.do").json().get("clientOrderId").getAsString(), "", true);
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        success = waitForResultPage();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("5", ((Request_Pay) success.getSerializableExtra("intent_order_from")).getPayType());
        assertTrue(!waiting.isShowing());
    }

    @Test
    public void refusedOrCancelledPaymentFailsAndALongWaitEndsInClosingTheOrder() throws Exception {
        ActivityController<ScanpayActivity> controller = scanpay("12.5");
        // The test expects this shorter code to be refused right away, with the invalid-code
        // message passed to the failure page.
        Cashier.showCode(controller.get(), "2845639273");
        Intent failure = waitForResultPage();
        assertEquals(PayFailureActivity.class.getName(), failure.getComponent().getClassName());
        assertEquals("付款码无效，请顾客刷新付款码后重试", ((Request_Pay) failure.getSerializableExtra("intent_order_from")).getPayResultMessage());
        controller.pause().stop().destroy();

        controller = scanpay("1500");
        Cashier.showCode(controller.get(), "284563927351846627");
        // The wait stops only once the last barPay is this page's 1500 order, not the 12.5 order
        // from just before.
        TestServer.idleUntil(() -> server.last("newapp/pay/barPay.do").body.contains("1500"));
        String clientOrderId = server.last("newapp/pay/barPay.do").json().get("clientOrderId").getAsString();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof dialog.PayLoadingDialog);
        // Passing false marks the order refused; the poll on the next 3 s tick turns that into the
        // failure page with its message.
        Pay.customerPay(server, clientOrderId, "", false);
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        failure = waitForResultPage();
        assertEquals(PayFailureActivity.class.getName(), failure.getComponent().getClassName());
        assertEquals("支付失败", ((Request_Pay) failure.getSerializableExtra("intent_order_from")).getPayResultMessage());
        controller.pause().stop().destroy();

        controller = scanpay("1500");
        Cashier.showCode(controller.get(), "134563927351846627");
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof dialog.PayLoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog waiting = ShadowDialog.getLatestDialog();
        // Sixty single-second ticks, each followed by idling the main looper, so every tick's UI
        // update runs before the next one.
        for (int second = 0; second < 60; second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView message = waiting.findViewById(R.id.pay_loading_msg);
        // After one minute the message changes, and polling stops: 9 more seconds, three poll
        // periods, add no request at all.
        TestServer.idleUntil(() -> message.getText().toString().startsWith("您已等待1分钟"));
        int requests = server.requests().size();
        clock.advanceTimeBy(9, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no more polls after the wait", requests, server.requests().size());
        Button closeButton = waiting.findViewById(R.id.pay_btn_bottom);
        assertEquals("关闭订单", closeButton.getText().toString());
        // The close-order button hands the same clientOrderId to CloseOrderActivity through the
        // "request_pay" extra.
        closeButton.performClick();
        Intent close = waitForResultPage();
        assertEquals(CloseOrderActivity.class.getName(), close.getComponent().getClassName());
        assertEquals(server.last("newapp/pay/barPay.do").json().get("clientOrderId").getAsString(),
                ((Request_Pay) close.getSerializableExtra("request_pay")).getClientOrderId());

        // The close-order page closes it on the server; taking the payment again keeps the amount.
        CloseOrderActivity closePage = Robolectric.buildActivity(CloseOrderActivity.class, close).setup().get();
        // The page shows the failure text only after it has sent closeOrder, which must carry the
        // same clientOrderId as the barPay.
        TextView closeMessage = closePage.findViewById(R.id.tv_main_message);
        TestServer.idleUntil(() -> "收款失败".equals(closeMessage.getText().toString()));
        assertEquals(server.last("newapp/pay/barPay.do").json().get("clientOrderId"), server.last("pos/order/closeOrder.do").json().get("clientOrderId"));
        Button again = closePage.findViewById(R.id.btn_receipt);
        assertEquals("重新收款", again.getText().toString());
        // Taking the payment again starts the cashier with "1500" in "intent_order_repay".
        again.performClick();
        Intent cashier = waitForResultPage();
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("1500", cashier.getStringExtra("intent_order_repay"));
    }

    @Test
    public void qrCodeIsPaidByTheCustomerOrExpiresIntoClosingTheOrder() throws Exception {
        ScanpayActivity scanPage = scanpay("88").get();
        // The top right button on the scan page opens the QR-code page, which is then built from
        // the Intent it started.
        scanPage.findViewById(R.id.right_nav).performClick();
        Intent toQr = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PaymentCodeActivity qrPage = Robolectric.buildActivity(PaymentCodeActivity.class, toQr).setup().get();
        ImageView qr = qrPage.findViewById(R.id.iv_qr);
        // The drawable is set only once qrPay has been answered and the code drawn; that qrPay
        // body has no authCode.
        TestServer.idleUntil(() -> qr.getDrawable() != null);
        assertEquals("￥88", ((TextView) qrPage.findViewById(R.id.tv_qr_money)).getText().toString());
        JsonObject order = server.last("newapp/pay/qrPay.do").json();
        assertEquals("1001", order.get("shopId").getAsString());
        assertFalse(order.has("authCode"));

        // The customer's wallet reads the drawn code and pays.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Copies the bitmap as ARGB ints, row stride = width, so ZXing can read it in the same way
        // a wallet would.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(content, content.startsWith(server.url() + "stub/customerPay.do?orderId="));
        // Opening the decoded URL with payType=5 pays the order as the customer; the poll on the
        // next 3 s tick reports it, which opens the success page.
        new URL(content + "&payType=5").openStream().close();
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        Intent success = waitForResultPage();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("5", ((Request_Pay) success.getSerializableExtra("intent_order_from")).getPayType());

        // The same Intent builds a new page and a new qrPay order; its expiry runs on the main
        // looper, not on clock, so idling five minutes opens the close page.
        qrPage = Robolectric.buildActivity(PaymentCodeActivity.class, toQr).setup().get();
        ImageView unpaid = qrPage.findViewById(R.id.iv_qr);
        TestServer.idleUntil(() -> unpaid.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Intent close = waitForResultPage();
        assertEquals(CloseOrderActivity.class.getName(), close.getComponent().getClassName());
        String clientOrderId = server.last("newapp/pay/qrPay.do").json().get("clientOrderId").getAsString();
        assertEquals(clientOrderId, ((Request_Pay) close.getSerializableExtra("request_pay")).getClientOrderId());
        // Paid at the last moment: the order cannot be closed any more.
        Pay.customerPay(server, clientOrderId, "", true);
        CloseOrderActivity closePage = Robolectric.buildActivity(CloseOrderActivity.class, close).setup().get();
        TextView closeMessage = closePage.findViewById(R.id.tv_main_message);
        // The close page finds the order already paid, offers to go on taking payments, and the
        // success announcement with 88.00 is then spoken.
        TestServer.idleUntil(() -> "顾客已付款，无法关闭".equals(closeMessage.getText().toString()));
        assertEquals("继续收款", ((Button) closePage.findViewById(R.id.btn_receipt)).getText().toString());
        TestServer.idleUntil(() -> SpeechSynthesizer.getInstance().spokenTexts().contains("微信支付收款成功88.00元"));
    }

    @Test
    public void theBeepRaisesOnlyAMutedStreamAndLeavesTheUsersVolumeAlone() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The music stream starts muted, and every media source reports a 200 ms duration with no
        // preparation delay, so the beep ends well inside the 1 s idle.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ScanpayActivity page = scanpay("12.5").get();
        Cashier.showCode(page, "9912345678901234");
        // The test expects this code to bring up one toast, and waits for it before checking the
        // volume.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the beep is over, the muted stream is back at 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The user turns the sound up; the next code's beep keeps it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        Cashier.showCode(page, "9912345678901234");
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aQrCodeScreenLeftEarlyOrOpenedWithoutAnOrderAsksNothingMore() throws Exception {
        // The requests and the drawing wait on this scheduler until the test lets them go.
        TestScheduler io = new TestScheduler();
        // Overridden only in this test; tearDown resets it along with the computation hook.
        RxJavaHooks.setOnIOScheduler(s -> io);
        Request_Pay pay = new Request_Pay();
        pay.setOrderType("1");
        pay.setTotalAmount("88");
        Intent toQr = new Intent(RuntimeEnvironment.getApplication(), PaymentCodeActivity.class).putExtra("intent_order_from", pay);
        // The number of QR codes ordered before this test, since the server's history is not
        // cleared between tests.
        int codes = qrCodes().size();
        // Left while the code is being drawn, then while the server's answer is on its way.
        ActivityController<PaymentCodeActivity> qrPage = Robolectric.buildActivity(PaymentCodeActivity.class, toQr).setup();
        // The first page runs its IO work and main-looper callbacks once before being destroyed;
        // the second page is destroyed after its IO step, before the main looper delivers
        // anything.
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        qrPage.pause().stop().destroy();
        qrPage = Robolectric.buildActivity(PaymentCodeActivity.class, toQr).setup();
        io.triggerActions();
        qrPage.pause().stop().destroy();
        // Three rounds release whatever IO work is still queued and move clock past a 3 s poll
        // period each time.
        for (int i = 0; i < 3; i++) {
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            clock.advanceTimeBy(3, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> asked = qrCodes().subList(codes, qrCodes().size());
        // One qrPay was sent for each of the two pages, and neither order id was ever polled.
        assertEquals(2, asked.size());
        assertFalse(server.requests().stream().anyMatch(r -> r.path.equals("newapp/pay/queryPayStatus.do")
                && asked.contains(r.json().get("clientOrderId").getAsString())));

        // With no Intent extras the page still shows its title, and releasing IO sends no further
        // qrPay: the count stays at codes + 2.
        PaymentCodeActivity bare = Robolectric.buildActivity(PaymentCodeActivity.class).setup().get();
        assertEquals("二维码收款", ((TextView) bare.findViewById(R.id.title_nav)).getText().toString());
        io.triggerActions();
        assertEquals(codes + 2, qrCodes().size());
    }
}
