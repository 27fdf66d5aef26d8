/*
 * Retrofit service with five POST endpoints, whose paths are relative to the base URL set in
 * Bridge_RetrofitUtils. Each object argument is sent as a JSON body through the Gson converter,
 * and each call returns an RxJava Observable of Response_Base.
 */
package com.com.yunzong.rainbowbridge.network;

import com.yz.jdd.base.entity.Response_Base;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import okhttp3.RequestBody;

import rx.Observable;

public interface BridgeObservable {
    @POST("heartbeat/agent.do")
    Observable<Response_Base> doHeartBeat(@Body Request_Heartbeat heartbeat);

    @POST("boss/push/callBack.do")
    Observable<Response_Base> doVoiceCallBack(@Body Request_CallBack callBack);

    @POST("boss/push/batchCallBack.do")
    Observable<Response_Base> doVoiceBatchCallBack(@Body List<Request_CallBack> voiceCallBackReqs);

    @POST("heartbeat/strategy/callback.do")
    Observable<Response_Base> doCallBack(@Body Request_Operate operate);

    /**
     * A raw okhttp RequestBody skips the Gson converter and is sent exactly as built by the
     * caller.
     */
    @POST("agentUploadFile.do")
    Observable<Response_Base> agentUploadFile(@Body RequestBody batchId);
}
