/*
 * Stand-in for JsBridge's reply channel (com.github.lzyzsd.jsbridge.CallBackFunction): a handler
 * answers the page's call through onCallBack.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
