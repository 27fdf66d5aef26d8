/*
 * Stand-in for JsBridge's native handler (com.github.lzyzsd.jsbridge.BridgeHandler): called with
 * the data a page sent to the handler's name and the function that answers the page.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
