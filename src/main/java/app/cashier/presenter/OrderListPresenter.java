package app.cashier.presenter;

import app.adapter.OrderListAdapter;
import app.adapter.OrderListAdapter2;

/**
 * 筛选后的订单
 */

public interface OrderListPresenter {

    /**
     * Adapter of the filtered other orders, built once.
     */
    OrderListAdapter2 getAdapter();

    /**
     * Adapter of the filtered cashier flow: a single group holding the totals and the flow rows.
     */
    OrderListAdapter getCashAdapter();

    /**
     * shopPos picks the group and curPos the row inside it. isCash reads from the cashier flow
     * list instead of the other orders.
     */
    void openOrderDetail(int shopPos, int curPos, boolean isCash, String orderType);

    /**
     * isRefresh starts again at page 1 and replaces the list. Otherwise the page after the last
     * one answered is appended.
     */
    void loadOrderList(boolean isRefresh, String bizType, String payType, String orderStatus, String orderSource,
                       String shopId, String startTime, String endTime, String orderType, String deviceId, String operatorId);

    void loadCashierOrderList(boolean isRefresh, String bizType, String payType, String orderStatus, String orderSource,
                              String shopId, String startTime, String endTime, String deviceId, String operatorId);
}
