/*
 * Robolectric tests that drive the main screen's tabs, home header, home menus, contact popup,
 * message list and mine tab against a test server, and check which screens and web pages each
 * click opens. Before each test, setUp logs the seeded account in through RequestHelper, saves the
 * user the way the login presenter does, waits for the reply and clears the speech manager's
 * singleton. Each test then calls start(), which builds the activity, waits until the home data
 * has loaded and pops the permission request that the screen raises. The helpers read view text,
 * check visibility, take the next started intent and count the recorded requests by path. tearDown
 * takes a started activity down through pause, stop and destroy.
 */
package com.yz.jdd.module.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.beikehaodian.smartshop.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.cashier.CashierActivity;
import com.yz.jdd.module.cashier.result.PaySuccessActivity;
import com.yz.jdd.module.cashier.scanpay.ScanpayActivity;
import com.yz.jdd.module.scan.view.ScanActivity;
import com.yz.jdd.module.scan.view.ScanEvoucherActivity;
import com.yz.jdd.module.settings.SettingsActivity;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.network.request.Request_UserLogin;
import com.yz.jdd.network.response.Response_UserLogin;
import com.yz.jdd.webview.H5BridgeActivity;
import com.yz.jdd.webview.H5BridgeOtherActivity;
import com.yz.jdd.webview.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.math.BigDecimal;
import java.util.List;

