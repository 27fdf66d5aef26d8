/*
 * Helpers for the order tests: login() device-logs a fixed register in, waits for its session id
 * and stores it in prefs, so later requests carry it. day() builds local timestamps relative to
 * today's midnight, and pay() builds one payment record and adds it to the server, which later
 * order and home fetches report.
 */
package com.yz.jdd.module.main;

import com.google.gson.JsonObject;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Requset_DeviceLogin;
import com.yz.jdd.network.response.Response_DeviceLogin;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.util2.SharedPrefs;
import server.StubServer;
import testsupport.TestServer;

/** The order tests' setting: the seeded cash register logged in at the stand-in, and payments it took. */
public final class Payments {

    public static StubServer login() throws Exception {
        StubServer server = TestServer.get();
        Requset_DeviceLogin request = new Requset_DeviceLogin();
        request.setGuid("guid-pos-0001");
        // Filled by the callback, and the wait below polls until it is non-null.
        String[] session = new String[1];
        RequestHelper.deviceLogin(request, new DefaultResponseSubscriber<Response_DeviceLogin>() {
            @Override
            public void onSuccess(Response_Base<Response_DeviceLogin> result) {
                session[0] = result.getResultObject().getSessionId();
            }

            @Override
            public void onFail(Response_Base<Response_DeviceLogin> result) {
            }

            @Override
            public void onNeedLogin(String err) {
            }
        });
        TestServer.idleUntil(() -> session[0] != null);
        // Stored under the key the app reads for its session.
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "sessionId", session[0]);
        return server;
    }

    /** Midnight daysAgo days before today, plus the seconds, in millis. */
    public static long day(int daysAgo, int seconds) {
        Calendar c = Calendar.getInstance();
        // With the lenient default Calendar, seconds above 59 roll over; for example, day(1, 3600)
        // gives yesterday at 01:00:00.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, seconds);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.getTimeInMillis();
    }

    /** A payment the stand-in took: status "1" paid or "2" refunded (with the refund). */
    public static JsonObject pay(StubServer server, String orderId, String shopId, String amount, String payType,
                                 String status, long time, String refund) {
        JsonObject p = new JsonObject();
        p.addProperty("orderId", orderId);
        p.addProperty("shopId", shopId);
        // "1001" gets one shop name, and any other id gets the second.
        p.addProperty("shopName", "1001".equals(shopId) ? "好店·人民广场店" : "好店·徐家汇店");
        p.addProperty("amount", amount);
        p.addProperty("payType", payType);
        p.addProperty("status", status);
        p.addProperty("time", time);
        p.addProperty("refundAmount", refund);
        server.addPayment(p);
        return p;
    }
}
