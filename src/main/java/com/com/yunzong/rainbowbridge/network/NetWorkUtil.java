/*
 * Helpers that send bridge requests through the shared BridgeObservable. Each wrapper subscribes
 * the caller's Subscriber with the network call on the io scheduler and callbacks on the Android
 * main thread. The six-argument doCallBack builds a Request_Operate from loose values and sends it
 * with a subscriber whose handlers do nothing, so its result is dropped.
 */
package com.com.yunzong.rainbowbridge.network;

import android.text.TextUtils;

import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class NetWorkUtil {

    public static void doCallBack(Request_Operate operate, Subscriber subscriber) {
        // subscribeOn moves the request off the calling thread; observeOn delivers onNext, onError
        // and onCompleted on the main thread.
        Bridge_RetrofitUtils.getApiObservable().doCallBack(operate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static void doHeartBeat(Request_Heartbeat heartbeat, Subscriber subscriber) {
        Bridge_RetrofitUtils.getApiObservable().doHeartBeat(heartbeat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static void doVoiceBatchCallBack(List<Request_CallBack> callBackList, Subscriber subscriber) {
        Bridge_RetrofitUtils.getApiObservable().doVoiceBatchCallBack(callBackList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static void doVoiceCallBack(Request_CallBack callBack, Subscriber subscriber) {
        Bridge_RetrofitUtils.getApiObservable().doVoiceCallBack(callBack)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fire-and-forget: the caller gets neither the result nor the subscription, so the call cannot
     * be observed or cancelled from here.
     */
    public static void doCallBack(String id,
                                  Integer status,
                                  String reason,
                                  String filePath,
                                  String batchId,
                                  int type) {
        final Request_Operate operate = new Request_Operate();
        operate.setId(id);
        operate.setStatus(status);
        // Reason, filePath and batchId are set only when non-empty, so null or "" leaves the field
        // at its default.
        if (!android.text.TextUtils.isEmpty(reason)) {
            operate.setReason(reason);
        }
        if (!android.text.TextUtils.isEmpty(filePath)) {
            operate.setFilePath(filePath);
        }
        if (!android.text.TextUtils.isEmpty(batchId)) {
            operate.setBatchId(batchId);
        }
        operate.setType(type);
        // The handlers are empty, so success, failure and a need-login reply have no effect.
        doCallBack(operate, new DefaultResponseSubscriber() {
            @Override
            public void onSuccess(Response_Base response_base) {

            }

            @Override
            public void onFail(Response_Base response) {

            }

            @Override
            public void onNeedLogin(String msg) {

            }
        });
    }

}
