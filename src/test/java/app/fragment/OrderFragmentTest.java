/*
 * Drives the orders tab of the main screen against a seeded test server, one long scenario in
 * which each step builds on the state the previous one left. Payments are seeded by day and pay
 * type, then the test checks the cashier day groups and their totals, paging inside a day and
 * across days, the detail page, pull-to-refresh, and the popup that switches to other order types,
 * including a refused QR payment. Each wait polls until the adapter reaches the expected shape,
 * because the requests answer asynchronously.
 */
package app.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.main.MainActivity;
import com.yz.jdd.module.cashier.scanpay.PaymentCodeActivity;
import com.yz.jdd.module.main.Payments;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.network.response.Response_CashierOrderList;
import com.yz.jdd.webview.H5BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import server.Pay;
import server.StubServer;
import testsupport.Cashier;
import testsupport.TestServer;

import static com.yz.jdd.module.main.Payments.day;
import static com.yz.jdd.module.main.Payments.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {

    /**
     * Reads a row's text view as a string so that whole rows can be compared in one assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersTabListsCashierDaysWithDetailsPagesOtherTypesAndOpensDetail() throws Exception {
        // The returned server records every request, and later steps read the last one sent to a
        // path through last(...).
        StubServer server = Payments.login();
        // The first argument of day picks the day group a payment falls in: the assertions on
        // groups 0, 1 and 10 match day 0, 1 and 10.
        pay(server, "T1", "1001", "10", "0", "1", day(0, 1), "");
        pay(server, "T6", "1001", "6", "6", "1", day(0, 2), "");
        // Twelve receipts of 1.5 yesterday, the last of them with a later refund of 1.5, give the
        // totals checked below: 12 × 1.5 = 18.00, and 1 refund of 1.50.
        for (int i = 0; i < 12; i++) {
            pay(server, "Y" + i, "1001", "1.5", "0", i == 11 ? "2" : "1", day(1, i), i == 11 ? "1.5" : "");
        }
        // Days 2 to 10 add nine more groups, so days 0 to 10 make 11, one more than the first page
        // shows.
        for (int d = 2; d <= 10; d++) {
            pay(server, "D" + d, "1001", "3", "2", "1", day(d, 5), "");
        }
        // The extra orderType property keeps this order out of the cashier days and puts it in the
        // type-2 list checked at the end.
        pay(server, "P1", "1001", "66", "2", "1", day(0, 4), "").addProperty("orderType", "2");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_order).performClick();
        OrderFragment tab = (OrderFragment) activity.getSupportFragmentManager().findFragmentByTag("tab_order");
        ExpandableListView days = tab.cashierList;
        // The first page holds 10 day groups, and today's group is already expanded with rows once
        // it loads.
        TestServer.idleUntil(() -> days.getExpandableListAdapter() != null && days.getExpandableListAdapter().getGroupCount() == 10
                && days.isGroupExpanded(0) && days.getExpandableListAdapter().getChildrenCount(0) > 0);
        ExpandableListAdapter adapter = days.getExpandableListAdapter();
        // The first group header shows today's date followed by the today label.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 今天", text(adapter.getGroupView(0, true, null, days), R.id.date_tv));
        // A recycled row takes the order's pay icon: none for pay type 6 after T1's WeChat icon.
        View recycled = adapter.getChildView(0, 1, false, null, days);
        // Child 1 is T1 and child 0 is T6. Passing T1's row back as convertView checks that its
        // icon is cleared, not carried over.
        assertNotNull(recycled.findViewById(R.id.paytype_image).getBackground());
        assertNull(adapter.getChildView(0, 0, false, recycled, days).findViewById(R.id.paytype_image).getBackground());
        // Yesterday: 12 receipts, one of them refunded later.
        View yesterday = adapter.getGroupView(1, false, null, days);
        assertEquals("12 18.00 1 1.50", text(yesterday, R.id.receiptCnt_tv) + " " + text(yesterday, R.id.receiptAmt_tv) + " "
                + text(yesterday, R.id.refundCnt_tv) + " " + text(yesterday, R.id.refundAmt_tv));

        // Expanding yesterday loads its first 10 transactions, "load more" the other 3; a row opens its detail.
        days.performItemClick(yesterday, days.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        // The 13 rows of yesterday are its 12 receipts plus one row for the refund, and the first
        // page brings 10 of them.
        TestServer.idleUntil(() -> adapter.getChildrenCount(1) == 10);
        // The transaction request for a day starts at day(1, 0), the same value that was used to
        // seed that day.
        assertEquals(String.valueOf(day(1, 0)), server.last("newapp/order/getLiuShuiList.do").json().get("startTime").getAsString());
        assertTrue(!days.isGroupExpanded(0) && days.isGroupExpanded(1));
        // The refund row sorts first and shows a negative amount.
        assertEquals("-1.50", text(adapter.getChildView(1, 0, false, null, days), R.id.money_tv));
        View last = adapter.getChildView(1, 9, true, null, days);
        // Only the last loaded child, passed with isLastChild true, carries the load-more button.
        assertEquals(View.VISIBLE, last.findViewById(R.id.load_more).getVisibility());
        last.findViewById(R.id.load_more).performClick();
        TestServer.idleUntil(() -> adapter.getChildrenCount(1) == 13);
        // The second call asks for page 2 of the same day.
        assertEquals("2", server.last("newapp/order/getLiuShuiList.do").json().get("currentPage").getAsString());
        adapter.getChildView(1, 1, false, null, days).findViewById(R.id.othr_layout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5BridgeActivity.class.getName(), detail.getComponent().getClassName());
        // Child 1 is the refunded receipt Y11. Its detail opens in the web page with its order id,
        // order type 0 and the shop.
        assertTrue(detail.getStringExtra("h5_web_url").contains("orderDetails?orderId=Y11&orderType=0&shopId=1001"));

        // Load more brings the 11th day; pulling refreshes from the first page with today's new receipt.
        tab.cashierRefresh.autoLoadMore();
        // Advances the main looper so that the callbacks autoLoadMore posts with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.idleUntil(() -> adapter.getGroupCount() > 10);
        // The eleventh group loaded by paging is day 10, the oldest seeded day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(day(10, 0))), ((Response_CashierOrderList.PageDataBean) adapter.getGroup(10)).getDate());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Today's receipt count before T4, so the refresh can be shown to take in the new payment.
        int receipts = Integer.parseInt(text(adapter.getGroupView(0, true, null, days), R.id.receiptCnt_tv));
        pay(server, "T4", "1001", "2", "0", "1", day(0, 6), "");
        tab.cashierRefresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A refresh goes back to 10 groups instead of appending, and today's count grows by one.
        TestServer.idleUntil(() -> adapter.getGroupCount() == 10
                && text(adapter.getGroupView(0, true, null, days), R.id.receiptCnt_tv).equals(String.valueOf(receipts + 1)));

        // The type popup: POS点餐 asks for type "2", 外卖订单 for "3" and shows the empty state.
        activity.findViewById(R.id.title_order_type).performClick();
        // Popup positions 1, 2 and 3 map to orderType 2, 3 and 4 in the list request.
        ListView types = tab.popupWindow.getContentView().findViewById(R.id.ordertype_list);
        types.performItemClick(null, 1, 1);
        TestServer.idleUntil(() -> tab.expandList.getExpandableListAdapter() != null
                && tab.expandList.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("2", server.last("newapp/order/queryTradeOrderList4App.do").json().get("orderType").getAsString());
        // P1's 66 is the only type-2 order, shown formatted to two decimals.
        assertEquals("66.00", text(tab.expandList.getExpandableListAdapter().getChildView(0, 0, true, null, tab.expandList), R.id.money_tv));
        activity.findViewById(R.id.title_order_type).performClick();
        types.performItemClick(null, 2, 2);
        TestServer.idleUntil(() -> tab.expandList.getExpandableListAdapter().getGroupCount() == 0);
        assertEquals("3", server.last("newapp/order/queryTradeOrderList4App.do").json().get("orderType").getAsString());
        // Type 3 has no seeded orders, so the list is empty and the no-data layout shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata_layout).getVisibility());

        // 异常订单 lists the failed payments, such as a QR-code order the customer refused.
        Cashier.shop("1001", "好店·人民广场店", "7#5#2#");
        Request_Pay qr = new Request_Pay();
        qr.setOrderType("1");
        qr.setTotalAmount("9.87");
        // Opening the payment-code screen with this order sends the qrPay request that the next
        // line waits for.
        Robolectric.buildActivity(PaymentCodeActivity.class, new Intent(activity, PaymentCodeActivity.class).putExtra("intent_order_from", qr)).setup();
        TestServer.idleUntil(() -> server.last("newapp/pay/qrPay.do") != null && server.last("newapp/pay/qrPay.do").body.contains("9.87"));
        // The refused customer payment turns this QR order into a failed one, which the type-4
        // list then shows.
        Pay.customerPay(server, server.last("newapp/pay/qrPay.do").json().get("clientOrderId").getAsString(), "", false);
        activity.findViewById(R.id.title_order_type).performClick();
        types.performItemClick(null, 3, 3);
        TestServer.idleUntil(() -> tab.expandList.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("4", server.last("newapp/order/queryTradeOrderList4App.do").json().get("orderType").getAsString());
        assertEquals("9.87", text(tab.expandList.getExpandableListAdapter().getChildView(0, 0, true, null, tab.expandList), R.id.money_tv));
    }
}
