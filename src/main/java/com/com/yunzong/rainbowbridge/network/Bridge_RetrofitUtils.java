/*
 * Builds one BridgeObservable proxy on first use and caches it in a static field for all later
 * callers. The proxy runs over an OkHttp client with a 15 second connect timeout and a
 * LogInterceptor. Gson converts bodies and RxJava adapts calls into Observables.
 */
package com.com.yunzong.rainbowbridge.network;

import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class Bridge_RetrofitUtils {

    private final static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private final static CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();
    /**
     * In seconds, and applied only to connecting; read and write timeouts keep OkHttp's defaults.
     */
    private static final int DEFAULT_TIMEOUT = 15;

    private static BridgeObservable apiObservable;

    public static BridgeObservable getApiObservable() {
        // Built only when the field is null, so the base URL and client stay fixed after the first
        // call.
        if (apiObservable == null) {
            Retrofit retrofit = getRetrofit("https://rb.example/");

            apiObservable = retrofit.create(BridgeObservable.class);
        }

        return apiObservable;
    }

    private static Retrofit getRetrofit(String baseUrl) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).addInterceptor(new LogInterceptor());
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(rxJavaCallAdapterFactory);
        return builder.build();

    }
}
