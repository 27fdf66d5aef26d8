/*
 * Shows the order tab, which holds two pull-to-refresh lists with only one visible at a time:
 * cashier orders in cashierRefresh and cashierList, and every other order type in mainRefresh and
 * expandList. The title's text is the shared state that marks the active list. The type popup
 * rewrites it, and the presenter's callbacks (refreshComplete, noData, Data, More, noMore) compare
 * it with the cashier title to pick the layout they update. OrderPresenterImpl does the loading
 * and calls back through OrderListView2 to install adapters, and the cash adapter reports row taps
 * through OrderPageListener. A scroll listener on the cashier list keeps atTop, which
 * onNewOrderReceived uses to choose between reloading at once and showing a hint.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.OrderListAdapter2;
import app.adapter.OrderTypeAdapter;
import app.cashier.presenter.OrderListView2;
import app.cashier.presenter.OrderPresenter;
import app.cashier.presenter.OrderPresenterImpl;
import app.util2.Logger;
import app.util2.SharedPrefs;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseFragment;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.main.FilterActivity;
import com.yz.jdd.module.main.entity.OrderTypeBean;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.widget.MyPopupWindow;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.listener.OrderPageListener;

import java.util.ArrayList;

public class OrderFragment extends BaseFragment implements OrderListView2, OrderPageListener{
    public ExpandableListView expandList;
    private OrderPresenter presenter;
    private OrderListAdapter2 expandAdapter;
    ImageView filterButton;
    /**
     * Type code sent to doOrderList and FilterActivity. It starts at the first type's code and
     * changes only when a non-cashier type is picked, so it keeps the last such choice while the
     * cashier list is shown.
     */
    private String orderType = "1";
    public MyPopupWindow popupWindow;
    private View popupView;
    private OrderTypeAdapter popupAdapter;
    private Drawable arrowDown, arrowUp;
    LinearLayout emptyLayout, cashierEmptyLayout;
    private TextView title;
    private TextView newDataHint;
    /**
     * Types in popup order; index 0 must stay the cashier type, because onItemClick treats
     * position 0 as the cashier list.
     */
    private ArrayList<OrderTypeBean> orderTypes;
    public SmartRefreshLayout mainRefresh, cashierRefresh;
    public  ExpandableListView cashierList;
    /**
     * True while a cashier group is being expanded by code, so onGroupExpand skips loading that
     * group's details.
     */
    boolean expandFromCode;
    /**
     * True while the cashier list's estimated scroll offset is at most one list height; the scroll
     * listener keeps it current.
     */
    private boolean atTop = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        filterButton = view.findViewById(R.id.filtrate);
        popupView = View.inflate(getActivity(), R.layout.popu_order_type_list, null);
        popupList = popupView.findViewById(R.id.ordertype_list);
        title = view.findViewById(R.id.title_order_type);
        arrowDown = getResources().getDrawable(R.mipmap.type_down);
        arrowUp = getResources().getDrawable(R.mipmap.type_up);
        // The title starts on the cashier type ("收银订单", cashier orders), so the first load at the
        // end of this method always goes to the cashier list.
        title.setText("收银订单");
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        newDataHint = view.findViewById(R.id.new_data_hint);
        emptyLayout = view.findViewById(R.id.nodata_layout);
        cashierEmptyLayout = view.findViewById(R.id.cashier_order_nodata_layout);

        // The presenter gets this fragment as its view; its list callbacks and adapter setup come
        // back through the overridden methods below.
        presenter = new OrderPresenterImpl(getActivity(), R.layout.item_order_list, this);
        mainRefresh = view.findViewById(R.id.srl_main_update);
        expandList = view.findViewById(R.id.expand_list);
        cashierRefresh = view.findViewById(R.id.srl_cashier_order);
        cashierList = view.findViewById(R.id.cashier_order_expand_list);
        int height = cashierList.getHeight();
        int measuredHeight=cashierList.getMeasuredHeight();
        cashierList.setOnScrollListener(new AbsListView.OnScrollListener() {
          // Maps an adapter position to the height and top last seen while that row was the first
          // visible one.
          private   SparseArray childInfos=new SparseArray(0);
          private  int firstVisible=0;
            // Sum of the heights of the rows above the first visible one, minus its top offset
            private int getScrollOffset(){
                int offset=0;
                // Rows never seen as the first visible one add nothing, so the sum can fall short
                // after a fast fling. Example: rows 0 and 1 recorded at 200px each, with row 2
                // first visible at top -50, give 400 - (-50) = 450.
                for (int i = 0; i < firstVisible; i++) {
                    ChildLayoutInfo layoutInfo=(ChildLayoutInfo)childInfos.get(i);
                    if(layoutInfo!=null){
                        offset+=layoutInfo.height;
                    }
                }
                ChildLayoutInfo layoutInfo = (ChildLayoutInfo)childInfos.get(firstVisible);
                layoutInfo=layoutInfo==null?new ChildLayoutInfo():layoutInfo;
                offset-=layoutInfo.top;
                return offset;
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible=firstVisibleItem;
                // Child 0 is the first visible row; with no children nothing is recorded and atTop
                // keeps its previous value.
                View item = view.getChildAt(0);
                if(item==null){
                    return;
                }
                ChildLayoutInfo layoutInfo=(ChildLayoutInfo) childInfos.get(firstVisibleItem);
                layoutInfo=layoutInfo==null?new ChildLayoutInfo():layoutInfo;
                layoutInfo.height=item.getHeight();
                layoutInfo.top=item.getTop();
                // Storing the row on every scroll event keeps its latest height and top for
                // getScrollOffset.
                childInfos.append(firstVisibleItem,layoutInfo);
                int offset = getScrollOffset();
                // More than one list height down counts as away from the top: an offset of 450 in
                // a 400px tall list sets atTop to false.
                if(offset>cashierList.getHeight()){
                    atTop=false;
                }else{
                    atTop=true;

                }
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                Bundle bundle = new Bundle();
                // FilterActivity receives the current title text and type code; the empty Bundle
                // adds no extras.
                intent.putExtra("isCashList", title.getText());
                intent.putExtra("orderType", orderType);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title tap toggles the popup: it closes an open one or builds and shows a new
                // one under the title bar.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showTypePopup(title, (RelativeLayout) title.getParent());
                }
            }
        });
        newDataHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the cashier list, the list scrolls to the first row before reloading, so the
                // new orders are in view when the refresh ends.
                if("收银订单".equals((title.getText()))) {
                    try {
                        cashierList.smoothScrollToPosition(0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    cashierRefresh.autoRefresh();
                }else {
                    mainRefresh.autoRefresh();
                }
            }
        });
        mainRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads from the first page (true); load-more asks for the next
                // page (false) of the same type.
                presenter.doOrderList(true, orderType);
            }
        });
        mainRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                presenter.doOrderList(false, orderType);
            }
        });
        cashierRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                presenter.doCashierOrderList(true);
            }
        });
        cashierRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                presenter.doCashierOrderList(false);
            }
        });
        // orderTypes must exist before the popup can open, since its adapter and onItemClick read
        // it; the filter conditions are fetched in the background and are not needed for the first
        // list load.
        loadOrderTypes();
        loadOrderCondition();
        if("收银订单".equals((title.getText()))) {
            presenter.doCashierOrderList(true);
        }else {
            presenter.doOrderList(true, orderType);
        }
        return view;
    }
    /**
     * Each entry's typeId is the type code that onItemClick sends as orderType.
     */
    public void loadOrderTypes(){
        orderTypes = new ArrayList<>();
        orderTypes.add(new OrderTypeBean("收银订单", "1", true));
        orderTypes.add(new OrderTypeBean("POS点餐", "2", false));
        orderTypes.add(new OrderTypeBean("外卖订单", "3", false));
        orderTypes.add(new OrderTypeBean("异常订单", "4", false));
    }
    /**
     * Keeps the filter's options (business types, pay types, order states, sources) as
     * order_condition, which FilterActivity builds its choices from.
     */
    private void loadOrderCondition() {
        RequestHelper.fetchOrderCondition(new DefaultResponseSubscriber() {
            @Override
            public void onSuccess(Response_Base response) {
                if (response.getResultObject() != null) {
                    // Stored as the JSON of the result object; a failed or empty fetch leaves any
                    // earlier order_condition in place.
                    SharedPrefs.putString(MyApplication.application, "order_condition", new Gson().toJson(response.getResultObject()));
                }
            }

            @Override
            public void onFail(Response_Base response) {
                Logger.logWarn("getOrderCondition onFail " + response.getMsg());
            }

            @Override
            public void onNeedLogin(String reason) {
            }
        });
    }
    public void onNewOrderReceived(){
        // Only the cashier list reacts; while the other list is shown, the toast is all the user
        // gets. Near the top, the list scrolls up and reloads. Further down, only the hint
        // appears, so the user's scroll position is kept.
        showToast("您有新订单!");
        if(cashierRefresh!=null&&cashierRefresh.getVisibility()==View.VISIBLE) {
            if(atTop) {
                try {
                    cashierList.smoothScrollToPosition(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                cashierRefresh.autoRefresh();
            }else {
                showNewOrderHint();
            }
        }
    }

    /**
     * List inside popupView, bound once in onCreateView and given a new adapter each time the
     * popup opens.
     */
    private ListView popupList;
    private void showTypePopup(final TextView tv, RelativeLayout parent){
        // A new window is built on every open, but it reuses popupView and popupList, so their
        // listeners are set again each time.
        popupWindow = new MyPopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.findViewById(R.id.dissmiss_popu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        // A fresh adapter over orderTypes shows the selection flags left by the last pick.
        popupAdapter = new OrderTypeAdapter(getActivity(), orderTypes);
        popupList.setAdapter(popupAdapter);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.logWarn("刷新列表-----------" + orderTypes.get(position).getTypeName());
                tv.setText(orderTypes.get(position).getTypeName());
                // Clearing every flag before setting the chosen one keeps exactly one type
                // selected.
                for (int i= 0; i< orderTypes.size(); i++){
                    orderTypes.get(i).setSelect(false);
                }
                orderTypes.get(position).setSelect(true);
                // Position 0 is the cashier type: it swaps the visible layout and reloads cashier
                // orders without changing orderType.
                if(position == 0) {
                    cashierRefresh.setVisibility(View.VISIBLE);
                    mainRefresh.setVisibility(View.GONE);
                    presenter.doCashierOrderList(true);
                }else {
                    // orderType is the chosen entry's type code from loadOrderTypes.
                    orderType = orderTypes.get(position).getTypeId();
                    cashierRefresh.setVisibility(View.GONE);
                    mainRefresh.setVisibility(View.VISIBLE);
                    presenter.doOrderList(true, orderType);
                }
                dismissPopup();
            }
        });
        // Neither focusable nor outside-touchable, so taps outside do not close it. It closes
        // through the dissmiss_popu view, a row pick, or another title tap.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.Popup);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every way of closing the popup passes through here, so the arrow is always flipped back
        // down.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
            }
        });
        // The up arrow marks the open popup; it is set before showing so the title changes
        // together with the popup.
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
        if (!popupWindow.isShowing()){
            // The popup is anchored below the title's parent, and the cast requires that parent to
            // be a RelativeLayout.
            popupWindow.showAsDropDown(parent);
        }
    }
    private void dismissPopup(){
        if(popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }
    /**
     * 刷新方法完成
     */
    @Override
    public void refreshComplete(boolean isRefresh){
        // Both refresh and load-more are finished on the active layout, since the caller does not
        // say which of the two it started.
        if(!"收银订单".equals((title.getText()))) {
            mainRefresh.finishRefresh();
            mainRefresh.finishLoadMore();
        }else {
            cashierRefresh.finishRefresh();
            cashierRefresh.finishLoadMore();
        }
        // The new-data hint is hidden only when a reload from the first page ends.
        if(isRefresh && newDataHint.getVisibility() == View.VISIBLE){
            newDataHint.setVisibility(View.GONE);
        }
    }

    public void loadCashierOrders(){
        presenter.doCashierOrderList(true);
    }

    /**
     * <p/>
     * 设置adapter
     */
    @Override
    public  void setAdapter(){
          expandAdapter = presenter.getAdapter();
        expandList.setAdapter(expandAdapter);
        // Returning true consumes group taps, so groups in this list never toggle; expandGroup
        // opens all of them instead.
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return true;
            }
        });
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // This list opens details with false and the current orderType, while cashier taps
                // through layoutOnClick pass true and "0".
                presenter.openOrderDetail(groupPosition, childPosition,false, orderType);
                return true;
            }
        });
    }
    @Override
    public void setCashAdapter(){
        // Registering this fragment as the adapter's OrderPageListener routes cashier row taps to
        // layoutOnClick.
        presenter.getCashAdapter().setListener(this);
        cashierList.setAdapter(presenter.getCashAdapter());
        cashierList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Returning false lets the list expand or collapse the group itself, which fires
                // the expand listener set in initCashierExpand.
                return false;
            }
        });
    }

    public void loadOrders(){
        presenter.doOrderList(true, orderType);
    }


    public void showNewOrderHint(){
        newDataHint.setVisibility(View.VISIBLE);
        // Scales Y from 0 to full size over 2 seconds; with the default pivot at the top-left
        // corner, the hint grows downward from its top edge.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
        scaleAnimation.setDuration(2000);

        newDataHint.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void Data() {
        // Hides the empty-state view of whichever list the title marks as active.
        if("收银订单".equals(title.getText())) {
            cashierEmptyLayout.setVisibility(View.GONE);
        }else{
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void More() {
        // Turns paging back on after noMore switched it off, for the active list only.
        if("收银订单".equals(title.getText())) {
            cashierRefresh.setEnableLoadMore(true);
            cashierRefresh.setNoMoreData(false);
        }else {
            mainRefresh.setEnableLoadMore(true);
            mainRefresh.setNoMoreData(false);
        }
    }
    @Override
    public void notifyAdapterChanged(){
        presenter.getCashAdapter().notifyDataSetChanged();
    }
    @Override
    public void initCashierExpand(boolean expand) {
        expandFromCode = expand;
        // On the first call the listener is not set yet; later calls may run it. Either way the
        // flag is cleared here, so the user's next expansion loads its details.
        cashierList.expandGroup(0);
        expandFromCode = false;
        // The listener is replaced on every call, and it reads expandFromCode when it runs, not at
        // the time it was set.
        cashierList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                Logger.logWarn("---------------------onGroupExpand------------------------------------");
                // Collapsing every other group keeps at most one cashier group open at a time.
                int count = cashierList.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition) {
                        cashierList.collapseGroup(i);
                    }
                }
                // Only expansions the user makes load the group's details; code-driven ones have
                // already set the flag.
                if (!expandFromCode) {
                    presenter.loadDetailList(false, groupPosition, false);
                }
                expandFromCode = false;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void noData() {
        // Shows the empty-state view for the active list; Data hides it again once rows arrive.
        if(!"收银订单".equals(title.getText())) {
            emptyLayout.setVisibility(View.VISIBLE);
        }else {
            cashierEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void noMore() {
        // Marks the end of the data and blocks load-more until More enables it again.
        if("收银订单".equals(title.getText())) {
            cashierRefresh.setNoMoreData(true);
            cashierRefresh.setEnableLoadMore(false);
        }else {
            mainRefresh.setNoMoreData(true);
            mainRefresh.setEnableLoadMore(false);
        }
    }

    @Override
    public void setPresenter(OrderPresenterImpl mPresenter) {
        this.presenter = mPresenter;
    }

    @Override
    public void scrollToPosition(int groupPosition) {
        try {
            // setSelection jumps to the group without animation; any exception is ignored and the
            // position stays as it was.
            cashierList.setSelection(groupPosition);
        }catch (Exception e){
        }
    }

    @Override
    public void expandGroup(int count) {
        // Expands every group that expandAdapter has; since onGroupClick consumes taps, they stay
        // open.
        int groupCount = expandAdapter.getGroupCount();
        for (int i =0; i < groupCount; i++){
            expandList.expandGroup(i);
        }
    }

    @Override
    public void layoutOnClick(Boolean isLoadMore, int groupPosition, int childPosition) {
        // A tap on a group's load-more row asks loadDetailList for that group with true as its
        // third argument, unlike the false used on expansion. Any other tap opens that child's
        // detail.
        if(isLoadMore) {
            presenter.loadDetailList(false, groupPosition, true);
        }else {
            presenter.openOrderDetail(groupPosition, childPosition, true, "0");
        }
    }
    /**
     * Pixel height and top of a row as last seen while it was the first visible one; a fresh
     * instance stands for an unseen row, with 0 for both.
     */
    class ChildLayoutInfo{
        int height=0;
        int top=0;
    }
}
