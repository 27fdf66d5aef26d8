/*
 * Shows the outcome screen after a cashier payment, refund, stored-value top-up or cancellation,
 * then sends the user onward. onCreate copies the Request_Pay passed under "intent_order_from"
 * into string fields in loadIntentData. bindViews then fills the labels, picks which detail rows
 * show, sets the pay-type name and icon, and queues a spoken announcement. Every exit (complete
 * button, right nav, back key or the optional countdown) goes through finishAndNavigate, which
 * posts "pay_complete_to_close" on RxBus and may first open CashierActivity or ScanpayActivity.
 * The countdown is a Handler tick that onStop pauses and onRestart resumes.
 */
package com.yz.jdd.module.cashier.result;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.cashier.CashierActivity;
import com.yz.jdd.module.cashier.scanpay.ScanpayActivity;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.webview.Router;

import lifecycle.ActivityEvent;

import bus.BusEvent;
import bus.RxBus;

import rx.functions.Action1;

import app.util2.Logger;
import app.util2.SharedPrefs;
import app.util2.CommonUtils;

import app.voice.OrderInfo;
import app.voice.SpeechTtsManager;

import permission.PermissionUtils;

import common.StringUtils;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView statusView;
    private TextView resultMessage;
    private TextView amountTypeView;
    private TextView amountView;
    private TextView totalAmountView;
    private TextView rightNavView;
    private TextView titleNavView;
    private TextView detailKey1;
    private TextView detailKey2;
    private TextView detailKey3;
    private TextView detailKey4;
    private TextView detailKey5;
    private TextView paymentTypeKey;
    private TextView detailValue1;
    private TextView detailValue2;
    private TextView detailValue3;
    private TextView detailValue4;
    private TextView detailValue5;
    private LinearLayout detailLayout3;
    private LinearLayout detailLayout4;
    private LinearLayout detailLayout5;
    private TextView paymentTypeValue;
    private Button completeButton;
    private ImageView resultIcon;
    private Button detailButton;
    private Request_Pay payRequest;
    /**
     * Holds the activity itself, assigned in the constructor, and serves as the Context for
     * permission checks and the speech manager.
     */
    private Context context;
    private TextView detailKeySyss;
    private TextView detailValueSyss;
    private TextView detailKeyGljss;
    private TextView detailValueGljss;
    //展示的订单号
    private String orderId = "";
    /**
     * Order type code from the request: "1" and "5" render as payment success and "2" as stored
     * value. Any other value, when not from a refund, renders as a cancellation.
     */
    private String orderType;
    private String totalAmount;
    private String receiptAmount;
    private String discountAmount;
    private String roundOffAmount;
    private String goodsAmount;
    private String paymentTypeName;
    /**
     * Source marker; "refund" switches both the screen contents in bindViews and the exit path in
     * finishAndNavigate to their refund variants.
     */
    private String from;
    private String refundMessage;
    private String payType;
    private boolean invoiceStatus;
    /**
     * Extra "verifyCode"; when it equals "商品核销", the coupon-redemption announcement replaces the
     * payment announcement.
     */
    String verifyCode;
    private String receiveAmount;
    private String deductionAmount;

    public PaySuccessActivity() {
        this.context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        Logger.logDebug("-----pay success ");
        // loadIntentData must run before bindViews, because bindViews reads the amount strings,
        // from, orderType and payType that it fills.
        loadIntentData();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and takes the same exit as the complete button; any other
            // key returns false without reaching the superclass.
            finishAndNavigate("");
            return true;
        } else
            return false;
    }

    void loadIntentData() {
        // Null when the extra is missing; the fields below then keep their initial values (orderId
        // "" and the other strings null).
        payRequest = (Request_Pay) getIntent().getSerializableExtra("intent_order_from");
        verifyCode = getIntent().getStringExtra("verifyCode");
        if (payRequest != null) {
            orderId = CommonUtils.defaultIfEmpty(payRequest.getOrderId());
            orderType = CommonUtils.defaultIfEmpty(payRequest.getOrderType());
            payType = CommonUtils.defaultIfEmpty(payRequest.getPayType());
            // "0.00" is the fallback passed for every amount, so the later "¥" + amount texts and
            // the formatNumber checks work on a string.
            totalAmount = CommonUtils.defaultIfEmpty(payRequest.getTotalAmount(), "0.00");//订单金额
            receiptAmount = CommonUtils.defaultIfEmpty(payRequest.getReceiptAmount(), "0.00");//实收金额
            discountAmount = CommonUtils.defaultIfEmpty(payRequest.getDiscountAmount(), "0.00");//优惠金额
            roundOffAmount = CommonUtils.defaultIfEmpty(payRequest.getMoling(), "0.00");//抹零金额
            goodsAmount = CommonUtils.defaultIfEmpty(payRequest.getGooodsAmount(), "0.00");//商品核销金额
            receiveAmount = CommonUtils.defaultIfEmpty(payRequest.getReceiveAmountFromPayGate(), "0.00");//商家实收金额
            deductionAmount = CommonUtils.defaultIfEmpty(payRequest.getDeductionAmount(), "0.00");//抵扣金额
            from = payRequest.getFrom();//订单来源
            if ("refund".equals(from)) {//来自退款后的订单信息
                // The refund message is only read for a refund source; bindViews shows a fixed
                // text when it is empty.
                refundMessage = getIntent().getStringExtra("refundMsg");//退款结果信息
            }
            if ("5".equals(payRequest.getOrderType())) {
                "refund".equals(from);
            }
        }

        //收到关闭事件时结束本页
        RxBus.with(this).setEvent("pay_complete_to_close").setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {
            @Override
            public void call(BusEvent<?> event) {
                if ("pay_complete_to_close".equals(event.tag)) {
                    finish();
                }
            }
        }).create();
    }

    void bindViews() {
        completeButton = (Button) findViewById(R.id.pay_btn_complete);
        amountView = (TextView) findViewById(R.id.payresult_amount);
        amountTypeView = (TextView) findViewById(R.id.payresult_amount_type);
        // Same view id as detailValue1, so any later detailValue1 text replaces this total.
        totalAmountView = (TextView) findViewById(R.id.detail_value1);//总计
        rightNavView = (TextView) findViewById(R.id.right_nav);
        // Made visible for every case here; the cancellation branch hides it again.
        rightNavView.setVisibility(View.VISIBLE);
        titleNavView = (TextView) findViewById(R.id.title_nav);
        statusView = (TextView) findViewById(R.id.payresult_status);
        resultMessage = (TextView) findViewById(R.id.payresult_message);

        detailKey1 = (TextView) findViewById(R.id.detail_key1);
        detailKey2 = (TextView) findViewById(R.id.detail_key2);
        detailKey3 = (TextView) findViewById(R.id.detail_key3);
        detailKey4 = (TextView) findViewById(R.id.detail_key4);
        detailKey5 = (TextView) findViewById(R.id.detail_key5);
        paymentTypeKey = (TextView) findViewById(R.id.detailkey_paytype);

        detailValue1 = (TextView) findViewById(R.id.detail_value1);
        detailValue2 = (TextView) findViewById(R.id.detail_value2);
        detailValue3 = (TextView) findViewById(R.id.detail_value3);
        detailValue4 = (TextView) findViewById(R.id.detail_value4);
        detailValue5 = (TextView) findViewById(R.id.detail_value5);

        detailLayout4 = (LinearLayout) findViewById(R.id.detail_layout4);
        detailLayout5 = (LinearLayout) findViewById(R.id.detail_layout5);
        detailLayout3 = (LinearLayout) findViewById(R.id.detail_layout3);


        paymentTypeValue = (TextView) findViewById(R.id.detailvalue_paytype);
        resultIcon = (ImageView) findViewById(R.id.pay_result_icon);
        detailKeySyss = (TextView) findViewById(R.id.detail_key_syss);
        detailKeyGljss = (TextView) findViewById(R.id.detail_key_gljss);
        detailValueSyss = (TextView) findViewById(R.id.detail_value_syss);
        detailValueGljss = (TextView) findViewById(R.id.detail_value_gljss);

        detailButton = (Button) findViewById(R.id.btn_detail);
        detailButton.setOnClickListener(this);
        //设置内容
        amountView.setText(receiptAmount);
        totalAmountView.setText("¥" + totalAmount);

        if ("refund".equals(from)) {//退款申请
            Logger.logDebug("  ----------- 退款");
            invoiceStatus = payRequest.isInvoiceStatus();//发票状态
            titleNavView.setText("退款结果");
            if (StringUtils.isEmpty(refundMessage)) {
                statusView.setText("退款受理成功");
            } else {
                statusView.setText(refundMessage);
            }
            amountTypeView.setText("申请退款金额");
            paymentTypeKey.setText(getString(R.string.txt_refund_type));
            amountView.setText(CommonUtils.defaultIfEmpty(payRequest.getRefundMoney(), "0.00"));
            detailKey1.setText("申请退款金额");
            detailValue1.setText("¥" + payRequest.getRefundMoney());
            findViewById(R.id.detail_layout3).setVisibility(View.GONE);//去掉优惠金额
            findViewById(R.id.detail_layout2).setVisibility(View.GONE);
            findViewById(R.id.detail_layout4).setVisibility(View.GONE);//不显示商品核销金额
            detailLayout4.setVisibility(View.GONE);

            // The refund announcement is queued only when READ_PHONE_STATE is granted and the
            // speech manager instance exists.
            if (PermissionUtils.isGranted(context, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(context) != null) {
                OrderInfo info = new OrderInfo();
                info.setTitle("退款受理成功");
                SpeechTtsManager.getInstance(context).addOrder(info, SpeechTtsManager.SpeakPriority.QUEUED);
            }
        } else if ("1".equals(orderType) || "5".equals(orderType)) {//支付成功
            // Assigns and tests in one step. A stored pref_success_hint_time of 3 shows "完成（3S）"
            // and schedules the first tick one second later; 0, the default, leaves the button
            // without a countdown.
            if ((countdown = SharedPrefs.getInt2(this, "pref_success_hint_time", 0)) != 0) {
                completeButton.setText("完成（" + countdown + "S）");
                handler.postDelayed(countdownRunnable, 1000);
            }
            Logger.logDebug(" ----------- 支付");
            titleNavView.setText("支付结果");
            statusView.setText("收款成功");

            amountTypeView.setText("实收金额");
            amountTypeView.setVisibility(View.GONE);
            detailKey1.setText("订单金额");
            detailKey2.setText("实收金额");
            detailKey3.setText("优惠金额");
            paymentTypeKey.setText("收款方式");
            detailValue1.setText("¥" + totalAmount);
            detailValue2.setText("¥" + receiptAmount);
            detailValue3.setText("¥" + discountAmount);

            findViewById(R.id.detail_layout2).setVisibility(View.GONE);
            // The merchant-received row shows only for a value above zero, so the "0.00" fallback
            // hides it; the deduction row below follows the same rule.
            if (!TextUtils.isEmpty(receiveAmount) && Double.parseDouble(receiveAmount) > 0) {
                findViewById(R.id.detail_layout_syss).setVisibility(View.VISIBLE);
                detailValueSyss.setText("¥" + receiveAmount);
            } else {
                findViewById(R.id.detail_layout_syss).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(deductionAmount) && Double.parseDouble(deductionAmount) > 0) {
                findViewById(R.id.detail_layout_gljss).setVisibility(View.VISIBLE);
                detailValueGljss.setText("¥" + deductionAmount);
            } else {
                findViewById(R.id.detail_layout_gljss).setVisibility(View.GONE);
            }
            // The discount row is only switched to visible here, never hidden, so a zero discount
            // leaves the row as the layout defines it.
            if (!"0".equals(CommonUtils.formatNumber(discountAmount))) {
                detailLayout3.setVisibility(View.VISIBLE);
            }
            // The goods-redemption amount shares row 4 with the round-off amount. When both are
            // non-zero, the round-off block runs last, so its label and value are the ones shown.
            if ("2".equals(payType) && !"0".equals(CommonUtils.formatNumber(goodsAmount))) {
                detailLayout4.setVisibility(View.VISIBLE);
                detailKey4.setText("商品核销金额");
                detailValue4.setText("¥" + goodsAmount);
            }

            if (!"0".equals(CommonUtils.formatNumber(roundOffAmount))) {
                detailLayout4.setVisibility(View.VISIBLE);
                detailKey4.setText("抹零金额");
                detailValue4.setText("¥" + roundOffAmount);
            }
        } else if ("2".equals(orderType)) {//储值

            // Stored-value layout: row 1 shows the received amount, row 2 shows discountAmount as
            // the bonus, and the large amount shows the order total.
            Logger.logDebug("  ----------- 储值");
            titleNavView.setText("储值结果");
            statusView.setText("储值成功");
            amountTypeView.setText("储值金额");
            detailKey1.setText("实收金额");
            detailKey2.setText("赠送金额");
            detailKey3.setText("会员卡号");
            paymentTypeKey.setText("储值方式");
            detailValue2.setText("¥" + discountAmount);
            amountView.setText(totalAmount);
            detailValue1.setText("¥" + receiptAmount);

        } else {//撤销成功
            // Reached for any orderType other than "1", "2" or "5" outside a refund, including a
            // null one. It hides the right nav and detail rows 1 to 4 and shows zero as the
            // amount.
            Logger.logDebug("  ----------- 撤销");
            rightNavView.setVisibility(View.GONE);
            statusView.setText("撤销成功");

            resultMessage.setVisibility(View.VISIBLE);
            resultMessage.setText(getString(R.string.txt_cancelorder_success_message));

            titleNavView.setText("收款结果");
            amountTypeView.setText("实收金额");
            paymentTypeKey.setText("支付方式");
            amountView.setText("0.00");
            findViewById(R.id.detail_layout1).setVisibility(View.GONE);
            findViewById(R.id.detail_layout2).setVisibility(View.GONE);
            findViewById(R.id.detail_layout3).setVisibility(View.GONE);
            findViewById(R.id.detail_layout4).setVisibility(View.GONE);

        }
        //支付类型
        if ("1".equals(payType)) {//现金
            paymentTypeName = "现金";
        } else if ("2".equals(payType)) {//支付宝
            paymentTypeName = "支付宝";
            resultIcon.setBackgroundResource(R.mipmap.casher_success);
        } else if ("3".equals(payType)) {//会员卡
            paymentTypeName = "会员卡";
        } else if ("4".equals(payType)) {//银联
            paymentTypeName = "银联";
        } else if ("5".equals(payType)) {//微信
            paymentTypeName = "微信";
            resultIcon.setBackgroundResource(R.mipmap.casher_success_green);
        } else if ("7".equals(payType)) {//云闪付
            paymentTypeName = "云闪付";
            resultIcon.setBackgroundResource(R.mipmap.casher_success_green);
        } else if ("8".equals(payType)) {//余额支付
            paymentTypeName = "余额支付";
            resultIcon.setBackgroundResource(R.mipmap.casher_success_green);
        } else {
            resultIcon.setBackgroundResource(R.mipmap.casher_success_green);
        }

        // paymentTypeName stays null for codes outside the mapping above, and the same value feeds
        // the spoken title below.
        paymentTypeValue.setText(paymentTypeName);

        // A coupon redemption gets its own fixed announcement, gated the same way as the refund
        // announcement.
        if ("商品核销".equals(verifyCode)) {//商品核销播报
            if (PermissionUtils.isGranted(context, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(context) != null) {
                OrderInfo info = new OrderInfo();
                info.setTitle("口碑商品券核销成功");
                SpeechTtsManager.getInstance(context).addOrder(info, SpeechTtsManager.SpeakPriority.QUEUED);
            }
        } else {//非商品核销播报
            try {//退款不播报
                // Order type "4" and refunds are not announced. totalAmount is compared as an
                // exact string: "1" and "0.1" get their own wording, while "1.00" or "12.50" take
                // the general form that appends the amount as given.
                if (!"4".equals(orderType) && !"refund".equals(from)) {
                    String title;
                    if ("1".equals(totalAmount)) {
                        title = paymentTypeName + "收款成功一园";
                    } else if ("0.1".equals(totalAmount)) {
                        title = paymentTypeName + "收款成功0.1元";
                    } else {
                        title = paymentTypeName + "收款成功" + totalAmount + "园";
                    }
                    Logger.logDebug("SpeechUtilOffline PaySuccessActivity play: " + title);
                    OrderInfo info = new OrderInfo();
                    info.setTitle(title);
                    //本地收款播报开关
                    if (PermissionUtils.isGranted(context, Manifest.permission.READ_PHONE_STATE)
                            && SharedPrefs.getBoolean2(this, "boolean_local_receivables", true)) {
                        // Uses the application context, unlike the other announcement paths, which
                        // pass this activity.
                        SpeechTtsManager.getInstance(getApplicationContext()).addOrder(info, SpeechTtsManager.SpeakPriority.QUEUED);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rightNavView.setText("完成");
        rightNavView.setOnClickListener(this);
        findViewById(R.id.pay_btn_complete).setOnClickListener(this);
        // With the back arrow hidden, the back key, the complete button and the right nav are the
        // exits.
        findViewById(R.id.back_nav).setVisibility(View.GONE);
    }

    /**
     * An empty caller (complete button, back key, countdown) opens CashierActivity when not in
     * fixed-amount mode. "main" (right nav) just finishes instead. In both branches the close
     * event is posted first, so other open pages listening for it finish too.
     */
    private void finishAndNavigate(String caller) {
        // Stops a pending tick first, so the countdown cannot call this method again after the
        // page has started to finish.
        handler.removeCallbacks(countdownRunnable);
        // Fixed-amount mode counts as off when the pref was never stored.
        boolean isFixedAmount = SharedPrefs.getBoolean2(this, "boolean_pos_fixed_amount", false);//是否定额收款模式
        if (!"refund".equals(from)) {//支付成功
            RxBus.getInstance().post("pay_complete_to_close", "pay_complete_to_close");
            // Reads the order type from payRequest, so this path needs the intent extra. Type "5"
            // finishes without opening any page.
            if (!"5".equals(payRequest.getOrderType())) {
                // In fixed-amount mode the scan page opens whatever the caller; outside it, only
                // an empty caller opens the cashier.
                if (isFixedAmount) {//定额模式
                    startScanpay();
                } else {
                    if (TextUtils.isEmpty(caller)) {
                        startActivity(new Intent(this, CashierActivity.class));
                    }
                }
            }
            finish();
        } else {
            RxBus.getInstance().post("pay_complete_to_close", "pay_complete_to_close");
            //若配置了返回收款界面则跳转支付界面
            if ("1".equals(orderType) || "2".equals(orderType)) {
                if (SharedPrefs.getBoolean2(PaySuccessActivity.this, "cashier_refund", false)) {
                    if (isFixedAmount) {//定额模式
                        startScanpay();
                    } else {
                        startActivity(new Intent(this, CashierActivity.class));
                    }
                }
            }
            finish();
        }
    }

    //进入定额模式
    private void startScanpay() {
        // The local request shadows the field. It carries order type "1", the stored fixed amount
        // ("" if unset) and the "inient_fixed_scan" source, under the same "intent_order_from" key
        // this page reads.
        Request_Pay payRequest = new Request_Pay();
        payRequest.setOrderType("1");
        payRequest.setTotalAmount(SharedPrefs.getString2(this, "pos_fixed_amount_value", ""));
        payRequest.setFrom("inient_fixed_scan");
        Intent intent = new Intent(PaySuccessActivity.this, ScanpayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_order_from", payRequest);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_btn_complete) {
            finishAndNavigate("");
        }
        if (v.getId() == R.id.back_nav) {
            finishAndNavigate("");
        }
        if (v.getId() == R.id.right_nav) {
            finishAndNavigate("main");
        }
        //订单详情
        if (v.getId() == R.id.btn_detail) {
            // Opening order detail cancels the countdown (at 0 onRestart leaves it off), so the page
            // does not close itself and jump to the cashier while the detail screen is in use.
            handler.removeCallbacks(countdownRunnable);
            countdown = 0;
            // Passes the order id, order type and the request's shop id, followed by three fixed
            // arguments.
            Router.startOrderDetail(this, orderId, orderType, payRequest.getShopId(), "0", "1", "");
        }
    }

    /**
     * Remaining seconds of the auto-close; a value above zero means a tick is pending or paused,
     * and onRestart relies on that.
     */
    private int countdown = 0;
    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * posted ticks run on the UI thread and may update the button.
     */
    private Handler handler = new Handler();
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before showing: starting from 3, the ticks show 2, 1 and 0, and the tick
            // that reaches 0 calls finishAndNavigate instead of rescheduling.
            countdown--;
            completeButton.setText("完成（" + countdown + "S）");
            if (countdown == 0) {//倒计时结束
                finishAndNavigate("");
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onStop() {
        // Removing the tick here stops a backgrounded or covered page from counting down and then
        // navigating away on its own; onRestart goes on with it.
        handler.removeCallbacks(countdownRunnable);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (countdown > 0) {
            // Posts a fresh one-second delay, so a second that was partly elapsed before onStop is
            // counted again in full.
            handler.postDelayed(countdownRunnable, 1000);
        }
    }
}
