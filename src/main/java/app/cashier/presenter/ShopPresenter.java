/*
 * Declares the shop-list operations a shop screen drives: providing the adapter, loading the list
 * through several calls, and selecting, filtering and clearing a shop choice.
 */
package app.cashier.presenter;

import app.adapter.ShopListAdapter;

/**
 * 门店
 */

public interface ShopPresenter {

    ShopListAdapter getAdapter();

    void loadShopList(String shopId);

    void selectShopItem(int groupPosition, int childPosition);

    void reloadShopList(String shopId);

    void chooseShopForSetting(int groupPosition, int childPosition);

    void refreshShopList(String shopId);

    void filterShops(String query);

    void selectShopForPay(int groupPosition, int childPosition);

    void clearSelection();
}
