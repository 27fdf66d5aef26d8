package com.yz.jdd.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.yz.jdd.base.MyApplication;
import com.yz.jdd.webview.download.H5DownFileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.util2.Logger;
import app.util2.SharedPrefs;

public class Router {
    /**
     * Path of the route config JSON inside the unzipped package; unlike the other routes it has no
     * "#/" part.
     */
    public static final String newsJson = "vuepages/static/routerConfig.json";
    /**
     * Routes after "#" are read by the page's hash router, so any "?key=value" added after them is
     * in the URL fragment, not in a real query string.
     */
    public static final String my_detail = "vuepages/index.html#/myDetail";//个人信息

    public static final String mine_setting = "vuepages/index.html#/setting";//设置

    public static final String voice = "vuepages/index.html#/voice";

    public static final String concat = "vuepages/index.html#/concat";

    public static final String testPage = "vuepages/index.html#/testPage";
    /*小程序管理*/
    public static final String miniAppManage = "vuepages/index.html#/miniAppManage";
    /*机器设备管理*/
    public static final String machinesManage = "vuepages/index.html#/machinesManage";

    /*会员管理*/
    public static final String memberManage = "vuepages/index.html#/memberManage";

    /**
     * Unlike the other routes this is a full online address, so it suits only the overloads that
     * skip the local prefix when told to.
     */
    public static final String questionPage = "http://faq.example/bmwh5/index.html#/commonProblemJD";//常见问题
    /*员工管理*/
    public static final String employee_manage = "vuepages/index.html#/employeeManage";
    /*商家列表*/
    public static final String storeManage = "vuepages/index.html#/storeManage";
    /*我的账目*/
    public static final String accountStatement = "vuepages/index.html#/accountStatement";
    /*商圈列表*/
    public static final String mallList = "vuepages/index.html#/mallList";
    /*核销登记*/
    public static final String cancelVerifi = "vuepages/index.html#/cancelVerifi";
    /*数据分析*/
    public static final String businessAnalysis = "vuepages/index.html#/businessAnalysis";

    /**
     * 跳转webview
     */
    public static void startWebView(Context context, String urlPath) {
        startWebView(context, urlPath, false);
    }

    /**
     * 跳转webview
     *
     * @param isHttp 为true时urlPath为在线地址，不拼接本地路径
     */
    public static void startWebView(Context context, String urlPath, boolean isHttp) {
        Intent intent = new Intent(context, H5BridgeActivity.class);
        // Passed as an extra as well as inside the URL as "s", so both the activity and the page
        // can read it.
        String sessionId = SharedPrefs.getString(context, "sessionId");
        intent.putExtra("sessionId", sessionId);
        String url;
        String baseUrl = "file://" + H5DownFileUtils._UPZIP_FOLDERPATH;
        // The common query is added before any prefix, so urlPath must not already hold a "?"; the
        // query always begins with one.
        url = urlPath + getCommonParam();
        if (!isHttp) {
            url = baseUrl + url;
        }
        intent.putExtra("h5_web_url", url);
        context.startActivity(intent);
    }

    /**
     * 跳转webview
     *
     * @param intentFlag Intent标志
     */
    public static void startWebView(Context context, String urlPath, int intentFlag) {
        Intent intent = new Intent(context, H5BridgeActivity.class);
        intent.putExtra("h5_web_url", "file://" + H5DownFileUtils._UPZIP_FOLDERPATH + urlPath + getCommonParam());
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(intentFlag);
        String sessionId = SharedPrefs.getString(context, "sessionId");
        intent.putExtra("sessionId", sessionId);
        context.startActivity(intent);
    }

    /**
     * 客户端参数
     */
    public static String getCommonParam() {
        // Reads the stored server address, passing the default address used when none has been
        // saved.
        String serverUrl = SharedPrefs.getString2(MyApplication.application, "server_url", "https://merchant.example/");
        StringBuilder sb = new StringBuilder("?");
        String sessionId = SharedPrefs.getString(MyApplication.application, "sessionId");
        // With session "abc" on SDK 30 the result is
        // "?s=abc&statusBarHeight=0&android=4.1&SDK=30&url=<serverUrl>&close=true"; a missing
        // session shows up as whatever string the stored lookup gives back.
        String common = sb.append("s=").append(sessionId).append("&statusBarHeight=0&android=4.1&SDK=").append(Build.VERSION.SDK_INT)
                .append("&url=").append(serverUrl).append("&close=true").toString();
        return common;
    }


    /**
     * 名片信息
     */
    public static void startPersonInfo(Context context, String affiliationName, String code, String mobile, String name, String roleName) {
        Intent intent = new Intent(context, H5BridgeActivity.class);
        String sessionId = SharedPrefs.getString(context, "sessionId");
        intent.putExtra("sessionId", sessionId);
        // The route already gets a "?" here, so the shared keys below are added with "&" rather
        // than through getCommonParam, which would start a second "?".
        String url = my_detail + "?affiliationName=" + affiliationName + "&code=" + code
                + "&mobile=" + mobile + "&name=" + name + "&roleName=" + roleName;
        String serverUrl = SharedPrefs.getString2(MyApplication.application, "server_url", "https://merchant.example/");
        url = H5DownFileUtils._UPZIP_FOLDERPATH + url + "&s=" + sessionId + "&statusBarHeight=0" + "&android=4.1&SDK=" + Build.VERSION.SDK_INT + "&url=" + serverUrl + "&close=true";
        intent.putExtra("h5_web_url", "file://" + url);
        context.startActivity(intent);
    }

