package com.yz.jdd.module.cashier.scanpay;

import com.yz.jdd.network.ResponseSubscriber;
import com.yz.jdd.network.request.Request_Pay;

import mvp.BaseModel;

import rx.k_2;

/**
 * Model for the payment network call.
 */
interface ScanpayModel extends BaseModel {

	/**
	 * Returns the rx handle, so the caller can unsubscribe.
	 */
	k_2 requestPay(Request_Pay pay, ResponseSubscriber subscriber);
}
