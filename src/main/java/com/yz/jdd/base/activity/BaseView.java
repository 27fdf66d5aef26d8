package com.yz.jdd.base.activity;

/**
 * What every presenter may ask of its screen; BaseActivity and BaseFragment implement it.
 */
public interface BaseView {

    void showLoading(String msg);

    void showLoadingNoCancelable(String msg);

    /**
     * Expected to close whatever either showLoading variant opened.
     */
    void dismissLoading();

    void showToast(String msg);

    void showToastDialog(String msg);
}