import app.fragment.HomeFragment;
import app.util2.SharedPrefs;
import app.voice.SpeechTtsManager;
import dialog.ConfirmDialog;
import presenter.LoginPresenter;
import push.PushMessageHandler;
import server.StubServer;
import testsupport.Cashier;
import testsupport.H5Page;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Records every request it serves; count() and last() read that record, and the tests change
     * its private data to alter later replies.
     */
    private StubServer server;
    private Application app;
    /**
     * Stays null until start() runs, so tearDown skips tests that never built the screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // The account logs in against the stand-in and the app stores the user as its login does.
        Request_UserLogin request = new Request_UserLogin();
        request.setAccount("wangxm");
        request.setPassword("abc12345");
        // A one-slot array lets the anonymous subscriber hand the reply to the polling lambda,
        // because captured locals must be effectively final; a non-null slot marks the login as
        // done.
        Response_Base<?>[] answer = new Response_Base<?>[1];
        RequestHelper.loginUserCallback(new DefaultResponseSubscriber<Response_UserLogin>() {
            @Override
            public void onSuccess(Response_Base<Response_UserLogin> result) {
                // The user is saved before the slot is filled, so the stored user already exists
                // once idleUntil returns.
                LoginPresenter.saveUser(result.getResultObject());
                answer[0] = result;
            }

            @Override
            public void onFail(Response_Base<Response_UserLogin> result) {
            }

            @Override
            public void onNeedLogin(String err) {
            }
        }, request);
        // Keeps waiting until the login callback has run, so every test starts with a logged-in
        // user and a stored session.
        TestServer.idleUntil(() -> answer[0] != null);
        // The singleton's speech thread ended with the previous test's looper reset.
        ReflectionHelpers.setStaticField(SpeechTtsManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Null when start() was never reached, for example when a test fails during its own setup.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() throws InterruptedException {
        // setup() runs the activity through create, start and resume, which fires the home fetches
        // and the permission request.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Waits for three signs that the first load is over: the update-time text, the latest
        // dialog (the pending-sign reminder read later) and the visible auth notice. The
        // next(main) call that follows removes the permission intent, so later next() calls see
        // only the intents that clicks start.
        TestServer.idleUntil(() -> text(R.id.tv_updateTime).length() > 0 && ShadowDialog.getLatestDialog() != null
                && main.findViewById(R.id.rlMarqueeView).getVisibility() == View.VISIBLE);
        // the system's screen asks the user for the phone permission that the screen asked for
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(main).getAction());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return main.findViewById(id).isShown();
    }

    private Intent next(Activity activity) {
        // Removes the intent from the queue, so each call returns the next one in order, and null
        // when no activity was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String page(Intent intent, Class<?> screen) {
        // Checks the target screen and that the page receives the stored session, then returns the
        // URL for the caller to match against the expected route.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(SharedPrefs.getString(app, "sessionId"), intent.getStringExtra("sessionId"));
        return intent.getStringExtra("h5_web_url");
    }

    private long count(String path) {
        // Counts all recorded requests to that path, so a before/after difference shows whether
        // the screen fetched again.
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void tabsSwitchAndHomeHeaderOpensOrders() throws Exception {
        start();
        assertTrue(shown(R.id.tv_receipt_today));
        // Fragment switches are posted to the main looper, so each click is followed by idle()
        // before visibility is checked.
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.tv_my_phone));
        assertTrue(!shown(R.id.tv_receipt_today));
        main.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.listView));
        main.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.tv_receipt_today) && !shown(R.id.listView));

        // Clicking the home header leaves home for the orders tab, which shows because the
        // order-type title appears and the order tab is selected.
        main.findViewById(R.id.cl_head).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.title_order_type));
        assertTrue(!shown(R.id.tv_receipt_today));
        assertTrue(main.findViewById(R.id.tab_order).isSelected());
    }

    @Test
    public void homeShowsTodaysFiguresMenuNoticesAndOpensPages() throws Exception {
        start();
        String session = SharedPrefs.getString(app, "sessionId");
        // The home figures request must carry the stored session in its header.
        assertEquals(session, server.last("newapp/home/queryTodayTradeReportDataNew.do").header("sessionId"));
        // The net receipt is received minus refunded; for example 100.00 and 5.00 must show 95.00.
        // toPlainString keeps the scale and avoids exponent notation.
        BigDecimal received = new BigDecimal(text(R.id.tv_receipt_today));
        BigDecimal refunded = new BigDecimal(text(R.id.tv_refund));
        assertEquals(received.subtract(refunded).toPlainString(), text(R.id.tv_receipt));
        assertTrue(text(R.id.tv_updateTime).matches("数据更新时间: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("上海", text(R.id.top_title));

        // pull to refresh asks again and shows a payment taken meanwhile
        Payments.pay(server, "home-" + System.nanoTime(), "1001", "12.34", "1", "2", System.currentTimeMillis(), "1.00");
        long before = count("newapp/home/queryTodayTradeReportDataNew.do");
        ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab_home")).refreshLayout.autoRefresh();
        // Polls for at most 100 rounds of 100 ms looper time plus 10 ms real time, and stops as
        // soon as one more request is recorded.
        for (int i = 0; i < 100 && count("newapp/home/queryTodayTradeReportDataNew.do") == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(before + 1, count("newapp/home/queryTodayTradeReportDataNew.do"));
        // The request count rises before the reply is shown, so the test waits for the refund text
        // to change before it compares values.
        TestServer.idleUntil(() -> !text(R.id.tv_refund).equals(refunded.toPlainString()));
        // For example, received 100.00 must now read 112.34.
        assertEquals(received.add(new BigDecimal("12.34")).toPlainString(), text(R.id.tv_receipt_today));
        assertEquals(refunded.add(new BigDecimal("1.00")).toPlainString(), text(R.id.tv_refund));

        // the pending-sign reminder
        ConfirmDialog sign = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("待签约提醒", ((TextView) sign.findViewById(R.id.title)).getText().toString());
        // Its right button opens the to-do list page with the session and dismisses the dialog.
        sign.findViewById(R.id.btn_right).performClick();
        assertTrue(page(next(main), H5BridgeActivity.class).contains("vuepages/index.html#/todoList?s=" + session));
        assertTrue(!sign.isShowing());

        // the merchant-auth notice
        assertTrue(text(R.id.marqueeView).startsWith("开通微信、支付宝收款"));
        main.findViewById(R.id.marqueeView).performClick();
        assertTrue(page(next(main), H5BridgeActivity.class).contains("#/storeAuth?s="));
        // no shop waits for auth at the next visit, then one does again: the notice shows again
        JsonObject data = ReflectionHelpers.getField(server, "data");
        // The original list is kept and put back in finally, so the later steps in this test see
        // it again even if the wait fails.
        JsonElement waiting = data.remove("unAuthShopIds");
        data.add("unAuthShopIds", new JsonArray());
        try {
            // Pausing and resuming makes the home screen fetch again, and it hides the notice when
            // the list is empty.
            controller.pause().resume();
            TestServer.idleUntil(() -> main.findViewById(R.id.rlMarqueeView).getVisibility() == View.GONE);
        } finally {
            data.add("unAuthShopIds", waiting);
        }
        controller.pause().resume();
        TestServer.idleUntil(() -> main.findViewById(R.id.rlMarqueeView).getVisibility() == View.VISIBLE);
        assertTrue(shown(R.id.marqueeView));

        // menu grid, news line, banner and store entry from the stored menu config
        GridView grid = main.findViewById(R.id.gridview);
        // The stored menu config yields two grid cells; cell 1 is the member entry.
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds a fresh cell for position 1, which performItemClick then passes with
        // position 1 and id 1.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("会员", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
        grid.performItemClick(cell, 1, 1);
        assertTrue(page(next(main), H5BridgeActivity.class).contains("#/member?s=" + session));
        assertEquals("新功能：语音播报上线", text(R.id.tv_message));
        main.findViewById(R.id.tv_message).performClick();
        assertTrue(page(next(main), H5BridgeActivity.class).contains("#/news?s=" + session));
        assertTrue(shown(R.id.banner_blue_sea));
        ((android.view.ViewGroup) main.findViewById(R.id.banner_blue_sea)).getChildAt(0).performClick();
        assertTrue(page(next(main), H5BridgeOtherActivity.class).contains("#/huabei?s="));
        main.findViewById(R.id.rl_to_order).performClick();
        assertTrue(page(next(main), H5BridgeActivity.class).contains("#/store?s="));

        // the cashier button shows once the app has fetched the cashier shop (app_pay) and its pay types
        TestServer.idleUntil(() -> shown(R.id.btn_scanpay));
        // The shop fetch must name the app_pay use in its body.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("app/config/getPayShopInfo.do") && r.body.contains("app_pay")));
        String shop = SharedPrefs.getString(app, "pref_cash_shopid");
        // The stored pay types depend on the shop picked: "1001" has "7#5#2#", and any other shop
        // has "5#2#".
        assertEquals(shop.equals("1001") ? "7#5#2#" : "5#2#", SharedPrefs.getString(app, "pref_cash_paytypes"));
        assertEquals(2, SharedPrefs.getInt2(app, "pref_cash_shopnum", 0));
        main.findViewById(R.id.btn_scanpay).performClick();
        assertEquals(CashierActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void homeScanButtonAndAddPopupOpenTheScanners() throws Exception {
        start();
        main.findViewById(R.id.iv_scan).performClick();
        Intent scan = next(main);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner learns through the from extra that the home fragment opened it.
        assertEquals("homeFragment", scan.getStringExtra("from"));

        main.findViewById(R.id.iv_add).performClick();
        // The popup is read from the application shadow, because the add button shows it outside
        // the activity's own intent queue.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_2).performClick();
        Intent evoucher = next(main);
        assertEquals(ScanEvoucherActivity.class.getName(), evoucher.getComponent().getClassName());
        // its title picks the market shop: the app fetched the shops to choose from (app_market)
        TestServer.idleUntil(() -> SharedPrefs.getInt2(app, "pref_evoucher_shopnum", 0) == 3);
        // The camera is granted before the scanner is built, so it opens without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Built from the intent that the popup started, so it sees the same extras.
        Activity scanner = Robolectric.buildActivity(ScanEvoucherActivity.class, evoucher).setup().get();
        scanner.findViewById(R.id.top_title).performClick();
        assertEquals(ChooseShopActivity.class.getName(), next(scanner).getComponent().getClassName());
    }

    @Test
    public void contactFetchesTheSalesManagerAndDials() throws Exception {
        start();
        main.findViewById(R.id.kefu).performClick();
        // The contact button first fetches the sales manager, so the popup intent exists only
        // after that reply.
        TestServer.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertNotNull(server.last("newapp/shop/queryBdInfo.do"));
        Intent popupIntent = next(main);
        // The fetched number reaches the popup as an extra.
        assertEquals("13900139000", popupIntent.getStringExtra("salesManagerTel"));

        // The popup is built from the intent the main screen started.
        ActivityPopupWindow popup = Robolectric.buildActivity(ActivityPopupWindow.class, popupIntent).setup().get();
        popup.findViewById(R.id.call_kefu).performClick();
        Intent hotline = next(popup);
        assertEquals(Intent.ACTION_DIAL, hotline.getAction());
        assertEquals("tel:400-000-0000", hotline.getDataString());
        popup.findViewById(R.id.call_salesManager).performClick();
        assertEquals("tel:13900139000", next(popup).getDataString());
        // Touching outside closes the popup.
        popup.findViewById(R.id.touch_outside).performClick();
        assertTrue(popup.isFinishing());

        // without a number the popup opens the manager's page, without either it tells why
        Intent byPage = new Intent(app, ActivityPopupWindow.class).putExtra("router", "vuepages/index.html#/concat");
        popup = Robolectric.buildActivity(ActivityPopupWindow.class, byPage).setup().get();
        popup.findViewById(R.id.call_salesManager).performClick();
        assertTrue(page(next(popup), H5BridgeActivity.class).contains("#/concat?s="));
        // With only the erro extra, the manager button shows that text as a toast.
        Intent none = new Intent(app, ActivityPopupWindow.class).putExtra("erro", "暂无销售经理,请联系客服");
        popup = Robolectric.buildActivity(ActivityPopupWindow.class, none).setup().get();
        popup.findViewById(R.id.call_salesManager).performClick();
        assertEquals("暂无销售经理,请联系客服", ShadowToast.getTextOfLatestToast());

        // Mine's sales-manager row dials the manager straight away
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mineRow("联系销售经理").performClick();
        TestServer.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139000", dial.getDataString());
    }

    @Test
    public void messagesShowTheFetchedCountsAndOpenTheirPages() throws Exception {
        start();
        ListView list = main.findViewById(R.id.listView);
        // The message list has no adapter until its tab is first opened, so the counts load
        // lazily.
        assertNull(list.getAdapter());
        main.findViewById(R.id.tab_message).performClick();
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertNotNull(server.last("app/AppMsg/getCountForNewsCenter.do"));
        // The fetched counts are also stored in prefs as JSON that includes the category titles.
        assertTrue(SharedPrefs.getString(app, "pref_msg_count").contains("系统公告"));

        String[] badges = new String[3];
        // Each row records its badge text, or "-" when the badge is hidden; the expected "3,99+,-"
        // means large counts are capped and the third row has none.
        for (int i = 0; i < 3; i++) {
            TextView badge = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_message_count);
            badges[i] = badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "-";
        }
        assertEquals("3,99+,-", String.join(",", badges));
        // Clicking row 1 opens that category's message list page.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(page(next(main), H5BridgeActivity.class).contains("#/msgList/2?s="));
    }

    @Test
    public void mineShowsTheEmployeeAndOpensItsRows() throws Exception {
        start();
        main.findViewById(R.id.tab_mine).performClick();
        // Waits until the employee info fetched for the tab has filled the phone field.
        TestServer.idleUntil(() -> text(R.id.tv_my_phone).length() > 0);
        assertEquals("王小明", text(R.id.tv_my_job));
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****8000", text(R.id.tv_my_phone));
        assertEquals("2", SharedPrefs.getString(app, "roleId"));

        main.findViewById(R.id.cl_my).performClick();
        // The profile page receives the employee's affiliation name and code in its query.
        assertTrue(page(next(main), H5BridgeActivity.class).contains("#/myDetail?affiliationName=好店餐饮有限公司&code=E1001"));
        mineRow("语音播报").performClick();
        assertEquals(SettingsActivity.class.getName(), next(main).getComponent().getClassName());
        mineRow("收款码管理").performClick();
        assertTrue(page(next(main), H5BridgeActivity.class).contains("#/qrcode?s="));
        mineRow("查看用户协议").performClick();
        Intent agreement = next(main);
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        // The agreement links open as view intents for an external browser, not in the web
        // container.
        assertTrue(agreement.getDataString().startsWith("https://"));
        mineRow("查看隐私协议").performClick();
        assertTrue(next(main).getDataString().endsWith("privacy-policy.html"));
    }

    @Test
    public void mineOpensWhenTheStoredMenuHasNoMineSection() throws Exception {
        // Removes the mine section from the stored menu before start, so the tab must still open,
        // showing no menu rows.
        JsonObject menu = JsonParser.parseString(SharedPrefs.getString(app, "pref_menuinfo")).getAsJsonObject();
        menu.remove("tab3");
        SharedPrefs.putString(app, "pref_menuinfo", menu.toString());
        start();
        main.findViewById(R.id.tab_mine).performClick();
        TestServer.idleUntil(() -> text(R.id.tv_my_phone).length() > 0);
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.ll_mineMenu)).getChildCount());
    }

    private View mineRow(String title) {
        // Finds a mine row by its title text and throws an AssertionError naming the missing
        // title, so a renamed row fails with a clear message.
        LinearLayout rows = main.findViewById(R.id.ll_mineMenu);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_item_mine_menu_txt)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void newPaymentsReachTheOrdersTabAndWebPagesAndPagesReloadTheTabs() throws Exception {
        // A paid 8.00 order is added before start, so the orders tab has data on its first load.
        Payments.pay(server, "new-" + System.nanoTime(), "1001", "8.00", "2", "1", System.currentTimeMillis(), "");
        start();
        main.findViewById(R.id.tab_order).performClick();
        // Gives the orders tab a second of looper time to load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opens the orders page through the router, and the web container is built from the intent
        // it started.
        Router.startWebView(main, "vuepages/index.html#/orders");
        H5BridgeActivity page = Robolectric.buildActivity(H5BridgeActivity.class, next(main)).setup().get();

        long lists = count("newapp/order/getOrderTotalList.do");
        // A simulated push of a new payment must show a toast, reload the order list and tell the
        // open page through a JavaScript event.
        PushMessageHandler.handleMessage(app, "501", "好店收款8元", 3, "1", "八元");
        TestServer.idleUntil(() -> "您有新订单!".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.idleUntil(() -> count("newapp/order/getOrderTotalList.do") > lists);
        assertEquals("javascript:AppUtil.trigger(AppUtil.EVENTS.NEW_ORDER_EVENT);", H5Page.lastLoaded(page));

        long reloads = count("newapp/order/getOrderTotalList.do");
        // The page's updateNativePage call with orderPage reloads the order list, and with
        // newsPage it reloads the message counts.
        H5Page.call(page, "updateNativePage", "{\"page\":\"orderPage\"}");
        TestServer.idleUntil(() -> count("newapp/order/getOrderTotalList.do") > reloads);
        long counts = count("app/AppMsg/getCountForNewsCenter.do");
        H5Page.call(page, "updateNativePage", "{\"page\":\"newsPage\"}");
        TestServer.idleUntil(() -> count("app/AppMsg/getCountForNewsCenter.do") > counts);
    }

    /** The user answers the main screen's request for the phone permission. */
    private void answerPhonePermission(boolean allow) {
        // The last request must ask for the phone state first. The app shadow grants it only when
        // allowed, so later permission checks agree with the result passed in.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** A bar-code payment at the cashier, then its success screen. */
    private void payAtTheCashier(String amount) throws Exception {
        // An order of type "1" for the given amount, passed to the bar-code pay screen as its
        // extra.
        Request_Pay pay = new Request_Pay();
        pay.setOrderType("1");
        pay.setTotalAmount(amount);
        ScanpayActivity scan = Robolectric.buildActivity(ScanpayActivity.class,
                new Intent(app, ScanpayActivity.class).putExtra("intent_order_from", pay)).setup().get();
        // Feeds a payment code to the scanner, which pays and then starts the success screen.
        Cashier.showCode(scan, "284563927351846627");
        // The success intent is read from the application shadow once the payment reply has
        // arrived.
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(PaySuccessActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void mainScreenAsksForThePhonePermissionThatPaymentAnnouncementsNeed() throws Exception {
        Cashier.shop("1001", "好店·人民广场店", "7#5#2#");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The synthesizer keeps its spoken list across builds, so only entries added after this
        // baseline count.
        int before = SpeechSynthesizer.getInstance().spokenTexts().size();
        start();
        answerPhonePermission(false);
        payAtTheCashier("6.5");
        // The first activity is torn down here; start() then replaces the controller, so tearDown
        // handles the second one.
        controller.pause().stop().destroy();

        start();
        answerPhonePermission(true);
        payAtTheCashier("7.5");
        TestServer.idleUntil(() -> SpeechSynthesizer.getInstance().spokenTexts().size() > before);
        List<String> spoken = SpeechSynthesizer.getInstance().spokenTexts();
        // Only one new entry, for the 7.50 payment made after the permission was allowed, so the
        // 6.5 payment under a refused permission added nothing. The amount is spoken with two
        // decimals.
        assertEquals("[支付宝收款成功7.50园]", spoken.subList(before, spoken.size()).toString());
    }
}