    /**
     * 跳转webview(H5BridgeOtherActivity)，backUrl不为空时在新的任务栈中打开
     */
    public static void startNewWebView(Context context, String urlPath, String backUrl, String title, boolean isOnLine) {
        // Opens H5BridgeOtherActivity rather than H5BridgeActivity; otherwise it builds the URL
        // the same way as startWebView with isHttp.
        Intent intent = new Intent(context, H5BridgeOtherActivity.class);
        String sessionId = SharedPrefs.getString(context, "sessionId");
        intent.putExtra("sessionId", sessionId);
        String url;
        String baseUrl = "file://" + H5DownFileUtils._UPZIP_FOLDERPATH;
        url = urlPath + getCommonParam();
        if (!isOnLine) {
            url = baseUrl + url;
        }
        intent.putExtra("h5_web_url", url);
        // The title extra is set only when a title is given, so the activity has to cope when it
        // is absent.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        // A non-empty backUrl starts the page in a new task and passes backUrl on to the activity.
        if (!TextUtils.isEmpty(backUrl)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("backUrl", backUrl);
        }
        context.startActivity(intent);
    }

    /**
     * 订单详情
     *
     * @param orderType 订单类型
     */
    public static void startOrderDetail(Context context, String orderId, String orderType, String shopId, String orderStatus, String detailType, String tradeType) {
        Intent intent = new Intent(context, H5BridgeActivity.class);
        String sessionId = SharedPrefs.getString(context, "sessionId");
        intent.putExtra("sessionId", sessionId);
        // The order values go straight into the string, so each one must be URL-safe for the page
        // to parse it right.
        String url = "vuepages/index.html#/orderDetails" + "?orderId=" + orderId + "&orderType=" + orderType + "&shopId=" + shopId + "&orderStatus=" + orderStatus;
        String serverUrl = SharedPrefs.getString2(MyApplication.application, "server_url", "https://merchant.example/");
        // The shared keys come between the order keys and detailType/tradeType; the order of the
        // keys does not matter to a query parser.
        url = H5DownFileUtils._UPZIP_FOLDERPATH + url + "&s=" + sessionId + "&statusBarHeight=0" +
                "&android=4.1&SDK=" + Build.VERSION.SDK_INT + "&url=" + serverUrl + "&close=true" +
                "&detailType=" + detailType + "&tradeType=" + tradeType;
        intent.putExtra("h5_web_url", "file://" + url);
        context.startActivity(intent);
    }

    /**
     * 商家入驻
     */
    public static void startStoreAuth(Context context) {
        Intent intent = new Intent(context, H5BridgeActivity.class);
        String sessionId = SharedPrefs.getString(context, "sessionId");
        intent.putExtra("sessionId", sessionId);
        String url = "vuepages/index.html#/storeAuth";
        // No arguments of its own, so the common query can be added straight after the route.
        url = H5DownFileUtils._UPZIP_FOLDERPATH + url + getCommonParam();
        // Logs the full URL, including the session id.
        Logger.logInfo("startStoreAuth mainUrl === " + "file://" + url);
        intent.putExtra("h5_web_url", "file://" + url);
        context.startActivity(intent);
    }

    /**
     * 跳转到签约申请列表
     */
    public static void startTodoSign(Context context) {
        Intent intent = new Intent(context, H5BridgeActivity.class);
        String sessionId = SharedPrefs.getString(context, "sessionId");
        intent.putExtra("sessionId", sessionId);
        String url = "vuepages/index.html#/todoList";
        url = H5DownFileUtils._UPZIP_FOLDERPATH + url + getCommonParam();
        Logger.logInfo("file://" + url);
        intent.putExtra("h5_web_url", "file://" + url);
        context.startActivity(intent);
    }

    /**
     * 跳转到核销页面
     */
    public static void startCancelVerifi(Context context, String shopId, String shopName, String ticketType,String ticketCode) {
        Intent intent = new Intent(context, H5BridgeActivity.class);
        String sessionId = SharedPrefs.getString(context, "sessionId");
        intent.putExtra("sessionId", sessionId);
        String url = cancelVerifi;
        url = url + "?shopId=" + shopId +
                "&shopName=" + shopName +
                "&ticketType=" + ticketType +
                "&ticketCode=" + ticketCode;
        String serverUrl = SharedPrefs.getString2(MyApplication.application, "server_url", "https://merchant.example/");
        url = url + "&s=" + sessionId + "&statusBarHeight=0" +
                "&android=4.1&SDK=" + Build.VERSION.SDK_INT + "&url=" + serverUrl + "&close=true";
        url = H5DownFileUtils._UPZIP_FOLDERPATH + url;
        intent.putExtra("h5_web_url", "file://" + url);
        context.startActivity(intent);
    }

    /**
     * 扫一扫
     *
     * @param scanResult 扫描结果
     */
    public static void startScanning(Context context, String scanResult) {
        Intent intent = new Intent(context, H5BridgeActivity.class);
        String sessionId = SharedPrefs.getString(context, "sessionId");
        intent.putExtra("sessionId", sessionId);
        String mainUrl = "vuepages/index.html#/scanResult";
        // Only the scan result is percent-encoded, since scanned text can hold "&", "#" or "=",
        // which would break the query.
        try {
            scanResult = URLEncoder.encode(scanResult, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 is not available the page gets an empty scanResult rather than the raw
            // text.
            scanResult = "";
        }
        // scanResult comes after the common query, so it is added with "&".
        mainUrl = "file://" + H5DownFileUtils._UPZIP_FOLDERPATH + mainUrl + getCommonParam() +
                "&scanResult=" + scanResult;
        Logger.logInfo(mainUrl);
        intent.putExtra("h5_web_url", mainUrl);
        context.startActivity(intent);
    }
}
