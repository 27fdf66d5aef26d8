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

    private static boolean isText(MediaType mediaType) {
        if (mediaType.f() != null && mediaType.f().equals("text")) {
            return true;
        }
        if (mediaType.e() != null) {
            if (mediaType.e().equals("json") || mediaType.e().equals("xml") || mediaType.e().equals("html") || mediaType.e().equals("webviewhtml")){
                return true;
            }
        }
        return false;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {


        String sessionId = SharedPrefs.getString2(MyApplication.application, "sessionId", "");

        Request request = chain.request().g().a("sessionId", sessionId).b();
        long t1 = System.nanoTime();

        String reqbody = "";
        if (request.f().compareToIgnoreCase("post") == 0) {
            reqbody = bodyToString(request);
        }
        // headers are taken from the original request so the session id stays out of the log
        Logger.logDebug(
                "=== request\n" +
                        String.format("url: %s on %s %nheaders:%n%s %nbody:%n%s",
                                request.i(), chain.connection(),
                                chain.request().d(), reqbody));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();

        String resbody;
        MediaType mediaType = response.h().P();
        boolean needParse = true;
        if (mediaType != null && !isText(mediaType)) {
            resbody = "Respose Content-Type: " + mediaType.toString();
            needParse = false;
        } else {
            resbody = response.h().C0();
        }

        Logger.logDebug(" response\n" + String.format("url: %s in %.1fms  protocol:%s %nheaders:%n%s %nbody:%n%s"
                , response.U0().i(), (t2 - t1) / 1e6d, response.M0().name(), response.j0(), resbody));


        return needParse ? response.C0().body(ResponseBody.create(response.h().P(), resbody)).c() : response;
    }

    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.g().b();
            final Buffer buffer = new Buffer();
            copy.a().writeTo(buffer);
            return buffer.X0();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
