/*
 * Stand-in for JsBridge's WebView (com.github.lzyzsd.jsbridge.BridgeWebView): keeps the native
 * handlers by name. A page calls window.WebViewJavascriptBridge.callHandler(name, data, callback)
 * (installed by BridgeWebViewClient); the call reaches send() through a @JavascriptInterface
 * object named JsBridgeNative, runs the handler on the main thread, and the handler's answer goes
 * back to the page's callback through loadUrl("javascript:...").
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String PAGE_BRIDGE = "javascript:(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,callback){"
            + "var id='';"
            + "if(callback){id='cb_'+(++seq);callbacks[id]=callback;}"
            + "if(data!==undefined&&data!==null&&typeof data!=='string'){data=JSON.stringify(data);}"
            + "JsBridgeNative.send(name,data===undefined?null:data,id);},"
            + "_handleMessageFromNative:function(id,data){"
            + "var callback=callbacks[id];delete callbacks[id];if(callback){callback(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "JsBridgeNative");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    void injectBridge() {
        loadUrl(PAGE_BRIDGE);
    }

    /** Called by the page: runs the handler registered under handlerName on the main thread. */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        mainHandler.post(() -> {
            BridgeHandler handler = handlers.get(handlerName);
            // JsBridge hands calls with no registered handler to its default handler; this stub
            // drops them.
            if (handler == null) {
                Log.w("BridgeWebView", "no handler registered for " + handlerName);
                return;
            }
            // A call without a page callback still gets a function; its answer goes nowhere.
            boolean wantsAnswer = callbackId != null && !callbackId.isEmpty();
            handler.handler(data, responseData -> {
                if (wantsAnswer) {
                    answer(callbackId, responseData);
                }
            });
        });
    }

    private void answer(String callbackId, String responseData) {
        final String script = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(callbackId) + "," + JSONObject.quote(responseData == null ? "" : responseData) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            mainHandler.post(() -> loadUrl(script));
        }
    }
}
