/*
 * Holds the native functions that web pages call and the helpers that answer them. resultCallBack
 * proxies an HTTP request described by the page in JSON. It sends the request through
 * H5Subscription as a GET with map data, or as a POST with a JSON object, or a JSON array for one
 * endpoint. Every outcome goes through h5PostCallBack, which, like h5PostLocalCallBack, builds an
 * H5PostCallBack on the hosting Activity's UI thread and passes its JSON to the bridge's
 * CallBackFunction. The remaining helpers turn Gson trees into plain maps and lists and build
 * photo, compression and crop options.
 */
package com.yz.jdd.webview;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import app.util2.Logger;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.ResponseSubscriber;
import com.yz.jdd.photo.compress.CompressOptions;
import com.yz.jdd.photo.model.CropOptions;
import com.yz.jdd.photo.model.TakePhotoOptions;
import com.yz.jdd.webview.net.H5Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*需要被调用的方法定义在这个类里面*/
public class HostJsScope {

    /**
     * web调用原生 获取sdk版本号 无参
     */
    public static int getOsSdk(WebView webView) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * web调用原生 返回上一页（关闭当前Activity） 无参
     */
    public static void goBack(WebView webView) {
        // A context that is not an Activity is ignored, leaving the page open.
        if (webView.getContext() instanceof Activity) {
            ((Activity) webView.getContext()).finish();
        }
    }

    /**
     * web调用原生 关闭当前WebView所在的Activity 无参
     */
    public static void closeWebView(WebView webView) {
        // Unlike goBack, this casts directly, so the WebView must be hosted with an Activity
        // context.
        Activity activity = (Activity) webView.getContext();
        activity.finish();
    }

