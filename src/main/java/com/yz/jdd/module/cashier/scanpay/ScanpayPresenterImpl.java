/*
 * Runs a scan-to-pay order from the request to the result screen. payOrder tags the request with a
 * fresh client order id and sends it. The reply either opens the success or failure screen
 * directly or starts polling through schedulePoll. schedulePoll subscribes a three-second interval
 * timer that calls pollPayStatus on each tick. Each status query's subscription goes into
 * statusSubscriptions. Once polling sees a final result, it sets payFinished, stops the timer and
 * the queries, and passes the amount-filled payRequest to the result activity. destroyScan,
 * cancelTimer and stopTimer each release one kind of subscription.
 */
package com.yz.jdd.module.cashier.scanpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.cashier.result.PayFailureActivity;
import com.yz.jdd.module.cashier.result.PaySuccessActivity;
import com.yz.jdd.network.ResponseSubscriber;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.network.request.Request_PayStatus;
import com.yz.jdd.network.response.Response_Pay;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util2.ActivityNavigator;
import app.util2.ClientIdGenerator;
import app.util2.Logger;
import app.util2.SharedPrefs;

import app.voice.OrderInfo;
import app.voice.SpeechTtsManager;

import bus.RxBus;

import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

import rx.Observable;
import rx.Subscription;

import scanner.ScanManager;

import app.base.BasePresenter;

import permission.PermissionUtils;

import common.StringUtils;

public class ScanpayPresenterImpl extends BasePresenter implements ScanpayPresenter {
    private Context context;
    private ScanpayView view;
    /**
     * Model behind the pay call and the status query; each call returns a Subscription that the
     * presenter keeps so it can cancel it later.
     */
    private ScanpayModel service;

    /**
     * Stays empty until a pay reply with status "1" supplies the server order id.
     */
    private String orderId = "";
    private String orderType;
    /**
     * A new id is generated on each payOrder call, and it is the only key pollPayStatus sends, so
     * polls always track the latest order.
     */
    private String clientOrderId = "";
    private ScanManager scanManager;
    /**
     * Set true when polling reaches a final outcome; pollPayStatus checks it so timer ticks after
     * that point send no more queries.
     */
    private boolean payFinished;
    /**
     * Request of the latest payOrder call; callbacks copy reply amounts or the error code into it
     * and hand it to the result screens.
     */
    private Request_Pay payRequest;

