/*
 * Loads the filtered orders page by page into two lists that the adapters share by reference.
 * orderList holds the other orders grouped by date, and cashierOrderList holds one group for the
 * whole cashier flow. Each load builds a request from the filter and turns the "yyyy-MM-dd HH:mm"
 * bounds into millis. On success it merges the page into its list and notifies the adapter, then
 * tells the view whether more pages remain and whether there is any data. The page counters are
 * public strings: a refresh resets them to "1", and each success moves them to the response's next
 * page. getAdapter and getCashAdapter create a list and its adapter on first use, so every load
 * calls them before touching its list.
 */
package app.cashier.presenter;

import app.adapter.OrderListAdapter2;
import app.adapter.OrderListAdapter;

import android.content.Context;

import com.google.gson.Gson;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_OrderLiuShuiList;
import com.yz.jdd.network.request.Request_OrderTotalList;
import com.yz.jdd.network.response.Response_CashierLiuShuiList;
import com.yz.jdd.network.response.Response_CashierOrderList;
import com.yz.jdd.network.response.Response_FilterCashierTotal;
import com.yz.jdd.network.response.Response_OrderList;
import com.yz.jdd.webview.Router;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;
import app.util2.Logger;
import app.util2.SystemUtils;

/**
 * 筛选后的订单: the other orders grouped by date, or the cashier flow of the filter as one group
 * (the filter's totals, then its flow rows page by page).
 */

public class OrderListPresenterImpl implements OrderListPresenter {

    private OrderListView view;
    private OrderListAdapter2 adapter;
    private OrderListAdapter cashAdapter;
    private Context context;
    /**
     * The next page of other orders to request, kept as text; a refresh resets it to "1", and each
     * success sets it from the response's next page.
     */
    public String orderPage = "1";
    public String orderPageSize = "20";
    //流水相关参数
    public String liushuiPage = "1";
    public String liushuiPageSize = "10";

    private int mode;
    /**
     * Date groups of the other orders; OrderListAdapter2 holds this same list, so after the
     * adapter exists it is only cleared and refilled, never replaced.
     */
    private List<Response_OrderList.ResultObjectBean.PageDataBean> orderList;
    /**
     * Holds at most one group: the filter's cashier totals plus the flow rows of every page loaded
     * so far.
     */
    private List<Response_CashierOrderList.PageDataBean> cashierOrderList;

    public OrderListPresenterImpl(Context context, int mode, OrderListView view) {
        this.view = view;
        // The presenter registers itself with the view before its other fields are set.
        view.setPresenter(this);
        this.context = context;
        this.mode = mode;
    }

    @Override
    public OrderListAdapter2 getAdapter() {
        if (adapter == null) {
            if (orderList == null) {
                orderList = new ArrayList<>();
            }
            // adapter is assigned before view.setAdapter() runs, so a call back into getAdapter
            // from there returns it instead of building a second one.
            adapter = new OrderListAdapter2(context, orderList);
            view.setAdapter();
        }
        return adapter;
    }

    @Override
    public OrderListAdapter getCashAdapter() {
        if (cashAdapter == null) {
            if (cashierOrderList == null) {
                cashierOrderList = new ArrayList<>();
            }
            // Assigned before view.setCashAdapter() for the same reason as in getAdapter.
            cashAdapter = new OrderListAdapter(context, cashierOrderList);
            view.setCashAdapter();
        }
        return cashAdapter;
    }

    @Override
    public void openOrderDetail(int shopPos, int curPos, boolean isCash, String orderType) {
        // Cash rows come from the single flow group, so shopPos is 0 here; they open with source
        // "2" and their trade type, while other orders pass "1", an empty trade type and their
        // status turned into text.
        if (isCash) {
            Response_CashierLiuShuiList.PageDataBean item = cashierOrderList.get(shopPos).getOrderList().get(curPos);
            Router.startOrderDetail(context, item.getOrderId(), orderType, item.getShopId(), item.getOrderStatus(), "2", item.getTradeType());
        } else {
            Response_OrderList.ResultObjectBean.PageDataBean.OrderListBean item = orderList.get(shopPos).getOrderList().get(curPos);
            Router.startOrderDetail(context, item.getOrderId(), orderType, item.getShopId(), item.getOrderStatus() + "", "1", "");
        }
    }

