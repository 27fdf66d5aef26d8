/*
 * Calls the scan screen makes: payOrder submits scanned codes, and the rest stop timers, pause,
 * tear down or supply order ids.
 */
package com.yz.jdd.module.cashier.scanpay;

import com.yz.jdd.network.request.Request_Pay;

import mvp.BasePresenter;

interface ScanpayPresenter extends BasePresenter {

	void payOrder(Request_Pay pay);

	void pause();

	void stopTimer();

	void cancelTimer();

	String getOrderId();

    void destroyScan();

	String getClientOrderId();

}
