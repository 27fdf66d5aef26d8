/*
 * Checks the filtered order list screen against payments seeded on the stub server: opened with
 * FilterParams as the filter screen sends them, it must pass the filters to the server, show
 * totals over a paged flow of rows, reload on refresh and open an order's detail. open and
 * receiptsToday both build the screen straight from an intent; the first targets one day 100 days
 * ago, the second today with every filter set. The second test pays through the scan screen and
 * reads the totals the list shows for all pay types and for WeChat alone.
 */
package com.yz.jdd.module.main;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yz.jdd.module.cashier.scanpay.ScanpayActivity;
import com.yz.jdd.module.main.entity.FilterBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yz.jdd.module.main.entity.FilterParams;
import com.yz.jdd.network.request.Request_Pay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import app.util2.SharedPrefs;
import server.StubServer;
import testsupport.Cashier;
import testsupport.TestServer;

import static com.yz.jdd.module.main.Payments.day;
import static com.yz.jdd.module.main.Payments.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterOrderListActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list as the filter starts it: 徐家汇店, 支付宝, the whole day 100 days ago (no other test's payments). */
    private static FilterOrderListActivity open(String title, String orderType) {
        FilterParams params = new FilterParams();
        // day(100, 0) is the start of that day, the same value the request's startTime is later
        // compared with.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(day(100, 0)));
        params.setStartTime(day + " 00:00");
        params.setEndTime(day + " 23:59");
        params.setShopId("1002");
        params.setPayType("2");
        Intent intent = new Intent().putExtra("isCashList", title).putExtra("orderType", orderType).putExtra("filterParams", params);
        return Robolectric.buildActivity(FilterOrderListActivity.class, intent).setup().get();
    }

    @Test
    public void filteredListShowsTheFiltersTotalsAndFlowPagedRefreshedAndOpensDetail() throws Exception {
        StubServer server = Payments.login();
        // Eleven matching payments of 2 at shop 1002, each at its own offset i within the day.
        for (int i = 1; i <= 11; i++) {
            pay(server, "F" + i, "1002", "2", "2", "1", day(100, i), "");
        }
        // F12 pays 5 and is the only payment with a refund, 5, as its last argument.
        pay(server, "F12", "1002", "5", "2", "2", day(100, 12), "5");
        // X1 is at another shop, X2 differs in the fifth argument and X3 falls on a different day;
        // none may be counted.
        pay(server, "X1", "1001", "9", "2", "1", day(100, 13), "");
        pay(server, "X2", "1002", "9", "0", "1", day(100, 14), "");
        pay(server, "X3", "1002", "9", "2", "1", day(101, 1), "");

        FilterOrderListActivity list = open("收银订单", "1");
        ExpandableListView flow = list.findViewById(R.id.cashier_order_expand_list);
        // The first page holds 10 rows although more match.
        TestServer.idleUntil(() -> flow.getExpandableListAdapter() != null && flow.getExpandableListAdapter().getChildrenCount(0) == 10);
        JsonObject asked = server.last("newapp/order/getOrderLiuShuiList.do").json();
        assertEquals("1002 2 " + day(100, 0), asked.get("shopId").getAsString() + " " + asked.get("payType").getAsString()
                + " " + asked.get("startTime").getAsString());
        ExpandableListAdapter adapter = flow.getExpandableListAdapter();
        View totals = adapter.getGroupView(0, true, null, flow);
        // 11 payments of 2.00 plus F12's 5.00 give 12 receipts for 27.00; F12's refund adds 1
        // refund of 5.00.
        assertEquals("12 27.00 1 5.00", text(totals, R.id.receiptCnt_tv) + " " + text(totals, R.id.receiptAmt_tv) + " "
                + text(totals, R.id.refundCnt_tv) + " " + text(totals, R.id.refundAmt_tv));
        // The single totals group is expanded without a tap.
        assertTrue(flow.isGroupExpanded(0));

        // "Load more" under the last row brings the other 3 rows; a refresh starts again with a new one.
        adapter.getChildView(0, 9, true, null, flow).findViewById(R.id.load_more).performClick();
        TestServer.idleUntil(() -> adapter.getChildrenCount(0) == 13);
        // F13 is later than every other payment of that day.
        pay(server, "F13", "1002", "1", "2", "1", day(100, 15), "");
        ((SmartRefreshLayout) list.findViewById(R.id.srl_cashier_order)).autoRefresh();
        // Advances the looper a second so the refresh started by autoRefresh runs its load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.idleUntil(() -> "13".equals(text(adapter.getGroupView(0, true, null, flow), R.id.receiptCnt_tv)));
        // 13 receipts now, yet the refresh drops the loaded pages and is back to one page of 10
        // rows.
        assertEquals(10, adapter.getChildrenCount(0));

        // Row 0 is F13, the newest payment, so the flow lists the latest first.
        adapter.getChildView(0, 0, false, null, flow).findViewById(R.id.othr_layout).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertTrue(detail.getStringExtra("h5_web_url").contains("orderDetails?orderId=F13&orderType=0&shopId=1002"));

        // The other lists: POS orders of the filter, by day; a row opens its detail.
        pay(server, "P1", "1002", "30", "2", "1", day(100, 16), "").addProperty("orderType", "2");
        pay(server, "P2", "1001", "40", "2", "1", day(100, 17), "").addProperty("orderType", "2");
        FilterOrderListActivity pos = open("POS点餐", "2");
        ExpandableListView orders = pos.findViewById(R.id.expand_list);
        TestServer.idleUntil(() -> orders.getExpandableListAdapter() != null && orders.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, orders.getExpandableListAdapter().getChildrenCount(0));
        // The POS list passes its orderType 2 to the server.
        assertEquals("2", server.last("newapp/order/queryTradeOrderList4App.do").json().get("orderType").getAsString());
        orders.performItemClick(null, orders.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertTrue(shadowOf(pos).getNextStartedActivity().getStringExtra("h5_web_url").contains("orderId=P1&orderType=2&shopId=1002"));
    }

    /** Today's cashier receipts at 徐家汇店 taken on the seed's register by its account, as the list's totals show them. */
    private static String receiptsToday(String payType) throws Exception {
        FilterParams params = new FilterParams();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        params.setStartTime(today + " 00:00");
        params.setEndTime(today + " 23:59");
        params.setShopId("1002");
        params.setPayType(payType);
        params.setBizType("1");
        params.setOrderSource("1");
        params.setDeviceId("JYB0001");
        params.setOperatorId("u1001");
        Intent intent = new Intent().putExtra("isCashList", "收银订单").putExtra("orderType", "1").putExtra("filterParams", params);
        ExpandableListView flow = Robolectric.buildActivity(FilterOrderListActivity.class, intent).setup().get().findViewById(R.id.cashier_order_expand_list);
        // Waits for the first row, then returns group 0's receipt count and amount as one string.
        TestServer.idleUntil(() -> flow.getExpandableListAdapter() != null && flow.getExpandableListAdapter().getChildrenCount(0) > 0);
        View totals = flow.getExpandableListAdapter().getGroupView(0, true, null, flow);
        return text(totals, R.id.receiptCnt_tv) + " " + text(totals, R.id.receiptAmt_tv);
    }

    @Test
    public void cashierPaymentsAreFoundByWeChatAndByTheirOperatorDeviceAndSource() throws Exception {
        StubServer server = Payments.login();
        // MainActivity is started only to store the filter options and the cashier shop in the
        // preferences.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.idleUntil(() -> !SharedPrefs.getString(RuntimeEnvironment.getApplication(), "order_condition").isEmpty()
                && !SharedPrefs.getString(RuntimeEnvironment.getApplication(), "pref_cash_shopid").isEmpty());
        FilterBean options = new Gson().fromJson(SharedPrefs.getString(RuntimeEnvironment.getApplication(), "order_condition"), FilterBean.class);
        // The WeChat id is looked up by name among the stored pay type options, not written into
        // the test.
        String weChat = options.getPayType().stream().filter(o -> "微信".equals(o.getName())).findFirst().get().getId();

        // The register takes a WeChat and an Alipay payment at 徐家汇店; another WeChat payment there came from elsewhere.
        Cashier.shop("1002", "好店·徐家汇店", "5#2#");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Each code runs its own scan screen; the code starting with 1 pays 3.21, the other 4.32.
        for (String code : new String[]{"134563927351846627", "284563927351846627"}) {
            Request_Pay pay = new Request_Pay();
            pay.setOrderType("1");
            pay.setTotalAmount(code.startsWith("1") ? "3.21" : "4.32");
            ActivityController<ScanpayActivity> scan = Robolectric.buildActivity(ScanpayActivity.class, new Intent().putExtra("intent_order_from", pay)).setup();
            Cashier.showCode(scan.get(), code);
            // Waits for the bar-pay request carrying this code, so the second round cannot pass on
            // the first round's request.
            TestServer.idleUntil(() -> server.last("newapp/pay/barPay.do") != null && server.last("newapp/pay/barPay.do").body.contains(code));
            // Each scan screen is torn down before the next one is built.
            scan.pause().stop().destroy();
        }
        // A WeChat payment of 5.43 recorded straight on the server, with a unique id from
        // nanoTime; neither total may include it.
        pay(server, "W" + System.nanoTime(), "1002", "5.43", "5", "1", System.currentTimeMillis(), "");

        // 3.21 + 4.32 = 7.53 over the 2 register payments, with the 5.43 payment left out.
        assertEquals("2 7.53", receiptsToday(""));
        // Only the 3.21 payment is counted under WeChat.
        assertEquals("1 3.21", receiptsToday(weChat));
    }
}
