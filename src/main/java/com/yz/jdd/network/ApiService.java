/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. The endpoints cover login and
 * verification codes, payments and pay status, orders and transaction flow, shops, devices, QR
 * codes and settings. Each method returns an rx Observable of Response_Base, typed with a payload
 * class or left raw. Paths without a leading slash are resolved against the base URL's path. @Body
 * objects are serialized by the configured converter, and @QueryMap entries become query
 * parameters. The request is sent on subscribe, and results are usually handled through
 * ResponseSubscriber.
 */
package com.yz.jdd.network;

import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.main.entity.AccountInfoBean;
import com.yz.jdd.module.main.entity.HomePageBean;
import com.yz.jdd.module.main.entity.HuabeiService;
import com.yz.jdd.module.main.entity.UserInfoBean;
import com.yz.jdd.module.settings.model.DeviceEntity;
import com.yz.jdd.module.settings.model.PayQrCode;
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
import com.yz.jdd.network.response.Response_AppVoiceSet;
import com.yz.jdd.network.response.Response_BdInfo;
import com.yz.jdd.network.response.Response_CashierLiuShuiList;
import com.yz.jdd.network.response.Response_CashierOrderList;
import com.yz.jdd.network.response.Response_DeviceLogin;
import com.yz.jdd.network.response.Response_FilterCashierTotal;
import com.yz.jdd.network.response.Response_Pay;
import com.yz.jdd.network.response.Response_PayQrCodeNew;
import com.yz.jdd.network.response.Response_PayShopInfo;
import com.yz.jdd.network.response.Response_UnAuthStore;
import com.yz.jdd.network.response.Response_UserLogin;
import com.yz.jdd.network.response.Response_UserSwitchSetting;
import com.yz.jdd.network.response.Response_accountId;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit generates the implementation; each call returns a cold Observable that sends its
 * request only when subscribed.
 */
public interface ApiService {
    // 用户登录接口
    @POST("app/user/login.do")
    Observable<Response_Base<Response_UserLogin>> userLogin(@Body Request_UserLogin params);

    /**
     * Returns a raw Response_Base, so callers can only read its code and message.
     */
    @POST("app/register/sendVerify.do")
    Observable<Response_Base> sendRegisterVerify(@Body Request_UserLogin params);

    /**
     * Uses Requset_usercenter as its body, and its payload is a Response_accountId.
     */
    @POST("app/unionLogin/sendVerifyCode.do")
    Observable<Response_Base<Response_accountId>> sendUnionVerifyCode(@Body Requset_usercenter params);

    /**
     * Shares Request_UserLogin with userLogin, and its response payload has the same
     * Response_UserLogin type.
     */
    @POST("app/unionLogin/bindAccount.do")
    Observable<Response_Base<Response_UserLogin>> bindUnionAccount(@Body Request_UserLogin request);

    //注册接口
    @POST("app/selfSupplier/register.do")
    Observable<Response_Base<Response_UserLogin>> registerSelfSupplier(@Body Request_UserRegister params);

    /**
    * 签约接口
    **/
    @POST("app/unionLogin/sign.do")
    Observable<Response_Base> unionSign();

    // 总销售额，总收款笔数，T+0秒到笔数
    @GET("newapp/home/queryTodayTradeReportDataNew.do")
    Observable<Response_Base<HomePageBean>> queryTodayTradeReport();

    /**
     * The leading slash resolves this path from the host root, dropping any path segment of the
     * base URL, unlike the other endpoints here.
     */
    @POST("/newapp/pay/qrPay.do")
    Observable<Response_Base<PayQrCode>> requestQrPay(@Body PayParams qrPayEntity);

    /**
     * Uses the pos/ prefix but returns the same Response_Pay payload as barPay and queryPayStatus.
     */
    @POST("pos/order/closeOrder.do")
    Observable<Response_Base<Response_Pay>> closeOrder(@Body Request_CloseOrder params);

    /**
     * Shares Response_Pay with barPay and closeOrder.
     */
    @POST("newapp/pay/queryPayStatus.do")
    Observable<Response_Base<Response_Pay>> queryPayStatus(@Body Request_PayStatus request);

