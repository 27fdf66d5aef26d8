/*
 * Runs the cashier screen. The merchant types a total amount, and optionally a non-discountable
 * part, on a custom keyboard, may pick an installment ("huabei") plan, and then hands the
 * resulting Request_Pay to ScanpayActivity. The presenter formats the two inputs and reports back
 * through the CashierView callbacks (isActive, setTextInput, setSelection, onText). Those
 * callbacks drive the `active` flag and reset the installment switch. payRequest is the shared
 * state that the remark screen, the installment options and checkAndFillAmount all write into
 * before payment starts. Choosing a shop in ChooseShopActivity triggers switchPayShop, which
 * rewrites the cached shop id, name, installment config and pay types in SharedPrefs.
 */
package com.yz.jdd.module.cashier;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.cashier.scanpay.ScanpayActivity;
import com.yz.jdd.module.main.ChooseShopActivity;
import com.yz.jdd.module.main.entity.HUABEIAMORTIZEBean;
import com.yz.jdd.module.main.entity.HuabeiService;
import com.yz.jdd.module.main.entity.ShopListItem;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.network.request.Request_SetShopPay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bus.BusEvent;
import bus.RxBus;
import dialog.CommonDialog;
import keyboard.KeyboardView2;
import mvp.CashierPresenter;
import mvp.CashierPresenterImpl;
import mvp.CashierView;
import app.util2.CommonUtils;
import app.util2.SharedPrefs;

/**
 * 收银界面
 */
public class CashierActivity extends BaseActivity implements CashierView, View.OnTouchListener,View.OnClickListener{
    //防止短时间多次点击支付
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Created in initViews with any pre-filled amount; setPresenter can replace it but ignores
     * null.
     */
    private CashierPresenter presenter;

    /**
     * Request sent to ScanpayActivity. It collects the order type, remark, installment count
     * (hbfqNum), total and non-discountable amounts. initViews ends by assigning a fresh instance
     * with order type "1".
     */
    private Request_Pay payRequest;

    private TextView shopNameView, remarkButton;  //店铺名称、备注按钮
    private ImageView  keyboardShowView;         //重新显示键盘

    /**
     * Total and non-discountable amount fields; the keyboard writes into whichever one is
     * currently attached through attachInput.
     */
    private EditText totalInput, unsaleInput;
    private TextView countNumView;   //计数模式的数量文本

    private View bottomView;

    private Context context = this;

    /**
     * 订单类型
     */
    private String orderType;     //下单方式
    /**
     * 1 selects the count layout, which also attaches countNumView and uses countListener; 0
     * selects the plain amount layout with amountListener.
     */
    private int keyboardMode;     //键盘模式：普通模式和计数模式

    private LinearLayout inputLayout;
    private LinearLayout noDiscountLayout;//筛选不参与优惠

    private KeyboardView2 keyboard;
    /**
     * Must be true before checkAndFillAmount lets a payment through. It is set by the presenter
     * via isActive, or directly when a previous amount is pre-filled.
     */
    private boolean active = false;

    private long lastActionTime = 0;

    private List<String> payTypeList;  //扫码支付，在初始化键盘
    private List<String> pendingList;  //暂时没用到

    private int requestCode = 107;
    /**
     * Time of the last accepted payment attempt, used to ignore repeat triggers within
     * MIN_CLICK_DELAY_TIME.
     */
    private long lastClickTime = 0;


    /**
     * Text of the attached field after the previous key press, so amountListener can tell whether
     * a key changed anything.
     */
    private String lastAmount; //上次输入的内容
    /**
     * Shop pay types parsed from the "pref_cash_paytypes" preference in initViews; payment is
     * refused while this is null or empty.
     */
    private String[] payTypes;   //缓存的店铺支付方式

    private RelativeLayout huabeiSwitchLayout;   //花呗分期的选项开关
    private SwitchButton huabeiSwitch;      //花呗分期
    private RelativeLayout huabeiItemLayout;     //花呗分期选项按钮
    private TextView huabeiView1,huabeiView2,huabeiView3,huabeiView4;     //花呗分期分期金额
    /**
     * Installment plans for the current shop. When it is null or has no plans, the switch row is
     * hidden, so showHuabeiOptions is only reachable with a non-empty list.
     */
    private HuabeiService huabeiService;                                      //花呗分期配置
    /**
     * Set from the ChooseShopActivity result just before switchPayShop, whose success callback
     * reads its name, id, installment config and pay types.
     */
    private ShopListItem.ResultObjectBean.PageDataBean.ShopsBean selectedShop; //已选店铺信息

    //SoundPool对象，将音频文件转化为音频流播放
    private SoundPool soundPool;
    //音频和流的映射表
    private Map<Integer, Integer> soundMap;


