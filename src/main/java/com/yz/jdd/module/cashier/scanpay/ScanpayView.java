/*
 * Callbacks the presenter uses to drive the screen: the loading and countdown dialogs, their
 * message, the huabei notice and presenter injection.
 */
package com.yz.jdd.module.cashier.scanpay;

import com.yz.jdd.base.activity.BaseView;

import mvp.BasePresenter;

interface ScanpayView extends BaseView {

	void showPayLoadingNoCancelable(String msg);

	void dismissPayLoading();

	void showHuaBeiDialog();


	void chanageLoadingMsg(String msg);

	void setPresenter(BasePresenter presenter);

	void showCountDownLoading();

	void dismissCountDownLoading();

}
