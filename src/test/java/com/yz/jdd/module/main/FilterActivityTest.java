/*
 * Exercises the order filter screen through Robolectric: each test opens it with the intent the
 * main screen's filter button fires, then either sets its choices and checks what the filtered
 * list receives, or checks how the time range picker refuses bad ranges. Chooser screens started
 * for a result are run by hand in choose, which hands their result back to the filter, and the
 * operator popup is reached through the application's latest popup window. The range is picked in
 * two steps, start then end, each confirmed with tv_finish, and the picker's title shows which
 * step is active.
 */
package com.yz.jdd.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.main.entity.FilterParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util2.SharedPrefs;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /** The intent the orders tab opens the filter with, once the tab has kept the filter's options. */
    private static Intent filterIntent() throws Exception {
        Payments.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button is pressed only after MainActivity has stored the filter options under
        // order_condition.
        TestServer.idleUntil(() -> !SharedPrefs.getString(main, "order_condition").isEmpty());
        main.findViewById(R.id.filtrate).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs the chooser the filter started, lets the user act on it, and hands its result back. */
    private static void choose(Activity filter, Class<? extends Activity> screen, ChooserAction action) throws Exception {
        // Takes the next intent started for a result, so the click that opens the chooser must
        // come just before this call; the class check catches a click that opened another screen.
        Intent started = shadowOf(filter).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(screen, started).setup().get();
        action.act(chooser);
        // receiveResult delivers the chooser's result code and intent to the filter as its
        // activity result.
        shadowOf(filter).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * Lets the chooser lambdas throw checked exceptions.
     */
    interface ChooserAction {
        void act(Activity chooser) throws Exception;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags a picker wheel down as far as it goes: its earliest value. */
    private static void earliest(Activity activity, int wheel) {
        // Picks the wheel-th child of the picker container; the tests use wheels 0 to 2.
        View view = ((ViewGroup) activity.findViewById(R.id.timepicker)).getChildAt(wheel);
        // Down at y 0, a move to y 100000 one second later and the lift at two seconds drag the
        // wheel far past its height, so it comes to rest on its first value.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 0, 100000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 100000, 0));
    }

    @Test
    public void filterTakesTimeTypesShopDeviceAndOperatorToTheFilteredList() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent()).setup().get();
        // The filter fetches devices and operators itself and is ready once order_condition_sn is
        // stored.
        TestServer.idleUntil(() -> !SharedPrefs.getString(filter, "order_condition_sn").isEmpty());
        assertTrue(SharedPrefs.getString(filter, "order_condition_sn").contains("赵宇"));
        assertEquals("收银订单", text(filter, R.id.top_title));
        int[] grids = {R.id.business_gridview, R.id.paytype_gridview, R.id.orderstate_gridview, R.id.ordersource_gridview};
        for (int i = 0; i < grids.length; i++) {
            ((AdapterView<?>) filter.findViewById(grids[i])).performItemClick(null, i % 2, i % 2);
        }
        filter.findViewById(R.id.shop_range_tv).performClick();
        choose(filter, ChooseShopActivity.class, shops -> {
            ExpandableListView list = shops.findViewById(R.id.expand_list);
            TestServer.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
            // Group 0, child 1 is shop 1002.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
        });
        filter.findViewById(R.id.devices_range_tv).performClick();
        choose(filter, ChooseDeviceSNActivity.class, devices ->
                ((AdapterView<?>) devices.findViewById(R.id.listView)).performItemClick(null, 0, 0));
        filter.findViewById(R.id.people_range_tv).performClick();
        // Confirming the popup without turning its wheel takes the first operator, u1001.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.printer_popup_yes).performClick();
        // The range: the start picker's today 00:00, then the end picker's now.
        filter.findViewById(R.id.date_tv).performClick();
        // The first tv_finish keeps the start picker's default and moves the title to the end
        // step.
        filter.findViewById(R.id.tv_finish).performClick();
        assertEquals("结束时间", text(filter, R.id.tv_title));
        filter.findViewById(R.id.tv_finish).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("好店·徐家汇店 前台收款码:Q1001 王小明", text(filter, R.id.shop_range_tv) + " "
                + text(filter, R.id.devices_range_tv) + " " + text(filter, R.id.people_range_tv));
        // 29 characters cover the start date and 00:00 (16), the separator with its spaces (3) and
        // the end date (10); the end's clock time follows the moment of the run and is checked
        // against the params instead.
        assertEquals(today + " 00:00 至 " + today, text(filter, R.id.date_tv).substring(0, 29));

        filter.findViewById(R.id.sure_tv).performClick();
        Intent list = shadowOf(filter).getNextStartedActivity();
        assertEquals(FilterOrderListActivity.class.getName(), list.getComponent().getClassName());
        FilterParams p = (FilterParams) list.getSerializableExtra("filterParams");
        // Title, orderType 1, the four grid picks, shop 1002, device Q1001, operator u1001 and the
        // start at today 00:00.
        assertEquals("收银订单 1 1 2 1 2 1002 Q1001 u1001 " + today + " 00:00", list.getStringExtra("isCashList") + " "
                + list.getStringExtra("orderType") + " " + p.getBizType() + " " + p.getPayType() + " " + p.getOrderStatus() + " "
                + p.getOrderSource() + " " + p.getShopId() + " " + p.getDeviceId() + " " + p.getOperatorId() + " " + p.getStartTime());
        // From index 19, past the start and the separator, the label holds exactly the end time
        // the params carry.
        assertEquals(text(filter, R.id.date_tv).substring(19), p.getEndTime());
    }

    @Test
    public void timePickerRefusesStartAfterNowEndBeforeStartAndMoreThan31Days() throws Exception {
        Intent intent = filterIntent();
        // The account was made "later" than the device's clock shows (the server's clock is ahead).
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "roleTime", String.valueOf(System.currentTimeMillis() + 7200000L));
        FilterActivity ahead = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        ahead.findViewById(R.id.date_tv).performClick();
        // The start offered here lies after now, so confirming it shows the toast and keeps the
        // start step open.
        ahead.findViewById(R.id.tv_finish).performClick();
        assertEquals("开始时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals("开始时间", text(ahead, R.id.tv_title));

        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "roleTime", "0");
        // The same intent is reused for a fresh screen, now with roleTime 0.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        filter.findViewById(R.id.date_tv).performClick();
        filter.findViewById(R.id.tv_finish).performClick();
        // The first finish accepted the start, so these wheels belong to the end picker; all three
        // at their earliest values put the end before the start.
        for (int wheel = 0; wheel < 3; wheel++) {
            earliest(filter, wheel);
        }
        filter.findViewById(R.id.tv_finish).performClick();
        assertEquals("开始时间需小于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals("结束时间", text(filter, R.id.tv_title));
        // Cancel closes the picker, so the next click begins again at the start step.
        filter.findViewById(R.id.tv_cancel).performClick();

        filter.findViewById(R.id.date_tv).performClick();
        // These are the start wheels; the check below relies on their earliest start lying more
        // than 31 days before the end the picker then offers.
        for (int wheel = 0; wheel < 3; wheel++) {
            earliest(filter, wheel);
        }
        filter.findViewById(R.id.tv_finish).performClick();
        // The first finish accepts the start, the second tries the default end.
        filter.findViewById(R.id.tv_finish).performClick();
        assertEquals("时间跨度不可超过31天", ShadowToast.getTextOfLatestToast());
        assertEquals("结束时间", text(filter, R.id.tv_title));
    }

    @Test
    public void operatorPopupConfirmsTheOperatorItShows() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent()).setup().get();
        TestServer.idleUntil(() -> !SharedPrefs.getString(filter, "order_condition_sn").isEmpty());
        filter.findViewById(R.id.people_range_tv).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Once laid out, a finger drags the wheel up a few operators.
        shadowOf(Looper.getMainLooper()).idle();
        NumberPicker picker = popup.findViewById(R.id.printer_popup_numberPicker);
        // A drag from y 150 up to y -100 moves the wheel forward past the first operator.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 150, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 160, -100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 160, -100, 0));
        // getValue gives the index of the current entry, which the displayed names array turns
        // into the shown text.
        String shown = picker.getDisplayedValues()[picker.getValue()];
        assertNotEquals("王小明", shown);
        popup.findViewById(R.id.printer_popup_yes).performClick();
        assertEquals(shown, text(filter, R.id.people_range_tv));

        // Reopened, the popup shows the first operator, which a confirm takes.
        filter.findViewById(R.id.people_range_tv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.printer_popup_yes).performClick();
        assertEquals("王小明", text(filter, R.id.people_range_tv));
    }
}
