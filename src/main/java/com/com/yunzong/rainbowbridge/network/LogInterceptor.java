/*
 * OkHttp interceptor that adds a sessionId header read from shared preferences to every request.
 * It logs the request, with its body for POST, then the response with elapsed time and headers. A
 * text body is read into a string for the log, so the response is rebuilt with a fresh body from
 * that string.
 */
package com.com.yunzong.rainbowbridge.network;

import com.yz.jdd.base.MyApplication;

import java.io.IOException;

import app.util2.Logger;
import app.util2.SharedPrefs;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LogInterceptor implements Interceptor {

    /**
     * Text means type "text" or subtype json, xml, html or webviewhtml; for example
     * application/json gives true and image/png gives false.
     */
    private static boolean isText(MediaType mediaType) {
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        if (mediaType.subtype() != null) {
            if (mediaType.subtype().equals("json") || mediaType.subtype().equals("xml") || mediaType.subtype().equals("html") || mediaType.subtype().equals("webviewhtml")){
                return true;
            }
        }
        return false;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {


        String sessionId = SharedPrefs.getString2(MyApplication.application, "sessionId", "");

        Request request = chain.request().newBuilder().addHeader("sessionId", sessionId).build();
        // Taken before proceed, so the logged time covers the network round trip; dividing
        // nanoseconds by 1e6 gives milliseconds, for example 2,500,000 ns logs as 2.5ms.
        long t1 = System.nanoTime();

        String reqbody = "";
        // Only POST bodies are read for the log; other methods log an empty body.
        if (request.method().compareToIgnoreCase("post") == 0) {
            reqbody = bodyToString(request);
        }
        // headers are taken from the original request so the session id stays out of the log
        Logger.logDebug(
                "=== request\n" +
                        String.format("url: %s on %s %nheaders:%n%s %nbody:%n%s",
                                request.url(), chain.connection(),
                                chain.request().headers(), reqbody));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();

        String resbody;
        MediaType mediaType = response.body().contentType();
        boolean needParse = true;
        // A body with a non-text type is not read and is passed on untouched; a text body, or one
        // with no content type, is read whole by string().
        if (mediaType != null && !isText(mediaType)) {
            resbody = "Respose Content-Type: " + mediaType.toString();
            needParse = false;
        } else {
            resbody = response.body().string();
        }

        Logger.logDebug(" response\n" + String.format("url: %s in %.1fms  protocol:%s %nheaders:%n%s %nbody:%n%s"
                , response.request().url(), (t2 - t1) / 1e6d, response.protocol().name(), response.headers(), resbody));


        // string() consumes the body, so a new body is built from the same text and content type
        // before returning.
        return needParse ? response.newBuilder().body(ResponseBody.create(response.body().contentType(), resbody)).build() : response;
    }

    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            // A failed write yields a placeholder log text rather than failing the request.
            return "did not work";
        }
    }
}
