/*
 * Loads two kinds of paged, date-grouped order lists for an OrderListView2 and feeds them to list
 * adapters. doOrderList fills orderList for the plain-order adapter. doCashierOrderList fills
 * cashierOrderList with date groups, and on a refresh asks loadDetailList to fetch group 0's flow
 * entries into that group. Page counters are kept as strings and replaced by the server's next
 * page after each successful load. getAdapter and getCashAdapter build each adapter once over the
 * presenter's own list, so the loaders change those lists in place and then notify.
 * openOrderDetail reads an entry by group and child position and opens its detail screen through
 * Router.
 */
package app.cashier.presenter;

import app.adapter.OrderListAdapter2;
import app.adapter.OrderListAdapter;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_OrderLiuShuiList;
import com.yz.jdd.network.request.Request_OrderTotalList;
import com.yz.jdd.network.response.Response_CashierLiuShuiList;
import com.yz.jdd.network.response.Response_CashierOrderList;
import com.yz.jdd.network.response.Response_OrderList;
import com.yz.jdd.webview.Router;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;
import app.util2.Logger;
import app.util2.SystemUtils;

/**
 * 订单
 */

public class OrderPresenterImpl implements OrderPresenter {

    private OrderListView2 view;
    private OrderListAdapter2 adapter;
    private OrderListAdapter cashAdapter;
    private Context context;
    /**
     * Page counters are strings because they go straight into the request setters. "1" is the
     * first page, and each successful load replaces the counter with the next page the server
     * returns.
     */
    public String orderPage = "1";
    public String orderPageSize = "20";
    public String cashierPage = "1";
    public String cashierPageSize = "10";
    //流水相关参数
    public String liushuiPage = "1";
    /**
     * liushuiPage only records the page sent by the latest loadDetailList request; the next page
     * to fetch for each group is kept in liushuiPages.
     */
    public String liushuiPageSize = "10";
    // Each date group's next flow page, by group position, so one group's paging never takes another's
    private SparseArray<String> liushuiPages = new SparseArray<>();


    private int mode;
    /**
     * Date groups of plain orders, each holding that day's orders in getOrderList. Once getAdapter
     * has handed this list to the adapter, it must only be cleared and refilled, not reassigned,
     * or the adapter keeps showing the old list.
     */
    private List<Response_OrderList.ResultObjectBean.PageDataBean> orderList;
    /**
     * Cashier date groups; loadDetailList fills each group's flow entries later, addressed by the
     * same group position the view uses.
     */
    private List<Response_CashierOrderList.PageDataBean> cashierOrderList;

    /**
     * Registers this presenter on the view as the first step, so the view holds it from
     * construction onward.
     */
    public OrderPresenterImpl(Context context, int mode, OrderListView2 view) {
        this.view = view;
        view.setPresenter(this);
        this.context = context;
        this.mode = mode;
    }

    @Override
    public OrderListAdapter2 getAdapter() {
        // The list is created first if needed, so the adapter and the loaders share one list
        // object; view.setAdapter is called only when a new adapter is made.
        if (adapter == null) {
            synchronized (this) {
                if (orderList == null) {
                    orderList = new ArrayList<>();
                }
                adapter = new OrderListAdapter2(context, orderList);
                view.setAdapter();
            }
        }

        return adapter;
    }

    @Override
    public OrderListAdapter getCashAdapter() {
        // Same pattern as getAdapter: the cashier adapter is bound to cashierOrderList, and
        // view.setCashAdapter is called only when it is created.
        if (cashAdapter == null) {
            synchronized (this) {
                if (cashierOrderList == null) {
                    cashierOrderList = new ArrayList<>();
                }
                cashAdapter = new OrderListAdapter(context, cashierOrderList);
                view.setCashAdapter();
            }
        }

        return cashAdapter;
    }

    @Override
    public void openOrderDetail(int shopPos, int curPos, boolean isCash, String orderType) {
        // shopPos selects a date group and curPos an entry within it. Cash entries come from the
        // flow lists filled by loadDetailList and pass "2" with their trade type; plain orders
        // pass "1", an empty trade type and their status converted to text.
        if (isCash) {
            Response_CashierLiuShuiList.PageDataBean item = cashierOrderList.get(shopPos).getOrderList().get(curPos);
            Router.startOrderDetail(context, item.getOrderId(), orderType, item.getShopId(), item.getOrderStatus(), "2", item.getTradeType());
        } else {
            Response_OrderList.ResultObjectBean.PageDataBean.OrderListBean item = orderList.get(shopPos).getOrderList().get(curPos);
            Router.startOrderDetail(context, item.getOrderId(), orderType, item.getShopId(), item.getOrderStatus() + "", "1", "");
        }
    }


