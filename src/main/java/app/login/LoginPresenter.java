/*
 * Drives a startup and login screen through its LoginView. checkNetwork waits on a background
 * thread, for up to ten seconds, until a connection is available and then posts an event on RxBus.
 * login builds a device-login request through fillRequest, sends it, and copies a successful reply
 * into SharedPrefs. The reply is kept in the deviceLogin field, which checkAppVersion later reads
 * to offer an update or to hand off to onAutoLoginChecked. fillRequest calls updateH5Modules
 * first, so the stored H5 module map is reset to the bundled versions whenever the app version
 * changes or the unpacked folder is missing.
 */
package app.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.launch.model.AppVersion;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Requset_DeviceLogin;
import com.yz.jdd.network.response.Response_DeviceLogin;
import com.yz.jdd.network.response.Response_UserLogin;
import com.yz.jdd.webview.download.H5DownFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bus.RxBus;
import app.loginview.LoginView;
import app.util2.Logger;
import app.util2.SharedPrefs;

public class LoginPresenter {

    private LoginView view;
    /**
     * Holds the last successful reply; it stays null until onSuccess runs, and checkAppVersion
     * does nothing while it is null.
     */
    Response_DeviceLogin deviceLogin;
    /**
     * One request object is reused across calls and fillRequest overwrites its fields each time,
     * but setNetworkType is only called for a non-empty type, so an earlier value can stay.
     */
    Requset_DeviceLogin request;

    public LoginPresenter(LoginView view) {
        this.view = view;
        this.request = new Requset_DeviceLogin();
    }

    /**
     * Only the exact string "true" counts; null, "TRUE" or "false" all open the login screen. Both
     * branches close the current screen after starting the next one.
     */
    public void onAutoLoginChecked(String autoLogin) {
        if ("true".equals(autoLogin)) { // 自动登录到首页
            view.startMainActivity();
            view.close();
        } else { //手动登录
            view.startLoginActivity();
            view.close();
        }
    }

