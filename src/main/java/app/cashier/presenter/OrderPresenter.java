package app.cashier.presenter;

import app.adapter.OrderListAdapter;
import app.adapter.OrderListAdapter2;

/**
 * 订单
 */

public interface OrderPresenter {

    /**
     * Adapter of the other orders (POS点餐 / 外卖订单 / 异常订单), built once.
     */
    OrderListAdapter2 getAdapter();

    /**
     * Adapter of the cashier orders, one group per day, built once.
     */
    OrderListAdapter getCashAdapter();

    /**
     * shopPos picks the group and curPos the row inside it. isCash reads from the cashier groups.
     */
    void openOrderDetail(int shopPos, int curPos, boolean isCash, String orderType);

    /**
     * isRefresh starts again at the first page instead of appending.
     */
    void doOrderList(boolean isRefresh, String query);

    void doCashierOrderList(boolean isRefresh);

    /**
     * Loads the transactions of one cashier day group; isMore appends the next page.
     */
    void loadDetailList(boolean isExpand, int groupPosition, boolean isMore);
}
