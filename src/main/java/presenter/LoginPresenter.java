package presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_UserLogin;
import com.yz.jdd.network.response.Response_UserLogin;

import app.util2.SharedPrefs;
import contract.LoginView;

/**
 * Account login (step 1): account and password go to app/user/login.do. The answer either opens
 * the main screen or, when the server asks for it (verificationFlag), the SMS-code step.
 */
public class LoginPresenter {
    /** The server's code for an Alipay user that no account is bound to. */
    static final String UNBOUND = "1003";

    LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    public void login() {
        String userName = view.getUserName();
        String password = view.getPassWord();
        if (TextUtils.isEmpty(userName)) {
            view.showToastDialog("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.showToastDialog("请输入密码");
            return;
        }
        final Request_UserLogin request = new Request_UserLogin();
        request.setAccount(userName);
        request.setPassword(password);

        send(request);
    }

    /**
     * The Alipay authorisation gave a user id: the server signs in the account it is bound to, or
     * answers UNBOUND, and the user is bound to a merchant account (phone and SMS code) on the bind screen.
     */
    public void alipayLogin(String aliUserId) {
        if (TextUtils.isEmpty(aliUserId)) {
            view.showToastDialog("授权失败");
            return;
        }
        Request_UserLogin request = new Request_UserLogin();
        request.setAliUserId(aliUserId);
        send(request);
    }

    private void send(final Request_UserLogin request) {
        view.showLoading("正在登录...");
        RequestHelper.loginUserCallback(new DefaultResponseSubscriber<Response_UserLogin>() {
            @Override
            public void onSuccess(Response_Base<Response_UserLogin> result) {
                view.dismissLoading();
                Response_UserLogin userLogin = result.getResultObject();
                if (userLogin == null) {
                    view.showToastDialog("登录失败");
                    return;
                }
                if (userLogin.isVerificationFlag()) {
                    //需要短信验证
                    view.startMagicLogin(request);
                    return;
                }
                saveUser(userLogin);
                view.startMainActivity();
                view.close();
            }

            @Override
            public void onFail(Response_Base<Response_UserLogin> result) {
                view.dismissLoading();
                if (UNBOUND.equals(result.getCode())) {
                    view.startBindAccountActivity();
                    return;
                }
                view.showToastDialog(TextUtils.isEmpty(result.getMsg()) ? "登录失败" : result.getMsg());
            }

            @Override
            public void onNeedLogin(String err) {
                view.dismissLoading();
                view.showToastDialog(err);
            }
        }, request);
    }

    /**
     * Stores the signed-in user and session the same way the device login and the SMS login do.
     */
    public static void saveUser(Response_UserLogin userLogin) {
        SharedPrefs.putString(MyApplication.application, "PREF_USERNAME", userLogin.getUserName());
        SharedPrefs.putString(MyApplication.application, "PREF_SHOPNAME", userLogin.getShopName());
        SharedPrefs.putBoolean(MyApplication.application, "pref_verification_flag", userLogin.isVerificationFlag());
        SharedPrefs.putString(MyApplication.application, "STRING_ROUTERCODE", userLogin.getRouterCode());
        SharedPrefs.putString(MyApplication.application, "pos_suppliercode", userLogin.getSupplierCode());
        String sessionId = userLogin.getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            SharedPrefs.putString(MyApplication.application, "sessionId", sessionId);
        }
        String shopId = userLogin.getShopId();
        if (!TextUtils.isEmpty(shopId)) {
            SharedPrefs.putString(MyApplication.application, "shopId", shopId);
        }
        SharedPrefs.putString(MyApplication.application, "string_regionName", userLogin.getRegionName());
        String rc = userLogin.getRc();
        if (!TextUtils.isEmpty(rc)) {
            SharedPrefs.putString(MyApplication.application, "string_route_code", rc);
        }
        Gson gson = new Gson();
        //花呗信息
        if (userLogin.getHuabeiInfo() != null) {
            SharedPrefs.putString(MyApplication.application, "extInfo", gson.toJson(userLogin.getHuabeiInfo()));
        } else {
            SharedPrefs.putString(MyApplication.application, "extInfo", "");
        }
        if (userLogin.getMenuInfo() != null) {
            //菜单权限 json
            SharedPrefs.putString(MyApplication.application, "pref_menuinfo", gson.toJson(userLogin.getMenuInfo()));
        }
    }
}
