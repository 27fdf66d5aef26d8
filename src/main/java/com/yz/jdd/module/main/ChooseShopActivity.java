/*
 * Lets the user pick a shop from a grouped, searchable list, handing loading, filtering and
 * selection to a ShopPresenter and reacting to its callbacks through ShopView. onCreate reads the
 * current shopId and mode extras, builds the presenter and calls one of three load methods. The
 * presenter then calls setAdapter and expandGroup to show the data, and one of the selected
 * callbacks when a shop is picked. Depending on the mode, the result goes back with code 2001
 * (shopId and shopName) or code 2002 (a shops bean), or it is written to shared preferences before
 * the activity finishes.
 */
package com.yz.jdd.module.main;

import app.adapter.ShopListAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cashier.presenter.ShopPresenter;
import app.cashier.presenter.ShopView;
import app.cashier.presenter.ShopPresenterImpl;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.main.entity.ShopListItem;

import app.util2.Logger;
import app.util2.SharedPrefs;

/**
 * @desc 选择门店
 */
public class ChooseShopActivity extends BaseActivity implements View.OnClickListener, ShopView {

    TextView topBack;
    TextView topTitle;
    TextView topRight;

    EditText searchEdit;
    ImageView selectImg;
    TextView allShopTv;
    RelativeLayout allShopLayout;
    ExpandableListView expandList;

    private ShopPresenter presenter;
    private ShopListAdapter adapter;

    /**
     * shopId and shopName hold the current choice. They start from the intent, are replaced by
     * selectedOtherShop and cleared to "" by the all row, and returnResult sends whatever they
     * hold at that moment. shopName stays null until selectedOtherShop runs.
     */
    private String shopId;
    private String shopName;
    private String shopPayList;
    String fromPage;
    /**
     * True when the caller passed isSettingsActivity. It hides the all row and sends back-button
     * and child clicks through the settings path.
     */
    boolean fromSettings = false;

    private void initViews() {
        topBack = (TextView) findViewById(R.id.top_back);
        topTitle = (TextView) findViewById(R.id.top_title);
        topRight = (TextView) findViewById(R.id.top_right);

        searchEdit = (EditText) findViewById(R.id.search_et);
        selectImg = (ImageView) findViewById(R.id.select_img);
        allShopTv = (TextView) findViewById(R.id.allshop_tv);
        allShopLayout = (RelativeLayout) findViewById(R.id.allshop_layout);
        expandList = (ExpandableListView) findViewById(R.id.expand_list);

        topBack.setOnClickListener(this);
        allShopLayout.setOnClickListener(this);
    }