    /**
     * 网络连接 操作
     */
    public void checkNetwork() {

        // The success path doesn't dismiss this dialog here; only the timeout path below dismisses
        // it.
        view.showLoadingNoCancelable("网络连接中");

        final long startTime = System.currentTimeMillis();
        // The wait runs on its own thread because the loop below polls without sleeping until a
        // network appears or ten seconds pass.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // With no network the elapsed time keeps growing until it reaches 10000 ms, and
                // the thread then returns without posting the success event.
                while (networkInfo == null || !networkInfo.isAvailable()) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                    long now = System.currentTimeMillis();
                    long duration = now - startTime;
                    // On timeout the screen, on its main thread, closes the loading dialog and shows
                    // the error dialog, whose retry logs in again.
                    if (10000 <= duration) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            view.dismissLoading();
                            view.showErrorDialog("网络连接失败，请检查网络后重试");
                        });
                        return;
                    }
                }
                // Reached only once an available network has been seen; the event carries an empty
                // payload.
                RxBus.getInstance().post("event_connection_success", "");
            }
        }).start();
    }

    public void login() {
        // fillRequest must run first so the request holds the current GUID, versions and H5 module
        // map.
        fillRequest();

        try {
            RequestHelper.deviceLogin(request, new DefaultResponseSubscriber() {

                @Override
                public void onSuccess(Response_Base responseBase) {

                    try {
                        // Blocks the callback thread for one second before the reply is handled;
                        // an interrupt is only printed and handling continues.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    // Stored in the field so checkAppVersion can read it later; a null result
                    // skips all the handling below.
                    deviceLogin = (Response_DeviceLogin) responseBase.getResultObject();
                    Response_DeviceLogin deviceLogin = LoginPresenter.this.deviceLogin;
                    if (deviceLogin != null) {
                        //当前登录用户信息
                        Response_UserLogin userLogin = deviceLogin.getUser();
                        if (userLogin != null) {
                            // The shop and user fields are written every time, while shopId, rc,
                            // sessionId and guid are written only when non-empty, so an empty
                            // value keeps the one stored earlier.
                            SharedPrefs.putString(MyApplication.application, "PREF_SHOPNAME", userLogin.getShopName());
                            SharedPrefs.putString(MyApplication.application, "PREF_USERNAME", userLogin.getUserName());
                            SharedPrefs.putBoolean(MyApplication.application, "pref_verification_flag", userLogin.isVerificationFlag());
                            SharedPrefs.putString(MyApplication.application, "STRING_ROUTERCODE", userLogin.getRouterCode());
                            SharedPrefs.putString(MyApplication.application, "pos_suppliercode", userLogin.getSupplierCode());
                            String shopId = userLogin.getShopId();
                            if (!TextUtils.isEmpty(shopId)) {
                                SharedPrefs.putString(MyApplication.application, "shopId", shopId);
                            }
                            String regionName = userLogin.getRegionName();

                            SharedPrefs.putString(MyApplication.application, "string_regionName", regionName);
                            String rc = userLogin.getRc();
                            if (!TextUtils.isEmpty(rc)) {
                                SharedPrefs.putString(MyApplication.application, "string_route_code", rc);
                            }

                            //花呗信息
                            Gson gson = new Gson();
                            // extInfo is always rewritten, to "" when the reply has none, whereas
                            // pref_menuinfo below is left unchanged when the reply has no menu
                            // info.
                            if (userLogin.getHuabeiInfo() != null) {
                                String extInfo = gson.toJson(userLogin.getHuabeiInfo());
                                SharedPrefs.putString(MyApplication.application, "extInfo", extInfo);
                            } else {
                                SharedPrefs.putString(MyApplication.application, "extInfo", "");
                            }

                            if (userLogin.getMenuInfo() != null) {
                                //菜单权限 json
                                String menuInfo = gson.toJson(userLogin.getMenuInfo());
                                SharedPrefs.putString(MyApplication.application, "pref_menuinfo", menuInfo);
                            }
                        }

                        String sessionId = LoginPresenter.this.deviceLogin.getSessionId();
                        if (!TextUtils.isEmpty(sessionId)) {
                            SharedPrefs.putString(MyApplication.application, "sessionId", sessionId);
                        }

                        String guid = LoginPresenter.this.deviceLogin.getGuid();
                        if (!TextUtils.isEmpty(guid)) {
                            SharedPrefs.putString(MyApplication.application, "STRING_GUID", guid);
                        }

                        List h5Module = LoginPresenter.this.deviceLogin.getH5Module();
                        // A non-empty module list clears the ready flag and hands the list to the
                        // view for download; an empty or missing list sets the flag and goes
                        // straight to the version check.
                        if (h5Module != null && !h5Module.isEmpty()) {

                            /**
                             * 清空h5状态
                             */
                            SharedPrefs.putBoolean(MyApplication.application, "boolean_h5module", false);

                            Logger.logInfo("=== h5Module size : " + h5Module.size());
                            view.downLoadH5Model(h5Module);
                        } else {

                            Logger.logInfo("=== showVersionUpdate : ");

                            SharedPrefs.putBoolean(MyApplication.application, "boolean_h5module", true);

                            checkAppVersion();
                        }
                    }
                }

                @Override
                public void onFail(Response_Base responseBase) {
                    // Only the reply's message is shown; this callback doesn't dismiss the loading
                    // dialog itself.
                    view.showErrorDialog(responseBase.getMsg());
                }

                @Override
                public void onNeedLogin(String msg) {
                    view.dismissLoading();
                }

                @Override
                public void onCompleted() {
                    view.dismissLoading();
                }

            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or starting the request, not failures
            // reported through the subscriber.
            e.printStackTrace();
            view.dismissLoading();
            view.showErrorDialog("系统异常");
        }
    }

    public void fillRequest() {
        //H5版本比对
        updateH5Modules();

        String guid = view.getGUID();
        // An empty GUID marks the device's first login: an empty GUID sends firstTime "true", a
        // non-empty one sends "false".
        String firstTime = "true";
        if (!TextUtils.isEmpty(guid)) {
            firstTime = "false";
        }
        request.setGuid(guid);
        request.setFirstTime(firstTime);
        request.setType("20");
        request.setPlatform("1");

        String appVersion = view.getAppVersion();
        request.setAppVersion(appVersion);
        request.setHotfixVersion("");

        view.getLon();
        view.getLat();

        String netWorkType = view.getNetWorkType();
        if (!TextUtils.isEmpty(netWorkType)) {
            request.setNetworkType(netWorkType);
        }

        Map<String, String> map = new HashMap<>();
        // The stored JSON map of module name to version becomes the request's H5 map; with no
        // stored JSON an empty map is sent.
        String json = SharedPrefs.getString2(MyApplication.application, "h5Module", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
        }

        Gson gson = new Gson();
        request.setH5Module(map);

        String imei = view.getIMEI();
        Logger.logDebug("Imei =======" + imei);
        request.setImei(imei);

        String pushId = SharedPrefs.getString(MyApplication.application, "pushId");
        request.setPushId(pushId);

        String sysVersion = view.getSysVersion();
        request.setSysVersion(sysVersion);//"sysVersion":"系统版本号"

        String deviceModel = view.getDeviceModel();
        request.setDeviceModel(deviceModel);///"deviceModel":"手机型号"

        //第三方push_id
        String aliPushId = SharedPrefs.getString(MyApplication.application, "alipushId");
        request.setAliPushId(aliPushId);

        String getuiPushId = SharedPrefs.getString(MyApplication.application, "getuiPushId");
        request.setGetuiPushId(getuiPushId);

        String jigPushId = SharedPrefs.getString(MyApplication.application, " jigPushId;");
        request.setJigPushId(jigPushId);

    }

    /**
     * 检查更新
     */
    public void checkAppVersion() {
        // Waits 200 ms on the calling thread before deciding.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (deviceLogin != null) {
            AppVersion appVersion = deviceLogin.getAppVersion();
            final String autoLogin = deviceLogin.getAutoLogin();

            // setAppVersion is called even when appVersion is null. If appVersion exists but its
            // address is empty, neither the update prompt nor onAutoLoginChecked runs here.
            // onAutoLoginChecked is reached only when the reply has no appVersion.
            view.setAppVersion(appVersion, autoLogin);
            if (appVersion != null) {
                String address = appVersion.getAddress();
                Logger.logInfo("=== showVersionUpdate - url : " + address);
                if (!TextUtils.isEmpty(address)) {
                    view.showVersionUpdate(appVersion, address, autoLogin);
                }
            } else {
                Logger.logInfo("=== checkAutoLogin : " + autoLogin);
                onAutoLoginChecked(autoLogin);
            }
        }

    }

    public void updateH5Modules() {
        String appVersion = view.getAppVersion();
        String compare_version = SharedPrefs.getString(MyApplication.application, "compare_version");
        // Null or empty versions are turned into "" so equals works. A first run with nothing
        // stored compares, say, "2.3" against "" and takes the version-changed branch.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "";
        }
        if (TextUtils.isEmpty(compare_version)) {
            compare_version = "";
        }
        // The current version is saved before the comparison, so the next call sees it as the
        // stored one.
        SharedPrefs.putString(MyApplication.application, "compare_version", appVersion);

        // When the version is unchanged, assets are recopied only if the unpacked folder is gone,
        // and the module map is then reset to the bundled versions from resources.
        if (appVersion.equals(compare_version)) {
            File file_up = new File(H5DownFileUtils._UPZIP_FOLDERPATH);
            if (!file_up.exists()) {
                //文件夹不存在  则拷贝
                Map<String, String> h5Module = new HashMap<>();
                h5Module.put("base", MyApplication.application.getString(R.string.H5_base));
                h5Module.put("html", MyApplication.application.getString(R.string.H5_html));
                h5Module.put("css", MyApplication.application.getString(R.string.H5_css));
                h5Module.put("images", MyApplication.application.getString(R.string.H5_images));
                h5Module.put("js", MyApplication.application.getString(R.string.H5_js));
                h5Module.put("lib", MyApplication.application.getString(R.string.H5_lib));
                h5Module.put("vuepages", MyApplication.application.getString(R.string.H5_vuepages));

                Gson gson = new Gson();
                String json = gson.toJson(h5Module);
                SharedPrefs.putString(MyApplication.application, "h5Module", json);

                // Copying runs on a new thread, so fillRequest goes on and sends the reset map
                // without waiting for the copy to finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        view.copyAssert();
                    }
                }).start();
            }
        } else {
            // When the version has changed, the map is always reset to the bundled versions. The
            // background thread deletes the default folder, if present, before copying the assets.
            final File file_default = new File(H5DownFileUtils.DEFAULT_FOLDERPATH);

            Map<String, String> h5Module = new HashMap<>();
            h5Module.put("base", MyApplication.application.getString(R.string.H5_base));
            h5Module.put("html", MyApplication.application.getString(R.string.H5_html));
            h5Module.put("css", MyApplication.application.getString(R.string.H5_css));
            h5Module.put("images", MyApplication.application.getString(R.string.H5_images));
            h5Module.put("js", MyApplication.application.getString(R.string.H5_js));
            h5Module.put("lib", MyApplication.application.getString(R.string.H5_lib));
            h5Module.put("vuepages", MyApplication.application.getString(R.string.H5_vuepages));

            Gson gson = new Gson();
            String json = gson.toJson(h5Module);
            SharedPrefs.putString(MyApplication.application, "h5Module", json);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (file_default.exists()) {
                        H5DownFileUtils.deleteFile(file_default);
                    }
                    view.copyAssert();
                }
            }).start();
        }
    }
}