    // 获取huabei信息
    @GET("app/user/queryHuaBeiInfo.do")
    Observable<Response_Base<HuabeiService>> queryHuaBeiInfo(@QueryMap Map<String, String> params);

    /**
     * The fixed version=1.0 query stays in the relative URL and is sent with every call.
     */
    @POST("newapp/pay/barPay.do?version=1.0")
    Observable<Response_Base<Response_Pay>> barPay(@Body PayParams params);

    /**
     * Same request type as sendPwdResetVerifyCode, but under the app/ prefix instead of newapp/.
     */
    @POST("app/setting/sendVerifyCodeResetPWD.do")
    Observable<Response_Base> sendResetPwdVerifyCode(@Body Requset_usercenter params);

    /**
     * The newapp/ counterpart of sendResetPwdVerifyCode.
     */
    @POST("newapp/setting/sendVerifyCodeResetPWD.do")
    Observable<Response_Base> sendPwdResetVerifyCode(@Body Requset_usercenter params);

    /**
     * Uses the .no suffix rather than .do, as does sendVerifyCodeMagic.
     */
    @POST("app/magic/login.no")
    Observable<Response_Base<Response_UserLogin>> magicLogin(@Body Request_UserLogin params);

    /**
     * A GET whose parameters go in the query string, typed with a Response_Pay payload.
     */
    @GET("app/magic/sendVerifyCode.no")
    Observable<Response_Base<Response_Pay>> sendVerifyCodeMagic(@QueryMap Map<String, String> params);

    /**
     * Takes the same Requset_usercenter body as the verification-code calls.
     */
    @POST("app/setting/resetPwd.do")
    Observable<Response_Base> resetPwd(@Body Requset_usercenter params);

    /**
     * Raw response; only the code and message can be checked.
     */
    @POST("app/device/update.do")
    Observable<Response_Base> updateDevice(@Body Request_Update params);

    /**
     * 获取支付payTimeOut时间 faceTime 刷脸支付配置时间
     */
    @POST("app/config/getPayShopInfo.do")
    Observable<Response_Base<Response_PayShopInfo>> getPayShopInfo(@Body Request_PayShopInfo params);

    /**
     * 查询收银员订单列表
     */
    @POST("newapp/order/getOrderTotalList.do")
    Observable<Response_Base<Response_CashierOrderList>> getOrderTotalList(@Body Request_OrderTotalList params);

    /**
     * Takes the same request body as getOrderTotalList but returns an untyped response.
     */
    @POST("newapp/order/queryTradeOrderList4App.do")
    Observable<Response_Base> queryTradeOrderList(@Body Request_OrderTotalList params);

    /**
     * 查询收银员统计数据配置
     */
    @GET("newapp/order/getOrderCondition.do")
    Observable<Response_Base> getOrderCondition();

    /**
     * 查询流水
     */
    @POST("newapp/order/getLiuShuiList.do")
    Observable<Response_Base<Response_CashierLiuShuiList>> getFlowList(@Body Request_OrderLiuShuiList params);

    /**
     * A GET with no parameters and an untyped response.
     */
    @GET("app/AppMsg/getCountForNewsCenter.do")
    Observable<Response_Base> getNewsCenterCount();

    /**
     * Under the newapp/ prefix, while getNewsCenterCount uses app/.
     */
    @GET("newapp/AppMsg/getSignMsgNum.do")
    Observable<Response_Base> getSignMsgNum();

    //查询设备信息
    @POST("newapp/machineTool/deviceQuery.do")
    Observable<Response_Base<List<DeviceEntity>>> deviceQuery(@Body Request_deviceQuery params);

    //设备登录
    @POST("app/device/login.do")
    Observable<Response_Base<Response_DeviceLogin>> deviceLogin(@Body Requset_DeviceLogin params);

    /**
     * 查询流水
     */
    @POST("newapp/order/getOrderLiuShuiList.do")
    Observable<Response_Base<Response_FilterCashierTotal>> getOrderFlowList(@Body Request_OrderLiuShuiList params);

