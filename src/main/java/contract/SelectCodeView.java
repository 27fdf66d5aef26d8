package contract;

import com.yz.jdd.base.activity.BaseView;
import com.yz.jdd.module.settings.model.PayQrCode;

import java.util.List;

/**
 * The screen that picks the announced QR codes, as presenter.SelectCodePresenter sees it.
 */
public interface SelectCodeView extends BaseView {

    /**
     * These no-argument loading calls belong to this screen, in addition to BaseView's
     * showLoading(String) and dismissLoading.
     */
    void showLoading();

    void hidenLoading();

    void showErroMsg(String msg);

    /**
     * Shows the shop's QR codes; null or empty shows the no-data view.
     */
    void showView(List<PayQrCode> codes);

    /**
     * The selection is saved: return to the settings screen.
     */
    void finishBackResult(List<String> codes);
}
