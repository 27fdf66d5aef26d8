/*
 * View operations: start a timer, toggle the verify code, read phone number and code, close, start
 * the main activity.
 */
package verifycode;

import com.yz.jdd.base.activity.BaseView;

public interface VerifyCodeView extends BaseView {

    void startTimer();

    void disableVerifyCode();

    void enableVerifyCode();

    String getPhoneNum();

    String getVerifyCode();

    void close();

    void startMainActivity();
}
