/*
 * Builds the one OkHttpClient and the Retrofit-backed ApiService that the app's network calls use.
 * Every request passes through LoggingInterceptor. It adds the sessionId and rc headers, read from
 * SharedPrefs at send time, logs the request, and logs the response, rebuilding the body whenever
 * it has read it. getApiObservable creates the service on first use from getRetrofit, which takes
 * the shared client from getOkHttpClient and the base URL from the server_url preference. The
 * client and the service are kept in static fields and reused after they are first built.
 */
package com.yz.jdd.network;

import com.yz.jdd.base.MyApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.util2.Logger;
import app.util2.SharedPrefs;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class ApiClient {

    private static final int DEFAULT_TIMEOUT = 10;
    private static OkHttpClient okHttpClient;
    /**
     * This field is the cached service. Once it is set, getApiObservable returns it without
     * reading server_url again, so a changed base URL only reaches Retrofit instances built later
     * by getRetrofit.
     */
    private static ApiService apiObservable;

    //Gson转换器
    private static final Converter.Factory gsonConverterFactory = retrofit2.converter.gson.GsonConverterFactory.create();

    private static final CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();

    private static class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // Both values are read on every request, so a session or route code saved to
            // SharedPrefs applies to the next call. A missing key still sends the header, with an
            // empty value.
            String sessionId = SharedPrefs.getString2(MyApplication.application, "sessionId", "");
            String rc = SharedPrefs.getString2(MyApplication.application, "string_route_code", "");

            Request request = chain.request();
            request = request.newBuilder()
                    .addHeader("sessionId", sessionId)
                    .addHeader("rc", rc)
                    .build();

            long startNs = System.nanoTime();
            String requestMethod = request.method();
            String requestBody = "";
            // Only POST bodies are serialized for the log. Every other method logs an empty body.
            if(requestMethod.compareToIgnoreCase("post")==0){
                requestBody = bodyToString(request);
            }

            // headers are logged from the original request so the session values stay out of the log
            Logger.logDebug("=== request\n" +
                    String.format("url: %s on %s %nheaders:%n%s %nbody:%n%s",
                    request.url(), chain.connection(), chain.request().headers(), requestBody));


            Response response = chain.proceed(request);

            long endNs = System.nanoTime();
            // Nanoseconds become milliseconds here. For example, 2,500,000 ns gives 2.5, which the
            // %.1f format shows as "2.5ms".
            double responseTimeMs = (endNs - startNs) / 1e6;

            MediaType contentType = response.body().contentType();
            boolean logBody = false;
            String responseBody = "Respose Content-Type: ";
            // Text types, and responses with no Content-Type, are read whole into a string. Other
            // types, such as images, keep their stream untouched and only the type is logged.
            if (contentType != null) {
                if (isText(contentType)) {
                    logBody = true;
                    responseBody = response.body().string();
                } else {
                    responseBody = responseBody+contentType.toString();
                }
            } else {
                logBody = true;
                responseBody = response.body().string();
            }

            Logger.logDebug(" response\n" +
                            String.format("url: %s in %.1fms " +
                                            " protocol:%s %nheaders:%n%s %nbody:%n%s",
                                    response.request().url()
                                    ,responseTimeMs
                                    , response.protocol().name()
                                    , response.headers()
                                    ,responseBody
                                    )
            );

            // the body was consumed for logging, so it is rebuilt from the read text
            if(logBody){
                // Reading string() uses up the body stream, so a new body is built from the text
                // already read. Without this the caller would get an empty stream.
                return response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), responseBody))
                        .build();
            }

            return response;
        }
    }

    /**
     * Decides from the media type whether a body is readable text. "text/plain" matches on its
     * type and "application/json" on its subtype. "image/png" and "application/vnd.api+json"
     * return false, because a subtype must match one of the listed names exactly.
     */
    private static boolean isText(MediaType mediaType) {
        if (mediaType.type() != null &&
                mediaType. type().equals("text")) {
            return true;
        }
        if (mediaType. subtype() != null) {
            if (mediaType. subtype().equals("json")
                    || mediaType. subtype().equals("xml")
                    || mediaType. subtype().equals("html")
                    || mediaType. subtype().equals("webviewhtml")
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes a copy of the request into a buffer so the request that is sent is left as is. A
     * request with no body would make body() return null.
     */
    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final okio.Buffer buffer = new okio.Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            // A failed write returns fixed placeholder text instead of throwing, so logging cannot
            // abort the request.
            return "did not work";
        }
    }


    public static ApiService getApiObservable() {
        if (apiObservable == null) {
            apiObservable = getRetrofit().create(ApiService.class);
        }
        return apiObservable;
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {

            // The first null check skips the lock once the client exists. The second check, inside
            // the lock, stops two threads that both saw null from each building a client.
            synchronized (ApiClient.class) {
                if (okHttpClient == null) {

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Each of the three timeouts is 30000 ms, which is 30 seconds.
                    builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
                    builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
                    builder.writeTimeout(30000L, TimeUnit.MILLISECONDS);


                    // The interceptor is added as an application interceptor, so it runs once for
                    // each call made through this client.
                    okHttpClient = builder.addInterceptor(new LoggingInterceptor()).build();
                }
            }
        }
        return okHttpClient;
    }

    public static Retrofit getRetrofit() {
        // Each call builds a new Retrofit, but it reuses the shared client and the two static
        // factories. The given default URL is used when server_url is unset.
        return new Retrofit.Builder()
                .client(getOkHttpClient())
                .baseUrl(SharedPrefs.getString2(MyApplication.application, "server_url", "https://server.example/"))
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .build();
    }
}
