package com.yz.jdd.module.cashier.scanpay;

import com.yz.jdd.network.ResponseSubscriber;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.network.request.Request_PayStatus;

import mvp.BaseModel;

import rx.Subscription;

/**
 * Model for the payment network call.
 */
interface ScanpayModel extends BaseModel {

	/**
	 * Returns the rx handle, so the caller can unsubscribe.
	 */
	Subscription requestPay(Request_Pay pay, ResponseSubscriber subscriber);

	/**
	 * Asks for the state of the order with the request's client order id.
	 */
	Subscription queryPayStatus(Request_PayStatus status, ResponseSubscriber subscriber);
}
