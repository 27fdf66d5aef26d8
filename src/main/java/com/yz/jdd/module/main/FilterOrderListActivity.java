/*
 * Shows the orders matching a filter in one of two layouts: a cashier order list when the
 * isCashList extra equals "收银订单", or the general order list otherwise. initView copies the filter
 * fields out of a serialized FilterParams and wires pull-to-refresh and load-more on both
 * SmartRefreshLayouts to the matching OrderListPresenter load method. It then starts the first
 * load for the visible layout. The presenter calls back through OrderListView to attach adapters,
 * expand groups and update refresh and empty states, and the cash adapter calls layoutOnClick
 * through OrderPageListener. The filter button reopens FilterActivity with the same parameters and
 * closes this screen.
 */
package com.yz.jdd.module.main;

import app.adapter.OrderListAdapter2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cashier.presenter.OrderListView;

import com.beikehaodian.smartshop.R;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.main.entity.FilterParams;

import app.util2.Logger;

import app.listener.OrderPageListener;
import app.cashier.presenter.OrderListPresenter;
import app.cashier.presenter.OrderListPresenterImpl;

/**
 * Description: 筛选之后展示单据列表
 */
public class FilterOrderListActivity extends BaseActivity implements OrderListView, OrderPageListener {
    ImageView filterButton;
    ExpandableListView expandList;
    LinearLayout noDataLayout;
    private OrderListAdapter2 adapter;
    private OrderListPresenter presenter;
    public SmartRefreshLayout mainRefresh;
    private TextView topBack;
    /**
     * Filter values start empty and are overwritten from FilterParams only when one was passed, in
     * which case its getters decide the values, nulls included.
     */
    private String bizType = "", orderType = "", payType = "", orderStatus = "", orderSource = "", shopId = "",
            startTime = "", endTime = "", shopName = "", deviceId = "", operatorId = "", deviceIdAlt = "", operatorName = "";
    private TextView titleOrderType;
    private SmartRefreshLayout cashierRefresh;
    private ExpandableListView cashierExpandList;
    private String isCashList;
    private TextView newDataHint;
    private FilterParams filterParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order_list);
        // fitsSystemWindows(true) pads the content so it does not sit under the transparent,
        // red-tinted status bar.
        ImmersionBar.with(this)
                .reset()
                .transparentStatusBar()
                .statusBarColor(R.color.color_FF3D33)
                .statusBarDarkFont(false, 0.01f)
                .flymeOSStatusBarFontColor(R.color.color_333333)  //修改flyme OS状态栏字体颜色
                .fitsSystemWindows(true)
                .supportActionBar(false)
                .addTag("tag")
                .getTag("tag")
                .init();
        initView();
    }

    private void initView() {
        filterButton = findViewById(R.id.filtrate);
        titleOrderType = findViewById(R.id.title_order_type);
        topBack = findViewById(R.id.top_back);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        // isCashList, orderType and filterParams all come from the starting intent's extras, so
        // this screen expects its starter to pass them.
        isCashList = extras.getString("isCashList");
        orderType = extras.getString("orderType");
        filterParams = (FilterParams) extras.getSerializable("filterParams");
        if (filterParams != null) {
            bizType = filterParams.getBizType();
            payType = filterParams.getPayType();
            orderStatus = filterParams.getOrderStatus();
            orderSource = filterParams.getOrderSource();
            shopId = filterParams.getShopId();
            startTime = filterParams.getStartTime();
            endTime = filterParams.getEndTime();
            shopName = filterParams.getShopName();
            operatorName = filterParams.getOperatorName();
            deviceId = filterParams.getDeviceId();
            operatorId = filterParams.getOperatorId();
            deviceIdAlt = filterParams.getDeviceId();
        }
        // The title shows isCashList itself. The later callbacks compare this title text with
        // "收银订单" to decide which list they act on, so the two must stay in step.
        titleOrderType.setText(isCashList);
        newDataHint = (TextView) findViewById(R.id.new_data_hint);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
        // 绑定Presenter层
        presenter = new OrderListPresenterImpl(this, R.layout.item_order_list, this);
        mainRefresh = findViewById(R.id.srl_main_update);
        expandList = (ExpandableListView) findViewById(R.id.expand_list);
        cashierRefresh = findViewById(R.id.srl_cashier_order);
        cashierExpandList = (ExpandableListView) findViewById(R.id.cashier_order_expand_list);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same isCashList, orderType and FilterParams back to FilterActivity,
                // then finishes so this list is not left on the back stack beneath the filter
                // screen.
                Intent intent = new Intent(FilterOrderListActivity.this, FilterActivity.class);
                Bundle bundle = new Bundle();
                if ("收银订单".equals(isCashList)) {
                    intent.putExtra("isCashList", isCashList);
                } else {
                    intent.putExtra("isCashList", isCashList);
                }
                intent.putExtra("orderType", orderType);
                if (filterParams != null) {
                    bundle.putSerializable("filterParams", filterParams);
                }
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        mainRefresh.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // Refresh passes true and load-more passes false to the same presenter call. Only
                // the general list sends orderType; the cashier calls below take none.
                presenter.loadOrderList(true, bizType, payType, orderStatus, orderSource, shopId, startTime, endTime, orderType, deviceId, operatorId);
            }
        });

        mainRefresh.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                presenter.loadOrderList(false, bizType, payType, orderStatus, orderSource, shopId, startTime, endTime, orderType, deviceId, operatorId);
            }
        });

        cashierRefresh.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                presenter.loadCashierOrderList(true, bizType, payType, orderStatus, orderSource, shopId, startTime, endTime, deviceId, operatorId);
            }
        });

        cashierRefresh.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                presenter.loadCashierOrderList(false, bizType, payType, orderStatus, orderSource, shopId, startTime, endTime, deviceId, operatorId);
            }
        });

        // Only one of the two refresh layouts is shown and loaded. The other stays wired to its
        // listeners but hidden.
        if ("收银订单".equals(isCashList)) {
            cashierRefresh.setVisibility(View.VISIBLE);
            mainRefresh.setVisibility(View.GONE);
            presenter.loadCashierOrderList(true, bizType, payType, orderStatus, orderSource, shopId, startTime, endTime, deviceId, operatorId);
        } else {
            cashierRefresh.setVisibility(View.GONE);
            mainRefresh.setVisibility(View.VISIBLE);
            presenter.loadOrderList(true, bizType, payType, orderStatus, orderSource, shopId, startTime, endTime, orderType, deviceId, operatorId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * @desc 设置展开所有分组
     */
    @Override
    public void expandGroup(int groupCount) {
        // Expands every group the adapter reports, whatever count the presenter passes in.
        int groupCounts = adapter.getGroupCount();
        for (int index = 0; index < groupCounts; ++index) {
            expandList.expandGroup(index);
        }
    }

    @Override
    public void expandGroup() {
        // Opens the first cashier group, then installs a listener that collapses every other group
        // whenever one expands, so at most one cashier group stays open.
        cashierExpandList.expandGroup(0);
        cashierExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int id) {
                Logger.logWarn("---------------------onGroupExpand------------------------------------");
                int groupCount = cashierExpandList.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (i != id) {
                        cashierExpandList.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * @desc 刷新完成
     */
    @Override
    public void refreshComplete(boolean isAll) {


        // Stops both the refresh and the load-more animation on the layout in use, since this one
        // callback ends either kind of load.
        if ("收银订单".equals(titleOrderType.getText())) {
            cashierRefresh.finishRefresh();
            cashierRefresh.finishLoadMore();
        } else {
            mainRefresh.finishRefresh();
            mainRefresh.finishLoadMore();
        }

        // When the presenter reports isAll, the new-data hint is hidden if it is showing.
        if (isAll) {
            if (newDataHint.getVisibility() == View.VISIBLE) {
                newDataHint.setVisibility(View.GONE);
            }

        }
    }

    /**
     * @desc 上拉加载更多
     */
    @Override
    public void More() {
        // More re-enables load-more and clears the no-more flag; noMore below does the reverse.
        // The presenter switches between them as pages run out.
        if ("收银订单".equals(titleOrderType.getText())) {
            cashierRefresh.setEnableLoadMore(true);
            cashierRefresh.setNoMoreData(false);
        } else {
            mainRefresh.setEnableLoadMore(true);
            mainRefresh.setNoMoreData(false);
        }
    }

    /**
     * @desc 有数据时隐藏无数据布局
     */
    @Override
    public void Data() {
        // The no-data layout is managed only for the general list; the cashier list leaves it
        // unchanged here and in noData.
        if ("收银订单".equals(titleOrderType.getText()))
        return;
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * @desc 没有更多数据提示
     */
    @Override
    public void noMore() {

        if ("收银订单".equals(titleOrderType.getText())) {
            cashierRefresh.setNoMoreData(true);
            cashierRefresh.setEnableLoadMore(false);
        } else {
            mainRefresh.setNoMoreData(true);
            mainRefresh.setEnableLoadMore(false);
        }
    }

    @Override
    public void noData() {
        if ("收银订单".equals(titleOrderType.getText()))
        return;
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setAdapter() {
        adapter = presenter.getAdapter();
        expandList.setAdapter(adapter);
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Consuming group clicks keeps the general-list groups from toggling. The cashier
                // list returns false below, so its groups toggle and the expand listener keeps
                // only one open.
                return true;
            }
        });
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                presenter.openOrderDetail(groupPosition, childPosition, false, orderType);
                return true;
            }
        });
    }

    @Override
    public void setCashAdapter() {
        // Registers this activity as the cash adapter's OrderPageListener, which is how
        // layoutOnClick gets called.
        presenter.getCashAdapter().setListener(this);
        cashierExpandList.setAdapter(presenter.getCashAdapter());
        cashierExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return false;
            }
        });
    }

    @Override
    public void layoutOnClick(Boolean isCashAdapter, int isSweep, int groupPosition) {
        // From the cash adapter, a tap makes the same cashier load call that load-more uses.
        // Otherwise it opens an order detail with isSweep in the group slot and groupPosition in
        // the child slot, the flag set to true and order type "0".
        if (isCashAdapter) {
            presenter.loadCashierOrderList(false, bizType, payType, orderStatus, orderSource, shopId, startTime, endTime, deviceId, operatorId);
        } else {
            presenter.openOrderDetail(isSweep, groupPosition, true, "0");
        }
    }

    @Override
    public void setPresenter(OrderListPresenterImpl presenter) {
        // Lets the presenter replace the one built in initView.
        this.presenter = presenter;
    }
}
