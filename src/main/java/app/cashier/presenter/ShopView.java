/*
 * Callbacks the shop presenter drives on its screen: attaching the adapter, expanding groups, and
 * reporting a chosen shop, a shop picked for setting or scanning, or all shops.
 */
package app.cashier.presenter;

import com.yz.jdd.base.activity.BaseView;
import com.yz.jdd.module.main.entity.ShopListItem;


public interface ShopView extends BaseView {

    void setPresenter(ShopPresenterImpl presenter);

    void setAdapter();

    void expandGroup(int shopGroups);

    void selectedOtherShop(String shopId, String shopName, boolean notify);

    void selectedShop_SetActivity(ShopListItem.ResultObjectBean.PageDataBean.ShopsBean shop);

    void selectedShop_ScanEvoucherActivity(ShopListItem.ResultObjectBean.PageDataBean.ShopsBean shop);

    void selectedAllShop();
}
