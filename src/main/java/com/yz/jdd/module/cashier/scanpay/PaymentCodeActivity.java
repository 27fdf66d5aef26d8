/*
 * Shows a payment QR code for the order passed in the "intent_order_from" extra and waits for the
 * customer to pay. onCreate reads the order, lists the enabled pay types from preferences and
 * calls requestPayQrCode. That method asks the server for a code URL, draws the bitmap off the
 * main thread, then starts a three-second status poll and a five-minute expiry timer. Each poll
 * tick runs queryPayStatus, while "event_qrcode_pay" bus events update the screen as the customer
 * pays. A path that reaches a final state sets orderFinished, cancels the poll and tracked
 * subscriptions, opens the success, failure or close-order screen and finishes.
 */
package com.yz.jdd.module.cashier.scanpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.cashier.result.CloseOrderActivity;
import com.yz.jdd.module.cashier.result.PayFailureActivity;
import com.yz.jdd.module.cashier.result.PaySuccessActivity;
import com.yz.jdd.module.settings.model.PayQrCode;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.ResponseSubscriber;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.network.request.Request_PayStatus;
import com.yz.jdd.network.response.Response_Pay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util2.ActivityNavigator;
import app.util2.ClientIdGenerator;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.SharedPrefs;

import lifecycle.ActivityEvent;

import bus.BusEvent;
import bus.RxBus;

import rx.functions.Action1;
import rx.functions.Func1;

import dialog.CommonDialog;

import builder.QrCodeRequestBuilder;

import qrcode.QrCodeEncoder;

import rx.Observable;
import rx.Subscription;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The activity is its own click listener, but only the back and right navigation views are wired
 * to it; the refresh image and the dialog buttons get their own listeners.
 */
public class PaymentCodeActivity extends BaseActivity implements OnClickListener {


    private TextView backNav;
    private TextView titleNav;
    private TextView rightNav;
    private LinearLayout payingLayout;
    private ImageView refreshImg;
    private FrameLayout qrFrame;
    private LinearLayout bottomImageLayout;
    private TextView qrTosText;
    private ImageView shadowImage;

    private ImageView payTypeIcon;
    private TextView qrTitle;
    private TextView qrMoney;
    private ImageView qrImage;
    private ImageView aliIcon;
    private ImageView wechatIcon;
    private ImageView yunshanfuIcon;
    private TextView payTypeHint;
    private TextView payTypeDesc;
    private TextView payStatusDesc;

    /**
     * The order being paid, read from the intent extra. It is filled in with server results and
     * then handed to whichever result screen opens, so its fields must be set before it is put
     * into a bundle.
     */
    private Request_Pay payRequest;

    /**
     * Holds the code request, the bitmap encoding and every status query, so a single
     * unsubscribeStatus call cancels all of them. It is created in onCreate; before that it is
     * null.
     */
    private List<Subscription> subscriptions;
    /**
     * Built in onCreate and only subscribed in startStatusPolling, so no timer runs until a code
     * has been drawn.
     */
    private Observable periodicObservable;
    private Subscription periodSubscription; // 定时器
    private Subscription statusSubscription; // 状态

    private String[] payTypes;
    /**
     * Regenerated on every code request, so a refreshed code is polled under its new id rather
     * than the expired one.
     */
    private String clientOrderId = "";
    /**
     * Once true, further poll ticks send no request. The refresh click sets it back to false so
     * polling can resume for the new code.
     */
    private boolean orderFinished;
    private Activity activity = this;

