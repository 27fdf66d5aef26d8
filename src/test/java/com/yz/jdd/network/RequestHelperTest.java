/*
 * Sends two RequestHelper calls to the shared StubServer under Robolectric, then checks what the
 * server received and which DefaultResponseSubscriber callback got the answer. Each test first
 * seeds SharedPrefs and starts the request. It then idles with TestServer.idleUntil until the
 * Recorder holds some answer, so the asserts run only after a callback has fired.
 */
package com.yz.jdd.network;

import android.app.Application;
import android.os.Looper;

import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.request.Requset_DeviceLogin;
import com.yz.jdd.network.response.Response_DeviceLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.SharedPrefs;
import server.StubServer;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Keeps the latest answer of each callback in its own field, so a test can wait for whichever
     * one arrives.
     */
    static class Recorder<T> extends DefaultResponseSubscriber<T> {
        Response_Base<T> success;
        String needLogin;
        String fail;
        boolean onMainThread;

        @Override
        public void onSuccess(Response_Base<T> result) {
            // The thread can only be seen during the call itself, so it is captured here rather
            // than checked later in the test.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            success = result;
        }

        @Override
        public void onFail(Response_Base<T> result) {
            fail = result.getCode() + ":" + result.getMsg();
        }

        @Override
        public void onNeedLogin(String err) {
            needLogin = err;
        }
    }

    @Test
    public void requestCarriesSessionHeadersAndAnswersOnMainThread() throws Exception {
        // The asserts below show how these prefs are used: sessionId is sent as the sessionId
        // header and string_route_code as the rc header.
        SharedPrefs.putString(app, "sessionId", "session-from-settings");
        SharedPrefs.putString(app, "string_route_code", "rc-from-settings");
        Requset_DeviceLogin request = new Requset_DeviceLogin();
        request.setGuid("guid-pos-0001");
        Recorder<Response_DeviceLogin> recorder = new Recorder<>();

        RequestHelper.deviceLogin(request, recorder);
        // The wait also ends on fail, not just on success, so a refused login reaches the asserts
        // and is reported there.
        TestServer.idleUntil(() -> recorder.success != null || recorder.fail != null);

        // last() returns what the server recorded for this path, so the headers and the guid in
        // the JSON body can be checked.
        StubServer.Recorded received = server.last("app/device/login.do");
        assertEquals("session-from-settings", received.header("sessionId"));
        assertEquals("rc-from-settings", received.header("rc"));
        assertEquals("guid-pos-0001", received.json().get("guid").getAsString());
        assertTrue(recorder.onMainThread);
        assertNotNull(recorder.success.getResultObject().getSessionId());
    }

    @Test
    public void withoutSessionTheServersNeedLoginReachesOnNeedLogin() throws Exception {
        // An empty sessionId means no session; the server's need-login answer must reach
        // onNeedLogin with its message, not onFail.
        SharedPrefs.putString(app, "sessionId", "");
        Recorder<Object> recorder = new Recorder<>();

        RequestHelper.fetchEmployeeInfo(recorder);
        TestServer.idleUntil(() -> recorder.needLogin != null || recorder.fail != null || recorder.success != null);

        assertEquals("请重新登录", recorder.needLogin);
    }
}
