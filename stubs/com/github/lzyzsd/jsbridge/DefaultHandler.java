/*
 * Stand-in for JsBridge's DefaultHandler (com.github.lzyzsd.jsbridge.DefaultHandler): a handler
 * base class that answers a call with an empty reply; the app overrides handler.
 */
package com.github.lzyzsd.jsbridge;

/**
 * Replies with an empty string; the library's handler replies with fixed text.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
