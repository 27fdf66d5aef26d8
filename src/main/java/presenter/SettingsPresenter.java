/*
 * Loads and changes the server-side announcement settings for a SettingsView. Each method shows
 * the loading indicator, sends one request and answers through an Answer subclass. Answer holds
 * the shared handling of failures and ended sessions, so each call writes only its success path.
 * The two updates that may get no object back fall back to loadSettings, which redraws the screen
 * from a fresh query.
 */
package presenter;

import android.text.TextUtils;

import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_Status;
import com.yz.jdd.network.request.Request_shopList;
import com.yz.jdd.network.request.Request_userSwitchSetting;
import com.yz.jdd.network.response.Response_AppVoiceSet;
import com.yz.jdd.network.response.Response_UserSwitchSetting;

import app.util2.ActivityNavigator;
import contract.SettingsView;

/**
 * Loads and changes the voice-announcement settings kept on the server.
 */
public class SettingsPresenter {

    private final SettingsView view;

    public SettingsPresenter(SettingsView view) {
        this.view = view;
    }

    /**
     * 查询播报设置
     */
    public void loadSettings() {
        view.showLoading();
        RequestHelper.fetchAppVoiceSet(new Answer<Response_AppVoiceSet>() {
            @Override
            public void onSuccess(Response_Base<Response_AppVoiceSet> result) {
                view.hidenLoading();
                view.showView(result.getResultObject());
            }
        });
    }

    /**
     * 取消订单提醒开关: "1" on, "0" off.
     */
    public void updateCancelOrderSwitch(final String status) {
        view.showLoading();
        Request_Status request = new Request_Status();
        request.setStatus(status);
        RequestHelper.cancelOrderSetting(request, new Answer<Object>() {
            @Override
            public void onSuccess(Response_Base<Object> result) {
                view.hidenLoading();
                // The status shown is the one that was sent, not a value read from the answer.
                view.showCancelOrderView(status);
            }
        });
    }

    /**
     * 各渠道播报开关
     */
    public void updateUserSwitchSetting(final Request_userSwitchSetting request) {
        view.showLoading();
        RequestHelper.updateUserSwitch(request, new Answer<Response_UserSwitchSetting>() {
            @Override
            public void onSuccess(Response_Base<Response_UserSwitchSetting> result) {
                view.hidenLoading();
                Response_UserSwitchSetting setting = result.getResultObject();
                if (setting != null) {
                    // The request's switch type tells the screen which channel switch the returned
                    // setting belongs to.
                    view.showUserSwitchSetting(request.getSwitchType(), setting);
                } else {
                    // Without a setting the screen cannot update a single switch, so it reloads
                    // everything; loadSettings shows the indicator again.
                    loadSettings();
                }
            }
        });
    }

    /**
     * 设置播报门店
     */
    public void updateShopList(Request_shopList request) {
        view.showLoading();
        RequestHelper.queryShopList(request, new Answer<Response_AppVoiceSet>() {
            @Override
            public void onSuccess(Response_Base<Response_AppVoiceSet> result) {
                view.hidenLoading();
                if (result.getResultObject() != null) {
                    // The answer holds the whole announcement setup, which is shown instead of
                    // loading it again.
                    view.showView(result.getResultObject());
                } else {
                    loadSettings();
                }
            }
        });
    }

    /** A server answer whose failure shows the server's message and whose lost session opens the login. */
    private abstract class Answer<T> extends DefaultResponseSubscriber<T> {
        @Override
        public void onFail(Response_Base<T> result) {
            view.hidenLoading();
            // With an empty message the indicator is hidden and nothing else is shown.
            if (!TextUtils.isEmpty(result.getMsg())) {
                view.showToast(result.getMsg());
            }
        }

        @Override
        public void onNeedLogin(String err) {
            view.hidenLoading();
            ActivityNavigator.startLoginActivity(MyApplication.application);
        }
    }
}
