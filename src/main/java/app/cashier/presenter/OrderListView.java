package app.cashier.presenter;

import com.yz.jdd.base.activity.BaseView;

/**
 * The filtered order list as OrderListPresenterImpl sees it.
 */
public interface OrderListView extends BaseView {

    /**
     * The presenter registers itself with the view when it is constructed.
     */
    void setPresenter(OrderListPresenterImpl presenter);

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
    void expandGroup(int groupCount);

    /**
     * Opens the cashier flow group.
     */
    void expandGroup();
}
