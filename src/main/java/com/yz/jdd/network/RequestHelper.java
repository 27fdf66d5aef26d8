/*
 * Maps each app-level request to one ApiService endpoint and starts it at once. Every method gets
 * the service from ApiClient.getApiObservable, so all calls share one OkHttpClient and its headers
 * and logging. Work is subscribed on a background scheduler and observed on the Android main
 * thread, so subscriber callbacks may update the UI. Only fetchPayStatus, payOrder and
 * payOrderAsync return the Subscription. The others drop it, which leaves the subscriber's own
 * unsubscribe, since an rx Subscriber is itself a Subscription, as the way to stop them.
 */
package com.yz.jdd.network;

import com.yz.jdd.network.request.PayParams;
import com.yz.jdd.network.request.Request_CloseOrder;
import com.yz.jdd.network.request.Request_OrderLiuShuiList;
import com.yz.jdd.network.request.Request_OrderTotalList;
import com.yz.jdd.network.request.Request_PayShopInfo;
import com.yz.jdd.network.request.Request_PayStatus;
import com.yz.jdd.network.request.Request_SetShopPay;
import com.yz.jdd.network.request.Request_Status;
import com.yz.jdd.network.request.Request_Update;
import com.yz.jdd.network.request.Request_UserLogin;
import com.yz.jdd.network.request.Request_UserRegister;
import com.yz.jdd.network.request.Request_deviceQuery;
import com.yz.jdd.network.request.Request_shopList;
import com.yz.jdd.network.request.Request_switchLimitationSetting;
import com.yz.jdd.network.request.Request_userSwitchSetting;
import com.yz.jdd.network.request.Requset_DeviceLogin;
import com.yz.jdd.network.request.Requset_usercenter;

import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Static wrappers around ApiService. Each method builds the call, subscribes it through the same
 * subscribeOn, observeOn and subscribe chain, and hands every result to the given subscriber. The
 * HTTP request is sent only once subscribe runs.
 */
public class RequestHelper {

