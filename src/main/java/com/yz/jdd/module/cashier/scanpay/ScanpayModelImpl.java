/*
 * Network-backed model for scan payment. `requestPay` wraps the request through the inherited
 * buildRequest before sending it, while `queryPayStatus` passes its request through unchanged.
 * Both return the Subscription so callers can unsubscribe.
 */
package com.yz.jdd.module.cashier.scanpay;

import android.content.Context;

import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.ResponseSubscriber;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.network.request.Request_PayStatus;

import mvp.BaseModelImpl;

import rx.Subscription;

public class ScanpayModelImpl extends BaseModelImpl implements ScanpayModel {

	public ScanpayModelImpl(Context context) {
		super(context);
	}

	@Override
	public Subscription requestPay(Request_Pay pay, ResponseSubscriber subscriber) {
		return RequestHelper.payOrderAsync(buildRequest(pay), subscriber);
	}

	@Override
	public Subscription queryPayStatus(Request_PayStatus status, ResponseSubscriber subscriber) {
		return RequestHelper.fetchPayStatus(status, subscriber);
	}
}
