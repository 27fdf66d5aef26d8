/*
 * Passes hand-built Response_Base objects and a transport error straight into
 * DefaultResponseSubscriber.onNext and onError, with no network, and checks which callback each
 * result code is routed to.
 */
package com.yz.jdd.network;

import com.yz.jdd.base.entity.Response_Base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResponseSubscriberTest {

    /** Records which callback got the answer. */
    static class Recorder extends DefaultResponseSubscriber<Object> {
        String got;

        @Override
        public void onSuccess(Response_Base<Object> result) {
            got = "success:" + result.getCode();
        }

        @Override
        public void onFail(Response_Base<Object> result) {
            got = "fail:" + result.getCode() + ":" + result.getMsg();
        }

        @Override
        public void onNeedLogin(String err) {
            got = "login:" + err;
        }
    }

    /**
     * The msg is "m" plus the code, so the recorded string shows both the callback and the message
     * it got; for example, code 302 with success false gives login:m302.
     */
    private static String route(String code, boolean success) {
        Response_Base<Object> response = new Response_Base<>();
        response.setCode(code);
        response.setMsg("m" + code);
        response.setSuccess(success);
        Recorder recorder = new Recorder();
        recorder.onNext(response);
        return recorder.got;
    }

    @Test
    public void routesEachAnswerToItsCallback() {
        assertEquals("success:1", route("1", true));
        assertEquals("login:m302", route("302", false));
        // Code 1502 reaches onSuccess even though success is false, so routing depends on the code
        // and not only on the flag.
        assertEquals("success:1502", route("1502", false));
        assertEquals("fail:0:m0", route("0", false));

        Recorder transport = new Recorder();
        // An IOException is reported through onFail with code -1 and a fixed message, not with the
        // exception's own text.
        transport.onError(new IOException("connection refused"));
        assertEquals("fail:-1:网络忙,请稍后重试...", transport.got);
    }
}