    /**
     * @desc 回传所选门店
     */
    private void returnResult() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.putExtra("shopId", shopId);
        intent.putExtra("shopName", shopName);
        intent.putExtras(bundle);
        // The caller matches on 2001; the settings pick in selectedShop_SetActivity returns 2002
        // instead.
        setResult(2001, intent);
        finish();
    }

    /**
     * @param groupCount
     * @desc 设置展开所有分组
     */
    //全部展开
    @Override
    public void expandGroup(int groupCount) {
        int groupCounts = expandList.getCount();
        // Loops up to the count the presenter passes in, expanding groups 0 to groupCount-1.
        for (int index = 0; index < groupCount; ++index) {
            expandList.expandGroup(index);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_back: {
                // Outside settings mode the back button reports the current selection; in settings
                // mode it closes without setting a result.
                if (!fromSettings) {
                    returnResult();
                } else {
                    finish();
                }
            }
            break;

            case R.id.allshop_layout: {
                // When the all row is not yet marked, tapping it marks it, colours its label and
                // clears shopId. The presenter is then told to clear its own selection in either
                // case.
                if (selectImg.getVisibility() == View.GONE) { // 当前的门店实时状态为未显示
                    selectImg.setVisibility(View.VISIBLE);
                    allShopTv.setTextColor(Color.parseColor("#459dff"));
                    shopId = ""; // 显示 --> 传回去的门店ID为空
                }

                presenter.clearSelection();
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定布局
        setContentView(R.layout.activity_choose_shop);
        // 初始化视图
        initViews();
        // 获取传来的ShopId
        shopId = getIntent().getStringExtra("shopId");
        shopPayList = getIntent().getStringExtra("shopPayList");
        fromSettings = getIntent().getBooleanExtra("isSettingsActivity", false);
        fromPage = getIntent().getStringExtra("from");


        if (fromSettings) {
            topTitle.setText("选择门店");
            allShopLayout.setVisibility(View.GONE);
        } else {
            topTitle.setText("筛选");
        }


        // 绑定Presenter层；
        presenter = new ShopPresenterImpl(this, R.layout.item_order_list, this, fromSettings, fromPage);
        // Load choice: a non-empty shopPayList calls reloadShopList, otherwise a non-empty "from"
        // calls loadShopList, otherwise refreshShopList runs. All three receive the incoming
        // shopId.
        if (!TextUtils.isEmpty(shopPayList)) {
            presenter.reloadShopList(shopId);
        }
        //判断是否带有来源页面
        else if (!TextUtils.isEmpty(fromPage)) {
            presenter.loadShopList(shopId);
        } else{
            presenter.refreshShopList(shopId);
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.logWarn("beforeTextChanged---" + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.logWarn("onTextChanged---" + s.toString());
                // Every text change re-filters through the presenter using the whole current
                // search text.
                presenter.filterShops(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    // 重写onKeyDown方法，处理返回的时候带回需要的参数
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key sends the current selection with code 2001 and then continues to the
        // default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void selectedAllShop() {
        // 选择 --> 全部门店
        returnResult();
    }

    @Override
    public void selectedOtherShop(String shopId, String shopName, boolean fromSettings) {
        // Records the pick and unmarks the all row. Only in settings mode does it return at once;
        // otherwise the result is sent when the user goes back.
        this.shopId = shopId;
        this.shopName = shopName;
        selectImg.setVisibility(View.GONE);
        allShopTv.setTextColor(Color.parseColor("#000000"));
        if (fromSettings) {
            returnResult();
        }
    }

    @Override
    public void selectedShop_ScanEvoucherActivity(ShopListItem.ResultObjectBean.PageDataBean.ShopsBean shopsBean) {
        // Stores the picked shop under the evoucher preference keys instead of calling setResult,
        // so the choice reaches the rest of the app only through shared preferences.
        SharedPrefs.putString(MyApplication.application, "pref_evoucher_shopid", shopsBean.getShopId());
        SharedPrefs.putString(MyApplication.application, "pref_evoucher_shopname", shopsBean.getShopName());
        finish();
    }

    @Override
    public void selectedShop_SetActivity(ShopListItem.ResultObjectBean.PageDataBean.ShopsBean shopsBean) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.putExtra("shopsBean", shopsBean);
        intent.putExtras(bundle);
        setResult(2002, intent);
        finish();
    }

    @Override
    public void setAdapter() {
        adapter = presenter.getAdapter();
        expandList.setAdapter(adapter);
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes group-header clicks, so tapping a header does not
                // collapse or expand its group.
                return true;
            }
        });
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Child clicks are routed by mode: settings mode goes to chooseShopForSetting, a
                // non-empty "from" page goes to selectShopForPay, and anything else goes to
                // selectShopItem.
                if (fromSettings) {
                    presenter.chooseShopForSetting(groupPosition, childPosition);
                } else if (!TextUtils.isEmpty(fromPage)) {
                    presenter.selectShopForPay(groupPosition, childPosition);
                } else {
                    presenter.selectShopItem(groupPosition, childPosition);
                }
                return true;
            }
        });
    }

    @Override
    public void setPresenter(ShopPresenterImpl presenter) {
        this.presenter = presenter;
    }

}
