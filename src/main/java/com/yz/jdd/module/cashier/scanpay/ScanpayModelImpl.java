package com.yz.jdd.module.cashier.scanpay;

import android.content.Context;

import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.ResponseSubscriber;
import com.yz.jdd.network.request.Request_Pay;

import mvp.BaseModelImpl;

import rx.k_2;

/**
 * Sends pay requests through RequestHelper.
 */
public class ScanpayModelImpl extends BaseModelImpl implements ScanpayModel {

	public ScanpayModelImpl(Context context) {
		super(context);
	}

	@Override
	public k_2 requestPay(Request_Pay pay, ResponseSubscriber subscriber) {
		// buildRequest from the base model wraps the pay request before it is sent. The subscriber
		// receives the response.
		return RequestHelper.payOrderAsync(buildRequest(pay), subscriber);
	}
}
