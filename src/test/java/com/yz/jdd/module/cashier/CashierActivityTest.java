/*
 * Tests the cashier keypad screen against a test server that every test logs into first. The
 * amount keys, the undiscountable amount, the Huabei instalment plans, the remark, and shop
 * switching all flow into the Request_Pay handed to the scan-pay screen, or into a refusal. Shop
 * data and pay types come from Cashier.shop. The last test holds IO work on a TestScheduler to
 * control when server answers arrive, so the hooks are reset after each test.
 */
package com.yz.jdd.module.cashier;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.yz.jdd.module.cashier.scanpay.ScanpayActivity;
import com.yz.jdd.module.main.entity.ShopListItem;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.module.main.ChooseShopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.util2.SharedPrefs;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import server.StubServer;
import testsupport.Cashier;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CashierActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        Cashier.login(server);
    }

    @After
    public void tearDown() {
        // Without the reset, the TestScheduler installed by one test would keep holding the IO
        // requests of the tests after it.
        RxJavaHooks.reset();
    }

    @Test
    public void keypadTakesAnAmountAndOpensBarCodePay() throws Exception {
        Cashier.shop("1001", "好店·人民广场店", "7#5#2#");
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class).setup().get();
        // "0012.567" becomes 12.56: the leading zeros go, and the third decimal digit is dropped.
        Cashier.keys(cashier, "0012.567");
        assertEquals("12.56", ((EditText) cashier.findViewById(R.id.input_total)).getText().toString());
        assertEquals("12.56", ((TextView) cashier.findViewById(R.id.tv_count_num)).getText().toString());
        // The second dot is ignored, leaving 2.5.
        typeNotDiscountable(cashier, "2.5.");
        assertEquals("2.5", ((EditText) cashier.findViewById(R.id.input_unsale)).getText().toString());
        // Every key sounds; a key that leaves the amount as it was just clicks.
        ShadowSoundPool tones = shadowOf((SoundPool) ReflectionHelpers.getField(cashier, "soundPool"));
        // The 12 keys typed so far split into 11 tones and 1 click.
        assertEquals(11, tones.getResourcePlaybacks(R.raw.key_tone).size());
        assertEquals(1, tones.getResourcePlaybacks(R.raw.key_click).size());

        Cashier.keys(cashier, "" + (char) Keyboard.KEYCODE_DONE);
        Intent next = shadowOf(cashier).getNextStartedActivity();
        assertEquals(ScanpayActivity.class.getName(), next.getComponent().getClassName());
        // The payment handed to the scan screen carries both amounts and order type 1.
        Request_Pay pay = (Request_Pay) next.getSerializableExtra("intent_order_from");
        assertEquals("12.56", pay.getTotalAmount());
        assertEquals("2.5", pay.getUndiscountableAmount());
        assertEquals("1", pay.getOrderType());
    }

    /**
     * A touch down on the undiscountable field sends the keys that follow into that field instead
     * of the total.
     */
    private static void typeNotDiscountable(Activity cashier, String keys) {
        long now = SystemClock.uptimeMillis();
        cashier.findViewById(R.id.input_unsale).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Cashier.keys(cashier, keys);
    }

    @Test
    public void refusals() throws Exception {
        // With no pay types for the shop, confirming an amount opens the dialog asking to finish
        // payment setup first.
        Cashier.shop("1001", "好店·人民广场店", "");
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class).setup().get();
        Cashier.keys(cashier, "5" + (char) Keyboard.KEYCODE_DONE);
        assertEquals("请完成支付开通功能后重试", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());

        Cashier.shop("1001", "好店·人民广场店", "7#5#2#");
        cashier = Robolectric.buildActivity(CashierActivity.class).setup().get();
        // Confirming with no amount shows a toast asking for the amount.
        Cashier.keys(cashier, "" + (char) Keyboard.KEYCODE_DONE);
        assertTrue(ShadowToast.showedToast("请输入收款金额"));
        // "收款" again within a second of the wall clock (not Robolectric's) is a double press: a new cashier
        cashier = Robolectric.buildActivity(CashierActivity.class).setup().get();
        Cashier.keys(cashier, "50");
        cashier.findViewById(R.id.switch_huabei).performClick();
        // Huabei needs an amount of at least 100, so 50 is refused and the switch stays off.
        assertTrue(ShadowToast.showedToast("金额大于等于100元时可用"));
        assertFalse(((CompoundButton) cashier.findViewById(R.id.switch_huabei)).isChecked());
        typeNotDiscountable(cashier, "60");
        Cashier.keys(cashier, "" + (char) Keyboard.KEYCODE_DONE);
        // An undiscountable 60 is not below the total 50, so the payment is refused and no screen
        // opens.
        assertTrue(ShadowToast.showedToast("不参与优惠金额要小于消费总金额！"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A code without a payment-code prefix is refused without asking the server.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Request_Pay pay = new Request_Pay();
        pay.setTotalAmount("50");
        ScanpayActivity scanPage = Robolectric.buildActivity(ScanpayActivity.class,
                new Intent(cashier, ScanpayActivity.class).putExtra("intent_order_from", pay)).setup().get();
        StubServer.Recorded lastPay = server.last("newapp/pay/barPay.do");
        Cashier.showCode(scanPage, "9912345678901234");
        TestServer.idleUntil(() -> ShadowToast.showedToast("请出示正确的二维码"));
        // The same record is still the last barPay one, so the refused code never reached the
        // server.
        assertSame(lastPay, server.last("newapp/pay/barPay.do"));
    }

    @Test
    public void remarkAndHuabeiPlanGoIntoThePayment() throws Exception {
        // When the server cannot answer, the plans stored with the shop are offered.
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "extInfo", "{\"HUABEI_AMORTIZE\":[{\"hbfqNum\":\"3\",\"feeRate\":\"0.03\"}]}");
        Cashier.shop("1009", "已停用的店", "2#");
        CashierActivity offline = Robolectric.buildActivity(CashierActivity.class).setup().get();
        TestServer.idleUntil(() -> offline.findViewById(R.id.rl_huabei_switch).isShown());
        Cashier.keys(offline, "100");
        offline.findViewById(R.id.switch_huabei).performClick();
        // 100 × 0.03 = 3.00 in fees, which is 1.00 per period, and (100 + 3) / 3 = 34.33 per
        // period.
        assertEquals("¥34.33/期×3期\n其中手续费¥1.00/期", ((TextView) offline.findViewById(R.id.tv_huabei1)).getText().toString());

        Cashier.shop("1001", "好店·人民广场店", "7#5#2#");
        ActivityController<CashierActivity> controller = Robolectric.buildActivity(CashierActivity.class).setup();
        CashierActivity cashier = controller.get();
        TestServer.idleUntil(() -> cashier.findViewById(R.id.rl_huabei_switch).isShown());
        // The plans are asked for with the current shop's id as the only query parameter.
        assertEquals("1001", server.last("app/user/queryHuaBeiInfo.do").query.replace("shopId=", ""));
        Cashier.keys(cashier, "300");
        cashier.findViewById(R.id.switch_huabei).performClick();
        // The server's plans give 300 / 3 = 100 plus a 2.30 fee per period, and 300 / 6 = 50 plus
        // a 2.25 fee per period.
        assertEquals("¥102.30/期×3期\n其中手续费¥2.30/期", ((TextView) cashier.findViewById(R.id.tv_huabei1)).getText().toString());
        assertEquals("¥52.25/期×6期\n其中手续费¥2.25/期", ((TextView) cashier.findViewById(R.id.tv_huabei2)).getText().toString());
        cashier.findViewById(R.id.tv_huabei2).performClick();

        cashier.findViewById(R.id.right_nav).performClick();
        Intent toRemark = shadowOf(cashier).getNextStartedActivity();
        // Pausing and stopping the cashier stands for leaving it while the remark page is open.
        controller.pause().stop();
        CashierRemarkActivity remarkPage = Robolectric.buildActivity(CashierRemarkActivity.class, toRemark).setup().get();
        ((EditText) remarkPage.findViewById(R.id.edit_remark)).setText("两杯拿铁");
        remarkPage.findViewById(R.id.btn_enter).performClick();
        // The remark page returns result code 30, which the cashier takes as the added remark.
        assertEquals(30, shadowOf(remarkPage).getResultCode());
        shadowOf(cashier).receiveResult(toRemark, 30, shadowOf(remarkPage).getResultIntent());
        controller.restart().resume();
        assertTrue(ShadowToast.showedToast("添加备注成功"));
        // Back on the cashier the chosen plan is dropped, and no longer shown.
        assertFalse(cashier.findViewById(R.id.ll_huabei_item).isShown());

        cashier.findViewById(R.id.switch_huabei).performClick();
        // The third option is the 12-period plan, and it goes into the payment with the remark and
        // the total.
        cashier.findViewById(R.id.tv_huabei3).performClick();
        Cashier.keys(cashier, "" + (char) Keyboard.KEYCODE_DONE);
        Request_Pay pay = (Request_Pay) shadowOf(cashier).getNextStartedActivity().getSerializableExtra("intent_order_from");
        assertEquals("两杯拿铁", pay.getRemark());
        assertEquals("12", pay.getHbfqNum());
        assertEquals("300", pay.getTotalAmount());
    }

    @Test
    public void titleChoosesThePayingShop() throws Exception {
        Cashier.shop("1001", "好店·人民广场店", "7#5#2#");
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class).setup().get();
        cashier.findViewById(R.id.title_nav).performClick();
        Intent toShops = shadowOf(cashier).getNextStartedActivity();
        ChooseShopActivity shops = Robolectric.buildActivity(ChooseShopActivity.class, toShops).setup().get();
        ExpandableListView list = shops.findViewById(R.id.expand_list);
        // The shop list shows three rows, and position 2 is the shop being chosen.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, 2, 0);
        // Result code 2002 carries the chosen shop back to the cashier.
        assertEquals(2002, shadowOf(shops).getResultCode());
        shadowOf(cashier).receiveResult(toShops, 2002, shadowOf(shops).getResultIntent());
        TextView title = cashier.findViewById(R.id.title_nav);
        TestServer.idleUntil(() -> "好店·徐家汇店".equals(title.getText().toString()));

        // Choosing a shop saves it as the app_pay configuration on the server.
        assertEquals("{\"shopId\":\"1002\",\"type\":\"app_pay\"}", server.last("app/config/saveAndUpdateCommonConfig.do").body);
        Application app = RuntimeEnvironment.getApplication();
        // The new shop replaces the stored shop id and pay types and clears the stored plans, so
        // the Huabei switch is hidden.
        assertEquals("1002", SharedPrefs.getString2(app, "pref_cash_shopid", ""));
        assertEquals("5#2#", SharedPrefs.getString2(app, "pref_cash_paytypes", ""));
        assertEquals("", SharedPrefs.getString2(app, "extInfo", "-"));
        assertFalse(cashier.findViewById(R.id.rl_huabei_switch).isShown());
    }

    @Test
    public void aShopChosenWhileAPlanIsPickedOffersOnlyItsOwnPlans() throws Exception {
        // The requests wait on this scheduler until the test lets them go.
        TestScheduler io = new TestScheduler();
        // Every IO scheduler is replaced, so requests run only when triggerActions is called.
        RxJavaHooks.setOnIOScheduler(s -> io);
        Cashier.shop("1001", "好店·人民广场店", "7#5#2#");
        ActivityController<CashierActivity> controller = Robolectric.buildActivity(CashierActivity.class).setup();
        CashierActivity cashier = controller.get();
        // Lets the opening requests, including the plan query, finish.
        io.triggerActions();
        TestServer.idleUntil(() -> cashier.findViewById(R.id.rl_huabei_switch).isShown());
        Cashier.keys(cashier, "300");
        cashier.findViewById(R.id.title_nav).performClick();
        Intent toShops = shadowOf(cashier).getNextStartedActivity();
        controller.pause().stop().restart();
        // The returned shop offers a single plan: 6 periods at fee rate 0.04.
        ShopListItem.ResultObjectBean.PageDataBean.ShopsBean shop = new Gson().fromJson("{\"shopId\":\"1002\",\"shopName\":\"好店·徐家汇店\","
                + "\"payTypes\":[2,5],\"huabeiService\":{\"HUABEI_AMORTIZE\":[{\"hbfqNum\":\"6\",\"feeRate\":\"0.04\"}]}}",
                ShopListItem.ResultObjectBean.PageDataBean.ShopsBean.class);
        shadowOf(cashier).receiveResult(toShops, 2002, new Intent().putExtra("shopsBean", shop));
        controller.resume();
        // While the shop is being saved the user closes the wait and picks the old shop's 12 periods.
        ShadowDialog.getLatestDialog().onBackPressed();
        cashier.findViewById(R.id.switch_huabei).performClick();
        cashier.findViewById(R.id.tv_huabei3).performClick();
        // Only now does the save for the new shop complete, after the old shop's plan was picked.
        io.triggerActions();
        TextView title = cashier.findViewById(R.id.title_nav);
        TestServer.idleUntil(() -> "好店·徐家汇店".equals(title.getText().toString()));
        // The plan picked from the old shop is dropped once the new shop is in place.
        assertFalse(cashier.findViewById(R.id.ll_huabei_item).isShown());

        cashier.findViewById(R.id.switch_huabei).performClick();
        // 300 × 0.04 = 12 in fees, which is 2.00 per period, so 300 / 6 = 50 plus 2 gives 52.00.
        assertEquals("¥52.00/期×6期\n其中手续费¥2.00/期", ((TextView) cashier.findViewById(R.id.tv_huabei1)).getText().toString());
        assertFalse(cashier.findViewById(R.id.tv_huabei2).isShown());
        assertFalse(cashier.findViewById(R.id.tv_huabei3).isShown());
        Cashier.keys(cashier, "" + (char) Keyboard.KEYCODE_DONE);
        Request_Pay pay = (Request_Pay) shadowOf(cashier).getNextStartedActivity().getSerializableExtra("intent_order_from");
        // The payment carries the new shop's 6 periods, not the 12 picked before the switch.
        assertEquals("6", pay.getHbfqNum());
    }
}
