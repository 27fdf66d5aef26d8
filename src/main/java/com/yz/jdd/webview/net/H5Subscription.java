package com.yz.jdd.webview.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.ApiClient;
import com.yz.jdd.network.ResponseSubscriber;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Server calls made for the H5 pages: the requests a page asks the app to send (any address,
 * relative ones against server_url), the logout among them. The answer reaches the subscriber on the main thread.
 */
public class H5Subscription {

    interface H5Api {
        @GET
        rx.Observable<Response_Base> get(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

        @POST
        rx.Observable<Response_Base> post(@Url String url, @HeaderMap Map<String, String> headers, @Body JsonElement body);
    }

    /**
     * Builds a new API proxy from the Retrofit instance on every call.
     */
    private static H5Api api() {
        return ApiClient.getRetrofit().create(H5Api.class);
    }

    public static void h5GetSubscription(Map<String, Object> headers, String url, Map<String, Object> params, ResponseSubscriber subscriber) {
        // The request runs on the io scheduler, and the subscriber hears back on the main thread.
        api().get(url, toStrings(headers), toStrings(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /** Posts body (a JsonObject or a JsonArray) as JSON; no body sends {}. */
    public static void h5PostSubscription(Map<String, Object> headers, String url, JsonElement body, ResponseSubscriber subscriber) {
        api().post(url, toStrings(headers), body == null ? new JsonObject() : body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /** The page's own logout request: a POST to the url its call names ({"url": ...}). */
    public static void h5LogoutSubscription(String data, ResponseSubscriber subscriber) {
        // defer runs the parsing inside the stream, so data that is not JSON or has no url reaches
        // subscriber.onError instead of throwing to the caller.
        rx.Observable.defer(() -> api().post(JsonParser.parseString(data).getAsJsonObject().get("url").getAsString(),
                        new HashMap<>(), new JsonObject()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /** Header and query values as text: JSON strings and numbers as they are, anything else as JSON. */
    private static Map<String, String> toStrings(Map<String, Object> values) {
        Map<String, String> result = new HashMap<>();
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                // A JSON string "abc" gives abc and the number 5 gives 5, without quotes.
                if (value instanceof JsonPrimitive) {
                    result.put(entry.getKey(), ((JsonPrimitive) value).getAsString());
                } else if (value != null && !(value instanceof JsonElement && ((JsonElement) value).isJsonNull())) {
                    // Other values, such as a JsonObject or a Map, go as JSON text, e.g. {"a":1}.
                    result.put(entry.getKey(), new Gson().toJson(value));
                }
            }
        }
        return result;
    }
}