    public ScanpayPresenterImpl(Context context, ScanpayView view, ScanManager scanManager) {
        super(context, view);
        this.view = view;
        service = new ScanpayModelImpl(context);
        this.scanManager = scanManager;
        this.context = context;
        view.setPresenter(this);
        // The first tick comes at once, then one every 3 seconds (0s, 3s, 6s, ...), delivered on
        // the main thread; nothing runs until schedulePoll subscribes.
        pollTimer = Observable.interval(0L, 3L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
        // Collects every status-query subscription so stopTimer can cancel queries still in
        // flight, not only the latest one.
        statusSubscriptions = new ArrayList<>();
        payFinished = false;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public void pause() {
        if (scanManager != null) {
            scanManager.pause();
        }
    }

    @Override
    public void destroyScan() {
        // Cancels the pay request; the pay callback calls this itself once a successful reply
        // arrives.
        if (paySubscription != null) {
            paySubscription.unsubscribe();
            paySubscription = null;
        }
        Logger.log("lihua", " ------ unsubscribePay");
    }

    @Override
    public void stopTimer() {
        // Unsubscribes every collected query, skipping null entries, then empties the list so each
        // one is cancelled only once.
        if (statusSubscriptions != null && statusSubscriptions.size() > 0) {
            for (Subscription subscription : statusSubscriptions) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
            }
            statusSubscriptions.clear();
        }
        Logger.log("lihua", " ------ unsubscribeStatus");
    }

    @Override
    public void cancelTimer() {
        // Stops the tick source only; queries already sent keep running until stopTimer cancels
        // them.
        if (periodSubscription != null) {
            periodSubscription.unsubscribe();
            periodSubscription = null;
        }
        Logger.log("lihua", " ------ unsubscribePeriod");
    }

    @Override
    public String getClientOrderId() {
        return clientOrderId;
    }

    @Override
    public void payOrder(final Request_Pay request) {
        orderType = request.getOrderType();
        // A sub pay type of "1" gets the paying message; every other value gets the generic
        // loading message.
        if ("1".equals(request.getSubPayType())) {
            view.showPayLoadingNoCancelable("支付中,请稍候...");
        } else {
            view.showPayLoadingNoCancelable("加载中,请稍候...");
        }
        // The generated id is written into the request so the server and later status polls share
        // the same key.
        clientOrderId = ClientIdGenerator.generateClientId(context);
        request.setClientOrderId(clientOrderId);
        // The stored shop id replaces the request's own value only when it is non-empty; otherwise
        // the caller's shop id is sent.
        String shopId = SharedPrefs.getString2(context, "pref_cash_shopid", "");
        if (!StringUtils.isEmpty(shopId)) {
            request.setShopId(shopId);
        }
        payRequest = request;
        paySubscription = service.requestPay(request, new ResponseSubscriber() {
            @Override
            public void onSuccess(Response_Base responseEntity) {
                destroyScan();
                Response_Pay pay = (Response_Pay) responseEntity.getResultObject();
                if (pay != null) {
                    view.dismissPayLoading();
                    // Status "2" completes at once: the voice event is posted, the reply amounts
                    // are copied onto the caller's request, and the success screen opens with it.
                    if ("2".equals(pay.getPayStatus())) {
                        RxBus.getInstance().post("event_voice_broadcat", "scanpay");
                        Intent intent = new Intent(context, PaySuccessActivity.class);
                        Bundle bundle = new Bundle();
                        request.setReceiptAmount(pay.getReceiptAmount());
                        request.setDiscountAmount(pay.getDiscountAmount());
                        request.setTotalAmount(pay.getTotalAmount());
                        request.setPayType(pay.getPayType());
                        request.setOrderId(pay.getOrderId());
                        request.setGooodsAmount(pay.getGooodsAmount());
                        request.setDeductionAmount(pay.getDeductionAmount());
                        request.setReceiveAmountFromPayGate(pay.getReceiveAmountFromPayGate());
                        bundle.putSerializable("intent_order_from", request);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    // Status "1" means the outcome is not known yet: the server message is shown
                    // with a countdown, and polling starts for this order.
                    if ("1".equals(pay.getPayStatus())) {
                        view.showCountDownLoading();
                        view.chanageLoadingMsg(responseEntity.getMsg() + "...");
                        // The spoken prompt is queued only if the message contains both the "wait"
                        // and "payment password" phrases and READ_PHONE_STATE is granted.
                        if (responseEntity.getMsg().contains("等待") && responseEntity.getMsg().contains("支付密码")) {
                            if (PermissionUtils.isGranted(context, "android.permission.READ_PHONE_STATE") && SpeechTtsManager.getInstance(context) != null) {
                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.setTitle("请在手机端输入支付密码");
                                SpeechTtsManager.getInstance(context).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
                            }
                        }
                        orderId = pay.getOrderId();
                        schedulePoll();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                view.dismissPayLoading();
                // Only a socket timeout on a sub pay type "1" request falls back to polling; every
                // other error goes to the base subscriber's handling.
                if (e instanceof SocketTimeoutException && "1".equals(request.getSubPayType())) {
                    view.showCountDownLoading();
                    view.chanageLoadingMsg("支付中，请稍候...");
                    // the pay request timed out, so poll the order status instead
                    schedulePoll();
                } else {
                    super.onError(e);
                }
            }

            @Override
            public void onFail(Response_Base responseEntity) {
                view.dismissPayLoading();
                // Code "2019" shows a dialog from the view. One exact network-instability message
                // switches to polling. Any other failure opens the failure screen with the code,
                // and with the message or an empty string when the message is null.
                if ("2019".equals(responseEntity.getCode())) {
                    view.showHuaBeiDialog();
                } else if ("网络不稳定，请稍候重试".equals(responseEntity.getMsg())) {
                    view.showCountDownLoading();
                    view.chanageLoadingMsg(responseEntity.getMsg());
                    schedulePoll();
                }else{
                    view.dismissCountDownLoading();
                    Intent intent = new Intent(context, PayFailureActivity.class);
                    Bundle bundle = new Bundle();
                    payRequest.setCode(responseEntity.getCode());
                    payRequest.setPayResultMessage(responseEntity.getMsg() != null ? responseEntity.getMsg() : "");
                    bundle.putSerializable("intent_order_from", payRequest);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

            }

            @Override
            public void onNeedLogin(String msg) {
                // The server asked for a login, so the loading dialog is closed before the login
                // screen opens.
                view.dismissPayLoading();
                ActivityNavigator.startLoginActivity(context);
            }
        });
    }

    /**
     * Called on every timer tick; it builds a query that carries only clientOrderId.
     */
    private void pollPayStatus() {
        Request_PayStatus status = new Request_PayStatus();
        status.setClientOrderId(clientOrderId);
        if (!payFinished) {
            statusSubscription = service.queryPayStatus(status, new ResponseSubscriber() {
                @Override
                public void onSuccess(final Response_Base responseEntity) {
                    // Replies that arrive after the presenter reports itself detached are dropped,
                    // so they make no view calls and start no activities.
                    if (isDetached()) return;
                    Response_Pay response_pay = (Response_Pay) responseEntity.getResultObject();
                    // Status "2" marks the order finished, then cancels the timer before the
                    // in-flight queries so no new tick can fire, and opens the success screen.
                    // Statuses other than "2" and "3" change nothing, so the next tick queries
                    // again.
                    if ("2".equals(response_pay.getPayStatus())) {
                        payFinished = true;
                        view.dismissCountDownLoading();
                        RxBus.getInstance().post("event_voice_broadcat", "scanpay");
                        Logger.log("lihua", "----支付成功#" + response_pay.getOrderId());
                        cancelTimer();
                        stopTimer();
                        Intent intent = new Intent(context, PaySuccessActivity.class);
                        Bundle bundle = new Bundle();
                        payRequest.setReceiptAmount(response_pay.getReceiptAmount());
                        payRequest.setDiscountAmount(response_pay.getDiscountAmount());
                        payRequest.setTotalAmount(response_pay.getTotalAmount());
                        payRequest.setPayType(response_pay.getPayType());
                        payRequest.setOrderId(response_pay.getOrderId());
                        payRequest.setGooodsAmount(response_pay.getGooodsAmount());
                        payRequest.setDeductionAmount(response_pay.getDeductionAmount());
                        payRequest.setReceiveAmountFromPayGate(response_pay.getReceiveAmountFromPayGate());
                        bundle.putSerializable("intent_order_from", payRequest);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    // Status "3" ends polling the same way but opens the failure screen with the
                    // reply's code and message.
                    if ("3".equals(response_pay.getPayStatus())) {
                        payFinished = true;
                        view.dismissCountDownLoading();
                        cancelTimer();
                        stopTimer();
                        Intent intent = new Intent(context, PayFailureActivity.class);
                        Bundle bundle = new Bundle();
                        payRequest.setCode(responseEntity.getCode());
                        payRequest.setPayResultMessage(responseEntity.getMsg() != null ? responseEntity.getMsg() : "");
                        bundle.putSerializable("intent_order_from", payRequest);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onNeedLogin(String msg) {
                    // A login demand stops both the ticks and the pending queries before the login
                    // screen opens.
                    cancelTimer();
                    stopTimer();
                    ActivityNavigator.startLoginActivity(context);
                }

                @Override
                public void onFail(Response_Base responseEntity) {
                    // Only failure code "2017" ends polling. Other failures, or a null reply,
                    // leave the timer running, so the next tick retries.
                    if (responseEntity != null && "2017".equals(responseEntity.getCode())) {
                        payFinished = true;
                        view.dismissCountDownLoading();
                        cancelTimer();
                        stopTimer();
                        Intent intent = new Intent(context, PayFailureActivity.class);
                        Bundle bundle = new Bundle();
                        payRequest.setCode(responseEntity.getCode());
                        payRequest.setPayResultMessage(responseEntity.getMsg() != null ? responseEntity.getMsg() : "");
                        bundle.putSerializable("intent_order_from", payRequest);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
            // The field keeps only the newest query, so the list is what lets stopTimer reach all
            // of them.
            statusSubscriptions.add(statusSubscription);
        }
    }

    private Subscription paySubscription;
    private Subscription statusSubscription;
    private Observable pollTimer;
    private Subscription periodSubscription;
    private List<Subscription> statusSubscriptions;

    /**
     * Any running timer is cancelled first, so calling this twice restarts the schedule at 0s
     * instead of polling twice as often.
     */
    public void schedulePoll() {
        cancelTimer();
        periodSubscription = pollTimer.subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                pollPayStatus();
            }
        });
    }
}
