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

import rx.j_2;
import rx.k_2;

/**
 * Static wrappers around ApiService. Each method builds the call, subscribes it through the same
 * C, n and A chain, and hands every result to the given subscriber. The HTTP request is sent only
 * once A subscribes.
 */
public class RequestHelper {

    /**
     * Sends the switch limitation settings. The result goes to subscriber through the shared C, n,
     * A chain.
     */
    public static void updateSwitchLimitation(final Request_switchLimitationSetting request, final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.switchLimitationSetting(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Nothing is returned, so the caller cannot cancel this call from here.
     */
    public static void checkUpdate(final Request_Update request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.updateDevice(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void updateUserSwitch(final Request_userSwitchSetting request, final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.setUserSwitchSetting(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * The subscriber comes first and the request second here, unlike most methods in this class.
     */
    public static void fetchOrderLiuShuiList(final j_2 subscriber, Request_OrderLiuShuiList r) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getFlowList(r)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchPayShopInfo(final Request_PayShopInfo request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getPayShopInfo(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Returns the k_2 from A so the caller can stop a pending status query, for example when a
     * polling screen closes.
     */
    public static k_2 fetchPayStatus(final Request_PayStatus request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        return apiService.queryPayStatus(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Takes no request body; the server works out the shop list from the session headers added in
     * ApiClient.
     */
    public static void fetchMarketShopSelect(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getMarketShopSelect()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchShopSelectForPay(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getShopSelectForPay()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * The request carries only the sessionId and rc headers set by the interceptor.
     */
    public static void fetchDefaultInfo(final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryDefaultInfo()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Calls the magicLogin endpoint. loginUserCallback and userLogin take the same
     * Request_UserLogin type but hit different endpoints.
     */
    public static void loginUser(final Request_UserLogin request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.magicLogin(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * The method name says user center, but the call is modifyPhoneNumber. The fetchUserCenter*
     * methods all share Requset_usercenter and each hits a different endpoint.
     */
    public static void fetchUserCenter(final Requset_usercenter request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.modifyPhoneNumber(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchAppVoiceSet(final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryAppVoiceSet()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchBdInfo(final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryBdInfo()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Passes the map as is to queryHuaBeiInfo. Keys and values are not checked here.
     */
    public static void submitParams(Map<String, String> request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryHuaBeiInfo(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void setShopPay(final Request_SetShopPay request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.saveCommonConfig(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Same map-based shape as submitParams, but it calls sendVerifyCodeMagic.
     */
    public static void submitParamsAlt(Map<String, String> request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.sendVerifyCodeMagic(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Calls sendPwdResetVerifyCode.
     */
    public static void fetchUserCenterDetail(final Requset_usercenter request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.sendPwdResetVerifyCode(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Calls sendResetPwdVerifyCode, a separate endpoint from the one in fetchUserCenterDetail.
     */
    public static void fetchUserCenterInfo(final Requset_usercenter request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.sendResetPwdVerifyCode(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * The name says status, but the call is cancelOrderSetting.
     */
    public static void fetchStatus(final Request_Status request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.cancelOrderSetting(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * The subscriber comes first; it calls userLogin.
     */
    public static void loginUserCallback(final j_2 subscriber, final Request_UserLogin req) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.userLogin(req)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Calls verifyCode.
     */
    public static void fetchUserCenterSummary(final Requset_usercenter request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.verifyCode(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void closeOrder(final Request_CloseOrder request, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.closeOrder(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Uses Requset_DeviceLogin, not Request_UserLogin.
     */
    public static void deviceLogin(final Requset_DeviceLogin request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.deviceLogin(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void queryDevice(Request_deviceQuery request, final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.deviceQuery(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Calls appVoiceShopListSet.
     */
    public static void queryShopList(final Request_shopList request, final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.appVoiceShopListSet(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * The name says login, but the call is bindUnionAccount.
     */
    public static void userLogin(final Request_UserLogin request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.bindUnionAccount(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchBossAccount(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getBossAccount()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void checkMoveKoubei(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.checkMoveKoubei()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void confirmMoveKoubei(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.confirmMoveKoubei()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Calls sendUnionVerifyCode.
     */
    public static void fetchUserCenterBrief(final Requset_usercenter request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.sendUnionVerifyCode(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * The subscriber comes first; the map is sent to getOrderTransactionParam.
     */
    public static void submitMapCallback(final j_2 subscriber, final Map<String, String> param) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getOrderTransactionParam(param)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchEmployeeInfo(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getEmployeeInfo()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void unionSign(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.unionSign()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchNewsCenterCount(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getNewsCenterCount()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchOrderCondition(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getOrderCondition()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * queryTradeOrderList and getOrderTotalList below both take Request_OrderTotalList but are
     * separate endpoints.
     */
    public static void fetchOrderTotalList(final j_2 subscriber, Request_OrderTotalList r) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryTradeOrderList(r)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Pairs with fetchOrderLiuShuiList; this one calls getOrderFlowList rather than getFlowList.
     */
    public static void fetchOrderLiuShuiPage(final j_2 subscriber, Request_OrderLiuShuiList r) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getOrderFlowList(r)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchOrderTotalPage(final j_2 subscriber, Request_OrderTotalList r) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getOrderTotalList(r)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Returns the k_2 subscription so the caller can stop waiting for a QR payment result.
     */
    public static k_2 payOrder(final PayParams param, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        return apiService.requestQrPay(param)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchUnAuthShops(final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryUnAuthShops()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void queryDeviceList(final Request_deviceQuery request, final DefaultResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryQrCodesByShopIds(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchTodayTradeReport(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.queryTodayTradeReport()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void registerUser(final Request_UserRegister request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.registerSelfSupplier(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Calls resetPwd.
     */
    public static void fetchUserCenterProfile(final Requset_usercenter request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.resetPwd(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * This is the only chain that uses t6.a_2.d() instead of c(); the rest of the chain matches
     * the other methods. It returns the subscription so the caller can cancel.
     */
    public static k_2 payOrderAsync(final PayParams param, final ResponseSubscriber subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        return apiService.barPay(param)
                .C(t6.a_2.d())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    /**
     * Calls sendRegisterVerify with a login request object.
     */
    public static void loginUserV2(final Request_UserLogin request, final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.sendRegisterVerify(request)
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

    public static void fetchShopList(final j_2 subscriber) {
        final ApiService apiService = ApiClient.getApiObservable();

        apiService.getShopList()
                .C(t6.a_2.c())
                .n(m6.a_2.a())
                .A(subscriber);

    }

}
