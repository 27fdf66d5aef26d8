/*
 * Shows and edits the voice broadcast settings for payment announcements. onCreate binds every
 * widget in initViews, then asks SettingsPresenter to load the settings. The results come back
 * through showView, which records the chosen shop and the per-channel switch list, passes each
 * switch entry to showUserSwitchSetting, and passes the cancel-order state to showCancelOrderView.
 * Server-side switches change only through onClick, which sends the presenter the opposite of a
 * switch's current state; three local switches and the speed bar write straight to SharedPrefs.
 * Picking a shop, code or device opens another activity, and onActivityResult then either sends
 * the new shop to the presenter or reloads everything.
 */
package com.yz.jdd.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.help.HelpActivity;
import com.yz.jdd.module.main.ChooseShopActivity;
import com.yz.jdd.module.main.entity.ShopListItem.ResultObjectBean.PageDataBean.ShopsBean;
import com.yz.jdd.module.settings.model.Shop;
import com.yz.jdd.network.request.Request_shopList;
import com.yz.jdd.network.request.Request_userSwitchSetting;
import com.yz.jdd.network.response.Response_AppVoiceSet;
import com.yz.jdd.network.response.Response_UserSwitchSetting;
import com.yz.jdd.webview.Router;

import contract.SettingsView;
import presenter.SettingsPresenter;
import app.util2.Logger;
import app.util2.SharedPrefs;
import app.voice.AssetAudioPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音播报设置
 */

public class SettingsActivity extends BaseActivity implements SettingsView, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnSeekChangeListener {

    /**
     * Widgets are bound once in initViews and are used by the click handlers and by the show*
     * callbacks below.
     */
    ImageView backButton;
    TextView titleText, shopText;
    Button codePayButton, exePayButton, posPayButton, boxPayButton, mklPayButton, kxhPayButton, openPlatformButton,
            cancelOrderButton;
    /**
     * The channel switches (code, exe, pos, box, mkl, kxh, open platform, cancel order) only
     * mirror server state set in showUserSwitchSetting or showCancelOrderView.
     * localReceivablesSwitch, combineOrderSwitch and orderCancelAmountSwitch are backed by
     * SharedPrefs instead.
     */
    SwitchButton cancelOrderSwitch, codePaySwitch, exePaySwitch, posPaySwitch, boxPaySwitch, mklPaySwitch, kxhPaySwitch, openPlatformSwitch,
            localReceivablesSwitch, combineOrderSwitch, orderCancelAmountSwitch;
    /**
     * selectShopText doubles as a state flag: the pay buttons in onClick compare its text against
     * "设置门店" to tell whether a shop has been chosen.
     */
    TextView selectShopText, selectCodeText, selectPosSnText, selectBoxSnText, selectMklSnText, selectKxhSnText, selectPosText,
            selectBoxText, selectMklText, selectKxhText, codeText;
    LinearLayout parentLayout, orderCancelAmountLayout;
    TextView helpVoiceText, testVoiceText, questionText;
    SettingsPresenter presenter;
    IndicatorSeekBar voiceSpeedSeekBar;
    View dividerCodePay, dividerPosPay, dividerBoxPay, dividerMklPay, dividerKxhPay;
    /**
     * Set from the ShopsBean returned by ChooseShopActivity in onActivityResult.
     */
    ShopsBean selectedShop;
    Response_AppVoiceSet appVoiceSet;
    /**
     * Kept from the last showView call so that onClick can pass each channel's limitation and
     * limitationList to the selection screens; it stays null until the first load arrives.
     */
    List<Response_UserSwitchSetting> userSwitchSettings;

