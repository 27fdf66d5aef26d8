package contract;

import com.yz.jdd.base.activity.BaseView;
import com.yz.jdd.network.response.Response_AppVoiceSet;
import com.yz.jdd.network.response.Response_UserSwitchSetting;

/**
 * The voice-announcement settings screen as presenter.SettingsPresenter sees it.
 */
public interface SettingsView extends BaseView {

    /**
     * These no-argument loading calls belong to this screen, in addition to BaseView's
     * showLoading(String) and dismissLoading.
     */
    void showLoading();

    void hidenLoading();

    /**
     * Shows the whole settings answer: shop, channel switches and the cancel-order reminder.
     */
    void showView(Response_AppVoiceSet settings);

    /**
     * Shows one channel switch as the server now holds it.
     */
    void showUserSwitchSetting(String switchType, Response_UserSwitchSetting setting);

    /**
     * Shows the cancel-order reminder: "1" on, "0" off.
     */
    void showCancelOrderView(String cancelOrderStatus);
}
