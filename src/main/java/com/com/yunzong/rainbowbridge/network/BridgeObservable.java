package com.com.yunzong.rainbowbridge.network;

import com.yz.jdd.base.entity.Response_Base;

import java.util.List;

import k6.a_2;
import k6.o;

import okhttp3.c0_2;

import rx.d_2;

public interface BridgeObservable {
    @o("heartbeat/agent.do")
    d_2<Response_Base> doHeartBeat(@a_2 Request_Heartbeat heartbeat);

    @o("boss/push/callBack.do")
    d_2<Response_Base> doVoiceCallBack(@a_2 Request_CallBack callBack);

    @o("boss/push/batchCallBack.do")
    d_2<Response_Base> doVoiceBatchCallBack(@a_2 List<Request_CallBack> voiceCallBackReqs);

    @o("heartbeat/strategy/callback.do")
    d_2<Response_Base> doCallBack(@a_2 Request_Operate operate);

    @o("agentUploadFile.do")
    d_2<Response_Base> agentUploadFile(@a_2 c0_2 batchId);
}