    /**
     * The filter's "yyyy-MM-dd HH:mm" as millis, the form the order lists take their time bounds in;
     * a blank time sends no bound.
     */
    private String toMillis(String time, String seconds) {
        // A blank time gives an empty string, so the request carries no bound on that side.
        if (StringUtils.isBlank(time)) {
            return "";
        }
        // The seconds suffix fills out the minute: a start gets ":00" and an end gets ":59", so an
        // end of "… 18:30" covers the whole of that minute.
        return SystemUtils.parseDateToMillis(time + seconds);
    }

    /**
     * 获取 筛选后的普通订单
     */
    @Override
    public void loadOrderList(final boolean isRefresh, String bizType, String payType, String orderStatus, String orderSource,
                              String shopId, String startTime, String endTime, String orderType, String deviceId, String operatorId) {
        // On a refresh the request starts at page 1; otherwise it asks for the page the last
        // success stored.
        if (isRefresh) {
            orderPage = "1";
        }
        Request_OrderTotalList request = new Request_OrderTotalList();
        request.setCurrentPage(orderPage);
        request.setPageSize(orderPageSize);
        request.setOrderType(orderType);
        request.setBizType(bizType);
        request.setPayType(payType);
        request.setOrderStatus(orderStatus);
        request.setOrderSource(orderSource);
        request.setShopId(shopId);
        request.setStartTime(toMillis(startTime, ":00"));
        request.setEndTime(toMillis(endTime, ":59"));
        request.setDeviceId(deviceId);
        request.setOperatorId(operatorId);
        try {
            // Every callback dismisses the loading view and completes the refresh so the pull
            // indicator stops; a failure also shows the server's message.
            RequestHelper.fetchOrderTotalList(new DefaultResponseSubscriber() {
                @Override
                public void onFail(Response_Base response) {
                    view.dismissLoading();
                    view.refreshComplete(isRefresh);
                    view.showToastDialog(response.getMsg());
                    Logger.logWarn("onFail" + response.getMsg());
                }

                @Override
                public void onNeedLogin(String reason) {
                    view.dismissLoading();
                    view.refreshComplete(isRefresh);
                }

                @Override
                public void onSuccess(Response_Base response) {
                    view.dismissLoading();
                    try {
                        // The untyped result is rebuilt as Response_OrderList through JSON.
                        Response_OrderList result = new Gson().fromJson(new Gson().toJson(response), Response_OrderList.class);
                        List<Response_OrderList.ResultObjectBean.PageDataBean> pageData = result.getResultObject().getPageData();
                        // A missing page counts as empty, so the merge and the no-data check below
                        // still run.
                        if (pageData == null) {
                            pageData = new ArrayList<>();
                        }
                        // Ensures orderList and its adapter exist before the list is changed.
                        getAdapter();
                        if (isRefresh) {
                            // A refresh replaces the content in place, keeping the list object the
                            // adapter holds.
                            orderList.clear();
                            orderList.addAll(pageData);
                        } else if (!orderList.isEmpty() && !pageData.isEmpty()
                                && orderList.get(orderList.size() - 1).getDate().equals(pageData.get(0).getDate())) {
                            // The next page goes on with the last date: its orders join that group.
                            orderList.get(orderList.size() - 1).getOrderList().addAll(pageData.get(0).getOrderList());
                            // The rest of the page's groups are new dates and are appended as they
                            // are. For example, if the last group is D1 and the page is [D1, D2],
                            // D1's orders join that group and D2 becomes a new group.
                            orderList.addAll(pageData.subList(1, pageData.size()));
                        } else {
                            orderList.addAll(pageData);
                        }
                        getAdapter().notifyDataSetChanged();
                        // 处理 分页
                        if ((int) result.getResultObject().getNextPage() > 1) {
                            // A next page above 1 means more remain; it is stored as text for the
                            // next request.
                            orderPage = (int) result.getResultObject().getNextPage() + "";
                            view.More();
                        } else {
                            view.noMore();
                        }
                        // Data or no data is judged on the whole merged list, not on this page
                        // alone.
                        if (orderList.size() == 0) {
                            view.noData();
                        } else {
                            view.Data();
                        }
                        view.refreshComplete(isRefresh);
                        view.expandGroup(orderList.size());
                    } catch (Exception e) {
                        Logger.logWarn("loadOrderList Exception " + e.toString());
                        view.refreshComplete(isRefresh);
                    }
                }
            }, request);
        } catch (Exception e) {
            // Reached when sending fails rather than on a reply: the loading view closes and a
            // generic system error is shown.
            Logger.logWarn("exception" + e.toString());
            view.dismissLoading();
            view.showToastDialog("系统异常");
        }
    }

