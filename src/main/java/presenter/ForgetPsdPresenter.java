/*
 * Drives the SMS-code screens for a forgotten password and for changing the bound phone. Each
 * action reads the phone and code from the view, validates them, sends a request through
 * RequestHelper and routes every server answer back to the view as loading state, toasts, a login
 * redirect, a timer or the next screen. verifyCode chains into changePhone after a successful
 * check when type is not "forget". sendVerifyCode and verifyCode build a fresh request on each
 * call, while changePhone reuses the one made in the constructor.
 */
package presenter;

import android.text.TextUtils;

import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Requset_usercenter;

import contract.ForgetPsdView;

import java.util.regex.Pattern;

public class ForgetPsdPresenter {
    public ForgetPsdView view;

    /**
     * Created once and used only by changePhone; sendVerifyCode and verifyCode shadow it with
     * locals.
     */
    Requset_usercenter request;

    public ForgetPsdPresenter(ForgetPsdView view) {
        this.view = view;
        request = new Requset_usercenter();

    }

    /**
     * 获取验证码
     */
    public void sendVerifyCode(String type){
        String phoneNum = view.getPhoneNumber();
        if (TextUtils.isEmpty(phoneNum)){
            view.showToastDialog("请输入绑定的手机号码");
            return;
        }
        // Accepts exactly 11 digits starting with 1: "1", one more digit, then nine digits. For
        // example, "13800000000" matches, while "1380000000" (10 digits) and "23800000000" fail.
        Pattern p = Pattern.compile("^1[0-9]\\d{9}$");//正则表达式
        boolean ismath = p.matcher(phoneNum).matches();
        if (!ismath){
            view.showToastDialog("请输入正确手机号码");
            return;
        }
        // Loading is shown only after validation passes, so the earlier returns have no dialog to
        // dismiss.
        view.showLoading("正在加载");
        Requset_usercenter request = new Requset_usercenter();
        request.setPhoneNum(phoneNum);
        // "1" selects sendResetPwdVerifyCode and "2" selects sendPwdResetVerifyCode; any other
        // type sends no request.
        if ("1".equals(type)){
            RequestHelper.sendResetPwdVerifyCode(request,new DefaultResponseSubscriber() {
                @Override
                public void onFail(Response_Base responseBase) {
                    view.dismissLoading();
                    view.showToastDialog(responseBase.getMsg());
                }

                @Override
                public void onNeedLogin(String msg) {
                    view.dismissLoading();
                    view.startLoginActivity();
                }

                @Override
                public void onSuccess(Response_Base responseBase) {
                    view.dismissLoading();
                    // The countdown starts only on success; the server message is shown only when
                    // it is non-empty.
                    view.startTimer();
                    if(!TextUtils.isEmpty(responseBase.getMsg())){
                        view.showToastDialog(responseBase.getMsg());
                    }
                }
            });
        }else if ("2".equals(type)){
            RequestHelper.sendPwdResetVerifyCode(request,new DefaultResponseSubscriber() {
                @Override
                public void onFail(Response_Base responseBase) {
                    view.dismissLoading();
                    view.showToastDialog(responseBase.getMsg());
                }

                @Override
                public void onNeedLogin(String msg) {
                    view.dismissLoading();
                    view.startLoginActivity();
                }

                @Override
                public void onSuccess(Response_Base responseBase) {
                    view.dismissLoading();
                    view.startTimer();
                    if(!TextUtils.isEmpty(responseBase.getMsg())){
                        view.showToastDialog(responseBase.getMsg());
                    }
                }
            });
        }

    }



    /**
     * 更改绑定手机
     */
    public void changePhone(){
        String phoneNum = view.getPhoneNumber();
        if (TextUtils.isEmpty(phoneNum)){
            view.showToastDialog("请输入绑定的手机号码");
            return;
        }
        // The phone is written to the shared request before the code check, so an early return
        // leaves it set until the next call overwrites it.
        request.setPhoneNum(phoneNum);
        String code = view.getCode();
        if (TextUtils.isEmpty(code)){
            view.showToastDialog("请输入验证码");
            return;
        }

        view.showLoading("正在修改");
        request.setVerifyCode(code);
        RequestHelper.modifyPhoneNumber(request,new DefaultResponseSubscriber() {
            @Override
            public void onCompleted() {
                // The base handler runs first, then loading is hidden like in the other callbacks.
                super.onCompleted();
                view.dismissLoading();
            }

            @Override
            public void onFail(Response_Base responseBase) {
                view.dismissLoading();
                view.showToastDialog(responseBase.getMsg());
            }

            @Override
            public void onNeedLogin(String msg) {
                view.dismissLoading();
                view.startLoginActivity();
            }

            @Override
            public void onSuccess(Response_Base responseBase) {
                view.dismissLoading();
                view.showToastDialog(responseBase.getMsg());
                // The phone number captured before the request is passed on, not one reread from
                // the view.
                view.colseActivity(phoneNum);
            }
        });
    }

    /**
     * 验证验证码
     */
    public void verifyCode(String type){
        String phoneNum = view.getPhoneNumber();
        String code = view.getCode();
        Requset_usercenter request = new Requset_usercenter();
        // Nested branches replace early returns: an empty phone or an empty code shows a toast and
        // sends nothing.
        if (TextUtils.isEmpty(phoneNum)){
            view.showToastDialog("请输入绑定的手机号码");

        }else {
            request.setPhoneNum(phoneNum);
            if (TextUtils.isEmpty(code)){
                view.showToastDialog("请输入验证码");
            }else {
                view.showLoading("正在验证");
                request.setVerifyCode(code);
                RequestHelper.verifyCode(request, new DefaultResponseSubscriber() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        view.dismissLoading();
                    }

                    @Override
                    public void onFail(Response_Base responseBase) {
                        view.dismissLoading();
                        view.showToastDialog(responseBase.getMsg());
                    }

                    @Override
                    public void onNeedLogin(String msg) {
                        view.dismissLoading();
                        view.startLoginActivity();
                    }

                    @Override
                    public void onSuccess(Response_Base responseBase) {
                        view.dismissLoading();
                        // The comparison is null-safe: a null type falls to the else branch.
                        if ("forget".equals(type)){
                            view.startModifyPsdActivity(phoneNum);
                        }else {
                            // changePhone rereads phone and code from the view, shows its own
                            // loading and sends modifyPhoneNumber.
                            changePhone();
                        }
                    }
                });
            }
        }

    }
}
