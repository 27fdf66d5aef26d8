package contract;

import com.yz.jdd.base.activity.BaseView;

/**
 * Forgot-password step 1 (phone and SMS code) as presenter.ForgetPsdPresenter sees it.
 */
public interface ForgetPsdView extends BaseView {

    String getPhoneNumber();

    String getCode();

    void startTimer();

    void startLoginActivity();

    void startModifyPsdActivity(String phone);

    /**
     * Called with the phone number once the phone change has succeeded.
     */
    void colseActivity(String phoneNo);
}
