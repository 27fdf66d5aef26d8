/*
 * Fetches the QR codes of one shop and saves the user's choice of them for voice announcements.
 * queryCodes gathers the qrCodeList of every shop in the answer into the codes field and hands
 * that list to the screen. The screen marks items selected on those same objects, and confirm
 * reads the marks back and sends the selected ids. confirm therefore relies on a successful
 * queryCodes before it; without one it sends an empty list.
 */
package presenter;

import android.text.TextUtils;

import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.settings.model.PayQrCode;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_deviceQuery;
import com.yz.jdd.network.request.Request_switchLimitationSetting;
import com.yz.jdd.network.response.Response_PayQrCodeNew;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import contract.SelectCodeView;

/**
 * Lists a shop's QR codes and saves which of them are announced.
 */
public class SelectCodePresenter {

    private final SelectCodeView view;
    /**
     * The list the screen shows; its items carry the selection the user makes.
     */
    private List<PayQrCode> codes;

    public SelectCodePresenter(SelectCodeView view) {
        this.view = view;
    }

    /**
     * 查询门店收款码
     */
    public void queryCodes(String shopId) {
        view.showLoading();
        Request_deviceQuery request = new Request_deviceQuery();
        // The request takes a list of shop ids; this sends just the one given.
        request.shopIdList = new String[]{shopId};
        RequestHelper.queryDeviceList(request, new DefaultResponseSubscriber<List<Response_PayQrCodeNew>>() {
            @Override
            public void onSuccess(Response_Base<List<Response_PayQrCodeNew>> result) {
                view.hidenLoading();
                // A new list on each success, so a second query replaces the shown items and drops
                // any selection made on the old ones.
                codes = new ArrayList<>();
                // A null result object or a shop with no qrCodeList adds no items rather than
                // failing; the screen may then get an empty list.
                if (result.getResultObject() != null) {
                    for (Response_PayQrCodeNew shop : result.getResultObject()) {
                        if (shop.qrCodeList != null) {
                            codes.addAll(shop.qrCodeList);
                        }
                    }
                }
                view.showView(codes);
            }

            @Override
            public void onFail(Response_Base<List<Response_PayQrCodeNew>> result) {
                view.hidenLoading();
                // An empty server message is replaced by a fixed fallback text.
                view.showErroMsg(TextUtils.isEmpty(result.getMsg()) ? "查询收款码失败" : result.getMsg());
            }

            @Override
            public void onNeedLogin(String err) {
                view.hidenLoading();
                ActivityNavigator.startLoginActivity(MyApplication.application);
            }
        });
    }

    /**
     * 提交收款码选择: the selected codes limit the QR-code announcements; none selected means no limit.
     */
    public void confirm() {
        // Final so that the success callback can hand these same ids back.
        final List<String> selected = new ArrayList<>();
        if (codes != null) {
            for (PayQrCode code : codes) {
                if (code.isSelected()) {
                    selected.add(code.getQrcodeId());
                }
            }
        }
        view.showLoading();
        Request_switchLimitationSetting request = new Request_switchLimitationSetting();
        request.setSwitchType("QRCODE_VOICE");
        request.setCodeList(selected);
        RequestHelper.updateSwitchLimitation(request, new DefaultResponseSubscriber<Object>() {
            @Override
            public void onSuccess(Response_Base<Object> result) {
                view.hidenLoading();
                // The ids go back to the calling screen only after the server accepted them; on
                // failure the screen stays open and shows the error.
                view.finishBackResult(selected);
            }

            @Override
            public void onFail(Response_Base<Object> result) {
                view.hidenLoading();
                view.showErroMsg(TextUtils.isEmpty(result.getMsg()) ? "保存失败" : result.getMsg());
            }

            @Override
            public void onNeedLogin(String err) {
                view.hidenLoading();
                ActivityNavigator.startLoginActivity(MyApplication.application);
            }
        });
    }
}
