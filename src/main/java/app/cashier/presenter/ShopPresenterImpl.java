/*
 * Keeps a grouped list of shops for a ShopView and tracks which shop is checked. Three loaders
 * each request shops through a different RequestHelper call. Each one refills shopGroups in place,
 * checks the shop whose id matches the given id, reports it to the view with notify false, then
 * refreshes the adapter and expands the groups. selectedGroup and selectedChild remember the
 * checked shop so selectShopItem and clearSelection can uncheck it; filterShops marks shops by
 * name and resets those indexes. selectShopForPay also sends the chosen shop to the server and
 * tells the view only when that succeeds.
 */
package app.cashier.presenter;

import app.adapter.ShopListAdapter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.main.entity.ShopListItem;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_SetShopPay;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

/**
 * 门店
 */

public class ShopPresenterImpl implements ShopPresenter {

    private ShopView view;
    private ShopListAdapter adapter;
    private Context context;
    public String shopPage = "1";
    public String shopPageSize = "10";
    private int mode;
    /**
     * Group and child index of the last checked shop, both starting at 0. The selection methods
     * range-check them before use, because a reload can shrink the list beneath them.
     */
    private int selectedGroup = 0;
    private int selectedChild = 0;
    private List<ShopListItem.ResultObjectBean.PageDataBean> shopGroups = new ArrayList<>();
    /**
     * hideCheckIcon and fromPage are only passed on to the adapter when it is created.
     */
    private boolean hideCheckIcon;
    String fromPage;

    public ShopPresenterImpl(Context context, int mode, ShopView view, boolean hideCheckIcon, String fromPage) {
        this.view = view;
        view.setPresenter(this);
        this.context = context;
        this.mode = mode;
        this.hideCheckIcon = hideCheckIcon;
        this.fromPage = fromPage;
    }

    /**
     * The adapter keeps the list it is given, so the loaders refill shopGroups in place and an
     * adapter made earlier shows the loaded shops.
     */
    @Override
    public ShopListAdapter getAdapter() {
        if (adapter == null) {
            synchronized (this) {
                if (shopGroups == null) {
                    shopGroups = new ArrayList<>();
                }
                adapter = new ShopListAdapter(context, shopGroups, hideCheckIcon, fromPage);
                // view.setAdapter is called once, right after the adapter is first made.
                view.setAdapter();
            }
        }

        return adapter;
    }


    /**
     * 我的门店
     */
    @Override
    public void loadShopList(final String selectShopId) {
        // Uses fetchMarketShopSelect; onNeedLogin does nothing here.
        RequestHelper.fetchMarketShopSelect(new DefaultResponseSubscriber() {
            @Override
            public void onFail(Response_Base response) {
                view.showToastDialog(response.getMsg());
            }

            @Override
            public void onSuccess(Response_Base response) {
                // A null result leaves the current list and selection unchanged.
                if (response.getResultObject() != null) {
                    String json = new Gson().toJson(response);
                    ShopListItem myResponseBase = new Gson().fromJson(json, ShopListItem.class);
                    // The matching loop visits every shop and does not stop at the first hit. If
                    // an id appears more than once, every match is checked and the last one
                    // becomes selectedGroup and selectedChild; with no match those indexes keep
                    // their old values.
                    shopGroups.clear();
                    shopGroups.addAll(myResponseBase.getResultObject().getPageData());
                    if (!StringUtils.isEmpty(selectShopId)) {
                        for (int i = 0; i < shopGroups.size(); i++) {
                            for (int k = 0; k < shopGroups.get(i).getShops().size(); k++) {
                                if (shopGroups.get(i).getShops().get(k).getShopId().equals(selectShopId)) {
                                    shopGroups.get(i).getShops().get(k).setCheck(true);
                                    view.selectedOtherShop(selectShopId, shopGroups.get(i).getShops().get(k).getShopName(), false);
                                    selectedGroup = i;
                                    selectedChild = k;
                                }
                            }
                        }
                    }
                    // The adapter is notified first; then expandGroup is given the number of
                    // groups.
                    getAdapter().notifyDataSetChanged();
                    view.expandGroup(shopGroups.size());
                }
            }

            @Override
            public void onNeedLogin(String reason) {
            }
        });
    }

