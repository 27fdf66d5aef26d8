package com.yz.jdd.network;

import com.yz.jdd.base.MyApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.util2.Logger;
import app.util2.SharedPrefs;

import okhttp3.b0_2;
import okhttp3.d0_2;
import okhttp3.e0_2;
import okhttp3.u_2;
import okhttp3.w_2;
import okhttp3.y_2;

import retrofit2.adapter.rxjava.i_2;
import retrofit2.c_2;
import retrofit2.f_2;
import retrofit2.s_2;

/**
 * Builds one shared OkHttp client and Retrofit service for all requests. Every call gets session
 * headers and debug logging of the request and response.
 */
public class ApiClient {

    private static final int DEFAULT_TIMEOUT = 10;
    private static y_2 okHttpClient;
    private static ApiService apiObservable;

    //Gson转换器
    private static final f_2.a_2 gsonConverterFactory = j6.a_2.a();

    private static final c_2.a_2 rxJavaCallAdapterFactory = i_2.d();

    /**
     * Adds sessionId and rc to each request from shared preferences. Missing values are sent as
     * empty strings, so a value saved later takes effect on the next request.
     */
    private static class LoggingInterceptor implements u_2 {
        @Override
        public d0_2 intercept(u_2.a_2 chain) throws IOException {
            String sessionId = SharedPrefs.getString2(MyApplication.application, "sessionId", "");
            String rc = SharedPrefs.getString2(MyApplication.application, "string_route_code", "");

            b0_2 request = chain.request();
            request = request.g()
                    .a("sessionId", sessionId)
                    .a("rc", rc)
                    .b();

            long startNs = System.nanoTime();
            String requestMethod = request.f();
            String requestBody = "";
            // Only POST bodies are read for logging. Other methods log an empty body.
            if(requestMethod.compareToIgnoreCase("post")==0){
                requestBody = bodyToString(request);
            }

            // headers are logged from the original request so the session values stay out of the log
            Logger.logDebug("=== request\n" +
                    String.format("url: %s on %s %nheaders:%n%s %nbody:%n%s",
                    request.i(), chain.connection(), chain.request().d(), requestBody));


            d0_2 response = chain.c(request);

            long endNs = System.nanoTime();
            // Nanoseconds to milliseconds; for example, 12,500,000 ns logs as 12.5ms.
            double responseTimeMs = (endNs - startNs) / 1e6;

            w_2 contentType = response.h().P();
            // A response with no Content-Type is treated as text and read in full.
            boolean logBody = false;
            String responseBody = "Respose Content-Type: ";
            if (contentType != null) {
                if (isText(contentType)) {
                    logBody = true;
                    responseBody = response.h().C0();
                } else {
                    responseBody = responseBody+contentType.toString();
                }
            } else {
                logBody = true;
                responseBody = response.h().C0();
            }

            Logger.logDebug(" response\n" +
                            String.format("url: %s in %.1fms " +
                                            " protocol:%s %nheaders:%n%s %nbody:%n%s",
                                    response.U0().i()
                                    ,responseTimeMs
                                    , response.M0().name()
                                    , response.j0()
                                    ,responseBody
                                    )
            );

            // the body was consumed for logging, so it is rebuilt from the read text
            if(logBody){
                // Reading C0() uses up the body stream, so a new body is built from the text
                // already read. Without this the caller would get an empty stream.
                return response.C0()
                        .b(e0_2.j0(response.h().P(), responseBody))
                        .c();
            }

            return response;
        }
    }

    private static boolean isText(w_2 mediaType) {
        if (mediaType.f() != null &&
                mediaType. f().equals("text")) {
            return true;
        }
        if (mediaType. e() != null) {
            if (mediaType. e().equals("json")
                    || mediaType. e().equals("xml")
                    || mediaType. e().equals("html")
                    || mediaType. e().equals("webviewhtml")
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes a copy of the request into a buffer so the request that is sent is left as is. A
     * request with no body would make a() return null.
     */
    private static String bodyToString(final b0_2 request) {
        try {
            final b0_2 copy = request.g().b();
            final okio.c_2 buffer = new okio.c_2();
            copy.a().h(buffer);
            return buffer.X0();
        } catch (final IOException e) {
            return "did not work";
        }
    }


    /**
     * Created lazily with no lock. Two threads calling this at the same time may each build a
     * service, and the last one stored wins.
     */
    public static ApiService getApiObservable() {
        if (apiObservable == null) {
            apiObservable = getRetrofit().b(ApiService.class);
        }
        return apiObservable;
    }

    /**
     * Double-checked creation; the field is not volatile. All three timeouts are 30 s, and
     * DEFAULT_TIMEOUT is not read.
     */
    public static y_2 getOkHttpClient() {
        if (okHttpClient == null) {

            synchronized (ApiClient.class) {
                if (okHttpClient == null) {

                    y_2.b_2 bd = new y_2.b_2();
                    bd.d(30000L, TimeUnit.MILLISECONDS);
                    bd.i(30000L, TimeUnit.MILLISECONDS);
                    bd.l(30000L, TimeUnit.MILLISECONDS);


                    okHttpClient = bd.a(new LoggingInterceptor()).b();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * Builds a new Retrofit each time it is called. The base URL is read from preferences at that
     * moment and falls back to the built-in default.
     */
    public static s_2 getRetrofit() {
        return new s_2.b_2()
                .g(getOkHttpClient())
                .c(SharedPrefs.getString2(MyApplication.application, "server_url", "https://server.example/"))
                .b(gsonConverterFactory)
                .a(rxJavaCallAdapterFactory)
                .e();
    }
}
