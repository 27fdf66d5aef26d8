/*
 * Sends a password reset for a phone number to the server and shows the outcome on a
 * ModifyPsdView. The view shows loading while the request runs and shows the server's message on
 * success or failure. It opens the login screen when the session has ended.
 */
package presenter;

import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Requset_usercenter;

import contract.ModifyPsdView;

public class ModifyPsdPresenter {
    ModifyPsdView view;

    public ModifyPsdPresenter(ModifyPsdView view) {
        this.view = view;
    }

    public void modifyPassword(String phoneNum , String password){
        view.showLoading("正在加载");
        Requset_usercenter request = new Requset_usercenter();
        request.setPhoneNum(phoneNum);
        request.setPassword(password);
        RequestHelper.resetPwd(request,new DefaultResponseSubscriber() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Only this callback hides the loading indicator; onFail, onSuccess and
                // onNeedLogin leave it alone.
                view.dismissLoading();
            }

            @Override
            public void onFail(Response_Base responseBase) {
                view.showToastDialog(responseBase.getMsg());
            }

            @Override
            public void onNeedLogin(String msg) {
                view.startLoginActivity();
            }

            @Override
            public void onSuccess(Response_Base responseBase) {
                view.showToastDialog(responseBase.getMsg());
                // On success the message is shown first, then the screen is closed with an empty
                // string.
                view.colseActivity("");
            }
        });
    }
}