    /**
     * Called once from onCreate after setContentView, since every findViewById here depends on
     * that layout. Order matters: payTypeList must exist before initKeyboard, and the keyboard
     * must exist before preAmount is pushed into it or inputs are attached.
     */
    void initViews() {
        payRequest = (Request_Pay) getIntent().getSerializableExtra("intent_order_from"); //下单页
        String preAmount = getIntent().getStringExtra("intent_order_repay"); //获得不为空则可复用该金额
        //初始化按键声音开关
        boolean  keyboardTone = SharedPrefs.getBoolean2(getApplication(),"boolean_pos_key_tone",true);
        // With the key-tone preference off, soundPool and soundMap stay null and keyboardVoicePlay
        // plays nothing.
        if (keyboardTone == true ) {
            // 初始化SoundPool，

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later the builder is used; older versions use the deprecated
                // constructor. Both allow up to 10 simultaneous streams.
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(10)
                        .build();
            } else {
                soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            }

            /**
             * 加载音频资源
             */
            if (soundPool != null) {

                soundMap = CommonUtils.loadSounds(soundPool, this);
            }
        }

        //获取屏幕宽度
        Point outSize = new Point();
        // Screen width is measured from the default display and kept in screenWidth.
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getSize(outSize);
        screenWidth = outSize.x;

        //预先参数放入presenter
        presenter = new CashierPresenterImpl(this, preAmount);
        pendingList = new ArrayList<>(2);
        //备注按钮
        remarkButton = findViewById(R.id.right_nav);
        remarkButton.setText("备注");
        remarkButton.setVisibility(View.VISIBLE);
        remarkButton.setOnClickListener(this);

        huabeiSwitchLayout = findViewById(R.id.rl_huabei_switch);
        huabeiSwitch = findViewById(R.id.switch_huabei);
        huabeiItemLayout = findViewById(R.id.ll_huabei_item);
        keyboardShowView = findViewById(R.id.keyboard_show);
        // Must run before initKeyboard below, because the keyboard is constructed with
        // payTypeList.
        initPayTypes();
        //初始化花呗分期的配置
        fetchHuabeiConfig();

