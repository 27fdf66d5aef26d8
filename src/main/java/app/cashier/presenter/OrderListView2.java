package app.cashier.presenter;

import com.yz.jdd.base.activity.BaseView;

/**
 * The orders tab as OrderPresenterImpl sees it.
 */
public interface OrderListView2 extends BaseView {

    /**
     * The presenter registers itself with the view when it is constructed.
     */
    void setPresenter(OrderPresenterImpl presenter);

    /**
     * Called once, when the presenter first builds the adapter.
     */
    void setAdapter();

    void setCashAdapter();

    void refreshComplete(boolean isRefresh);

    /**
     * Data and noData follow whether rows exist. More and noMore follow whether a next page
     * exists.
     */
    void Data();

    void More();

    void noData();

    void noMore();

    /**
     * Receives the group count so the view can expand every group.
     */
    void expandGroup(int count);

    /**
     * A cashier day group's transactions changed.
     */
    void notifyAdapterChanged();

    /**
     * Opens the first cashier day group after its transactions were loaded.
     */
    void initCashierExpand(boolean expand);

    /**
     * groupPosition is an adapter group index.
     */
    void scrollToPosition(int groupPosition);
}