    /**
     * 获取老板账号
     */
    @GET("newapp/order/getBossAccount.do")
    Observable<Response_Base<AccountInfoBean>> getBossAccount();

    /**
     * Returns a UserInfoBean payload and takes no parameters.
     */
    @GET("newapp/employee/info.do")
    Observable<Response_Base<UserInfoBean>> getEmployeeInfo();

    /**
     * 获取店铺列表
     */
    @GET("newapp/shop/getShopSelectForPay.do")
    Observable<Response_Base> getShopSelectForPay();

    /**
     * 获取支付参数
     */
    @GET("newapp/order/getOrderTranscationParam.do")
    Observable<Response_Base> getOrderTransactionParam(@QueryMap Map<String, String> params);

    /**
     * 设置小额结算
     */
    @POST("app/config/saveAndUpdateCommonConfig.do")
    Observable<Response_Base> saveCommonConfig(@Body Request_SetShopPay request);

    /**
     * A POST with no body whose payload type is shared with appVoiceShopListSet.
     */
    @POST("newapp/setting/queryAppVoiceSet.do")
    Observable<Response_Base<Response_AppVoiceSet>> queryAppVoiceSet();

    /**
     * Sends a Request_shopList and returns the same Response_AppVoiceSet type as queryAppVoiceSet.
     */
    @POST("newapp/setting/appVoiceShopListSet.do")
    Observable<Response_Base<Response_AppVoiceSet>> appVoiceShopListSet(@Body Request_shopList request);

    /**
     * 重新授权 补充营业资质 待审核 提交申请
     */
    @POST("newapp/AppMerchant/queryUnAuthShop.do")
    Observable<Response_Base<List<Response_UnAuthStore>>> queryUnAuthShops();

    /**
     * 商户二维码查询，二维码管理列表
     */
    @POST("newapp/code/queryQrCodesByShopIdList.do")
    Observable<Response_Base<List<Response_PayQrCodeNew>>> queryQrCodesByShopIds(@Body Request_deviceQuery params);

    /**
     * 校验验证码
     */
    @POST("newapp/setting/verifyCode.do")
    Observable<Response_Base> verifyCode(@Body Requset_usercenter params);

    /**
     * 换绑手机号
     */
    @POST("newapp/setting/modifyPhoneNum.do")
    Observable<Response_Base> modifyPhoneNumber(@Body Requset_usercenter params);

    /**
     * 确认迁移口碑数据
     */
    @POST("newapp/moveKoubei/confirm.do")
    Observable<Response_Base> confirmMoveKoubei();

    /**
     * 检查口碑是否已迁移
     */

    @POST("newapp/moveKoubei/check.do")
    Observable<Response_Base> checkMoveKoubei();

    /**
     * Raw response with a Request_switchLimitationSetting body.
     */
    @POST("newapp/setting/switchLimitationSetting.do")
    Observable<Response_Base> switchLimitationSetting(@Body Request_switchLimitationSetting params);

    /**
     * Sends a Request_userSwitchSetting and gets a typed Response_UserSwitchSetting back.
     */
    @POST("newapp/setting/userSwitchSetting.do")
    Observable<Response_Base<Response_UserSwitchSetting>> setUserSwitchSetting(@Body Request_userSwitchSetting params);

    /**
     * Takes a Request_Status body; the response is untyped.
     */
    @POST("newapp/setting/cancelOrderSetting.do")
    Observable<Response_Base> cancelOrderSetting(@Body Request_Status params);

    /**
     * A GET with no parameters; the shop list arrives untyped.
     */
    @GET("newapp/order/shopList.do")
    Observable<Response_Base> getShopList();

    /**
     * Also untyped; compare getShopSelectForPay, which uses the shop/ path for payment.
     */
    @GET("newapp/shop/getShopSelectForMarket.do")
    Observable<Response_Base> getMarketShops();

    /**
     * 查询商户信息
     */
    @POST("newapp/shop/queryBdInfo.do")
    Observable<Response_Base<Response_BdInfo>> queryBdInfo();
}