    /**
     * 获取 普通订单
     */
    @Override
    public void doOrderList(boolean isRefresh, String query) {

        // A refresh restarts at page 1; otherwise orderPage still holds the next page saved from
        // the previous response.
        if (isRefresh) {
            orderPage = "1";
        }

        Request_OrderTotalList request = new Request_OrderTotalList();
        request.setCurrentPage(orderPage);
        request.setPageSize(orderPageSize);
        request.setOrderType(query);
        try {
            // onFail and onNeedLogin hide the loading indicator and end the refresh state, as
            // onCompleted does, so every outcome stops the spinner.
            RequestHelper.fetchOrderTotalList(new DefaultResponseSubscriber() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    view.dismissLoading();
                    Logger.logWarn("onCompleted");
                    view.refreshComplete(isRefresh);
                }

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
                    Logger.logVerbose("返回 doOrderList json ; " + response.getResultObject());
                    view.dismissLoading();

                    try {
                        // The generic response is written back to JSON and parsed as
                        // Response_OrderList, which turns the untyped result object into typed
                        // date groups.
                        String json = new Gson().toJson(response);
                        Response_OrderList myResponseBase = new Gson().fromJson(json, Response_OrderList.class);

                        // A refresh, or a response that arrives before any list exists, replaces
                        // the contents. Clearing, rather than making a new list, keeps the object
                        // the adapter already holds.
                        if (isRefresh || orderList == null) {
                            if (orderList != null) {
                                orderList.clear();
                            } else {
                                orderList = new ArrayList<>();
                            }
                            orderList.addAll(myResponseBase.getResultObject().getPageData());
                        } else {
                            // 构造 nextPage 初始页按照 1 开始
                            //  页码从 2 开始 获取 更多
                            if (!orderList.isEmpty() && !myResponseBase.getResultObject().getPageData().isEmpty()
                                    && orderList.get(orderList.size() - 1).getDate().equals(myResponseBase.getResultObject().getPageData().get(0).getDate())) {
                                // When the new page's first group has the same date as the last
                                // group shown, that day was split across two pages. Its orders are
                                // appended to the existing group and the duplicate group is
                                // dropped before the rest are added. Example: shown groups [A, B]
                                // and new page [B, C] give [A, B with both pages' orders, C].
                                orderList.get(orderList.size() - 1).getOrderList().addAll(myResponseBase.getResultObject().getPageData().get(0).getOrderList());
                                myResponseBase.getResultObject().getPageData().remove(0);
                                orderList.addAll(myResponseBase.getResultObject().getPageData());
                            } else {
                                orderList.addAll(myResponseBase.getResultObject().getPageData());
                            }
                        }
                        getAdapter().notifyDataSetChanged();
                        // 处理 分页
                        if ((int) myResponseBase.getResultObject().getNextPage() > 1) {
                            // A nextPage above 1 means more data: it is cast to int and stored as
                            // text, so 3 becomes "3" for the next non-refresh call. A value of 1
                            // or less shows that nothing more is left.
                            orderPage = (int) myResponseBase.getResultObject().getNextPage() + "";
                            view.More();
                        } else {
                            //　已经全部加载完毕
                            view.noMore();
                        }

                        if (orderList.size() == 0) {
                            view.noData();
                        } else {
                            view.Data();
                        }
                        // expandGroup receives the number of date groups only after the list,
                        // paging and empty-state flags are final.
                        view.refreshComplete(isRefresh);
                        view.expandGroup(orderList.size());
                    } catch (Exception e) {
                        // A parse or list error is only logged; the list keeps whatever was added
                        // before the failure, and no empty state is shown.
                        Logger.logWarn("jdoe : >>> Exception " + e.toString());
                    }
                }
            }, request);
        } catch (Exception e) {
            // This catch covers errors thrown while the request is being started, not errors
            // inside the callbacks.
            Logger.logWarn("exception" + e.toString());
            view.dismissLoading();
            view.showToastDialog("系统异常");
        }
    }

    /**
     * 获取 收银 订单
     */
    @Override
    public void doCashierOrderList(boolean isRefresh) {

        // A refresh restarts at page 1; otherwise cashierPage holds the next page saved by the
        // previous success.
        if (isRefresh) {
            cashierPage = "1";
        }
        Request_OrderTotalList request = new Request_OrderTotalList();

        request.setCurrentPage(cashierPage);
        request.setPageSize(cashierPageSize);
        try {
            // Uses fetchOrderTotalPage with the same request type as doOrderList but sets no order
            // type.
            RequestHelper.fetchOrderTotalPage(new DefaultResponseSubscriber() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    view.dismissLoading();
                    Logger.logWarn("onCompleted");
                    view.refreshComplete(isRefresh);
                }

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
                        // The result object is cast directly, with no Gson round trip, so the
                        // network layer must already deliver a Response_CashierOrderList. Any
                        // other type throws and reaches the catch, which shows the no-data state.
                        Response_CashierOrderList cashierList = (Response_CashierOrderList) response.getResultObject();
                        if (isRefresh) {
                            if (cashierOrderList != null) {
                                cashierOrderList.clear();
                            } else {
                                cashierOrderList = new ArrayList<>();
                            }
                        }

                        // A null page shows no data but still falls through to the paging and
                        // count checks below, which may then report data that is already in the
                        // list.
                        if (cashierList.getPageData() == null) {
                            view.noData();
                        } else {
                            cashierOrderList.addAll(cashierList.getPageData());
                        }

                        getCashAdapter().notifyDataSetChanged();

                        // 处理 分页
                        if (cashierList.getNextPage() > 1) {
                            cashierPage = cashierList.getNextPage() + "";
                            view.More();
                        } else {
                            //　已经全部加载完毕
                            view.noMore();
                        }
                        if (cashierOrderList.size() == 0) {
                            view.noData();
                        } else {
                            view.Data();

                            // The first group's flow entries are loaded and expanded only after a
                            // refresh that produced at least one group. Loading more pages leaves
                            // the detail lists of earlier groups as they are.
                            if (isRefresh) {
                                loadDetailList(true, 0, false);
                            }
                        }
                        view.refreshComplete(isRefresh);

                    } catch (Exception e) {
                        Logger.logWarn("jdoe : >>> Exception " + e.toString());
                        // Any failure here, including a failed cast, ends in the no-data state.
                        view.noData();
                    }

                }
            }, request);
        } catch (Exception e) {
            Logger.logInfo("exception" + e.toString());
            view.dismissLoading();
            view.showToastDialog("系统异常");
        }
    }


    /**
     * Fetches one day's flow entries for the cashier group at groupPosition and stores them in
     * that group. With isMore false it asks for page 1 and replaces the group's list; with isMore
     * true it continues from the group's saved page and appends. isExpand makes the view expand
     * the cashier list after a successful load.
     */
    @Override
    public void loadDetailList(boolean isExpand, final int groupPosition, boolean isMore) {
        Request_OrderLiuShuiList request = new Request_OrderLiuShuiList();

        // A group that has never been paged falls back to "1" here too.
        if (!isMore) {
            liushuiPage = "1";
        } else {
            liushuiPage = liushuiPages.get(groupPosition, "1");
        }

        request.setCurrentPage(liushuiPage);
        request.setPageSize(liushuiPageSize);
        // The cashier groups must already be loaded: an out-of-range position throws here, outside
        // the try block, before any request is sent.
        String date = cashierOrderList.get(groupPosition).getDate();

        // A blank date sends no time range. Otherwise the range covers that whole day, from its
        // first second to its last, each converted by SystemUtils.parseDateToMillis.
        if (!StringUtils.isBlank(date)) {
            request.setStartTime(SystemUtils.parseDateToMillis(date + " 00:00:00"));
            request.setEndTime(SystemUtils.parseDateToMillis(date + " 23:59:59"));
        }

        try {
            RequestHelper.fetchOrderLiuShuiList(new DefaultResponseSubscriber() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    view.dismissLoading();
                    Logger.logWarn("onCompleted");
                }

                @Override
                public void onFail(Response_Base response) {
                    view.dismissLoading();
                    view.showToastDialog(response.getMsg());
                    Logger.logWarn("onFail" + response.getMsg());
                }

                @Override
                public void onNeedLogin(String reason) {
                    view.dismissLoading();
                }

                @Override
                public void onSuccess(Response_Base response) {

                    view.dismissLoading();

                    try {
                        Logger.logVerbose("返回json =====================; " + new Gson().toJson(response.getResultObject()));
                        Response_CashierLiuShuiList liushuiList = (Response_CashierLiuShuiList) response.getResultObject();

                        // A first page always replaces the group's list, even with null. Later
                        // pages are appended only when non-null.
                        if (!isMore) {
                            Logger.logVerbose("返回json ==========2222222222222===========; ");
                            cashierOrderList.get(groupPosition).setOrderList(liushuiList.getPageData());
                        } else if (liushuiList.getPageData() != null) {

                            cashierOrderList.get(groupPosition).getOrderList().addAll(liushuiList.getPageData());
                        }

                        // The view is notified only when entries came back, so an empty page
                        // causes no redraw.
                        if (liushuiList.getPageData() != null && liushuiList.getPageData().size() != 0) {

                            view.notifyAdapterChanged();
                        }

                        // Only a first page scrolls the list to the group; loading more keeps the
                        // user's place.
                        if (!isMore) {
                            view.scrollToPosition(groupPosition);
                        }
                        // 处理 分页
                        if (liushuiList.getNextPage() > 1) {
                            cashierOrderList.get(groupPosition).setMore(true);
                            liushuiPages.put(groupPosition, liushuiList.getNextPage() + "");
                        } else {
                            cashierOrderList.get(groupPosition).setMore(false);
                        }
                        if (isExpand) {
                            view.initCashierExpand(isExpand);
                        }
                    } catch (Exception e) {
                        Logger.logInfo("jdoe : ===>>> Exception " + e.toString());
                    }
                }
            }, request);
        } catch (Exception e) {
            // Errors raised while starting the request hide loading and show a generic message;
            // errors inside onSuccess are only logged.
            Logger.logWarn("exception" + e.toString());
            view.dismissLoading();
            view.showToastDialog("系统异常");
        }
    }
}
