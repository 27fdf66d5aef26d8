/*
 * Turns rx callbacks for a Response_Base into three abstract handlers. When the response reports
 * success or has code "1502", onNext calls onSuccess. Code "302" calls onNeedLogin with the
 * message, run through CommonUtils.defaultIfEmpty. Any other code goes to onFail. A null response,
 * or a Throwable in onError, becomes a new Response_Base passed to onFail; onError's has code
 * "-1". The raw Subscriber type means onNext receives Object and casts it.
 */
package com.yz.jdd.network;

import com.yz.jdd.base.entity.Response_Base;

import app.util2.CommonUtils;

import rx.Subscriber;

public abstract class ResponseSubscriber<T> extends Subscriber {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        Response_Base<T> error = new Response_Base<>();
        error.setMsg("网络忙,请稍后重试...");
        error.setCode("-1");
        onFail(error);
    }

    @Override
    public void onNext(Object o) {
        Response_Base response = (Response_Base) o;
        if (response != null){
            if (response.success()){
                onSuccess(response);
            }else if ("302".equals(response.getCode())){
                onNeedLogin(CommonUtils.defaultIfEmpty(response.getMsg()));
            }
            else if ("1502".equals(response.getCode())){
                onSuccess(response);
            }
            else {
                onFail(response);
            }
        }else {
            Response_Base<T> error = new Response_Base<>();
            error.setMsg("response is null exception");
            onFail(error);
        }
    }

    public abstract void onSuccess(Response_Base<T> result);

    public abstract void onFail(Response_Base<T> result);

    public abstract void onNeedLogin(String err);

}
