/*
 * Drives the shop chooser screen through Robolectric against a stub server, in each way it is
 * opened: with a preselected shop id, as the paying-shop picker, as the e-voucher picker, and with
 * a search typed before any shops arrive. open stores the screen's list view in the shared field
 * list, which tap and row then read, so both act on the most recently opened screen. Each mode
 * checks which endpoint was called and what result or saved setting a tap produces.
 */
package com.yz.jdd.module.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.google.gson.JsonObject;
import com.yz.jdd.module.main.entity.ShopListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.util2.SharedPrefs;
import server.StubServer;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseShopActivityTest {

    private ExpandableListView list;

    /**
     * setup runs create, start and resume; the shops arrive asynchronously from the stub server,
     * so the wait holds until the adapter exists and has at least one city group.
     */
    private Activity open(Intent intent) throws Exception {
        Activity chooser = Robolectric.buildActivity(ChooseShopActivity.class, intent).setup().get();
        list = chooser.findViewById(R.id.expand_list);
        TestServer.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        return chooser;
    }

    /**
     * performItemClick expects a flat position over the expanded list, so the group and child pair
     * is packed and converted first; the child index is passed as the id.
     */
    private void tap(int group, int child) {
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
    }

    /**
     * Renders one child row and encodes its state as text: a "hidden " prefix when allshop_layout
     * is not visible and a " ✓" suffix when select_img is visible.
     */
    private String row(int group, int child) {
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        TextView name = row.findViewById(R.id.shop_name_tv);
        return (row.findViewById(R.id.allshop_layout).getVisibility() == View.VISIBLE ? "" : "hidden ") + name.getText()
                + (row.findViewById(R.id.select_img).getVisibility() == View.VISIBLE ? " ✓" : "");
    }

    @Test
    public void shopChooserGroupsByCitySearchesAndAnswersEachCaller() throws Exception {
        StubServer server = Payments.login();
        // Filter mode: the given shop checked, search hides the others, a tap returns 2001.
        Activity filter = open(new Intent().putExtra("shopId", "1002"));
        assertTrue(server.last("newapp/order/shopList.do") != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("上海 杭州", ((TextView) adapter.getGroupView(0, true, null, list).findViewById(R.id.city_tv)).getText() + " "
                + ((TextView) adapter.getGroupView(1, true, null, list).findViewById(R.id.city_tv)).getText());
        // Shop 1002 was passed in, so the second row of the first city group carries the check
        // mark.
        assertEquals("好店·人民广场店|好店·徐家汇店 ✓|好店·西湖店", row(0, 0) + "|" + row(0, 1) + "|" + row(1, 0));
        ((EditText) filter.findViewById(R.id.search_et)).setText("西湖");
        // The search hides rows instead of removing them, so the same group and child positions
        // still address the same shops.
        assertEquals("hidden 好店·人民广场店|hidden 好店·徐家汇店|好店·西湖店", row(0, 0) + "|" + row(0, 1) + "|" + row(1, 0));
        // With both of its shops hidden, the first group's city header is hidden too.
        assertEquals(View.GONE, adapter.getGroupView(0, true, null, list).findViewById(R.id.city_tv).getVisibility());
        tap(1, 0);
        assertEquals(2001, shadowOf(filter).getResultCode());
        assertEquals("1003 好店·西湖店", shadowOf(filter).getResultIntent().getStringExtra("shopId") + " "
                + shadowOf(filter).getResultIntent().getStringExtra("shopName"));

        // Cashier mode (the paying shops): a tap returns 2002 with the shop.
        Activity cashier = open(new Intent().putExtra("isSettingsActivity", true).putExtra("shopPayList", "shopPayList"));
        assertTrue(server.last("newapp/shop/getShopSelectForPay.do") != null);
        tap(0, 0);
        // This mode answers 2002 and carries the whole shop bean as a Serializable extra instead
        // of separate strings.
        assertEquals(2002, shadowOf(cashier).getResultCode());
        ShopListItem.ResultObjectBean.PageDataBean.ShopsBean shop = (ShopListItem.ResultObjectBean.PageDataBean.ShopsBean)
                shadowOf(cashier).getResultIntent().getSerializableExtra("shopsBean");
        assertEquals("1001", shop.getShopId());

        // E-voucher mode: the shop becomes the market shop on the server and in the settings.
        Activity voucher = open(new Intent().putExtra("from", "ScanEvoucherActivity"));
        assertTrue(server.last("newapp/shop/getShopSelectForMarket.do") != null);
        tap(0, 1);
        // Waiting for the screen to finish lets the save request and the preference writes happen
        // before they are checked.
        TestServer.idleUntil(voucher::isFinishing);
        JsonObject saved = server.last("app/config/saveAndUpdateCommonConfig.do").json();
        assertEquals("app_market 1002", saved.get("type").getAsString() + " " + saved.get("shopId").getAsString());
        assertEquals("1002 好店·徐家汇店", SharedPrefs.getString(voucher, "pref_evoucher_shopid") + " "
                + SharedPrefs.getString(voucher, "pref_evoucher_shopname"));

        // A search typed before the shops arrive: the list still shows them when they come.
        ActivityController<ChooseShopActivity> early = Robolectric.buildActivity(ChooseShopActivity.class, new Intent()).create();
        ((EditText) early.get().findViewById(R.id.search_et)).setText("店");
        ExpandableListView shops = early.get().findViewById(R.id.expand_list);
        // After create alone the adapter exists but has no groups, so the search text was typed
        // before any shops loaded.
        assertEquals(0, shops.getExpandableListAdapter().getGroupCount());
        early.start().resume();
        // Once started and resumed, both city groups must still appear despite the earlier search
        // text.
        TestServer.idleUntil(() -> shops.getExpandableListAdapter().getGroupCount() == 2);
    }
}