        // Turning the switch on is allowed only with an amount of at least 100. Otherwise the
        // switch is flipped back and the installment count is cleared. Turning it off hides the
        // plan buttons and clears the count.
        huabeiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String amount = totalInput.getText().toString();
                    if (!TextUtils.isEmpty(amount)) {
                        BigDecimal currAmount = new BigDecimal(amount);
                        // Example: "99.99" gives 99.99, below 100, so a toast shows and the switch
                        // reverts; "100" or "250.5" show the plans.
                        if(currAmount.floatValue() >= 100) {
                            huabeiItemLayout.setVisibility(View.VISIBLE); //展示花呗分期选项按钮
                            showHuabeiOptions(amount); //展示花呗分期金额
                        } else {
                            //清除已选的分期数，后台默认是全额支付
                            payRequest.setHbfqNum("");
                            Toast.makeText(CashierActivity.this, "金额大于等于100元时可用", Toast.LENGTH_SHORT).show();
                            // Reverts without firing this listener again; the count was already
                            // cleared just above.
                            huabeiSwitch.setCheckedImmediatelyNoEvent(false);
                        }
                    } else {
                        //清除已选的分期数，后台默认是全额支付
                        payRequest.setHbfqNum("");
                        Toast.makeText(CashierActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
                        huabeiSwitch.setCheckedImmediatelyNoEvent(false);
                    }

                } else {
                    //清除已选的分期数，后台默认是全额支付
                    payRequest.setHbfqNum("");
                    huabeiItemLayout.setVisibility(View.GONE);
                }

            }
        });


        //键盘模式
        String keyboardShow = SharedPrefs.getString2(this, "pref_key_style","支持金额计算");
        // Any stored style other than the default string selects mode 0.
        if ("支持金额计算".equals(keyboardShow)) {
            keyboardMode = 1;
        } else {
            keyboardMode = 0;
        }
        /**
         * 计数模式与金额模式输入框切换
         */
        initKeyboard(keyboardMode);

        bottomView = findViewById(R.id.view_bottom);

        findViewById(R.id.back_nav).setOnClickListener(this);

        shopNameView = findViewById(R.id.title_nav);

        inputLayout = findViewById(R.id.cashier_input_layout);

        //金额输入框
        totalInput = findViewById(R.id.input_total);

        noDiscountLayout = findViewById(R.id.ll_no_discount);

        countNumView = findViewById(R.id.tv_count_num);

        String shopName = SharedPrefs.getString2(this, "pref_cash_shopname", "");
        // Example: a ten-character name "ABCDEFGHIJ" is shown as "ABCDEFGH..."; an empty name
        // falls back to the title_pay string.
        if (shopName.length() > 8) {
            shopName = shopName.substring(0, 8) + "...";
        }
        if (shopName.length() > 0) {
            shopNameView.setText(shopName);
        } else {
            shopNameView.setText(getString(R.string.title_pay));
        }
        //有门店数时显示下拉箭头
        int shopNum = SharedPrefs.getInt2(getApplication(), "pref_cash_shopnum", 0);
        // The arrow and the tap handler are set only when shops are cached, so with zero shops
        // tapping the title does nothing.
        if(shopNum > 0){
            Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp);
            shopNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            shopNameView.setOnClickListener(this);
        }

        //显示不参与优惠
        boolean showNoDiscount = SharedPrefs.getBoolean2(
                        this,
                        "boolean_pos_no_discount", true);
        if (showNoDiscount) {
            noDiscountLayout.setVisibility(View.VISIBLE);
        } else {
            noDiscountLayout.setVisibility(View.GONE);
        }

        orderType = "1";//只支持扫码支付
        // Replaces any earlier value, so every payment started here is a scan payment with order
        // type "1".
        payRequest = new Request_Pay();
        payRequest.setOrderType(orderType);
        inputLayout.setVisibility(View.VISIBLE);
        //当上一页点击了重新支付的时候，这里为金额预留输入框
        if(!TextUtils.isEmpty(preAmount)) {
            totalInput.setText(preAmount);
            //默认选中到最后面
            totalInput.setSelection(preAmount.length());
            //键盘展示已经输入的内容
            keyboard.setInputText(preAmount);
            //标记已输入金额
            active = true;
        }

        //监听触摸事件
        totalInput.setOnTouchListener(this);
        //通过presener，对输入框进行格式化
        totalInput.addTextChangedListener(presenter.getTextWatcher(true));

        unsaleInput = findViewById(R.id.input_unsale);

        unsaleInput.addTextChangedListener(presenter.getTextWatcher(false));
        //监听触摸事件
        unsaleInput.setOnTouchListener(this);

        // Initial attachment mirrors what onTouch does later for the total field.
        if (keyboardMode == 1) {
            keyboard.attachInput(countNumView, totalInput);
        } else {
            keyboard.attachInput(null, totalInput);
        }

        //隐藏键盘的监听事件，主要是为了显示隐藏的图标
        keyboard.setOnHideClickListener(new KeyboardView2.OnHideListener() {
            @Override
            public void onHide() {
                // Shows the icon that lets the merchant bring the keyboard back through onClick.
                keyboardShowView.setVisibility(View.VISIBLE);
            }
        });

        keyboardShowView.setOnClickListener(this);

        // Payment entry point. It debounces, checks that scan pay and shop pay types are
        // available, validates and copies the amounts into payRequest, then starts ScanpayActivity
        // with that request.
        keyboard.setOnShowListener(new KeyboardView2.OnShowListener() {
            @Override
            public void onShow() {
                //判断防重触发
                long curClickTime = Calendar.getInstance().getTimeInMillis();
                long countTime = curClickTime - lastClickTime;
                // Example: triggers at 1000 ms and 1800 ms are 800 ms apart, so the second is
                // ignored. lastClickTime moves only when a trigger is accepted, so a third at 2100
                // ms is accepted.
                if (countTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = curClickTime;
                } else {
                    return;
                }

                if (!payTypeList.contains("scan_pay")) {
                    showMessageDialog("", "暂未开通收款方式", "知道了");
                    return;
                }

                if ( payTypes == null || payTypes.length == 0 ) {
                    showMessageDialog("", "请完成支付开通功能后重试", "知道了");
                    return;
                }

                //检查一下：仅检查并填充输入的金额
                if (!checkAndFillAmount()) return;
                //跳转至扫码付款页面
                Intent intent = new Intent(context, ScanpayActivity.class);
                Bundle bundle = new Bundle();
                // The request goes under the same "intent_order_from" key that initViews reads
                // from its own intent.
                bundle.putSerializable("intent_order_from", payRequest);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //订阅支付完成事件，收到后关闭页面
        RxBus.with(this).setEvent("pay_complete_to_close")
                .setEndEvent(lifecycle.ActivityEvent.DESTROY)
                .onNext(new rx.functions.Action1<BusEvent<?>>() {
                    @Override
                    public void call(BusEvent<?> busEvent) {
                        if ("pay_complete_to_close".equals(busEvent.tag)) {
                            CashierActivity.this.finish();
                        }
                    }
                })
                .create();

        //从缓存中获取支付方式
        String payTypeChecked = SharedPrefs.getString2(MyApplication.application, "pref_cash_paytypes", "");
        // The cache holds '#'-joined codes with a trailing '#'. Example: "3#2#1#" splits into
        // ["3","2","1"], because String.split drops trailing empty strings.
        if (!TextUtils.isEmpty(payTypeChecked)) {
            //这里用#分割
            payTypes = payTypeChecked.split("#");
        }
    }



    //按键盘模式初始化键盘
    private void initKeyboard(int keyboardMode) {
        // Both layouts use the same labels and pay type list; they differ only in the key XML and
        // the input listener.
        if (keyboardMode == 0) {//普通模式
            keyboard = new KeyboardView2(this,  R.xml.keyboardnumber_paytype_1, "收款", "清空", payTypeList, true);
            keyboard.setKeyInputListener(amountListener);
        } else {//计数模式
            keyboard = new KeyboardView2(this, R.xml.keyboardnumber_paytype_count_1, "收款", "清空", payTypeList, true);
            keyboard.setKeyInputListener(countListener);
        }
    }

    //获取花呗分期
    private void fetchHuabeiConfig() {
        // Without a cached shop id the installment row is hidden and no request is made.
        String shopId = SharedPrefs.getString2(MyApplication.application, "pref_cash_shopid", "");
        if (!TextUtils.isEmpty(shopId)) {
            Map<String, String> paramsMap = new HashMap<>(1);
            paramsMap.put("shopId", shopId);
            RequestHelper.queryHuaBeiInfo(paramsMap, new DefaultResponseSubscriber() {
                @Override
                public void onFail(Response_Base responseBase) {
                    // If the network call fails, the last config saved by switchPayShop under
                    // "extInfo" is used instead.
                    loadHuabeiFromCache();
                }

                @Override
                public void onSuccess(Response_Base responseBase) {
                    // Only code "1" changes visibility. Other codes leave the row as the layout
                    // defines it.
                    if (responseBase.getCode().equals("1")) {
                        HuabeiService resultObject = (HuabeiService) responseBase.getResultObject();
                        if (resultObject != null) {
                            huabeiService = resultObject;
                            if ( huabeiService == null || huabeiService.getHUABEI_AMORTIZE().size() == 0 ) {
                                huabeiSwitchLayout.setVisibility(View.GONE);   // 如果不传不展示花呗分期
                            } else {
                                huabeiSwitchLayout.setVisibility(View.VISIBLE);  //传了的话，展示花呗分期
                            }
                        } else {
                            huabeiSwitchLayout.setVisibility(View.GONE);   // 如果不传不展示花呗分期
                        }
                    }
                }

                @Override
                public void onNeedLogin(String responseBase) {

                }
            });
        } else {
            huabeiSwitchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 从缓存中获取花呗配置
     */
    private void loadHuabeiFromCache() {
        // Reads the JSON that switchPayShop stores under "extInfo"; an empty string means no
        // plans.
        String huabei = SharedPrefs.getString2(this,"extInfo", "");
        if (TextUtils.isEmpty(huabei)) {
            huabeiSwitchLayout.setVisibility(View.GONE);
        } else {
            huabeiService = new Gson().fromJson(huabei, HuabeiService.class);
            if ( huabeiService == null || huabeiService.getHUABEI_AMORTIZE().size() == 0 ) {
                huabeiSwitchLayout.setVisibility(View.GONE);
            } else {
                huabeiSwitchLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    //切换店铺的支付信息
    private void switchPayShop(String shopId) {
        // The loading indicator is dismissed in each of the three callbacks.
        showLoading("加载中,请稍候...");
        if (!TextUtils.isEmpty(shopId)) {
            Request_SetShopPay req = new Request_SetShopPay();
            req.setShopId(shopId);
            req.setType("app_pay");
            RequestHelper.setShopPay(req, new DefaultResponseSubscriber() {

                @Override
                public void onFail(Response_Base resb) {
                    dismissLoading();
                    if (!TextUtils.isEmpty(resb.getMsg())) {
                        Toast.makeText(CashierActivity.this, resb.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNeedLogin(String resb) {
                    dismissLoading();
                }

                @Override
                public void onSuccess(Response_Base resb) {
                    dismissLoading();
                    // On code "1" the new shop becomes current: its title, cached id and name,
                    // installment config and pay types are all replaced.
                    if (resb.getCode().equals("1")) {
                        shopNameView.setText(selectedShop.getShopName());
                        SharedPrefs.putString(MyApplication.application,
                                "pref_cash_shopid",
                                selectedShop.getShopId());
                        SharedPrefs.putString(MyApplication.application,
                                "pref_cash_shopname",
                                selectedShop.getShopName());
                        // A missing or empty plan list clears the cache and the in-memory config,
                        // hides both installment views and drops any chosen count.
                        HuabeiService extInfo = selectedShop.getHuabeiService();
                        if (extInfo == null || extInfo.getHUABEI_AMORTIZE() == null || extInfo.getHUABEI_AMORTIZE().size() <= 0) {
                            SharedPrefs.putString(MyApplication.application, "extInfo", "");
                            //清空当前的花呗信息
                            huabeiService = null;
                            huabeiSwitchLayout.setVisibility(View.GONE);
                            huabeiItemLayout.setVisibility(View.GONE);
                            //清除已选的分期数，后台默认是全额支付
                            payRequest.setHbfqNum("");
                        } else {
                            SharedPrefs.putString(MyApplication.application, "extInfo", new Gson().toJson(extInfo));
                            huabeiService =  extInfo;
                            huabeiSwitchLayout.setVisibility(View.VISIBLE);
                            // Turning the switch off hides the last shop's plans and clears the chosen count.
                            huabeiSwitch.setCheckedImmediately(false);
                        }

                        //设置支付方式
                        int[] shopPayTypes = selectedShop.getPayTypes();
                        if (shopPayTypes != null && shopPayTypes.length > 0) {
                            StringBuilder paytypeSelected = new StringBuilder();
                            for (int i = shopPayTypes.length - 1; i >= 0; i--) {
                                paytypeSelected.append(shopPayTypes[i]);
                                paytypeSelected.append("#");
                            }
                            SharedPrefs.putString(CashierActivity.this, "pref_cash_paytypes", paytypeSelected.toString());
                        }
                    }
                }
            });
        } else {
            huabeiSwitchLayout.setVisibility(View.GONE);
        }
    }

    //初始化支付方式列表
    private void initPayTypes() {
        // The keyboard receives this list, and onShow refuses payment unless it contains
        // "scan_pay".
        payTypeList = new ArrayList<>();
        payTypeList.add("scan_pay");
    }

    //展示花呗分期金额
    private void showHuabeiOptions(String amount) {
        // Fills up to four plan buttons for the given amount. Plans beyond the fourth are ignored,
        // and buttons without a plan stay hidden. The first plan is preselected both on screen and
        // in payRequest.
        BigDecimal currAmount = new BigDecimal(amount);
        List<HUABEIAMORTIZEBean> list = huabeiService.getHUABEI_AMORTIZE();
        huabeiView1 = (TextView) findViewById(R.id.tv_huabei1);
        huabeiView2 = (TextView) findViewById(R.id.tv_huabei2);
        huabeiView3 = (TextView) findViewById(R.id.tv_huabei3);
        huabeiView4 = (TextView) findViewById(R.id.tv_huabei4);
        //默认选中第一项，变蓝
        huabeiView1.setTextColor(Color.parseColor("#459dff"));
        huabeiView2.setTextColor(Color.parseColor("#333333"));
        huabeiView3.setTextColor(Color.parseColor("#333333"));
        huabeiView4.setTextColor(Color.parseColor("#333333"));
        //配置中没有的分期不展示
        huabeiView2.setVisibility(View.GONE);
        huabeiView3.setVisibility(View.GONE);
        huabeiView4.setVisibility(View.GONE);
        if (list.size() >= 1) {
            huabeiView1.setVisibility(View.VISIBLE);
            // res[1] is the per-period payment including fee, and res[0] is the per-period fee.
            // Example: 100 over 3 periods at rate 0.023 shows "¥34.09/期×3期" with a fee of ¥0.76
            // per period.
            String[] res = calculateInstallment(currAmount, list.get(0).getHbfqNum(), list.get(0).getFeeRate());
            huabeiView1.setText("¥"+res[1]+"/期"+"×"+list.get(0).getHbfqNum()+"期"+"\n"+"其中手续费¥"+res[0]+"/期");
            huabeiView1.setOnClickListener(this);
            huabeiView1.setBackgroundResource(R.drawable.shape_tip_bg_huabei_red);
            //标签存放分期数
            huabeiView1.setTag(list.get(0).getHbfqNum());

            //默认第一次选中
            payRequest.setHbfqNum(list.get(0).getHbfqNum());
        }

        if (list.size() >= 2) {
            String[] res = calculateInstallment(currAmount, list.get(1).getHbfqNum(), list.get(1).getFeeRate());
            huabeiView2.setVisibility(View.VISIBLE);
            huabeiView2.setText("¥"+res[1]+"/期"+"×"+list.get(1).getHbfqNum()+"期"+"\n"+"其中手续费¥"+res[0]+"/期");
            huabeiView2.setOnClickListener(this);
            huabeiView2.setTag(list.get(1).getHbfqNum());
            huabeiView2.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
        }

        if (list.size() >= 3) {
            huabeiView3.setVisibility(View.VISIBLE);
            String[] res = calculateInstallment(currAmount, list.get(2).getHbfqNum(), list.get(2).getFeeRate());
            huabeiView3.setText("¥"+res[1]+"/期"+"×"+list.get(2).getHbfqNum()+"期"+"\n"+"其中手续费¥"+res[0]+"/期");
            huabeiView3.setOnClickListener(this);
            huabeiView3.setTag(list.get(2).getHbfqNum());
            huabeiView3.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
        }

        if (list.size() >= 4) {
            huabeiView4.setVisibility(View.VISIBLE);
            String[] res = calculateInstallment(currAmount, list.get(3).getHbfqNum(), list.get(3).getFeeRate());
            huabeiView4.setText("¥"+res[1]+"/期"+"×"+list.get(3).getHbfqNum()+"期"+"\n"+"其中手续费¥"+res[0]+"/期");
            huabeiView4.setOnClickListener(this);
            huabeiView4.setTag(list.get(3).getHbfqNum());
            huabeiView4.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
        }

    }

    @Override
    public void onClick(View v) {

        // Back closes the screen immediately; the remaining ids are checked independently.
        if (v.getId() == R.id.back_nav) {//返回
            this.finish();
            return;
        }

        //重新显示键盘
        if (v.getId() == R.id.keyboard_show) {
            // Only acts while the icon is visible, that is after the keyboard was hidden.
            if (keyboardShowView.getVisibility() == View.VISIBLE) {
                keyboardShowView.setVisibility(View.GONE);
                keyboard.showKeyboard();
            }
        }

        if (v.getId() == R.id.right_nav) {
            Intent intent = new Intent(this, CashierRemarkActivity.class);
            intent.putExtra("remark", payRequest.getRemark());
            // Request code 31 is matched in onActivityResult together with result code 30.
            startActivityForResult(intent, 31);
        }

        if (v.getId() == R.id.title_nav){
            Intent startIntent = new Intent(this, ChooseShopActivity.class);
            startIntent.putExtra("isSettingsActivity", true);
            startIntent.putExtra("shopPayList", "shopPayList");
            // The result is recognised in onActivityResult by result code 2002.
            startActivityForResult(startIntent, 2002);
        }

        //花呗分期选择
        if (v.getId() == R.id.tv_huabei1 || v.getId() == R.id.tv_huabei2 || v.getId() == R.id.tv_huabei3 || v.getId() == R.id.tv_huabei4) {

            // All four views are non-null here because their click listeners are set only in
            // showHuabeiOptions, after the views are looked up. Every text colour is reset, and
            // then the tapped plan is highlighted.
            huabeiView1.setTextColor(Color.parseColor("#333333"));
            huabeiView2.setTextColor(Color.parseColor("#333333"));
            huabeiView3.setTextColor(Color.parseColor("#333333"));
            huabeiView4.setTextColor(Color.parseColor("#333333"));

            if (v.getId() == R.id.tv_huabei1) {
                // Selecting a plan stores its period count from the tag; the others get the gray
                // background.
                payRequest.setHbfqNum(huabeiView1.getTag().toString());
                huabeiView1.setBackgroundResource(R.drawable.shape_tip_bg_huabei_red);
                huabeiView1.setTextColor(Color.parseColor("#459dff"));
                //其余分期恢复灰色背景
                huabeiView2.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
                huabeiView3.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
                huabeiView4.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
            }


            if (v.getId() == R.id.tv_huabei2) {
                payRequest.setHbfqNum(huabeiView2.getTag().toString());
                //变为选中红色
                huabeiView1.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
                huabeiView2.setBackgroundResource(R.drawable.shape_tip_bg_huabei_red);
                huabeiView2.setTextColor(Color.parseColor("#459dff"));
                //其余分期恢复灰色背景
                huabeiView3.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
                huabeiView4.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);

            }

            if (v.getId() == R.id.tv_huabei3) {
                payRequest.setHbfqNum(huabeiView3.getTag().toString());
                //变为选中红色
                huabeiView1.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
                huabeiView2.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
                huabeiView3.setBackgroundResource(R.drawable.shape_tip_bg_huabei_red);
                huabeiView3.setTextColor(Color.parseColor("#459dff"));
                //其余分期恢复灰色背景
                huabeiView4.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
            }

            if (v.getId() == R.id.tv_huabei4) {
                payRequest.setHbfqNum(huabeiView4.getTag().toString());
                //其余分期恢复灰色背景
                huabeiView1.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
                huabeiView2.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
                huabeiView3.setBackgroundResource(R.drawable.shape_tip_bg_huabei_gray);
                //变为选中红色
                huabeiView4.setBackgroundResource(R.drawable.shape_tip_bg_huabei_red);
                huabeiView4.setTextColor(Color.parseColor("#459dff"));

            }


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier);
        initViews();
    }

    //屏幕宽度
    private int screenWidth = 0;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Re-attaches the keyboard to whichever field was touched. The non-discountable field
        // always uses the plain amount listener and no count view.
        if (view.getId() == R.id.input_total) {
            if (keyboardMode == 1) {
                keyboard.attachInput(countNumView, totalInput);
                keyboard.setKeyInputListener(countListener);
            } else {
                keyboard.attachInput(null, totalInput);
                keyboard.setKeyInputListener(amountListener);
            }
        }
        if (view.getId() == R.id.input_unsale) {
            keyboard.attachInput(null, unsaleInput);
            keyboard.setKeyInputListener(amountListener);
        }
        // Returning false lets the EditText still handle the touch itself, for example placing the
        // cursor.
        return false;
    }


    @Override
    public void isActive(boolean active) {
        // orderType is only ever set to "1" in this class, so these "5" guards in the presenter
        // callbacks always pass here.
        if (!"5".equals(orderType)) {
            if (active == true) {
                this.active = true;
            } else {
                this.active = false;
            }
        }
    }

    @Override
    public void setPresenter(CashierPresenter presenter) {
        // A null presenter keeps the one created in initViews.
        if (presenter == null) return;
        this.presenter = presenter;
    }


    @Override
    public void setSelection(boolean isShowText, int length) {
        // isShowText picks the total field (true) or the non-discountable field (false), matching
        // the watcher flags.
        if (!"5".equals(orderType)) {
            if (isShowText) {
                totalInput.setSelection(length);
            } else {
                unsaleInput.setSelection(length);
            }
        }
    }


    public void showPromotion(String getOfText) {

    }

    @Override
    public void setTextInput(boolean isShow, String money) {
        // Same flag convention as setSelection: true writes the total, false the non-discountable
        // amount.
        if (!"5".equals(orderType)) {
            if (isShow) {
                totalInput.setText(money);
            } else {
                unsaleInput.setText(money);
            }
        }

    }

    @Override
    public void setTextSize(int textSize, boolean isShow) {
        if (!"5".equals(orderType)) {

        }
    }


    @Override
    public void onText(boolean flag, String amountEasy) {
        // If the amount changes while plans are shown, the switch is turned off so that stale
        // per-period figures are not used. Turning it off also clears the chosen count.
        if (huabeiItemLayout.getVisibility() == View.VISIBLE) { //花呗分期选项展示时，金额变化则关闭开关
            huabeiSwitch.setCheckedImmediately(false);

        }
    }


    /**
     * Validates the inputs and copies them into payRequest; it only acts for order type "1".
     * Returns false after showing a toast when no amount was entered, or when the non-discountable
     * part exceeds the total.
     */
    private boolean checkAndFillAmount() {
        if ("1".equals(orderType)) {
            // Besides the toast, focus and the keyboard go back to the total field so the merchant
            // can type straight away.
            if (!active) {
                CommonUtils.showToast(context, "请输入收款金额");
                //激发文本输入框，使用默认的键盘输入
                totalInput.requestFocus();
                if (keyboardMode == 1) {
                    keyboard.attachInput(countNumView, totalInput);
                } else {
                    keyboard.attachInput(null, totalInput);
                }
                return false;
            }

            //检查异常
            String total = CommonUtils.defaultIfEmpty(totalInput.getText().toString()); //总
            String unsale = CommonUtils.defaultIfEmpty(unsaleInput.getText().toString()); //不优惠
            double val_total = 0d;
            double val_unsale = 0d;
            // A parse failure leaves the affected value at 0 and execution continues to the
            // comparison below.
            try {
                val_unsale = TextUtils.isEmpty(unsale) ? 0d : Double.valueOf(unsale);
                val_total = TextUtils.isEmpty(total) ? 0d : Double.valueOf(total);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: total "50" and non-discountable "60" fails because 60 <= 50 is false; equal
            // values such as "50" and "50" pass.
            if (TextUtils.isEmpty(total) || !(val_unsale <= val_total)) {
                CommonUtils.showToast(context, "不参与优惠金额要小于消费总金额！");
                return false;
            }

            if (!TextUtils.isEmpty(unsale)) {
                //解析浮点型
                if (unsale.contains(".")) {
                    payRequest.setUndiscountableAmount(String.valueOf(Float.valueOf(unsale)));
                } else {
                    payRequest.setUndiscountableAmount(unsale);
                }
            } else {
                payRequest.setUndiscountableAmount("0");
            }
            // BigDecimal keeps the scale as typed. Example: "12.50" stays "12.50".
            if (total.contains(".")) {
                payRequest.setTotalAmount(new BigDecimal(total).toString());
            } else {
                payRequest.setTotalAmount(total);
            }
        }
        return true;
    }

    /**
     * Returns [fee per period, fee plus principal per period], each truncated to 2 decimals.
     * Example: amount 100, 3 periods, rate 0.023 gives principal 33.33, fee 2.300 / 3 = 0.76, and
     * per-period total 34.09.
     */
    private String[] calculateInstallment(BigDecimal orderAmont, String installmentNum, String feeRate) {
        String[] res = new String[2];
        // ROUND_DOWN truncates each share, so the periods can add up to slightly less than the
        // amount, for example 3 × 33.33 = 99.99.
        BigDecimal installmentAmount = orderAmont.divide(new BigDecimal(installmentNum), 2, BigDecimal.ROUND_DOWN);
        BigDecimal feeAmount = orderAmont.multiply(new BigDecimal(feeRate)).divide(new BigDecimal(installmentNum), 2, BigDecimal.ROUND_DOWN);
        res[0] = feeAmount.toString();
        res[1] = feeAmount.add(installmentAmount).toString();
        return res;
    }

    //回调处理:
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An empty remark from the remark screen clears the existing one; otherwise it replaces
        // it.
        if (requestCode == 31 && resultCode == 30) {
            if(data != null) {
                //代表有值
                String remark = data.getStringExtra("remark");
                if (TextUtils.isEmpty(remark)) {
                    payRequest.setRemark("");
                    Toast.makeText(this, "备注已删除", Toast.LENGTH_LONG).show();
                } else {
                    payRequest.setRemark(remark);
                    Toast.makeText(this, "添加备注成功",Toast.LENGTH_LONG).show();
                }
            }
        }
        //切换店铺
        else if(resultCode ==  2002){
            Bundle bundle = data.getExtras();
            selectedShop= (ShopListItem.ResultObjectBean.PageDataBean.ShopsBean) bundle.getSerializable("shopsBean");
            switchPayShop(selectedShop.getShopId());    //切换商户支付方式
        }
    }

    //提示弹窗
    private void showMessageDialog(String title, String message, String button) {
        // Single-button notice; the button only dismisses the dialog.
        CommonDialog cd = new CommonDialog(this);
        cd.setTitle(title);
        cd.setContent(message);
        cd.setConfirmButton(button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cd.dismiss();
            }
        });
        cd.show();
    }

    @Override
    protected void onDestroy() {
        // soundPool is null when key tones are disabled, hence the check.
        if(soundPool != null) {
            soundPool.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //返回页面时清除已选的分期数 (turning the switch off clears it and hides the plans)
        if(payRequest != null && !TextUtils.isEmpty(payRequest.getHbfqNum())){
            huabeiSwitch.setCheckedImmediately(false);
        }
        super.onResume();
    }


    /**
     * Plays the pressed key's sound only when the field text changed; a key that leaves the text
     * as it was plays the generic "click" sound instead.
     */
    private KeyboardView2.KeyInputListener amountListener = new KeyboardView2.KeyInputListener() {
        @Override
        public void onKeyInput(String key, EditText editText) {
            //将当前内容与上次内容比较
            String currentAmount = editText.getText().toString();

            //内容未变化时只播放点击音，否则播放按键声音
            if (currentAmount.equals(lastAmount)) {
                keyboardVoicePlay("click");
            } else {
                keyboardVoicePlay(key);
                lastAmount = currentAmount;
            }
        }
    };

    //计数
    private KeyboardView2.KeyInputListener countListener = new KeyboardView2.KeyInputListener() {
        // Keeps the cursor at the end of the count field after each key and always plays the key's
        // sound.
        @Override
        public void onKeyInput(String key, EditText editText) {
            int length = editText.getText().toString().length();
            editText.setSelection(length);
            keyboardVoicePlay(key);
        }
    };


    //键盘语音播放
    public void keyboardVoicePlay(String key){
        //根据系统配置决定是否播放
        boolean  receivables = SharedPrefs.getBoolean2(CashierActivity.this,"boolean_local_receivables",true);
        if(receivables==false){
            return;
        }
        if (soundPool != null && soundMap != null) {
            //订单类型为2时只播放点击音
            if ("2".equals(payRequest.getOrderType())) {

                if ("click".equals(key)) {//处理的按键声音
                    CommonUtils.playKeySound(soundMap, soundPool, key);
                }

            } else {
                CommonUtils.playKeySound(soundMap, soundPool, key);
            }
        }
    }

}
