/*
 * Lists the devices of one shop and one device type for picking, and pre-marks devices whose
 * serials the caller passed in. It then posts the chosen serials as a collection-voice switch
 * setting before returning the shop to the caller. onCreate runs initViews first, because
 * initViews reads the shop id, device type, limitation and prior codes that requestDevices needs.
 * A successful query flows into showDevices, which builds the flat list the adapter shows, while
 * selections collect in selectedSns. The confirm button sends selectedSns through
 * submitSwitchSetting, and a response code of "1" leads to returnResult.
 */
package com.yz.jdd.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.select.DeviceSelectAdapter;
import app.util2.ActivityNavigator;
import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.main.entity.ShopListItem;
import com.yz.jdd.module.settings.model.DeviceEntity;
import com.yz.jdd.module.settings.model.Limitation;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_deviceQuery;
import com.yz.jdd.network.request.Request_switchLimitationSetting;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceActivity extends BaseActivity {
    private TextView titleNav;
    private TextView backNav;
    private ImageView noDataImage;
    private RecyclerView deviceRecycler;
    private DeviceSelectAdapter deviceAdapter;
    private Button confirmButton;
    private String shopId;
    /**
     * Filled from the query response in showDevices and sent back by returnResult; it stays null
     * if no device list was shown.
     */
    private String shopName;
    private String deviceType;
    /**
     * Read from the "limitation" extra, default 0; only a nonzero value pre-marks devices and
     * seeds selectedSns from selectedCodes.
     */
    private int limitation;
    /**
     * Flat adapter data: one shop header entry followed by that shop's devices, replaced with a
     * fresh list on every successful query.
     */
    private List<DeviceEntity.DeviceList> deviceLists;
    private ArrayList<String> selectedCodes;//默认选中的设备码
    private ArrayList<String> selectedSns;//选中的设备码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        initViews();
        //获取设备列表
        requestDevices();
    }

    private void requestDevices() {
        // Without a shop id no request is sent, and the "缺少参数" toast is the only feedback, so the
        // list stays empty.
        if (!TextUtils.isEmpty(shopId)) {
            showLoading("加载中，请稍后...");
            Request_deviceQuery request = new Request_deviceQuery();
            request.deviceType = deviceType;
            // The query covers just this one shop, which matches showDevices accepting only a
            // single DeviceEntity back.
            request.shopIdList = new String[]{shopId};
            RequestHelper.queryDevice(request, new DefaultResponseSubscriber() {
                @Override
                public void onFail(Response_Base response) {
                    dismissLoading();
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        Toast.makeText(SelectDeviceActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNeedLogin(String msg) {
                    dismissLoading();
                    ActivityNavigator.startLoginActivity(SelectDeviceActivity.this);
                }

                @Override
                public void onSuccess(Response_Base response) {
                    dismissLoading();
                    // The list is reset before the code check, so a code other than "1" leaves it
                    // empty and showDevices is never reached.
                    deviceLists = new ArrayList<>();
                    if (response.getCode().equals("1")) {
                        ArrayList<DeviceEntity> data = (ArrayList<DeviceEntity>) response.getResultObject();
                        showDevices(data);
                    }
                }
            });
        } else {
            Toast.makeText(SelectDeviceActivity.this, "缺少参数", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提交设备选择
     */
    private void submitSwitchSetting() {
        showLoading("加载中，请稍后...");
        Request_switchLimitationSetting request = new Request_switchLimitationSetting();
        // Each known device type maps to its own switch type, e.g. FAST_BOX becomes
        // BOX_COLLECTION_VOICE; any other type leaves the switch type unset on the request.
        if ("POS".equals(deviceType)) {
            request.setSwitchType("POS_COLLECTION_VOICE");
        } else if ("SMART_BOX".equals(deviceType)) {
            request.setSwitchType("SMART_BOX_COLLECTION_VOICE");
        } else if ("FAST_BOX".equals(deviceType)) {
            request.setSwitchType("BOX_COLLECTION_VOICE");
        } else if ("MKL".equals(deviceType)) {
            request.setSwitchType("MKL_COLLECTION_VOICE");
        }

        // The codes sent are whatever selectedSns holds; it is assigned only in showDevices, under
        // a limitation with prior codes, or in setSelectSize.
        request.setCodeList(selectedSns);
        RequestHelper.updateSwitchLimitation(request, new DefaultResponseSubscriber() {
            @Override
            public void onFail(Response_Base response) {
                dismissLoading();
                if (!TextUtils.isEmpty(response.getMsg())) {
                    Toast.makeText(SelectDeviceActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNeedLogin(String msg) {
                dismissLoading();
                ActivityNavigator.startLoginActivity(SelectDeviceActivity.this);
            }

            @Override
            public void onSuccess(Response_Base response) {
                dismissLoading();
                // Only code "1" returns to the caller; other codes just drop the spinner and keep
                // this screen open.
                if (response.getCode().equals("1")) {
                    returnResult();
                }
            }
        });
    }

    private void initViews() {
        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSwitchSetting();
            }
        });
        deviceRecycler = findViewById(R.id.recy_device_list);
        deviceRecycler.setLayoutManager(new LinearLayoutManager(this));
        titleNav = findViewById(R.id.title_nav);
        titleNav.setText("选择设备");
        noDataImage = findViewById(R.id.iv_no_data);
        backNav = findViewById(R.id.back_nav);
        backNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        shopId = intent.getStringExtra("shopId");
        deviceType = intent.getStringExtra("deviceType");
        limitation = intent.getIntExtra("limitation", 0);
        // Each prior Limitation contributes its QR code, which showDevices later compares against
        // device serials; a missing or empty list leaves selectedCodes null.
        ArrayList<Limitation> limitationList = (ArrayList<Limitation>) intent.getSerializableExtra("limitationList");
        if (limitationList != null && limitationList.size() > 0) {
            selectedCodes = new ArrayList<>();
            for (Limitation entry : limitationList) {
                selectedCodes.add(entry.getQrCode());
            }
        }
    }

    private void showDevices(List<DeviceEntity> data) {
        if (data != null && data.size() > 0) {
            // The list is shown only for exactly one shop entry with at least one device; several
            // entries or an empty device list fall through to the no-data view, the same as an
            // empty response.
            if (data.size() == 1 && data.get(0).deviceList.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    // This fresh entry carries only the shop name in ShopNameLin and serves as the
                    // header row ahead of the devices.
                    DeviceEntity.DeviceList deviceList = new DeviceEntity.DeviceList();
                    shopName = data.get(i).shopName;
                    deviceList.ShopNameLin = shopName;
                    for (DeviceEntity.DeviceList device : data.get(i).deviceList) {
                        // Marking sets the flag on the response's own device objects, which are
                        // the same objects added to deviceLists below.
                        if (limitation != 0) {
                            if (selectedCodes != null && selectedCodes.size() > 0) {
                                for (String code : selectedCodes) {
                                    if (code.equals(device.machineToolSn)) {
                                        device.selected = true;
                                    }
                                }
                            }
                        }
                    }
                    deviceLists.add(deviceList);
                    // For one shop with three devices, deviceLists ends up with four entries: the
                    // header, then the three devices.
                    deviceLists.addAll(data.get(i).deviceList);
                }
                deviceAdapter = new DeviceSelectAdapter(SelectDeviceActivity.this, deviceLists);
                deviceRecycler.setAdapter(deviceAdapter);

                if (limitation != 0) {
                    if (selectedCodes != null && selectedCodes.size() > 0) {
                        selectedSns = new ArrayList<>();
                        // Every prior code is copied, including any that matched no listed device,
                        // so the label count can exceed the number of marked rows.
                        selectedSns.addAll(selectedCodes);
                        confirmButton.setText("确定(" + selectedSns.size() + ")");
                    }
                }
            } else {
                noDataImage.setVisibility(View.VISIBLE);
                deviceRecycler.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
            }
        } else {
            noDataImage.setVisibility(View.VISIBLE);
            deviceRecycler.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * 选择后返回至前一个界面
     */
    private void returnResult() {
        // Hands back result code 2004 with a ShopsBean of the shop id and the name taken from the
        // response; the empty bundle adds nothing.
        Intent intent = new Intent();
        ShopListItem.ResultObjectBean.PageDataBean.ShopsBean shopsBean = new ShopListItem.ResultObjectBean.PageDataBean.ShopsBean();
        shopsBean.setShopId(shopId);
        shopsBean.setShopName(shopName);

        Bundle bundle = new Bundle();
        intent.putExtra("shopsBean", shopsBean);

        intent.putExtras(bundle);
        this.setResult(2004, intent);
        this.finish();
    }

    /**
     * Rebuilds selectedSns from scratch with the machineToolSn of every entry flagged selected and
     * relabels the button, e.g. "确定(2)" for two; a null list yields an empty selection and plain
     * "确定".
     */
    public void setSelectSize(List<DeviceEntity.DeviceList> deviceLists) {
        selectedSns = new ArrayList<>();
        if (deviceLists != null) {
            for (DeviceEntity.DeviceList device : deviceLists) {
                if (device.selected) {
                    selectedSns.add(device.machineToolSn);//返回设备sn
                }
            }
        }
        if (selectedSns.size() > 0) {
            confirmButton.setText("确定(" + selectedSns.size() + ")");
        } else {
            confirmButton.setText("确定");
        }
    }
}