    /**
     * Sends the switch limitation settings. The result goes to subscriber through the shared
     * subscribeOn, observeOn, subscribe chain.
     */
    public static void updateSwitchLimitation(final Request_switchLimitationSetting request, final DefaultResponseSubscriber subscriber) {
        // The service is fetched on every call, but after the first call this is the cached
        // instance, so nothing is rebuilt.
        final ApiService apiService = ApiClient.getApiObservable();

        // subscribeOn(Schedulers.io()) moves the HTTP call and the interceptor's logging off the
        // caller's thread. observeOn then delivers onNext, onError and onCompleted back on the
        // main thread.
        apiService.switchLimitationSetting(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Any failure of the request, such as the 30 second timeout set in ApiClient, reaches the
     * subscriber's onError on the main thread and is not thrown here.
     */
    public static void updateDevice(final Request_Update request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.updateDevice(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The wrapper name differs from the endpoint: the request goes to setUserSwitchSetting.
     */
    public static void updateUserSwitch(final Request_userSwitchSetting request, final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.setUserSwitchSetting(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The request is sent to getFlowList. fetchOrderLiuShuiPage takes the same
     * Request_OrderLiuShuiList type but calls getOrderFlowList, so the two methods are not
     * interchangeable.
     */
    public static void fetchOrderLiuShuiList(final Subscriber subscriber, Request_OrderLiuShuiList request) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getFlowList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The request object is passed straight to getPayShopInfo, and the reply is delivered to a
     * ResponseSubscriber.
     */
    public static void fetchPayShopInfo(final Request_PayShopInfo request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getPayShopInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Returns the Subscription from subscribe so the caller can stop a pending status query, for example when a
     * polling screen closes.
     */
    public static Subscription fetchPayStatus(final Request_PayStatus request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        // Unsubscribing the returned handle before the reply arrives stops delivery to the
        // subscriber. A caller that polls gets a new request and a new Subscription from each
        // call.
        return apiService.queryPayStatus(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * No request object is passed. The only per-user data sent are the sessionId and rc headers
     * that ApiClient's interceptor adds.
     */
    public static void fetchMarketShopSelect(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getMarketShops()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Like fetchMarketShopSelect, this sends no request object of its own, but it calls a
     * different endpoint, getShopSelectForPay.
     */
    public static void fetchShopSelectForPay(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getShopSelectForPay()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The endpoint called is getSignMsgNum, not one named after fetchDefaultInfo.
     */
    public static void fetchDefaultInfo(final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getSignMsgNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * loginUserCallback and bindUnionAccount take the same Request_UserLogin type but hit
     * different endpoints.
     */
    public static void magicLogin(final Request_UserLogin request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        // The reply goes to a ResponseSubscriber, while loginUserCallback and bindUnionAccount
        // deliver to a plain Subscriber.
        apiService.magicLogin(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * modifyPhoneNumber, verifyCode, resetPwd and the verify-code senders all take
     * Requset_usercenter, and each hits a different endpoint.
     */
    public static void modifyPhoneNumber(final Requset_usercenter request, final Subscriber subscriber) {
        // Nothing here tracks calls in progress, so calling this method twice sends two requests.
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.modifyPhoneNumber(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * queryAppVoiceSet takes no arguments. The related queryShopList instead sends a
     * Request_shopList to appVoiceShopListSet.
     */
    public static void fetchAppVoiceSet(final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryAppVoiceSet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * No request body is passed, so the server has only the session and route headers to go on.
     */
    public static void fetchBdInfo(final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryBdInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The map is handed to queryHuaBeiInfo as it is. How its entries become request fields depends
     * on that method's declaration in ApiService.
     */
    public static void queryHuaBeiInfo(Map<String, String> request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryHuaBeiInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The endpoint called is saveCommonConfig, not one named after setShopPay.
     */
    public static void setShopPay(final Request_SetShopPay request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.saveCommonConfig(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Same map-based shape as queryHuaBeiInfo, but it calls sendVerifyCodeMagic.
     */
    public static void sendVerifyCodeMagic(Map<String, String> request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.sendVerifyCodeMagic(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static void sendPwdResetVerifyCode(final Requset_usercenter request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.sendPwdResetVerifyCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Calls sendResetPwdVerifyCode, a separate endpoint from the one in sendPwdResetVerifyCode.
     */
    public static void sendResetPwdVerifyCode(final Requset_usercenter request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.sendResetPwdVerifyCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * A Request_Status is sent to cancelOrderSetting. As with every void method here, the caller
     * gets no handle back to cancel the call.
     */
    public static void cancelOrderSetting(final Request_Status request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.cancelOrderSetting(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The parameter order is subscriber first, then request, which is the reverse of magicLogin.
     * The endpoint called is userLogin.
     */
    public static void loginUserCallback(final Subscriber subscriber, final Request_UserLogin req) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.userLogin(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * This goes to the verifyCode endpoint. It is separate from the senders that request a code,
     * even though they share the Requset_usercenter type.
     */
    public static void verifyCode(final Requset_usercenter request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.verifyCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Unlike fetchPayStatus, this returns nothing, so a pending close can only be stopped through
     * the subscriber itself.
     */
    public static void closeOrder(final Request_CloseOrder request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.closeOrder(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * A Requset_DeviceLogin goes to deviceLogin, a different endpoint from the user login calls
     * above.
     */
    public static void deviceLogin(final Requset_DeviceLogin request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.deviceLogin(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The request is sent to deviceQuery. queryDeviceList takes the same Request_deviceQuery but
     * sends it to queryQrCodesByShopIds.
     */
    public static void queryDevice(Request_deviceQuery request, final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.deviceQuery(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The endpoint called is appVoiceShopListSet, even though the wrapper is named queryShopList.
     */
    public static void queryShopList(final Request_shopList request, final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.appVoiceShopListSet(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * This is the second caller of Request_UserLogin with a plain Subscriber. Its endpoint is
     * bindUnionAccount.
     */
    public static void bindUnionAccount(final Request_UserLogin request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.bindUnionAccount(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * getBossAccount takes no arguments. As with the other calls that take none, the session
     * header identifies the caller.
     */
    public static void fetchBossAccount(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getBossAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * checkMoveKoubei and confirmMoveKoubei are independent calls and nothing here orders them. A
     * caller that needs the check first must start confirmMoveKoubei from the check's callback.
     */
    public static void checkMoveKoubei(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.checkMoveKoubei()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static void confirmMoveKoubei(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.confirmMoveKoubei()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * This is one more verify-code sender that takes Requset_usercenter, here aimed at
     * sendUnionVerifyCode.
     */
    public static void sendUnionVerifyCode(final Requset_usercenter request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.sendUnionVerifyCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The subscriber comes first and the map second. The map goes to getOrderTransactionParam
     * unchanged by this method.
     */
    public static void getOrderTransactionParam(final Subscriber subscriber, final Map<String, String> param) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getOrderTransactionParam(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static void fetchEmployeeInfo(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getEmployeeInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * unionSign sends no request object. Its result arrives on the main thread like every other
     * call here.
     */
    public static void unionSign(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.unionSign()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static void fetchNewsCenterCount(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getNewsCenterCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static void fetchOrderCondition(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getOrderCondition()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The request is sent to queryTradeOrderList. fetchOrderTotalPage takes the same
     * Request_OrderTotalList but calls getOrderTotalList.
     */
    public static void fetchOrderTotalList(final Subscriber subscriber, Request_OrderTotalList request) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryTradeOrderList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static void fetchOrderLiuShuiPage(final Subscriber subscriber, Request_OrderLiuShuiList request) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getOrderFlowList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * This is the paged counterpart of fetchOrderTotalList, and it calls a different endpoint with
     * the same request type.
     */
    public static void fetchOrderTotalPage(final Subscriber subscriber, Request_OrderTotalList request) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getOrderTotalList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Returns the Subscription subscription so the caller can stop waiting for a QR payment result.
     */
    public static Subscription payOrder(final PayParams param, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        // requestQrPay is called here, while payOrderAsync sends the same PayParams type to
        // barPay.
        return apiService.requestQrPay(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static void fetchUnAuthShops(final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryUnAuthShops()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The same Request_deviceQuery as queryDevice is sent here to queryQrCodesByShopIds instead.
     */
    public static void queryDeviceList(final Request_deviceQuery request, final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryQrCodesByShopIds(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static void fetchTodayTradeReport(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryTodayTradeReport()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The endpoint called is registerSelfSupplier, not one named after registerUser.
     */
    public static void registerUser(final Request_UserRegister request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.registerSelfSupplier(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static void resetPwd(final Requset_usercenter request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.resetPwd(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * This is the only chain that uses Schedulers.newThread() instead of io(); the rest of the chain matches
     * the other methods. It returns the subscription so the caller can cancel.
     */
    public static Subscription payOrderAsync(final PayParams param, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        return apiService.barPay(param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * This verify-code sender takes Request_UserLogin, unlike the other senders, which take
     * Requset_usercenter.
     */
    public static void sendRegisterVerify(final Request_UserLogin request, final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.sendRegisterVerify(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static void fetchShopList(final Subscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        // getShopList is a third shop-list endpoint, separate from getMarketShops and
        // getShopSelectForPay, and like them it takes no request object.
        apiService.getShopList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

}
