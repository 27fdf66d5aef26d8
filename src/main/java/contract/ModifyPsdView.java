package contract;

import com.yz.jdd.base.activity.BaseView;

/**
 * Forgot-password step 2 (new password) as presenter.ModifyPsdPresenter sees it.
 */
public interface ModifyPsdView extends BaseView {

    void startLoginActivity();

    /**
     * Closes the screen and hands back the new password.
     */
    void colseActivity(String password);
}