    /**
     * Latest thumb position reported by onSeeking; it is persisted only when the touch ends.
     */
    int voiceSpeed = 0;
    /**
     * Filled either from the first shop in showView or from the picked shop in onActivityResult,
     * then sent as the "shopId" extra to the selection screens.
     */
    String shopId, shopName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The presenter gets this activity as its SettingsView. Any callback it makes writes to
        // views, so loadSettings must run only after initViews has bound them.
        presenter = new SettingsPresenter(this);
        initViews();
        presenter.loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dropping the reference releases the presenter together with the activity.
        if (presenter != null) {
            presenter = null;
        }
        super.onDestroy();
    }

    /**
     * Looks up every widget and attaches this activity as the click, checked-change and seek
     * listener. It also restores the locally stored switch states and voice speed.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // 主页面标题
        titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText("语音播报设置");
        titleText.setVisibility(View.VISIBLE);
        // 父布局
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);

        shopText = (TextView) findViewById(R.id.text_shop);
        selectShopText = (TextView) findViewById(R.id.text_select_shop);
        selectShopText.setOnClickListener(this);
        shopText.setOnClickListener(this);
        // 收款码分割线
        dividerCodePay = findViewById(R.id.divider_code_pay);
        // 测试语音
        testVoiceText = (TextView) findViewById(R.id.test_voice);
        testVoiceText.setOnClickListener(this);
        // 帮助
        helpVoiceText = (TextView) findViewById(R.id.help_voice);
        helpVoiceText.setOnClickListener(this);
        orderCancelAmountLayout = (LinearLayout) findViewById(R.id.layout_order_cancel_amount);
        // 取消订单提醒开关
        cancelOrderSwitch = (SwitchButton) findViewById(R.id.switch_cancel_order);
        // 设置取消订单提醒
        cancelOrderButton = (Button) findViewById(R.id.layout_cancel_order);
        cancelOrderButton.setOnClickListener(this);
        // 收款码播报收款开关
        codePaySwitch = (SwitchButton) findViewById(R.id.switch_code_pay);
        // Server-backed switches get this listener too, but their branches in onCheckedChanged do
        // nothing, so a tap on the switch itself changes nothing remotely.
        codePaySwitch.setOnCheckedChangeListener(this);
        // 收款码播报收款设置
        codePayButton = (Button) findViewById(R.id.btn_code_pay);
        codePayButton.setOnClickListener(this);
        // 选择收款码
        codeText = (TextView) findViewById(R.id.text_code);
        selectCodeText = (TextView) findViewById(R.id.text_select_code);
        selectCodeText.setOnClickListener(this);
        // 电脑版收款播报收款开关
        exePaySwitch = (SwitchButton) findViewById(R.id.switch_exe_pay);
        exePaySwitch.setOnCheckedChangeListener(this);
        // 电脑版播报收款设置
        exePayButton = (Button) findViewById(R.id.btn_exe_pay);
        exePayButton.setOnClickListener(this);
        // POS机播报收款开关
        posPaySwitch = (SwitchButton) findViewById(R.id.switch_pos_pay);
        posPaySwitch.setOnCheckedChangeListener(this);
        // POS机播报收款码设置
        posPayButton = (Button) findViewById(R.id.btn_pos_pay);
        posPayButton.setOnClickListener(this);
        // 选择POS机
        selectPosText = (TextView) findViewById(R.id.text_select_pos);
        selectPosSnText = (TextView) findViewById(R.id.text_select_posSn);
        selectPosSnText.setOnClickListener(this);
        // POS机分割线
        dividerPosPay = findViewById(R.id.divider_pos_pay);
        // 智能盒子播报收款开关
        boxPaySwitch = (SwitchButton) findViewById(R.id.switch_box_pay);
        boxPaySwitch.setOnCheckedChangeListener(this);
        // 智能盒子播报收款设置
        boxPayButton = (Button) findViewById(R.id.btn_box_pay);
        boxPayButton.setOnClickListener(this);
        // 选择智能盒子
        selectBoxText = (TextView) findViewById(R.id.text_select_box);
        selectBoxSnText = (TextView) findViewById(R.id.text_select_boxSn);
        selectBoxSnText.setOnClickListener(this);
        // 智能盒子分割线
        dividerBoxPay = findViewById(R.id.divider_box_pay);
        // MKL播报收款开关
        mklPaySwitch = (SwitchButton) findViewById(R.id.switch_mkl_pay);
        mklPaySwitch.setOnCheckedChangeListener(this);
        // MKL播报收款设置
        mklPayButton = (Button) findViewById(R.id.btn_mkl_pay);
        mklPayButton.setOnClickListener(this);
        // 选择MKL设备
        selectMklText = (TextView) findViewById(R.id.text_select_mkl);
        selectMklSnText = (TextView) findViewById(R.id.text_select_mklSn);
        selectMklSnText.setOnClickListener(this);
        // MKL设备分割线
        dividerMklPay = findViewById(R.id.divider_mkl_pay);
        // KXH播报收款开关
        kxhPaySwitch = (SwitchButton) findViewById(R.id.switch_kxh_pay);
        kxhPaySwitch.setOnCheckedChangeListener(this);
        // KXH播报收款设置
        kxhPayButton = (Button) findViewById(R.id.btn_kxh_pay);
        kxhPayButton.setOnClickListener(this);
        // 选择KXH设备
        selectKxhText = (TextView) findViewById(R.id.text_select_kxh);
        selectKxhSnText = (TextView) findViewById(R.id.text_select_kxhSn);
        selectKxhSnText.setOnClickListener(this);
        // KXH设备分割线
        dividerKxhPay = findViewById(R.id.divider_kxh_pay);
        // 开放平台播报收款开关
        openPlatformSwitch = (SwitchButton) findViewById(R.id.switch_open_platform);
        openPlatformSwitch.setOnCheckedChangeListener(this);
        // 开放平台播报收款设置
        openPlatformButton = (Button) findViewById(R.id.btn_open_platform);
        openPlatformButton.setOnClickListener(this);
        // 全局播报本地
        localReceivablesSwitch = (SwitchButton) findViewById(R.id.switch_local_receivables);
        localReceivablesSwitch.setOnCheckedChangeListener(this);
        // setCheckedImmediatelyNoEvent restores the stored value without firing onCheckedChanged,
        // so startup does not write the same value back. This key is read with an explicit default
        // of true, unlike the two switches below.
        localReceivablesSwitch.setCheckedImmediatelyNoEvent(SharedPrefs.getBoolean2(this, "boolean_local_receivables", true));
        // 全局播报连单
        combineOrderSwitch = (SwitchButton) findViewById(R.id.switch_combine_order);
        combineOrderSwitch.setOnCheckedChangeListener(this);
        // Uses the single-argument SharedPrefs.getBoolean, so the value when the key has never
        // been written comes from that helper rather than from here.
        combineOrderSwitch.setCheckedImmediatelyNoEvent(SharedPrefs.getBoolean(this, "boolean_combine_order"));

        orderCancelAmountSwitch = (SwitchButton) findViewById(R.id.switch_order_cancel_amount);
        orderCancelAmountSwitch.setOnCheckedChangeListener(this);
        orderCancelAmountSwitch.setCheckedImmediatelyNoEvent(
                SharedPrefs.getBoolean(this, "boolean_order_cancel_amount"));

        // 语音语速
        voiceSpeedSeekBar = (IndicatorSeekBar) findViewById(R.id.seekbar_voice_speed);
        voiceSpeedSeekBar.setOnSeekChangeListener(this);
        // The stored value is the seek bar's thumbPosition saved in onStopTrackingTouch. It is
        // scaled by 50 to get progress, so a stored 2 puts the bar at progress 100, and the
        // default 0 puts it at the start.
        int speed = SharedPrefs.getInt2(MyApplication.application, "int_voice_speed", 0);
        voiceSpeedSeekBar.setProgress(speed * 50);
        // 常见问题
        questionText = (TextView) findViewById(R.id.question);
        questionText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All clicks arrive here and are routed by view id. Both shop views open the same chooser,
        // and each device label opens SelectDeviceActivity with a different deviceType.
        if (v.getId() == R.id.top_back) {
            finish();
        } else if (v.getId() == R.id.test_voice) {
            // Plays a bundled asset so the user can hear the current speaker and speed settings.
            AssetAudioPlayer.play(this, "100yuan.mp3", null);
        } else if (v.getId() == R.id.text_select_shop || v.getId() == R.id.text_shop) {
            Intent toChooseShopIntent = new Intent(this, ChooseShopActivity.class);
            // The extra tells ChooseShopActivity that it was opened from this screen. Its answer
            // is handled in onActivityResult by result code.
            toChooseShopIntent.putExtra("isSettingsActivity", true);
            startActivityForResult(toChooseShopIntent, 2002);
        } else if (v.getId() == R.id.question) {
            Router.startNewWebView(this, "http://h5.example/index.html#/commonProblemJD", "", "", true);
        } else if (v.getId() == R.id.help_voice) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (v.getId() == R.id.layout_cancel_order) {
            //收款码播报开关未开启时，只允许关闭取消订单提醒
            if (codePaySwitch.isChecked()) {
                if (cancelOrderSwitch.isChecked())
                    presenter.updateCancelOrderSwitch("0");
                else presenter.updateCancelOrderSwitch("1");
            } else {
                if (cancelOrderSwitch.isChecked())
                    presenter.updateCancelOrderSwitch("0");
                else
                    showToast("请先开启收款码播报收款开关");
            }
        } else if (v.getId() == R.id.btn_code_pay) {
            // "设置门店" is the placeholder text that showView sets when the server returns no shop,
            // so every pay toggle is refused until a shop exists.
            if (!"设置门店".equals(selectShopText.getText().toString())) {
                Request_userSwitchSetting setting = new Request_userSwitchSetting();
                // Each pay button sends its own switchType with the inverse of the switch's
                // current display. If the switch shows on, the request is "CLOSED"; otherwise it
                // is "OPEN". The switch itself is not flipped here, and it changes only when
                // showUserSwitchSetting next renders the server state.
                setting.setSwitchType("QRCODE_VOICE");
                if (codePaySwitch.isChecked()) {
                    setting.setSwitchSet("CLOSED");
                } else {
                    setting.setSwitchSet("OPEN");
                }
                presenter.updateUserSwitchSetting(setting);
            } else {
                showToast("请先设置播报门店");
            }
        } else if (v.getId() == R.id.btn_exe_pay) {
            if (!"设置门店".equals(selectShopText.getText().toString())) {
                Request_userSwitchSetting setting = new Request_userSwitchSetting();
                // Same inverse-state request as the code-pay branch, for the PC collection switch
                // type.
                setting.setSwitchType("PC_COLLECTION_VOICE");
                if (exePaySwitch.isChecked()) {
                    setting.setSwitchSet("CLOSED");
                } else {
                    setting.setSwitchSet("OPEN");
                }
                presenter.updateUserSwitchSetting(setting);
            } else {
                showToast("请先设置播报门店");
            }
        } else if (v.getId() == R.id.btn_pos_pay) {
            if (!"设置门店".equals(selectShopText.getText().toString())) {
                Request_userSwitchSetting setting = new Request_userSwitchSetting();
                // Same pattern for POS. This switchType string must match the case in
                // showUserSwitchSetting and the lookup in the text_select_posSn branch.
                setting.setSwitchType("POS_COLLECTION_VOICE");
                if (posPaySwitch.isChecked()) {
                    setting.setSwitchSet("CLOSED");
                } else {
                    setting.setSwitchSet("OPEN");
                }
                presenter.updateUserSwitchSetting(setting);
            } else {
                showToast("请先设置播报门店");
            }
        } else if (v.getId() == R.id.btn_box_pay) {
            if (!"设置门店".equals(selectShopText.getText().toString())) {
                Request_userSwitchSetting setting = new Request_userSwitchSetting();
                // Same pattern for the smart box. Its type string differs from the kxh branch's
                // "BOX_COLLECTION_VOICE", so the two must not be swapped.
                setting.setSwitchType("SMART_BOX_COLLECTION_VOICE");
                if (boxPaySwitch.isChecked()) {
                    setting.setSwitchSet("CLOSED");
                } else {
                    setting.setSwitchSet("OPEN");
                }
                presenter.updateUserSwitchSetting(setting);
            } else {
                showToast("请先设置播报门店");
            }
        } else if (v.getId() == R.id.btn_mkl_pay) {
            if (!"设置门店".equals(selectShopText.getText().toString())) {
                Request_userSwitchSetting setting = new Request_userSwitchSetting();
                // Same pattern for the MKL device switch.
                setting.setSwitchType("MKL_COLLECTION_VOICE");
                if (mklPaySwitch.isChecked()) {
                    setting.setSwitchSet("CLOSED");
                } else {
                    setting.setSwitchSet("OPEN");
                }
                presenter.updateUserSwitchSetting(setting);
            } else {
                showToast("请先设置播报门店");
            }
        } else if (v.getId() == R.id.btn_kxh_pay) {
            if (!"设置门店".equals(selectShopText.getText().toString())) {
                Request_userSwitchSetting setting = new Request_userSwitchSetting();
                // The kxh switch maps to "BOX_COLLECTION_VOICE", and its device picker below uses
                // deviceType "FAST_BOX".
                setting.setSwitchType("BOX_COLLECTION_VOICE");
                if (kxhPaySwitch.isChecked()) {
                    setting.setSwitchSet("CLOSED");
                } else {
                    setting.setSwitchSet("OPEN");
                }
                presenter.updateUserSwitchSetting(setting);
            } else {
                showToast("请先设置播报门店");
            }
        } else if (v.getId() == R.id.btn_open_platform) {
            if (!"设置门店".equals(selectShopText.getText().toString())) {
                Request_userSwitchSetting setting = new Request_userSwitchSetting();
                // Same pattern for the open platform switch, which has no limitation row of its
                // own.
                setting.setSwitchType("OPEN_COLLECTION_VOICE");
                if (openPlatformSwitch.isChecked()) {
                    setting.setSwitchSet("CLOSED");
                } else {
                    setting.setSwitchSet("OPEN");
                }
                presenter.updateUserSwitchSetting(setting);
            } else {
                showToast("请先设置播报门店");
            }
        } else if (v.getId() == R.id.text_select_code) {
            // Opens the code picker with the shop name as displayed, the current shopId, and the
            // QRCODE_VOICE entry's limitation data. If several entries share that type, the last
            // one wins. If none matches or no settings are loaded, the limitation extras are
            // simply absent.
            Intent intent = new Intent(this, SelectCodeActivity.class);
            String shopNameStr = selectShopText.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("shopNameStr", shopNameStr);
            bundle.putString("shopId", shopId);
            if (userSwitchSettings != null) {
                for (Response_UserSwitchSetting setting : userSwitchSettings) {
                    if ("QRCODE_VOICE".equals(setting.getSwitchType())) {
                        // The list is cast to Serializable to fit in the Bundle, so the list
                        // instance the response returns must actually implement Serializable or
                        // the cast throws.
                        bundle.putSerializable("limitationList", (Serializable) setting.getLimitationList());
                        bundle.putInt("limitation", setting.getLimitation());
                    }
                }
            }
            intent.putExtras(bundle);
            // Every picker uses request 2004. onActivityResult keys on the result code, and a
            // result of 2004 reloads all settings.
            startActivityForResult(intent, 2004);
        } else if (v.getId() == R.id.text_select_posSn) {
            // The device pickers share SelectDeviceActivity and differ only in deviceType and in
            // which switch entry's limitation data they pass.
            Intent intent = new Intent(this, SelectDeviceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("deviceType", "POS");
            bundle.putString("shopId", shopId);
            if (userSwitchSettings != null) {
                for (Response_UserSwitchSetting setting : userSwitchSettings) {
                    if ("POS_COLLECTION_VOICE".equals(setting.getSwitchType())) {
                        bundle.putSerializable("limitationList", (Serializable) setting.getLimitationList());
                        bundle.putInt("limitation", setting.getLimitation());
                    }
                }
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 2004);
        } else if (v.getId() == R.id.text_select_boxSn) {
            Intent intent = new Intent(this, SelectDeviceActivity.class);
            Bundle bundle = new Bundle();
            // The smart box picker takes its limitation from the SMART_BOX_COLLECTION_VOICE entry.
            bundle.putString("deviceType", "SMART_BOX");
            bundle.putString("shopId", shopId);
            if (userSwitchSettings != null) {
                for (Response_UserSwitchSetting setting : userSwitchSettings) {
                    if ("SMART_BOX_COLLECTION_VOICE".equals(setting.getSwitchType())) {
                        bundle.putSerializable("limitationList", (Serializable) setting.getLimitationList());
                        bundle.putInt("limitation", setting.getLimitation());
                    }
                }
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 2004);
        } else if (v.getId() == R.id.text_select_mklSn) {
            Intent intent = new Intent(this, SelectDeviceActivity.class);
            Bundle bundle = new Bundle();
            // The MKL picker takes its limitation from the MKL_COLLECTION_VOICE entry.
            bundle.putString("deviceType", "MKL");
            bundle.putString("shopId", shopId);
            if (userSwitchSettings != null) {
                for (Response_UserSwitchSetting setting : userSwitchSettings) {
                    if ("MKL_COLLECTION_VOICE".equals(setting.getSwitchType())) {
                        bundle.putSerializable("limitationList", (Serializable) setting.getLimitationList());
                        bundle.putInt("limitation", setting.getLimitation());
                    }
                }
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 2004);
        } else if (v.getId() == R.id.text_select_kxhSn) {
            Intent intent = new Intent(this, SelectDeviceActivity.class);
            Bundle bundle = new Bundle();
            // The kxh picker sends deviceType "FAST_BOX" but reads limitation data from the
            // "BOX_COLLECTION_VOICE" entry, matching the kxh pay button.
            bundle.putString("deviceType", "FAST_BOX");
            bundle.putString("shopId", shopId);
            if (userSwitchSettings != null) {
                for (Response_UserSwitchSetting setting : userSwitchSettings) {
                    if ("BOX_COLLECTION_VOICE".equals(setting.getSwitchType())) {
                        bundle.putSerializable("limitationList", (Serializable) setting.getLimitationList());
                        bundle.putInt("limitation", setting.getLimitation());
                    }
                }
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 2004);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode. The chooser and pickers signal which case
        // applies through the result code they return, and any other code is ignored.
        if (resultCode == 2002) {
            // Reads the chosen shop from the "shopsBean" extra and updates shopId and shopName at
            // once, so a picker opened before the next load already sees the new id.
            selectedShop = (ShopsBean) data.getExtras().getSerializable("shopsBean");
            shopId = selectedShop.getShopId();
            shopName = selectedShop.getShopName();
            // A one-element shop list is built only for a non-empty id. An empty id still
            // overwrites the fields but sends nothing to the presenter.
            if (!TextUtils.isEmpty(shopId)) {
                List<Shop> list = new ArrayList<Shop>();
                Request_shopList shopListRequest = new Request_shopList();
                Shop shop = new Shop();
                shop.setShopId(shopId);
                shop.setShopName(shopName);
                list.add(shop);
                shopListRequest.setShopList(list);
                presenter.updateShopList(shopListRequest);
            }
            Logger.logWarn(selectedShop.toString());
        } else if (resultCode == 2004) {
            // A selection screen finished, so the whole settings payload is reloaded and redrawn
            // rather than patched locally.
            presenter.loadSettings();
        }
    }

    @Override
    public void showLoading() {
        super.showLoading("加载中...");
    }

    @Override
    public void hidenLoading() {
        super.dismissLoading();
    }

    @Override
    public void showView(Response_AppVoiceSet responseSettings) {
        Log.e("cancelOrderStatus", "---" + responseSettings);
        if (responseSettings != null) {
            appVoiceSet = responseSettings;
            // The cancel-order state defaults to "CLOSED" when there is no personalization block.
            // If the block exists but its switch is null or empty, showCancelOrderView is skipped
            // and the switch keeps its previous state.
            String cancelOrderStatus = "CLOSED";
            if (responseSettings.getPersonalizationSetting() != null) {
                cancelOrderStatus = responseSettings.getPersonalizationSetting().getEscapeWarnSwitch();
            }
            List<Shop> shopList = responseSettings.getShopList();
            userSwitchSettings = responseSettings.getUserSwitchSettings();
            // Only the first shop of the list is shown and used. An empty or null list sets the
            // "设置门店" placeholder that the pay buttons check, and it leaves shopId from any earlier
            // selection in place.
            if (shopList != null && shopList.size() > 0) {
                selectShopText.setText(shopList.get(0).getShopName());
                shopName = shopList.get(0).getShopName();
                shopId = shopList.get(0).getShopId();
            } else {
                selectShopText.setText("设置门店");
            }
            // Each entry is routed by its own switchType. Types with no matching case are ignored,
            // and switches with no entry keep their previous state.
            if (userSwitchSettings != null && userSwitchSettings.size() > 0) {
                for (Response_UserSwitchSetting setting : userSwitchSettings
                     ) {
                    showUserSwitchSetting(setting.getSwitchType(),setting);
                }
            }
            Log.e("cancelOrderStatus", "" + cancelOrderStatus);
            if (!TextUtils.isEmpty(cancelOrderStatus)) {
                // Converts the server wording to the flag showCancelOrderView expects: exactly
                // "OPEN" gives "1", and any other non-empty value gives "0".
                showCancelOrderView("OPEN".equals(cancelOrderStatus) ? "1" : "0");
            }
        }
    }

    @Override
    public void showUserSwitchSetting(String switchType, Response_UserSwitchSetting setting) {
        String switchSet = setting.getSwitchSet();
        switch (switchType) {
            case "QRCODE_VOICE":
                //收款码播报收款
                if ("CLOSED".equals(switchSet)) {
                    codePaySwitch.setCheckedImmediatelyNoEvent(false);
                    selectCodeText.setVisibility(View.GONE);
                    codeText.setVisibility(View.GONE);
                    dividerCodePay.setVisibility(View.GONE);
                } else {
                    codePaySwitch.setCheckedImmediatelyNoEvent(true);
                    selectCodeText.setVisibility(View.VISIBLE);
                    codeText.setVisibility(View.VISIBLE);
                    dividerCodePay.setVisibility(View.VISIBLE);
                    // Label rule for the code, POS, box, MKL and kxh rows: limitation 0, or a null
                    // or empty list, shows "不限制". Limitation 1 with 3 entries shows "已选择3个". Any
                    // other limitation value with a non-empty list leaves the previous text.
                    if (setting.getLimitation() == 0 || setting.getLimitationList() == null || setting.getLimitationList().size() == 0) {
                        selectCodeText.setText("不限制");
                    } else if (setting.getLimitation() == 1) {
                        if (setting.getLimitationList() != null && setting.getLimitationList().size() > 0) {
                            selectCodeText.setText("已选择" + setting.getLimitationList().size() + "个");
                        }
                    }
                }
                break;
            case "PC_COLLECTION_VOICE":
                //电脑版播报收款
                if ("CLOSED".equals(switchSet)) {
                    exePaySwitch.setCheckedImmediatelyNoEvent(false);
                } else {
                    exePaySwitch.setCheckedImmediatelyNoEvent(true);
                }
                break;
            case "POS_COLLECTION_VOICE":
                //POS机播报收款
                if ("CLOSED".equals(switchSet)) {
                    posPaySwitch.setCheckedImmediatelyNoEvent(false);
                    selectPosText.setVisibility(View.GONE);
                    selectPosSnText.setVisibility(View.GONE);
                    dividerPosPay.setVisibility(View.GONE);
                } else {
                    posPaySwitch.setCheckedImmediatelyNoEvent(true);
                    selectPosText.setVisibility(View.VISIBLE);
                    selectPosSnText.setVisibility(View.VISIBLE);
                    dividerPosPay.setVisibility(View.VISIBLE);
                    if (setting.getLimitation() == 0 || setting.getLimitationList() == null || setting.getLimitationList().size() == 0) {
                        selectPosSnText.setText("不限制");
                    } else if (setting.getLimitation() == 1) {
                        if (setting.getLimitationList() != null && setting.getLimitationList().size() > 0) {
                            selectPosSnText.setText("已选择" + setting.getLimitationList().size() + "个");
                        }
                    }
                }
                break;
            case "SMART_BOX_COLLECTION_VOICE":
                //智能盒子播报收款
                if ("CLOSED".equals(switchSet)) {
                    boxPaySwitch.setCheckedImmediatelyNoEvent(false);
                    selectBoxText.setVisibility(View.GONE);
                    selectBoxSnText.setVisibility(View.GONE);
                    dividerBoxPay.setVisibility(View.GONE);
                } else {
                    boxPaySwitch.setCheckedImmediatelyNoEvent(true);
                    selectBoxText.setVisibility(View.VISIBLE);
                    selectBoxSnText.setVisibility(View.VISIBLE);
                    dividerBoxPay.setVisibility(View.VISIBLE);
                    if (setting.getLimitation() == 0 || setting.getLimitationList() == null || setting.getLimitationList().size() == 0) {
                        selectBoxSnText.setText("不限制");
                    } else if (setting.getLimitation() == 1) {
                        if (setting.getLimitationList() != null && setting.getLimitationList().size() > 0) {
                            selectBoxSnText.setText("已选择" + setting.getLimitationList().size() + "个");
                        }
                    }
                }
                break;
            case "MKL_COLLECTION_VOICE":
                //MKL设备播报收款
                if ("CLOSED".equals(switchSet)) {
                    mklPaySwitch.setCheckedImmediatelyNoEvent(false);
                    selectMklText.setVisibility(View.GONE);
                    selectMklSnText.setVisibility(View.GONE);
                    dividerMklPay.setVisibility(View.GONE);
                } else {
                    mklPaySwitch.setCheckedImmediatelyNoEvent(true);
                    selectMklText.setVisibility(View.VISIBLE);
                    selectMklSnText.setVisibility(View.VISIBLE);
                    dividerMklPay.setVisibility(View.VISIBLE);
                    if (setting.getLimitation() == 0 || setting.getLimitationList() == null || setting.getLimitationList().size() == 0) {
                        selectMklSnText.setText("不限制");
                    } else if (setting.getLimitation() == 1) {
                        if (setting.getLimitationList() != null && setting.getLimitationList().size() > 0) {
                            selectMklSnText.setText("已选择" + setting.getLimitationList().size() + "个");
                        }
                    }
                }
                break;
            case "BOX_COLLECTION_VOICE":
                //KXH设备播报收款
                if ("CLOSED".equals(switchSet)) {
                    kxhPaySwitch.setCheckedImmediatelyNoEvent(false);
                    selectKxhText.setVisibility(View.GONE);
                    selectKxhSnText.setVisibility(View.GONE);
                    dividerKxhPay.setVisibility(View.GONE);
                } else {
                    kxhPaySwitch.setCheckedImmediatelyNoEvent(true);
                    selectKxhText.setVisibility(View.VISIBLE);
                    selectKxhSnText.setVisibility(View.VISIBLE);
                    dividerKxhPay.setVisibility(View.VISIBLE);
                    if (setting.getLimitation() == 0 || setting.getLimitationList() == null || setting.getLimitationList().size() == 0) {
                        selectKxhSnText.setText("不限制");
                    } else if (setting.getLimitation() == 1) {
                        if (setting.getLimitationList() != null && setting.getLimitationList().size() > 0) {
                            selectKxhSnText.setText("已选择" + setting.getLimitationList().size() + "个");
                        }
                    }
                }
                break;
            case "OPEN_COLLECTION_VOICE":
                //开放平台播报收款
                if ("CLOSED".equals(switchSet)) {
                    openPlatformSwitch.setCheckedImmediatelyNoEvent(false);
                } else {
                    openPlatformSwitch.setCheckedImmediatelyNoEvent(true);
                }
                break;
        }
    }

    /**
     * 展示取消订单提醒开关状态
     */
    @Override
    public void showCancelOrderView(String cancelOrderStatus) {
        // Only the string "1" counts as on, and it also shows the order-cancel-amount row. Every
        // other value, null included, turns the switch off and hides that row.
        if ("1".equals(cancelOrderStatus)) {
            cancelOrderSwitch.setCheckedImmediatelyNoEvent(true);
            orderCancelAmountLayout.setVisibility(View.VISIBLE);
        } else {
            cancelOrderSwitch.setCheckedImmediatelyNoEvent(false);
            orderCancelAmountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the three local switches persist anything, each under its own SharedPrefs key that
        // initViews reads back. Server-backed switches are changed through the pay buttons in
        // onClick.
        if (buttonView.getId() == R.id.switch_combine_order) {
            SharedPrefs.putBoolean(SettingsActivity.this, "boolean_combine_order", isChecked);
        } else if (buttonView.getId() == R.id.switch_order_cancel_amount) {
            SharedPrefs.putBoolean(SettingsActivity.this, "boolean_order_cancel_amount", isChecked);
        } else if (buttonView.getId() == R.id.switch_local_receivables) {
            SharedPrefs.putBoolean(SettingsActivity.this, "boolean_local_receivables", isChecked);
        } else if (buttonView.getId() == R.id.switch_code_pay) {
        } else if (buttonView.getId() == R.id.switch_exe_pay) {
        } else if (buttonView.getId() == R.id.switch_pos_pay) {
        } else if (buttonView.getId() == R.id.switch_box_pay) {
        } else if (buttonView.getId() == R.id.switch_mkl_pay) {
        } else if (buttonView.getId() == R.id.switch_kxh_pay) {
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Called repeatedly while dragging; only the latest thumb position is kept in memory.
        voiceSpeed = seekParams.thumbPosition;
        Logger.logDebug("--- voiceSpeed = " + voiceSpeed);
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        Logger.logDebug("--- voiceSpeed: " + voiceSpeed);
        // Saved once, when the finger lifts, under the key initViews reads and multiplies by 50 to
        // restore the bar.
        SharedPrefs.putInt(SettingsActivity.this, "int_voice_speed", voiceSpeed);
    }

}