    /**
     * 调用web h5的js方法 并且执行带参回调 原生传递字符串到web
     */
    public void resultCallBack(final WebView webView, final String apiName, final String jsonParam, final CallBackFunction function) {
        // Expects an object such as
        // {"type":"POST","url":"…/list.do","header":{"k":"v"},"data":"{\"id\":1}"}. That example
        // posts the JSON object {"id":1} with header k. A jsonParam that is not a JSON object
        // makes Json2JsonObject return null, so the first access throws and ends in the catch
        // below.
        Log.i("lkf", "callback param:" + jsonParam);

        try {
            JsonObject json = Json2JsonObject(jsonParam);
            Log.i("lkf", "callback json :" + new Gson().toJson(json));
            String data = "";
            // data must be a string holding JSON text, which is parsed again further down; a
            // nested object here throws and is reported as a failure.
            if (json.has("data") && !json.get("data").isJsonNull()) {
                data = json.get("data").getAsString();
                Log.i("lkf", "callback data :" + data);
            }
            Map<String, Object> headerMap = new HashMap<>();
            // header is optional and ignored unless it is an object. toMap leaves its scalar
            // values as Gson elements.
            if (json.get("header") != null && json.get("header").isJsonObject()) {
                headerMap = toMap(json.get("header").getAsJsonObject());
            }
            // type and url are required; if either is missing, access throws and the page gets the
            // failure reply.
            String method = json.get("type").getAsString();
            final String url = json.get("url").getAsString();
            Log.e("lkf", " url=== " + url);
            // An empty url returns without invoking the callback, so the page receives no reply.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // type is matched ignoring case. Any value other than get or post sends nothing and
            // replies nothing.
            if (("get").equalsIgnoreCase(method)) {
                // For GET, data that does not parse as an object becomes an empty map through
                // Json2Map.
                H5Subscription.h5GetSubscription(headerMap, url, Json2Map(data), new ResponseSubscriber() {
                    @Override
                    public void onSuccess(Response_Base response) {
                        h5PostCallBack(webView, apiName, response, function);
                    }

                    @Override
                    public void onFail(Response_Base response) {
                        // A non-null response from onFail is reported the same way as a success:
                        // code "0", with the response attached.
                        h5PostCallBack(webView, apiName, response, function);
                    }

                    @Override
                    public void onNeedLogin(String msg) {

                    }
                });
            } else if (("post").equalsIgnoreCase(method)) {
                Log.i("lkf", "callback post data :" + data);
                // Only URLs containing this endpoint name have data parsed as a JSON array; every
                // other POST parses it as an object.
                if ((url).contains("modifyShopSplitAccount.do")) { // 特殊处理场景
                    Log.i("lkf", "callback Json2JsonArray :" + Json2JsonArray(data));
                    H5Subscription.h5PostSubscription(headerMap, url, Json2JsonArray(data), new ResponseSubscriber() {
                        @Override
                        public void onSuccess(Response_Base response) {
                            Log.e("lkf", " response:: " + response.toString());
                            h5PostCallBack(webView, apiName, response, function);
                        }

                        @Override
                        public void onFail(Response_Base response) {
                            h5PostCallBack(webView, apiName, response, function);
                        }

                        @Override
                        public void onNeedLogin(String msg) {

                        }
                    });
                } else {
                    Log.i("lkf", "callback Json2JsonObject :" + Json2JsonObject(data));
                    H5Subscription.h5PostSubscription(headerMap, url, Json2JsonObject(data), new ResponseSubscriber() {
                        @Override
                        public void onSuccess(Response_Base response) {
                            Log.e("lkf", " response:: " + response.toString());
                            h5PostCallBack(webView, apiName, response, function);
                        }

                        @Override
                        public void onFail(Response_Base response) {
                            h5PostCallBack(webView, apiName, response, function);
                        }

                        @Override
                        public void onNeedLogin(String msg) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading the parameters or starting the request is reported with
            // a null response, which yields code "-1".
            h5PostCallBack(webView, apiName, null, function);
        }
    }

    public static void h5PostCallBack(final WebView webView, final String apiName, final Response_Base response, final CallBackFunction function) {
        // The hosting Activity's UI thread runs the reply because network callbacks may arrive
        // elsewhere and WebView work belongs on the UI thread.
        Activity activity = ((Activity) webView.getContext());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                H5PostCallBack h5PostCallBack = new H5PostCallBack();
                h5PostCallBack.setCmd(apiName);
                // A null response gives
                // {"cmd":apiName,"code":"-1","msg":"请求失败","resultObject":null,"success":false}.
                // Otherwise the code is "0", success is true and the response object itself is
                // nested under resultObject.
                if (response == null) {
                    h5PostCallBack.setCode("-1");
                    h5PostCallBack.setMsg("请求失败");
                    h5PostCallBack.setSuccess(false);
                } else {
                    h5PostCallBack.setCode("0");
                    h5PostCallBack.setMsg("请求成功");
                    h5PostCallBack.setSuccess(true);
                    if (response != null) {
                        try {
                            // 透传原生数据
                            new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(response);
                            h5PostCallBack.setResultObject(response);
                        } catch (Exception e) {
                        }
                    } else {
                        h5PostCallBack.setResultObject(null);
                    }
                }
                // With no callback function, the built reply is discarded.
                if (function != null) {
                    String json = h5PostCallBack.toJSON();
                    function.onCallBack(json);
                }
            }
        });

    }

    /**
     * For results produced natively, the caller supplies code, message and success, and they are
     * used whether or not a payload is given.
     */
    public static void h5PostLocalCallBack(final WebView webView, final String localCode, final String localMsg, final boolean localSuccess, final String apiName, final Object response, final CallBackFunction function) {
        Activity activity = ((Activity) webView.getContext());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                H5PostCallBack h5PostCallBack = new H5PostCallBack();
                h5PostCallBack.setCmd(apiName);
                if (response == null) {
                    h5PostCallBack.setCode(localCode);
                    h5PostCallBack.setMsg(localMsg);
                    h5PostCallBack.setSuccess(localSuccess);
                } else {
                    h5PostCallBack.setCode(localCode);
                    h5PostCallBack.setMsg(localMsg);
                    h5PostCallBack.setSuccess(localSuccess);
                    try {
                        // 透传原生数据
                        String json = new Gson().toJson(response);
                        JsonParser parser = new JsonParser();
                        h5PostCallBack.setResultObject(parser.parse(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (function != null) {
                    Logger.logInfo("=== json : " + h5PostCallBack.toJSON());
                    function.onCallBack(h5PostCallBack.toJSON());
                }
            }
        });

    }

    /**
     * Returns null for any parse error or non-object input, e.g. "[1,2]".
     */
    public static JsonObject Json2JsonObject(String jsonStr) {
        try {
            JsonParser parser = new JsonParser(); // 创建JSON解析器
            JsonObject json = parser.parse(jsonStr).getAsJsonObject(); // 创建JsonObject对象
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for any parse error or non-array input, e.g. "{}".
     */
    public static JsonArray Json2JsonArray(String jsonStr) {
        try {
            JsonParser parser = new JsonParser(); // 创建JSON解析器
            JsonArray json = parser.parse(jsonStr).getAsJsonArray(); // 创建JsonArray对象
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, Object> Json2Map(String jsonStr) {
        // A null from Json2JsonObject makes toMap's access throw, which is swallowed. Unparsable
        // input therefore yields an empty map, not null.
        return toMap(Json2JsonObject(jsonStr));

    }

    /**
     * Recursively converts arrays to lists and objects to maps, while primitives and JSON nulls
     * stay Gson elements. For example, [1,{"a":[2]}] becomes [1, {a=[2]}] with 1 and 2 still as
     * JsonPrimitive. A null array or a failure partway returns what was collected so far.
     */
    public static List<Object> toList(JsonArray arrJson) {
        List<Object> result = new ArrayList<>();
        try {
            for (int i = 0; i < arrJson.size(); i++) {
                JsonElement element = arrJson.get(i);
                if (element instanceof JsonArray) {
                    result.add(toList((JsonArray) element));
                } else if (element instanceof JsonObject) {
                    result.add(toMap((JsonObject) element));
                } else {
                    result.add(element);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same recursion for objects: nested arrays and objects are converted, and scalar values stay
     * Gson elements. A null input returns an empty map because the exception is swallowed.
     */
    public static Map<String, Object> toMap(JsonObject objJson) {
        Map<String, Object> result = new HashMap<>();
        try {
            Iterator<Map.Entry<String, JsonElement>> entries = objJson.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, JsonElement> current = entries.next();
                String key = current.getKey();
                Object value = current.getValue();
                if (value instanceof JsonArray) {
                    result.put(key, toList((JsonArray) value));
                } else if (value instanceof JsonObject) {
                    result.put(key, toMap((JsonObject) value));
                } else {
                    result.put(key, value);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static TakePhotoOptions configTakePhotoOptions() {
        // Only the correct-image flag is set; everything else is left to the builder.
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setCorrectImage(true);
        return builder.create();
    }

    public static CompressOptions configCompressOptions(int sizeLimit, String compressUnit) {
        CompressOptions.Builder builder = new CompressOptions.Builder();
        // Only "m" scales the limit by 1024, e.g. 2 becomes 2048. "k" or any other unit passes the
        // number unchanged.
        if ("k".equalsIgnoreCase(compressUnit)) {
            builder.setMaxSize(sizeLimit);
        } else if ("m".equalsIgnoreCase(compressUnit)) {
            builder.setMaxSize(sizeLimit * 1024);
        } else {
            builder.setMaxSize(sizeLimit);
        }
        return builder.create();
    }

    public static CropOptions configCropOptions(int outputX, int outputY) {
        // The requested output width and height go straight to the builder without checks.
        return new CropOptions.Builder()
                .setOutputX(outputX)
                .setOutputY(outputY)
                .create();
    }


}