    /**
     * The cancel button only closes the dialog and keeps the screen open. The confirm button
     * closes the dialog and finishes the activity.
     */
    private void showConfirmDialog(String title, String msg, String leftStr, String rightStr) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(title);
        dialog.setContent(msg);
        dialog.setCancelButton(leftStr, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(rightStr, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 查询支付状态
     */
    private void queryPayStatus() {
        // The request is built on every tick, even when orderFinished makes the method send
        // nothing.
        Request_PayStatus request = new Request_PayStatus();
        request.setClientOrderId(clientOrderId);
        // Poll ticks may still arrive after a final state is reached, because the interval is
        // cancelled from inside the callbacks; this guard keeps them from sending more requests.
        if (!orderFinished) {
            statusSubscription = RequestHelper.fetchPayStatus(request, new ResponseSubscriber() {
                @Override
                public void onSuccess(Response_Base ret) {
                    Response_Pay pay = (Response_Pay) ret.getResultObject();
                    // Status "2" leads to the success screen. The flag is set first so any tick
                    // already queued sends no new query while the activity is closing.
                    if ("2".equals(pay.getPayStatus())) {
                        orderFinished = true;
                        RxBus.getInstance().post("event_voice_broadcat", "scanpay");
                        Logger.log("xiaoming", "----支付成功#" + pay.getOrderId());
                        // Both the interval and the in-flight queries are cancelled before
                        // navigating, so a late tick cannot open a second result screen.
                        unsubscribePeriod(); // 支付成功不再继续轮询
                        unsubscribeStatus(); // 支付成功不再继续轮询
                        Intent intent = new Intent(activity, PaySuccessActivity.class);
                        Bundle bundle = new Bundle();
                        // The success screen reads its amounts, pay type and order id from
                        // payRequest, so the server values are copied into it before it is
                        // serialized into the bundle.
                        payRequest.setReceiptAmount(pay.getReceiptAmount());
                        payRequest.setDiscountAmount(pay.getDiscountAmount());
                        payRequest.setTotalAmount(pay.getTotalAmount());
                        payRequest.setPayType(pay.getPayType());
                        payRequest.setOrderId(pay.getOrderId());
                        payRequest.setGooodsAmount(pay.getGooodsAmount());
                        payRequest.setDeductionAmount(pay.getDeductionAmount());
                        payRequest.setReceiveAmountFromPayGate(pay.getReceiveAmountFromPayGate());
                        bundle.putSerializable("intent_order_from", payRequest);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        finish();
                    }
                    // Status "3" leads to the failure screen. Any other status, such as one still
                    // in progress, leaves polling running for the next tick.
                    if ("3".equals(pay.getPayStatus())) {
                        orderFinished = true;
                        unsubscribePeriod(); // 支付失败不再继续轮询
                        unsubscribeStatus(); // 支付失败不再继续轮询
                        Intent intent = new Intent(activity, PayFailureActivity.class);
                        Bundle bundle = new Bundle();
                        payRequest.setCode(ret.getCode());
                        // A null server message becomes an empty string, so the failure screen
                        // always receives a string.
                        payRequest.setPayResultMessage(ret.getMsg() != null ? ret.getMsg() : "");
                        bundle.putSerializable("intent_order_from", payRequest);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFail(Response_Base ret) {
                    // 返回码 2017 时停止轮询并进入支付失败界面
                    if (null != ret && "2017".equals(ret.getCode())) {
                        // Only the code "2017" ends polling from onFail. Other failures, or a null
                        // response, are ignored and the next tick simply queries again.
                        orderFinished = true;
                        unsubscribePeriod(); // 不再继续轮询
                        unsubscribeStatus(); // 不再继续轮询
                        Intent intent = new Intent(activity, PayFailureActivity.class);
                        Bundle bundle = new Bundle();
                        payRequest.setCode(ret.getCode());
                        payRequest.setPayResultMessage(ret.getMsg() != null ? ret.getMsg() : "");
                        bundle.putSerializable("intent_order_from", payRequest);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onNeedLogin(String msg) {
                    // Polling stops and the login screen opens, but orderFinished stays false and
                    // this activity is not finished.
                    unsubscribePeriod();
                    unsubscribeStatus();
                    ActivityNavigator.startLoginActivity(activity);
                }
            });
            // Each tick adds a new subscription to the list, and unsubscribeStatus later cancels
            // all of them together.
            subscriptions.add(statusSubscription);
        }
    }

    /**
     * 请求支付二维码
     */
    private void requestPayQrCode() {
        showLoading("加载中,请稍候...");
        String cashierShopId = SharedPrefs.getString2(MyApplication.application, "pref_cash_shopid", "");
        // The client order id is replaced even when no shop id is stored and no request is sent.
        clientOrderId = ClientIdGenerator.generateClientId(activity);
        // Without a stored cashier shop id no request is sent, and the loading indicator shown
        // above is dismissed.
        if (!TextUtils.isEmpty(cashierShopId)) {
            payRequest.setShopId(cashierShopId);
            payRequest.setClientOrderId(clientOrderId);
            // The request and the encoding are tracked, so leaving the screen cancels them before
            // they can start polling.
            subscriptions.add(RequestHelper.payOrder(new QrCodeRequestBuilder(activity).build(payRequest), new DefaultResponseSubscriber() {
                @Override
                public void onSuccess(Response_Base ret) {
                    dismissLoading();
                    // Only the code "1" counts as a usable response. Any other code, or a null
                    // PayQrCode, leaves the screen without a code and without polling or a timer.
                    if (ret.getCode().equals("1")) {
                        PayQrCode payQrCode = (PayQrCode) ret.getResultObject();
                        if (payQrCode != null) {
                            // The URL is encoded into a 180 dp square bitmap on the io scheduler
                            // and delivered on the main thread, where the ImageView may be
                            // touched.
                            subscriptions.add(Observable.just(payQrCode.getPayQrcodeUrl())
                                    .map(new Func1<String, Bitmap>() {
                                        @Override
                                        public Bitmap call(String qrCodeUrl) {
                                            return QrCodeEncoder.createQrCode(qrCodeUrl,
                                                    CommonUtils.dpToPx(activity, 180.0F),
                                                    CommonUtils.dpToPx(activity, 180.0F), null);
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Bitmap>() {
                                        @Override
                                        public void call(Bitmap result) {
                                            // A null bitmap means no code was drawn, so neither
                                            // polling nor the expiry timer is started.
                                            if (result != null) {
                                                qrImage.setImageBitmap(result);
                                                startStatusPolling();
                                                // 5 * 60 * 1000 = 300000 milliseconds, so the code
                                                // expires five minutes after it is displayed.
                                                startExpiryTimer(5 * 60 * 1000);
                                            }
                                        }
                                    }));
                        }
                    }
                }

                @Override
                public void onFail(Response_Base ret) {
                    dismissLoading();
                    // The message is shown only when it is non-empty; the loading indicator is
                    // dismissed either way.
                    if (!TextUtils.isEmpty(ret.getMsg())) {
                        Toast.makeText(PaymentCodeActivity.this, ret.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNeedLogin(String msg) {
                    // On a login requirement only the loading indicator is dismissed; no
                    // navigation happens here.
                    dismissLoading();
                }

            }));
        } else {
            dismissLoading();
        }
    }

    private void startStatusPolling() {
// 解除定时器
        unsubscribePeriod();
        // The interval emits immediately, at 0 seconds, and then every 3 seconds on the main
        // thread. So the first status query goes out as soon as the code appears, for example at 0
        // s, 3 s, 6 s and so on.
        periodSubscription = periodicObservable.subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                queryPayStatus();
            }
        });
    }

    private void unsubscribePeriod() {
        // The field is cleared after cancelling, so repeated calls, including from onDestroy, do
        // nothing more.
        if (periodSubscription != null) {
            periodSubscription.unsubscribe();
            periodSubscription = null;
        }
        Logger.log("zyx"," ------ unsubscribePeriod");
    }

    void initViews() {
        backNav = (TextView) findViewById(R.id.back_nav);
        backNav.setOnClickListener(this);
        titleNav = (TextView) findViewById(R.id.title_nav);
        titleNav.setText("二维码收款");
        rightNav = (TextView) findViewById(R.id.right_nav);
        rightNav.setText("扫码收款");
        rightNav.setVisibility(View.VISIBLE);
        rightNav.setOnClickListener(this);
        // The right navigation is made visible and then hidden in the same method, so it starts
        // hidden. The expiry runnable and the push handler both read this visibility.
        rightNav.setVisibility(View.GONE);
        qrTitle = (TextView) findViewById(R.id.tv_qr_title);
        qrMoney = (TextView) findViewById(R.id.tv_qr_money);
        // Without an "intent_order_from" extra no amount is shown (onCreate then requests no code).
        if (payRequest != null) {
            // The amount is shown with a yuan sign in front of the order's total, for example
            // "￥12.50" for a total of 12.50.
            qrMoney.setText("￥" + payRequest.getTotalAmount());
        }
        qrImage = (ImageView) findViewById(R.id.iv_qr);
        aliIcon = (ImageView) findViewById(R.id.iv_ali);
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        yunshanfuIcon = (ImageView) findViewById(R.id.iv_yunshanfu);
        payingLayout = (LinearLayout) findViewById(R.id.ll_pay_ing);
        payTypeIcon = (ImageView) findViewById(R.id.iv_pay_type);
        payTypeDesc = (TextView) findViewById(R.id.tv_pay_type_desc);
        payStatusDesc = (TextView) findViewById(R.id.tv_pay_status_desc);
        payTypeHint = (TextView) findViewById(R.id.tv_desc_paytype);
        shadowImage = (ImageView) findViewById(R.id.shadow_img);
        refreshImg = (ImageView) findViewById(R.id.refresh_img);
        qrTosText = (TextView) findViewById(R.id.tv_qr_tos);
        qrFrame = (FrameLayout) findViewById(R.id.fl_qr); //二维码
        bottomImageLayout = (LinearLayout) findViewById(R.id.ll_bottom_image);
    }

    void registerEvents() {
        // 收到支付完成事件后关闭界面
        RxBus.with(PaymentCodeActivity.this).setEvent("pay_complete_to_close")
                .setEndEvent(ActivityEvent.DESTROY)
                .onNext(new Action1<BusEvent<?>>() {
                    @Override
                    public void call(BusEvent<?> event) {
                        // The handler finishes only when the event payload is the same string as
                        // the event name; other payloads on this event are ignored.
                        if ("pay_complete_to_close".equals(event.getData())) {
                            finish();
                        }
                    }
                }).create();


        // 推送二维码结果
        RxBus.with(PaymentCodeActivity.this).setEvent("event_qrcode_pay")
                .setEndEvent(ActivityEvent.DESTROY)
                .onNext(new Action1<BusEvent<?>>() {
                    @Override
                    public void call(BusEvent<?> event) {
                        if (event.getData() != null) {
                            payingLayout.setVisibility(View.VISIBLE);
                            qrFrame.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            // The payload's toString form is parsed as JSON into a Response_Pay,
                            // so the sender must post a JSON string or an object whose toString
                            // yields one.
                            Response_Pay pay = gson.fromJson(event.getData().toString(), Response_Pay.class);
                            // Pay type "2" shows the Alipay icon and "5" the WeChat icon; any
                            // other value, including null, falls back to the UnionPay QuickPass
                            // icon and label.
                            if ("2".equals(pay.getPayType())) {
                                payTypeIcon.setImageResource(R.mipmap.alipay_icon);
                                payTypeDesc.setText("支付宝用户");
                            } else if ("5".equals(pay.getPayType())) {
                                payTypeIcon.setImageResource(R.mipmap.wechat_pay);
                                payTypeDesc.setText("微信用户");
                            } else {
                                payTypeIcon.setImageResource(R.mipmap.yunshanfu_pay);
                                payTypeDesc.setText("云闪付用户");
                            }
                            payRequest.setPayType(pay.getPayType());
                            // A pushed status of "3" or "6" ends the order as a failure, with the
                            // pushed status description as the failure message and an empty code.
                            if ("3".equals(pay.getPayStatus()) || "6".equals(pay.getPayStatus())) {
                                orderFinished = true;
                                unsubscribePeriod(); // 支付失败不再继续轮询
                                unsubscribeStatus(); // 支付失败不再继续轮询
                                Intent intent = new Intent(activity, PayFailureActivity.class);
                                Bundle bundle = new Bundle();
                                payRequest.setCode("");
                                payRequest.setPayResultMessage(pay.getPayStatusDesc());
                                bundle.putSerializable("intent_order_from", payRequest);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                                finish();
                            } else {
                                // The status code is stored as the view's tag so the back button
                                // can tell whether payment is in progress without parsing the
                                // displayed text.
                                payStatusDesc.setText(pay.getPayStatusDesc() + "...");
                                payStatusDesc.setTag(pay.getPayStatus());
                                qrTitle.setText("收款金额");
                                bottomImageLayout.setVisibility(View.GONE);
                                payTypeHint.setVisibility(View.GONE);
                                rightNav.setVisibility(View.GONE);
                            }
                        }
                    }
                }).create();
    }

    /**
     * 时间 失效时间
     *
     * @param time 失效时间(毫秒)
     */
    Handler handler;
    /**
     * Kept as a field so a later call, or onDestroy, can remove the pending expiry before it
     * fires.
     */
    Runnable timeoutRunnable;
    /**
     * Hides the refresh overlay, then schedules a single expiry callback after the given number of
     * milliseconds. Any earlier pending expiry is removed first, so only the most recent timer can
     * fire.
     */
    public void startExpiryTimer(int time) {
        if(refreshImg != null){
            refreshImg.setVisibility(View.GONE);
            shadowImage.setVisibility(View.GONE);
        }
        Logger.logWarn("失效时间 ---" + time);
        // The Handler is created once, on the thread of the first call, and reused. Posted
        // runnables therefore run on that thread, which is the main thread when called from the
        // bitmap subscriber.
        if(handler != null ){
            handler.removeCallbacks(timeoutRunnable);
        }else {
            handler = new Handler();
        }
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // On expiry the order is marked finished and both polling sources are cancelled
                // before the screen changes.
                orderFinished = true;
                unsubscribePeriod(); // 二维码失效不再继续轮询
                unsubscribeStatus(); // 二维码失效不再继续轮询
                // While the right navigation is hidden, expiry opens the close-order screen with
                // payRequest under "request_pay" and finishes. Otherwise the code is greyed out
                // and offered for refresh.
                if(rightNav.getVisibility()==View.GONE){
                    Intent intent = new Intent(PaymentCodeActivity.this, CloseOrderActivity.class);
                    intent.putExtra("request_pay", payRequest);
                    startActivity(intent);
                    finish();
                    return;
                }
                Logger.logWarn("失付款码生成失败阴影 ");
                if(refreshImg != null ){
                    payingLayout.setVisibility(View.GONE);
                    qrFrame.setVisibility(View.VISIBLE);
                    qrTosText.setText("二维码已失效,请点击图片刷新");
                    qrTosText.setVisibility(View.VISIBLE);
                    refreshImg.setVisibility(View.VISIBLE);
                    // Tapping the refresh image hides the overlay, re-enables polling and requests
                    // a new code. That code generates a new client order id and restarts the timer
                    // once it is drawn.
                    refreshImg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshImg.setVisibility(View.GONE);
                            shadowImage.setVisibility(View.GONE);
                            qrTosText.setVisibility(View.GONE);
                            orderFinished = false;
                            requestPayQrCode();
                        }
                    });
                    shadowImage.setVisibility(View.VISIBLE);
                }
            }
        };
        // The delay counts from this call. With the 300000 ms passed after drawing, the expiry
        // fires five minutes later unless it is removed.
        handler.postDelayed(timeoutRunnable, time);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_nav) {
// 支付中点击返回 提示用户要谨慎操作
            if (payingLayout.getVisibility() == View.VISIBLE && "1".equals(payStatusDesc.getTag().toString())) {
                showConfirmDialog("", "顾客正在付款中，确定返回吗？", "取消", "确定");
            } else {
                finish();
            }
        }
        // Switches to the scan-to-pay screen with the same order and closes this one.
        if (v.getId() == R.id.right_nav) {
            Intent intent = new Intent(activity, ScanpayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("intent_order_from", payRequest);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isScan = false;
        activity = this;
        setContentView(R.layout.activity_paymentcode);
        // May be null if the extra is absent. initViews and the code request both check for that.
        payRequest = (Request_Pay) getIntent().getSerializableExtra("intent_order_from");
        initViews();
// 定时器
        periodicObservable = Observable.interval(0L, 3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread());
        orderFinished = false;
        // Created before requestPayQrCode runs, because that method adds to the list immediately.
        subscriptions = new ArrayList<>();
        String settingPayTypes = SharedPrefs.getString2(MyApplication.application, "pref_cash_paytypes", "");
        if (!TextUtils.isEmpty(settingPayTypes)) {
            // Pay types are stored as codes separated by "#". For example "2#5" yields ["2", "5"],
            // which shows the Alipay and WeChat icons.
            payTypes = settingPayTypes.split("#");
            if (payTypes != null && payTypes.length > 0) {
                String hint = "请顾客使用";
                for (int i = 0; i < payTypes.length; i++) {
                    if ("2".equals(payTypes[i])) {
                        aliIcon.setVisibility(View.VISIBLE);
                        // The separator "、" is added unless the entry is the last in the array.
                        // With "2#5", "2" adds " 支付宝、" and "5" adds " 微信". Codes other than "2",
                        // "5" and "7" add nothing.
                        if (i == payTypes.length - 1) {
                            hint = hint + " 支付宝";
                        } else {
                            hint = hint + " 支付宝、";
                        }
                    } else if ("5".equals(payTypes[i])) {
                        wechatIcon.setVisibility(View.VISIBLE);
                        if (i == payTypes.length - 1) {
                            hint = hint + " 微信";
                        } else {
                            hint = hint + " 微信、";
                        }
                    } else if ("7".equals(payTypes[i])) {
                        yunshanfuIcon.setVisibility(View.VISIBLE);
                        if (i == payTypes.length - 1) {
                            hint = hint + " 云闪付";
                        } else {
                            hint = hint + " 云闪付、";
                        }
                    }
                }
                // With "2#5" the final hint reads "请顾客使用 支付宝、 微信扫描以上二维码完成支付".
                hint = hint + "扫描以上二维码完成支付";
                payTypeHint.setText(hint);
            }
        }
        // Without an order no code is requested, so polling and the expiry timer never start.
        if (payRequest != null) {
            requestPayQrCode();
        }
        // Bus handlers are registered last, after the views they update have been looked up in
        // initViews.
        registerEvents();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the subscriptions and the interval, and removing the pending expiry, keeps
        // late callbacks from starting activities or touching views after the activity is
        // destroyed.
        unsubscribeStatus();
        unsubscribePeriod();
        if(handler !=null ){
            handler.removeCallbacks(timeoutRunnable);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 点击返回键
// 支付中点击返回 提示用户要谨慎操作
            if (payingLayout.getVisibility() == View.VISIBLE && payStatusDesc.getText().toString().contains("支付中")) {
                showConfirmDialog("", "顾客正在付款中，确定返回吗？", "取消", "确定");
            } else {
                finish();
            }
            // The back key is always consumed here, so the default back handling never runs for
            // this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cancels every tracked subscription (status queries, the code's request and drawing) and
     * empties the list. Safe to call repeatedly or before anything has been subscribed.
     */
    public void unsubscribeStatus() {
        // A null list, before onCreate has created it, or an empty list is skipped, and only the
        // log line is written.
        if (subscriptions != null && subscriptions.size() > 0) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
            }
            // Clearing the list lets new subscriptions added after a refresh be tracked without
            // re-cancelling old ones.
            subscriptions.clear();
        }
        Logger.log("zyx"," ------ unsubscribeStatus");
    }
}
