package com.com.yunzong.rainbowbridge.network;

import android.text.TextUtils;

import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;

import java.util.List;

import m6.a_2;

import rx.j_2;

public class NetWorkUtil {

    public static void doCallBack(Request_Operate operate, j_2 subscriber) {
        Bridge_RetrofitUtils.getApiObservable().doCallBack(operate)
                .C(t6.a_2.c())
                .n(a_2.a())
                .A(subscriber);
    }

    public static void doHeartBeat(Request_Heartbeat heartbeat, j_2 subscriber) {
        Bridge_RetrofitUtils.getApiObservable().doHeartBeat(heartbeat)
                .C(t6.a_2.c())
                .n(a_2.a())
                .A(subscriber);
    }

    public static void doVoiceBatchCallBack(List<Request_CallBack> callBackList, j_2 subscriber) {
        Bridge_RetrofitUtils.getApiObservable().doVoiceBatchCallBack(callBackList)
                .C(t6.a_2.c())
                .n(a_2.a())
                .A(subscriber);
    }

    public static void doVoiceCallBack(Request_CallBack callBack, j_2 subscriber) {
        Bridge_RetrofitUtils.getApiObservable().doVoiceCallBack(callBack)
                .C(t6.a_2.c())
                .n(a_2.a())
                .A(subscriber);
    }

    public static void doCallBack(String batchId,
                                  Integer messageId,
                                  String reason,
                                  String smsCode,
                                  String serialNumber,
                                  int msgType) {
        final Request_Operate operate = new Request_Operate();
        operate.setId(batchId);
        operate.setStatus(messageId);
        if (!android.text.TextUtils.isEmpty(reason)) {
            operate.setReason(reason);
        }
        if (!android.text.TextUtils.isEmpty(smsCode)) {
            operate.setFilePath(smsCode);
        }
        if (!android.text.TextUtils.isEmpty(serialNumber)) {
            operate.setBatchId(serialNumber);
        }
        operate.setType(msgType);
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
