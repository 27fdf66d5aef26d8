package contract;

import com.yz.jdd.base.activity.BaseView;
import com.yz.jdd.network.request.Request_UserLogin;

import login.LoginCloser;

/**
 * The account-login screen as presenter.LoginPresenter sees it.
 */
public interface LoginView extends LoginCloser, BaseView {

    String getUserName();

    String getPassWord();

    String getLat();

    String getLon();

    String getNetWorkType();

    /**
     * Called when the login needs no further step (no SMS code, no binding).
     */
    void startMainActivity();

    /**
     * The server asks for the SMS-code step: the request (account and password) goes on to it.
     */
    void startMagicLogin(Request_UserLogin request);

    /**
     * The Alipay user is not bound to an account yet: bind it to a phone number.
     */
    void startBindAccountActivity();
}