    @Override
    public void selectShopItem(int groupPosition, int childPosition) {
        // Any exception, such as a position out of range, is swallowed, and check changes already
        // made stay in place.
        try {
            // The previous selection is unchecked first, unless its index is stale.
            if (selectedGroup < shopGroups.size() && selectedChild < shopGroups.get(selectedGroup).getShops().size()) {
                shopGroups.get(selectedGroup).getShops().get(selectedChild).setCheck(false);
            }
            // Example: with shop (0,2) checked, tapping (1,0) unchecks (0,2), checks (1,0) and
            // stores 1 and 0. The view is told with notify true, unlike the loaders, which pass
            // false.
            shopGroups.get(groupPosition).getShops().get(childPosition).setCheck(true);
            selectedGroup = groupPosition;
            selectedChild = childPosition;

            view.selectedOtherShop(shopGroups.get(groupPosition).getShops().get(childPosition).getShopId(), shopGroups.get(groupPosition).getShops().get(childPosition).getShopName(), true);
            getAdapter().notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public void reloadShopList(final String selectShopId) {
        // Same flow as loadShopList, but the list comes from fetchShopSelectForPay.
        RequestHelper.fetchShopSelectForPay(new DefaultResponseSubscriber() {
            @Override
            public void onFail(Response_Base response) {
                view.showToastDialog(response.getMsg());
            }

            @Override
            public void onSuccess(Response_Base response) {
                if (response.getResultObject() != null) {
                    String json = new Gson().toJson(response);
                    ShopListItem myResponseBase = new Gson().fromJson(json, ShopListItem.class);
                    shopGroups.clear();
                    shopGroups.addAll(myResponseBase.getResultObject().getPageData());
                    if (!StringUtils.isEmpty(selectShopId)) {
                        for (int i = 0; i < shopGroups.size(); i++) {
                            for (int k = 0; k < shopGroups.get(i).getShops().size(); k++) {
                                if (shopGroups.get(i).getShops().get(k).getShopId().equals(selectShopId)) {
                                    shopGroups.get(i).getShops().get(k).setCheck(true);
                                    view.selectedOtherShop(selectShopId, shopGroups.get(i).getShops().get(k).getShopName(), false);
                                    selectedGroup = i;
                                    selectedChild = k;
                                }
                            }
                        }
                    }
                    getAdapter().notifyDataSetChanged();
                    view.expandGroup(shopGroups.size());
                }
            }

            @Override
            public void onNeedLogin(String reason) {
            }
        });
    }

    @Override
    public void chooseShopForSetting(int groupPosition, int childPosition) {
        // Checks the shop without unchecking the previous one or updating selectedGroup and
        // selectedChild, then hands the shop object to the view.
        shopGroups.get(groupPosition).getShops().get(childPosition).setCheck(true);
        getAdapter().notifyDataSetChanged();
        view.selectedShop_SetActivity(shopGroups.get(groupPosition).getShops().get(childPosition));
    }

    @Override
    public void refreshShopList(final String selectShopId) {
        // Same flow as loadShopList, but the list comes from fetchShopList.
        RequestHelper.fetchShopList(new DefaultResponseSubscriber() {
            @Override
            public void onFail(Response_Base response) {
                view.showToastDialog(response.getMsg());
            }

            @Override
            public void onSuccess(Response_Base response) {

                if (response.getResultObject() != null) {
                    String json = new Gson().toJson(response);
                    ShopListItem myResponseBase = new Gson().fromJson(json, ShopListItem.class);
                    shopGroups.clear();
                    shopGroups.addAll(myResponseBase.getResultObject().getPageData());
                    if (!StringUtils.isEmpty(selectShopId)) {
                        for (int i = 0; i < shopGroups.size(); i++) {
                            for (int k = 0; k < shopGroups.get(i).getShops().size(); k++) {
                                if (shopGroups.get(i).getShops().get(k).getShopId().equals(selectShopId)) {
                                    shopGroups.get(i).getShops().get(k).setCheck(true);
                                    view.selectedOtherShop(selectShopId, shopGroups.get(i).getShops().get(k).getShopName(), false);
                                    selectedGroup = i;
                                    selectedChild = k;
                                }
                            }
                        }
                    }
                    getAdapter().notifyDataSetChanged();
                    view.expandGroup(shopGroups.size());
                }
            }

            @Override
            public void onNeedLogin(String reason) {
            }
        });
    }

    @Override
    public void filterShops(String query) {

        // The remembered selection is reset to the first shop whether or not a query is given.
        selectedGroup = 0;
        selectedChild = 0;
        // With a query, every shop is unchecked and its name is matched ignoring case: query "ab"
        // leaves "Cab" and "ABC" unmarked but marks "Xy". An empty query clears the mark on every
        // shop and leaves checks as they were.
        if (!StringUtils.isEmpty(query)) {
            // setShow(true) marks shops whose name does not match the query
            for (int i = 0; i < shopGroups.size(); i++) {
                for (int k = 0; k < shopGroups.get(i).getShops().size(); k++) {
                    shopGroups.get(i).getShops().get(k).setCheck(false);
                    if (!shopGroups.get(i).getShops().get(k).getShopName().toLowerCase().contains(query.toLowerCase())) {
                        shopGroups.get(i).getShops().get(k).setShow(true);
                    } else {
                        shopGroups.get(i).getShops().get(k).setShow(false);
                    }
                }
            }
        } else {
            for (int i = 0; i < shopGroups.size(); i++) {
                for (int k = 0; k < shopGroups.get(i).getShops().size(); k++) {
                    shopGroups.get(i).getShops().get(k).setShow(false);
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void selectShopForPay(int groupPosition, int childPosition) {
        // The shop is checked and shown before the request and stays checked if the request fails;
        // the view hears of it only on success.
        shopGroups.get(groupPosition).getShops().get(childPosition).setCheck(true);
        getAdapter().notifyDataSetChanged();

        final ShopListItem.ResultObjectBean.PageDataBean.ShopsBean shop = shopGroups.get(groupPosition).getShops().get(childPosition);
        Request_SetShopPay request = new Request_SetShopPay();
        request.setType("app_market");
        request.setShopId(shop.getShopId());
        RequestHelper.setShopPay(request, new DefaultResponseSubscriber() {
            @Override
            public void onFail(Response_Base response) {
                // A blank failure message falls back to a fixed default text.
                view.showToastDialog(!TextUtils.isEmpty(response.getMsg()) ? response.getMsg() : "加载失败");
            }

            @Override
            public void onSuccess(Response_Base response) {
                view.selectedShop_ScanEvoucherActivity(shop);
            }

            @Override
            public void onNeedLogin(String reason) {
            }
        });
    }

    @Override
    public void clearSelection() {
        // An empty list or stale index has no selection to uncheck; all shops are chosen anyway.
        try {
            if (selectedGroup < shopGroups.size() && selectedChild < shopGroups.get(selectedGroup).getShops().size()) {
                shopGroups.get(selectedGroup).getShops().get(selectedChild).setCheck(false);
            }
            // selectedGroup and selectedChild keep their values, so the shop they point to is
            // unchecked again by the next selectShopItem.
            getAdapter().notifyDataSetChanged();
            view.selectedAllShop();
        } catch (Exception e) {

        }
    }
}
