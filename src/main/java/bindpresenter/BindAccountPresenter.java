/*
 * Drives a bind screen through VerifyCodeView. sendVerifyCode checks the phone number and asks the
 * server for an SMS code. bind checks the phone, the code and the stored authorised user id, sends
 * them, and on success saves the returned user and opens the main screen. Each request shows a
 * loading dialog that every callback dismisses, and failures appear as a dialog with the server's
 * message. setAliUserId must be called before bind.
 */
package bindpresenter;

import android.text.TextUtils;

import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_UserLogin;
import com.yz.jdd.network.request.Requset_usercenter;
import com.yz.jdd.network.response.Response_UserLogin;
import com.yz.jdd.network.response.Response_accountId;

import java.util.regex.Pattern;

import presenter.LoginPresenter;
import verifycode.VerifyCodeView;

/**
 * Binds an Alipay-authorised user to a merchant phone number: SMS code from
 * app/unionLogin/sendVerifyCode.do, then app/unionLogin/bindAccount.do, whose answer is the
 * signed-in user.
 */
public class BindAccountPresenter {
    VerifyCodeView view;
    /**
     * Set through setAliUserId; bind refuses to run while it is null or empty.
     */
    String aliUserId;

    public BindAccountPresenter(VerifyCodeView view) {
        this.view = view;
    }

    public void setAliUserId(String aliUserId) {
        this.aliUserId = aliUserId;
    }

    private boolean checkPhone(String phoneNum) {
        // Empty and malformed numbers get different messages, and a false return means a dialog is
        // already showing.
        if (TextUtils.isEmpty(phoneNum)) {
            view.showToastDialog("请输入手机号码");
            return false;
        }
        // Accepts exactly 11 digits that start with 1 (a 1, one digit, then nine more). A 10-digit
        // number, or one containing spaces or a plus sign, fails; surrounding spaces were already
        // trimmed by the caller.
        if (!Pattern.matches("^1[0-9]\\d{9}$", phoneNum)) {
            view.showToastDialog("请输入正确手机号码");
            return false;
        }
        return true;
    }

    /**
     * 获取验证码
     */
    public void sendVerifyCode() {
        String phoneNum = view.getPhoneNum().trim();
        if (!checkPhone(phoneNum)) {
            return;
        }
        Requset_usercenter request = new Requset_usercenter();
        request.setPhoneNum(phoneNum);
        // The code button is disabled before the request so the code cannot be sent twice, and
        // each failure callback enables it again.
        view.disableVerifyCode();
        view.showLoading("正在发送验证码...");
        RequestHelper.sendUnionVerifyCode(request, new DefaultResponseSubscriber<Response_accountId>() {
            @Override
            public void onSuccess(Response_Base<Response_accountId> result) {
                view.dismissLoading();
                // On success the button stays disabled and the view's timer starts.
                view.startTimer();
            }

            @Override
            public void onFail(Response_Base<Response_accountId> result) {
                view.dismissLoading();
                view.enableVerifyCode();
                view.showToastDialog(result.getMsg());
            }

            @Override
            public void onNeedLogin(String err) {
                view.dismissLoading();
                view.enableVerifyCode();
                view.showToastDialog(err);
            }
        });
    }

    /**
     * 绑定
     */
    public void bind() {
        String phoneNum = view.getPhoneNum().trim();
        if (!checkPhone(phoneNum)) {
            return;
        }
        // Checks run in order: phone, then code, then authorised id. The first one that fails
        // stops the bind with its own dialog.
        String code = view.getVerifyCode().trim();
        if (TextUtils.isEmpty(code)) {
            view.showToastDialog("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(aliUserId)) {
            view.showToastDialog("支付宝授权信息缺失，请重新授权");
            return;
        }
        Request_UserLogin request = new Request_UserLogin();
        request.setMobile(phoneNum);
        request.setVerifyCode(code);
        request.setAliUserId(aliUserId);
        view.showLoading("正在绑定...");
        RequestHelper.bindUnionAccount(request, new DefaultResponseSubscriber<Response_UserLogin>() {
            @Override
            public void onSuccess(Response_Base<Response_UserLogin> result) {
                view.dismissLoading();
                Response_UserLogin userLogin = result.getResultObject();
                // A success reply that carries no user object is still treated as a failed bind.
                if (userLogin == null) {
                    view.showToastDialog("绑定失败");
                    return;
                }
                // The user is saved before the main screen opens, and this screen closes after
                // that.
                LoginPresenter.saveUser(userLogin);
                view.startMainActivity();
                view.close();
            }

            @Override
            public void onFail(Response_Base<Response_UserLogin> result) {
                view.dismissLoading();
                view.showToastDialog(result.getMsg());
            }

            @Override
            public void onNeedLogin(String err) {
                view.dismissLoading();
                view.showToastDialog(err);
            }
        });
    }
}