    /**
     * 获取 筛选后的收银流水
     */
    @Override
    public void loadCashierOrderList(final boolean isRefresh, String bizType, String payType, String orderStatus, String orderSource,
                                     String shopId, final String startTime, final String endTime, String deviceId, String operatorId) {
        // A refresh restarts the flow at page 1; otherwise liushuiPage holds the next page from
        // the last success.
        if (isRefresh) {
            liushuiPage = "1";
        }
        Request_OrderLiuShuiList request = new Request_OrderLiuShuiList();
        request.setCurrentPage(liushuiPage);
        request.setPageSize(liushuiPageSize);
        request.setBizType(bizType);
        request.setPayType(payType);
        request.setOrderStatus(orderStatus);
        request.setOrderSource(orderSource);
        request.setShopId(shopId);
        request.setStartTime(toMillis(startTime, ":00"));
        request.setEndTime(toMillis(endTime, ":59"));
        request.setDeviceId(deviceId);
        request.setOperatorId(operatorId);
        try {
            RequestHelper.fetchOrderLiuShuiPage(new DefaultResponseSubscriber() {
                @Override
                public void onFail(Response_Base response) {
                    view.dismissLoading();
                    view.refreshComplete(isRefresh);
                    view.showToastDialog(response.getMsg());
                    Logger.logWarn("onFail" + response.getMsg());
                }

                @Override
                public void onNeedLogin(String reason) {
                    view.dismissLoading();
                    view.refreshComplete(isRefresh);
                }

                @Override
                public void onSuccess(Response_Base response) {
                    view.dismissLoading();
                    try {
                        // The result object is cast directly rather than rebuilt through JSON; a
                        // mismatched type lands in the catch below.
                        Response_FilterCashierTotal result = (Response_FilterCashierTotal) response.getResultObject();
                        Response_FilterCashierTotal.DataListBean dataList = result.getDataList();
                        List<Response_CashierLiuShuiList.PageDataBean> rows = new ArrayList<>();
                        // A missing data list or page gives no rows, yet the group is still built
                        // or kept.
                        if (dataList != null && dataList.getPageData() != null) {
                            rows.addAll(dataList.getPageData());
                        }
                        getCashAdapter();
                        // A refresh, or a first load into an empty list, rebuilds the single
                        // group; later pages only append rows, so the totals shown are those of
                        // the response that built the group.
                        if (isRefresh || cashierOrderList.isEmpty()) {
                            // The one group: the totals over the whole filter, dated with its range.
                            Response_FilterCashierTotal.TotalGatherModelBean total = result.getTotalGatherModel();
                            Response_CashierOrderList.PageDataBean group;
                            // Without totals the group shows zero counts and amounts; its title
                            // joins the unconverted filter times with " 至 ".
                            if (total != null) {
                                group = new Response_CashierOrderList.PageDataBean(total.getIncomeCnt(), total.getIncomeAmount(),
                                        total.getRefundCnt(), total.getRefundAmount(), startTime + " 至 " + endTime);
                            } else {
                                group = new Response_CashierOrderList.PageDataBean("0", "0.00", "0", "0.00", startTime + " 至 " + endTime);
                            }
                            group.setOrderList(rows);
                            cashierOrderList.clear();
                            cashierOrderList.add(group);
                        } else {
                            cashierOrderList.get(0).getOrderList().addAll(rows);
                        }
                        // 处理 分页
                        int nextPage = dataList == null ? 0 : dataList.getNextPage();
                        // The group's own more flag lets the adapter show its load-more row; it is
                        // set before notifyDataSetChanged so the redraw sees it.
                        cashierOrderList.get(0).setMore(nextPage > 1);
                        getCashAdapter().notifyDataSetChanged();
                        if (nextPage > 1) {
                            liushuiPage = nextPage + "";
                            view.More();
                        } else {
                            view.noMore();
                        }
                        // Data or no data is judged on the flow rows of the one group.
                        if (cashierOrderList.get(0).getOrderList().size() == 0) {
                            view.noData();
                        } else {
                            view.Data();
                        }
                        view.refreshComplete(isRefresh);
                        // Only a refresh opens the group; appending a page leaves the expansion as
                        // it was.
                        if (isRefresh) {
                            view.expandGroup();
                        }
                    } catch (Exception e) {
                        Logger.logWarn("loadCashierOrderList Exception " + e.toString());
                        view.refreshComplete(isRefresh);
                    }
                }
            }, request);
        } catch (Exception e) {
            Logger.logWarn("exception" + e.toString());
            view.dismissLoading();
            view.showToastDialog("系统异常");
        }
    }
}
