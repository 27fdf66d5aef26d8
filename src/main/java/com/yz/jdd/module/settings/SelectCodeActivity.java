/*
 * Shows a shop's payment QR codes for picking, pre-marks codes passed in by the caller, and
 * returns the shop to the caller once confirmed. onCreate builds the SelectCodePresenter before
 * initViews, because initViews reads the intent extras and asks the presenter to query codes for
 * the shop id. The presenter then drives this screen through the SelectCodeView callbacks, such as
 * showView, showErroMsg and finishBackResult. The confirm button label tracks the selection count:
 * showView sets it first from the prior codes, and setSelectSize recounts it from the list's
 * flags.
 */
package com.yz.jdd.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.select.QrCodeSelectAdapter;
import com.beikehaodian.smartshop.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.main.entity.ShopListItem;
import com.yz.jdd.module.settings.model.Limitation;
import com.yz.jdd.module.settings.model.PayQrCode;

import presenter.SelectCodePresenter;
import contract.SelectCodeView;

import java.util.ArrayList;
import java.util.List;

public class SelectCodeActivity extends BaseActivity implements SelectCodeView, View.OnClickListener {
    TextView backNav;
    TextView titleNav;
    Button confirmButton;
    LinearLayout noDataLayout;
    RecyclerView codeList;
    SmartRefreshLayout refreshLayout;
    TextView shopNameView;

    String shopId;
    String shopNameStr;
    SelectCodePresenter presenter;
    /**
     * Read from the "limitation" extra, default 0; only a nonzero value makes showView pre-mark
     * and count the prior codes.
     */
    private int limitation;
    private ArrayList<String> selectedCodes;//选中的收款码

    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            shopNameStr = intent.getStringExtra("shopNameStr");
            shopId = intent.getStringExtra("shopId");
            limitation = intent.getIntExtra("limitation", 0);
            // Each prior Limitation contributes its QR code to selectedCodes; a missing or empty
            // list leaves selectedCodes null, so showView marks nothing and leaves the label as it
            // is.
            ArrayList<Limitation> limitationList = (ArrayList<Limitation>) intent.getSerializableExtra("limitationList");

            if (limitationList != null && !limitationList.isEmpty()) {
                selectedCodes = new ArrayList<>();
                for (Limitation entry : limitationList) {
                    selectedCodes.add(entry.getQrCode());
                }
            }
            // Runs only when an intent is present, and it needs the presenter to exist already,
            // which is why onCreate constructs the presenter before calling this method.
            presenter.queryCodes(shopId);
        }
        backNav = findViewById(R.id.back_nav);
        backNav.setVisibility(View.VISIBLE);
        backNav.setOnClickListener(this);
        titleNav = findViewById(R.id.title_nav);
        titleNav.setText("选择收款码");
        titleNav.setVisibility(View.VISIBLE);
        confirmButton = findViewById(R.id.confirm_code);
        confirmButton.setOnClickListener(this);
        noDataLayout = findViewById(R.id.nodata_layout);

        codeList = findViewById(R.id.code_list);
        codeList.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.srl_main_update);
        shopNameView = findViewById(R.id.shop_name);

        if (!TextUtils.isEmpty(shopNameStr)) {
            shopNameView.setText(shopNameStr);
        }
    }

    @Override
    public void finishBackResult(List<String> lists) {
        // Hands back result code 2004 with a ShopsBean holding only this shop's id and name, then
        // closes; the bundle added after it is empty, so it contributes no extras.
        Intent intent = new Intent();
        ShopListItem.ResultObjectBean.PageDataBean.ShopsBean shopsBean = new ShopListItem.ResultObjectBean.PageDataBean.ShopsBean();
        shopsBean.setShopId(shopId);
        shopsBean.setShopName(shopNameStr);

        Bundle bundle = new Bundle();
        intent.putExtra("shopsBean", shopsBean);

        intent.putExtras(bundle);
        this.setResult(2004, intent);
        this.finish();
    }

    @Override
    public void hidenLoading() {
        dismissLoading();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_nav) {
            finish();
        } else if (view.getId() == R.id.confirm_code) {
            // The screen only forwards the tap here; what confirming does is decided by the
            // presenter.
            presenter.confirm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_code);
        presenter = new SelectCodePresenter(this);

        initViews();
    }

    /**
     * Recounts the selection from each PayQrCode's selected flag and relabels the button; for
     * example two flagged codes give "确定(2)", while none, or a null list, give plain "确定".
     */
    public void setSelectSize(List<PayQrCode> datas) {
        List<String> selectedIds = new ArrayList<>();
        if (datas != null) {
            for (PayQrCode qrCode : datas) {
                if (qrCode.isSelected()) {
                    selectedIds.add(qrCode.getQrcodeId());
                }
            }
        }

        if (selectedIds.size() > 0) {
            confirmButton.setText("确定(" + selectedIds.size() + ")");
        } else {
            confirmButton.setText("确定");
        }
    }

    @Override
    public void showErroMsg(String msg) {
        showToastDialog(msg);
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    @Override
    public void showView(List<PayQrCode> datas) {
        // A null or empty result hides both the list and the confirm button and shows the no-data
        // layout instead.
        if (datas != null && datas.size() > 0) {
            if (selectedCodes != null && selectedCodes.size() > 0) {
                // The prior codes are marked below only under a limitation, so only then are they counted.
                if (limitation != 0) {
                    // The count is the size of the prior list, not how many of those codes appear
                    // in datas; three prior codes with only two present still show "确定(3)".
                    confirmButton.setText("确定(" + selectedCodes.size() + ")");
                } else {
                    confirmButton.setText("确定");
                }

                if (limitation != 0) {
                    if (selectedCodes != null && selectedCodes.size() > 0) {
                        for (String selectedCode : selectedCodes) {
                            // Every item is checked against each prior code, so a prior code flags
                            // every item carrying that qrcode id.
                            for (int i = 0; i < datas.size(); i++) {
                                if (selectedCode.equals(datas.get(i).getQrcodeId())) {
                                    datas.get(i).setSelected(true);
                                }
                            }
                        }
                    }
                }
            }

            // The adapter receives the same item objects whose flags were just set, so pre-marked
            // codes start out selected in the list.
            QrCodeSelectAdapter codeSelectAdapter = new QrCodeSelectAdapter(this, datas);
            codeList.setAdapter(codeSelectAdapter);
            codeList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            codeList.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
}
