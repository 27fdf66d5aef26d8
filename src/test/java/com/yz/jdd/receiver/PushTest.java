/*
 * Tests the push path from start to end. The app starts DemoPushService, and the push SDK's
 * registered GTIntentService gets client ids and transmit messages through hand(). The results
 * then show up in SharedPrefs, in the device login and update requests on the StubServer, in the
 * TTS spoken texts and on the RxBus voice event. Within one test, every event after the first goes
 * to the same running service instance.
 */
package com.yz.jdd.receiver;

import android.app.Application;
import android.content.Intent;

import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.JsonPrimitive;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.launch.view.LaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.SharedPrefs;
import app.voice.SpeechTtsManager;
import bus.RxBus;
import lifecycle.ActivityEvent;
import server.StubServer;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    /**
     * Null until the first event of a test; JUnit makes a new test instance for each test, so each
     * test builds its own service.
     */
    private ServiceController<? extends GTIntentService> push;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singleton's speech thread ended with the previous test's looper reset.
        ReflectionHelpers.setStaticField(SpeechTtsManager.class, "instance", null);
    }

    /** Hands the app's registered push service one event, as the push SDK would. */
    private void hand(Intent event) {
        if (push == null) {
            // For the first event, builds the service class that PushManager reports, runs
            // onCreate, then onStartCommand with startId 1.
            push = Robolectric.buildService(PushManager.getInstance().intentService(), event).create().startCommand(0, 1);
        } else {
            // For later events, the running service gets the new intent with startId 2 instead of
            // a second instance being built.
            push.withIntent(event).startCommand(0, 2);
        }
    }

    private void handClientId(String id) throws Exception {
        hand(new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, id));
        // Returns only once the service has stored the id under getuiPushId, so callers can go on
        // as if it were saved.
        TestServer.idleUntil(() -> id.equals(SharedPrefs.getString(app, "getuiPushId")));
    }

    private static Intent message(String json) {
        // Puts the JSON, as UTF-8 bytes inside a GTTransmitMessage, under EXTRA_MESSAGE, in the
        // form a transmit event takes.
        return new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void appStartsThePushSdkAndTheClientIdGoesWithTheDeviceLogin() throws Exception {
        // The app is expected to have started DemoPushService at startup, before any test code
        // runs.
        assertEquals(DemoPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        handClientId("cid-7");

        StubServer server = TestServer.get();
        // Sets app_first_launch before LaunchActivity starts; the wait below needs that start to
        // send a device login that carries cid-7.
        SharedPrefs.putBoolean(app, "app_first_launch", true);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The stand-in outlives test classes: wait for this start's login, not an earlier one.
        TestServer.idleUntil(() -> server.last("app/device/login.do") != null
                && new JsonPrimitive("cid-7").equals(server.last("app/device/login.do").json().get("getuiPushId")));
        // a new client id while logged in goes to the server at once
        TestServer.idleUntil(() -> !SharedPrefs.getString(app, "sessionId").isEmpty());
        // With a session stored, the new id is expected to go out in app/device/update.do. The
        // wait watches for the log line, so the assert reads the finished request.
        handClientId("cid-9");
        TestServer.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> "registerClientId: done".equals(l.msg)));
        assertEquals("cid-9", server.last("app/device/update.do").json().get("getuiPushId").getAsString());
    }

    @Test
    public void paymentPushMessageIsAnnouncedAndTold() throws Exception {
        // The live BaseActivity gives RxBus a lifecycle to end the subscription on DESTROY; until
        // then each event_voice_broadcat payload is added to told.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Object> told = new ArrayList<>();
        RxBus.with(screen).setEvent("event_voice_broadcat").setEndEvent(ActivityEvent.DESTROY)
                .onNext(event -> told.add(event.getData())).create();
        // With this flag true, the payStatus 6 message is expected to be spoken as msg followed by
        // ChineseChars, while payStatus 1 speaks msg alone, as the assert on spoken shows.
        SharedPrefs.putBoolean(app, "boolean_order_cancel_amount", true);
        // The spoken list is shared across tests, so only the entries after this count are
        // checked.
        int before = SpeechSynthesizer.getInstance().spokenTexts().size();

        hand(message("{\"id\":301,\"msg\":\"星河小铺收款100元\",\"payStatus\":\"1\",\"ChineseChars\":\"一百元\"}"));
        // This message has no id; the waits for exactly two told events and two new spoken texts
        // show it is neither told nor spoken.
        hand(message("{\"msg\":\"no order id\"}"));
        hand(message("{\"id\":302,\"msg\":\"订单已关闭\",\"payStatus\":\"6\",\"ChineseChars\":\"五十元\"}"));
        TestServer.idleUntil(() -> told.size() == 2 && SpeechSynthesizer.getInstance().spokenTexts().size() == before + 2);

        List<String> spoken = SpeechSynthesizer.getInstance().spokenTexts();
        assertEquals(Arrays.asList("星河小铺收款100元", "订单已关闭五十元"), spoken.subList(before, spoken.size()));
        // Order ids reach the bus as strings: id 301 arrives as "301".
        assertEquals(Arrays.asList("301", "302"), told);
    }

    @Test
    public void notificationOpensDemoActivityWhichSendsTheClickFeedback() throws Exception {
        // Stores a client id first so the push service is already running before the notification
        // click is handled.
        handClientId("cid-8");
        Intent click = new Intent(app, DemoActivity.class).putExtra("payload", "p").putExtra("gttask", "t1").putExtra("gtaction", "90001");
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, click).setup().get();

        // pushClick is expected to return true for an intent with payload, gttask and gtaction,
        // and false when only gttask is present.
        assertTrue(demo.pushClick(click));
        assertFalse(demo.pushClick(new Intent().putExtra("gttask", "t1")));
    }
}
