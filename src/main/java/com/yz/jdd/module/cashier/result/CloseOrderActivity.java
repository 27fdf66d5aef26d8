/*
 * Shows the outcome of closing an unfinished payment order and lets the cashier retry or start a
 * new collection. onCreate wires the views, then loadIntentData reads the Request_Pay and
 * verifyCode extras. If the request carries neither order id it shows a timeout screen; otherwise
 * it calls closeOrder, whose callback passes a result code to showResult. showResult sets the
 * icon, messages and button label and queues a spoken announcement. The label on receiptButton
 * then acts as state: onClick reads it to choose between another close attempt and returning to
 * CashierActivity, so labels set in showResult and showWaitTimeout must match those compared
 * there.
 */
package com.yz.jdd.module.cashier.result;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.cashier.CashierActivity;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.ResponseSubscriber;
import com.yz.jdd.network.request.Request_CloseOrder;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.network.response.Response_Pay;

import bus.RxBus;

import app.util2.Logger;
import app.util2.SharedPrefs;
import app.util2.CommonUtils;

import app.voice.OrderInfo;
import app.voice.SpeechTtsManager;

import permission.PermissionUtils;

public class CloseOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message texts shared by the showResult branches; the 'result unknown' pair is reused by
     * several of them.
     */
    private static String closeFailedMessage = "关闭订单失败，请重试";
    private static String receiptUnknownMessage = "收款结果未知";
    private static String confirmOrderHint = "请确认手机端支付结果，系统将在1天后自动更新订单状态";
    private static String receiptFailedMessage = "收款失败";
    private static String customerPaidMessage = "顾客已付款，无法关闭";
    private static String viewDetailHint = "如需查看请至订单详情";

    private TextView backNav;
    private TextView titleNav;
    private TextView rightNav;
    private ImageView headImage;
    private TextView mainMessage;
    private TextView hintText;
    private Button receiptButton;

    /**
     * Request_Pay received from the previous screen; its order ids drive closeOrder and its total
     * amount is passed on for a repeat collection.
     */
    private Request_Pay payRequest;
    /**
     * Spoken payment method name, set only in the 2502 branch; an unmapped pay type leaves the
     * previous value, initially empty.
     */
    private String payTypeName = "";

    /**
     * Read from the 'verifyCode' extra; the value '商品核销' switches the 2502 announcement to a
     * voucher-redemption message.
     */
    String verifyCode;

    /**
     * Set when the cashier taps the retry label; a second 2501 response then shows 'result
     * unknown' instead of offering another retry.
     */
    private boolean closeRetry = false;

    /**
     * Sends both the client and the server order id; loadIntentData calls this only when at least
     * one is non-empty, and the retry path reuses the same ids.
     */
    private void closeOrder(){
        Request_CloseOrder requestCloseOrder = new Request_CloseOrder();
        requestCloseOrder.clientOrderId = payRequest.getClientOrderId();
        requestCloseOrder.orderId = payRequest.getOrderId();

        // The loading dialog cannot be cancelled, so every callback path dismisses it, including
        // onNeedLogin, which otherwise changes nothing on screen.
        showLoadingNoCancelable("关单中，请稍后......");
        RequestHelper.closeOrder(requestCloseOrder, new ResponseSubscriber() {
            @Override
            public void onFail(Response_Base response) {
                dismissLoading();
                // Failures pass the server code straight to showResult: '2501', '2502' and '2503'
                // get their own screens, and any other code, including null, falls to the 'result
                // unknown' screen.
                showResult(response.getCode(), response);
            }

            @Override
            public void onNeedLogin(String msg) {
                dismissLoading();
            }

            @Override
            public void onSuccess(Response_Base response) {
                dismissLoading();
                // A successful close is routed through code '1', which showResult renders as
                // 'receipt failed' with a '重新收款' button.
                showResult("1", response);
            }
        });
    }

    /**
     * The toolbar back control is hidden, so the cashier leaves through the '完成' label, the
     * receipt button or the hardware back key.
     */
    private void initViews(){
        backNav = (TextView) findViewById(R.id.back_nav);
        backNav.setVisibility(View.GONE);
        titleNav = (TextView) findViewById(R.id.title_nav);
        titleNav.setText("支付结果");

        rightNav = (TextView) findViewById(R.id.right_nav);
        rightNav.setText("完成");
        rightNav.setVisibility(View.VISIBLE);
        rightNav.setOnClickListener(this);
        this.headImage = (ImageView) findViewById(R.id.iv_head);
        this.mainMessage = (TextView) findViewById(R.id.tv_main_message);
        this.hintText = (TextView) findViewById(R.id.tv_hint);
        this.receiptButton = (Button) findViewById(R.id.btn_receipt);
        this.receiptButton.setOnClickListener(this);
        backNav.setOnClickListener(this);
    }

    /**
     * 加載傳遞過來的參數
     */
    private void loadIntentData() {
        Intent intent = this.getIntent();
        // The 'request_pay' extra is required: its order ids are read right away, so a missing
        // extra fails here.
        this.payRequest = (Request_Pay)intent.getSerializableExtra("request_pay");
        this.verifyCode = intent.getStringExtra("verifyCode");

        String orderId = payRequest.getOrderId();
        String clientOrderId = payRequest.getClientOrderId();
        // With neither id there is nothing to close, so the screen goes straight to the timeout
        // state.
        if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(clientOrderId)) {
            showWaitTimeout();
        } else {
            closeOrder();
        }
    }

    /**
     * Each call makes the button visible and sets the failure icon; only 2502 swaps in the success
     * image. Every spoken message is queued only when READ_PHONE_STATE is granted and a speech
     * manager instance exists.
     */
    private void showResult(String resultCode, Response_Base response){
        // Null becomes empty so it matches none of the codes and falls through to the final else
        // branch.
        if(TextUtils.isEmpty(resultCode))
            resultCode = "";

        receiptButton.setVisibility(View.VISIBLE);
        headImage.setImageResource(R.mipmap.casher_failure);
        headImage.setVisibility(View.VISIBLE);

        if("1".equals(resultCode)) {
            mainMessage.setText(receiptFailedMessage);
            hintText.setVisibility(View.GONE);
            receiptButton.setText("重新收款");

            if(PermissionUtils.isGranted(CloseOrderActivity.this, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(getApplicationContext()) != null) {
                Logger.logDebug("SpeechUtilOffline CloseOrderActivity play: 收款失败");

                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setTitle("收款失败");
                SpeechTtsManager.getInstance(getApplicationContext()).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
            }
        }
        else if("2501".equals(resultCode)) {
            // Example: the first close returns 2501, the label becomes '关单重试' and '完成' is hidden;
            // tapping sets closeRetry and calls closeOrder again; a second 2501 lands here and
            // shows 'result unknown' with '重新收款'.
            if(closeRetry) {
                mainMessage.setText(receiptUnknownMessage);
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(confirmOrderHint);
                receiptButton.setText("重新收款");
                if(PermissionUtils.isGranted(CloseOrderActivity.this, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(CloseOrderActivity.this) != null) {
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setTitle("收款结果未知");
                    SpeechTtsManager.getInstance(CloseOrderActivity.this).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
                }
            }
            else {
                mainMessage.setText(closeFailedMessage);
                hintText.setVisibility(View.GONE);
                rightNav.setVisibility(View.GONE);
                receiptButton.setText("关单重试");
                if(PermissionUtils.isGranted(CloseOrderActivity.this, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(CloseOrderActivity.this) != null) {
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setTitle("关单失败 请重试");
                    SpeechTtsManager.getInstance(CloseOrderActivity.this).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
                }
            }
        }
        else if("2502".equals(resultCode)){
            headImage.setImageResource(R.mipmap.casher_success);
            mainMessage.setText(customerPaidMessage);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(viewDetailHint);
            receiptButton.setText("继续收款");

            // The customer already paid, so the order's own pay data builds the announcement;
            // without a result object the screen still updates but nothing is spoken.
            if(response.getResultObject() != null){
                // The cast assumes the close response carries a Response_Pay for this code.
                Response_Pay order = (Response_Pay)response.getResultObject();
                if("1".equals(order.getPayType())){
                    payTypeName = "现金";
                }
                else if ("2".equals(order.getPayType())){
                    payTypeName = "支付宝";
                }
                else if ("3".equals(order.getPayType())){
                    payTypeName = "会员卡";
                }
                else if ("4".equals(order.getPayType())){
                    payTypeName = "银联";
                }
                else if ("5".equals(order.getPayType())){
                    payTypeName = "微信支付";
                }
                else if("7".equals(order.getPayType())){
                    payTypeName = "云闪付";
                }

                // Example: payType '2' and totalAmount '12.50' give '支付宝收款成功12.50元'; an empty
                // amount is spoken as 0.00.
                String totalAmount = CommonUtils.defaultIfEmpty(order.getTotalAmount(), "0.00");
                if("商品核销".equals(verifyCode)){
                    if(PermissionUtils.isGranted(CloseOrderActivity.this, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(CloseOrderActivity.this) != null) {
                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.setTitle("口碑商品券核销成功");
                        SpeechTtsManager.getInstance(CloseOrderActivity.this).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
                    }
                }
                else {
                    try {
                        if(PermissionUtils.isGranted(CloseOrderActivity.this, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(getApplicationContext()) != null) {
                            // Order type '4' gets no amount announcement.
                            if(!"4".equals(order.getOrderType())) {
                                String tts = payTypeName + "收款成功" + totalAmount + "元";
                                Logger.logDebug("SpeechUtilOffline CloseOrderActivity play: " + tts);

                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.setTitle(tts);
                                SpeechTtsManager.getInstance(getApplicationContext()).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
                            }
                        }
                    }
                    catch (Exception e) {
                        // Exceptions from the speech path are printed and dropped, so the result
                        // screen still shows.
                        e.printStackTrace();
                    }
                }
            }
        }
        else if("2503".equals(resultCode)) {
            mainMessage.setText(receiptUnknownMessage);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(confirmOrderHint);
            receiptButton.setText("重新收款");
            if(PermissionUtils.isGranted(CloseOrderActivity.this, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(CloseOrderActivity.this) != null) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setTitle("收款结果未知");
                SpeechTtsManager.getInstance(CloseOrderActivity.this).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
            }
        }
        else {
            mainMessage.setText(receiptUnknownMessage);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(confirmOrderHint);
            receiptButton.setText("重新收款");
            if(PermissionUtils.isGranted(CloseOrderActivity.this, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(CloseOrderActivity.this) != null) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setTitle("收款结果未知");
                SpeechTtsManager.getInstance(CloseOrderActivity.this).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
            }
        }
    }

    /**
     * Each exit posts 'pay_complete_to_close' on RxBus before finishing; right_nav only finishes,
     * while the other paths reopen CashierActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_nav: {
                RxBus.getInstance().post("pay_complete_to_close", "pay_complete_to_close");

                finish();
            }
            break;
            case R.id.back_nav: {
                RxBus.getInstance().post("pay_complete_to_close", "pay_complete_to_close");

                Intent intent = new Intent(this, CashierActivity.class);
                startActivity(intent);

                finish();
            }
            break;
            case R.id.btn_receipt: {
                // The label set by showResult or showWaitTimeout selects the action, so renaming a
                // label there without changing it here changes what the button does.
                if("关单重试".equals(receiptButton.getText())){
                    closeRetry = true;
                    closeOrder();
                }
                else if("重新收款".equals(receiptButton.getText())){
                    RxBus.getInstance().post("pay_complete_to_close", "pay_complete_to_close");
                    Intent intent = new Intent(this, CashierActivity.class);
                    // The original total goes along as 'intent_order_repay', so CashierActivity
                    // receives the same amount for the repeat collection.
                    intent.putExtra("intent_order_repay", payRequest.getTotalAmount());
                    startActivity(intent);
                    finish();
                }
                else{
                    RxBus.getInstance().post("pay_complete_to_close", "pay_complete_to_close");
                    Intent intent = new Intent(this, CashierActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_order);
        initViews();
        loadIntentData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and behaves like the toolbar back path, opening CashierActivity; other
        // keys return false without reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            RxBus.getInstance().post("pay_complete_to_close", "pay_complete_to_close");

            Intent intent = new Intent(this, CashierActivity.class);
            startActivity(intent);

            finish();
            return true;
        }
        return false;
    }

    /**
     * Shown when the request has no order id. Unlike showResult, the announcement here also needs
     * the 'boolean_local_receivables' preference, which defaults to true.
     */
    public void showWaitTimeout() {
        receiptButton.setVisibility(View.VISIBLE);
        headImage.setImageResource(R.mipmap.casher_failure);
        headImage.setVisibility(View.VISIBLE);

        mainMessage.setText("等待交易结果超时");
        hintText.setVisibility(View.VISIBLE);
        hintText.setText("请稍后至订单详情页查看或重新收款");
        receiptButton.setText("继续收款");

        if (SharedPrefs.getBoolean2(CloseOrderActivity.this, "boolean_local_receivables", true)) {
            if(PermissionUtils.isGranted(CloseOrderActivity.this, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(CloseOrderActivity.this) != null) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setTitle("收款结果未知");
                SpeechTtsManager.getInstance(CloseOrderActivity.this).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
            }
        }
    }
}
