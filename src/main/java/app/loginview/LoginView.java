package app.loginview;

import com.yz.jdd.base.activity.BaseView;
import com.yz.jdd.module.launch.model.AppVersion;
import com.yz.jdd.module.launch.model.H5Module;

import java.util.List;

/**
 * The launch screen as app.login.LoginPresenter (network check, device login, version check)
 * sees it.
 */
public interface LoginView extends BaseView {

    /**
     * These getters report device facts to the presenter.
     */
    String getGUID();

    String getAppVersion();

    String getSysVersion();

    String getDeviceModel();

    String getIMEI();

    String getLat();

    String getLon();

    String getNetWorkType();

    void setAppVersion(AppVersion appVersion, String autoLogin);

    /**
     * autoLogin is passed through as the same text setAppVersion receives.
     */
    void showVersionUpdate(AppVersion version, String address, String autoLogin);

    void downLoadH5Model(List<H5Module> h5List);

    /**
     * Copies the bundled H5 package out of the assets; called on a worker thread.
     */
    void copyAssert();

    void showErrorDialog(String msg);

    void startMainActivity();

    void startLoginActivity();

    void close();
}
