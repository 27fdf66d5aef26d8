/*
 * Tests the bridge commands that reach native services in the web containers: Alipay auth and
 * payment, the Wi-Fi list and SmartConfig broadcast, text to speech, and the keep-alive music
 * service. setUp takes one start Intent from Router for a device page, and open() replays it into
 * a given container class, so every container gets the same extras. Alipay results are queued with
 * setNextResult before the call that should see them; the calls made with nothing queued are
 * expected to fail.
 */
package com.yz.jdd.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.JsonObject;
import com.yz.jdd.service.PlayerMusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.voice.SpeechTtsManager;
import server.StubServer;
import testsupport.H5Page;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5NativeServicesTest {

    /**
     * getNearbyWIFI must ask for both permissions, and the test grants both together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private StubServer server;
    private Application app;
    /**
     * Intent that Router built in setUp; open() copies it and changes only the class.
     */
    private Intent start;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Router.startWebView(caller, "vuepages/index.html#/device");
        start = shadowOf(caller).getNextStartedActivity();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> container) {
        return Robolectric.buildActivity(container, new Intent(start).setClass(app, container)).setup();
    }

    /**
     * Arguments alternate key and value, so the count must be even; for example, result("a", "1",
     * "b", "2") gives {a=1, b=2}.
     */
    private static Map<String, String> result(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void authV2SignsOnTheServerAndAnswersAlipaysAuth() throws Exception {
        for (Class<? extends Activity> container : Arrays.asList(H5BridgeActivity.class, H5BridgeFragment.class, H5BridgeOtherActivity.class)) {
            Activity page = open(container).get();
            // Kept so the next asserts can show that authV2 makes a new sign request: the later
            // last() must be a different recording.
            StubServer.Recorded before = server.last("app/unionLogin/sign.do");
            JsonObject cancelled = H5Page.ask(page, "authV2", null).getAsJsonObject();
            assertEquals("-1", cancelled.get("code").getAsString());
            assertEquals("授权失败", cancelled.get("msg").getAsString());
            assertNotSame(before, server.last("app/unionLogin/sign.do"));
            assertEquals("POST", server.last("app/unionLogin/sign.do").method);

            // Queued for the next AuthTask call; its result string carries the auth code AC42,
            // which the page's answer must contain.
            AuthTask.setNextResult(result("resultStatus", "9000",
                    "result", "success=\"true\"&result_code=\"200\"&auth_code=\"AC42\"&user_id=\"2088\""));
            JsonObject granted = H5Page.ask(page, "authV2", null).getAsJsonObject();
            assertEquals("0", granted.get("code").getAsString());
            String answer = granted.get("resultObject").getAsString();
            assertTrue(container.getSimpleName() + " " + answer, answer.contains("AC42"));
        }
    }

    @Test
    public void tradePayAnswersAlipaysPayResult() throws Exception {
        Activity page = open(H5BridgeActivity.class).get();
        String order = "{'payType':'alipay','orderInfo':'app_id=2021&biz_content=x'}".replace('\'', '"');

        // With nothing queued, the page must get resultStatus 6001 inside resultObject.
        JsonObject unpaid = H5Page.ask(page, "tradePay", order).getAsJsonObject().getAsJsonObject("resultObject");
        assertEquals("6001", unpaid.get("resultStatus").getAsString());

        // The result field must reach the page unchanged, as a raw string inside resultObject.
        PayTask.setNextResult(result("resultStatus", "9000", "result", "{\"trade_no\":\"T1\"}", "memo", ""));
        JsonObject paid = H5Page.ask(page, "tradePay", order).getAsJsonObject();
        assertEquals("0", paid.get("code").getAsString());
        assertEquals("9000", paid.getAsJsonObject("resultObject").get("resultStatus").getAsString());
        assertEquals("{\"trade_no\":\"T1\"}", paid.getAsJsonObject("resultObject").get("result").getAsString());

        // An empty orderInfo must be refused with a message that names orderInfo.
        JsonObject empty = H5Page.ask(page, "tradePay", "{\"payType\":\"alipay\",\"orderInfo\":\"\"}").getAsJsonObject();
        assertEquals("未获取到orderInfo", empty.get("msg").getAsString());
    }

    @Test
    public void deviceWifiSetupListsNetworksBroadcastsAndOpensSettings() throws Exception {
        // Wi-Fi is switched on and one scan result is seeded before the page opens, so the list
        // has one entry.
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        ScanResult shop = new ScanResult();
        shop.SSID = "shop-5G";
        shadowOf(wifi).setScanResults(Arrays.asList(shop));
        H5BridgeActivity page = open(H5BridgeActivity.class).get();

        // The location permission is asked first; the list comes once it is granted.
        String call = H5Page.call(page, "getNearbyWIFI", null);
        assertTrue(Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(LOCATION)));
        shadowOf(app).grantPermissions(LOCATION);
        // The pending getNearbyWIFI call finishes only when the page gets the permission result,
        // so it is passed on with the same request code.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        JsonObject list = H5Page.answer(page, call).getAsJsonObject();
        // The answer lists the SSIDs alone, as a JSON array of strings.
        assertEquals("[\"shop-5G\"]", list.get("resultObject").toString());

        // content is a JSON string nested inside JSON, escaped twice, which holds the SSID and
        // password.
        H5Page.call(page, "startBroadcast", "{\"content\":\"{\\\"name\\\":\\\"shop-5G\\\",\\\"password\\\":\\\"pw123456\\\"}\"}");
        H5Page.call(page, "stopBroadcast", null);
        // The first two SmartConfig log lines must be the start and then the stop, each naming the
        // SSID.
        assertEquals("broadcast started for ssid shop-5G|broadcast stopped for ssid shop-5G",
                ShadowLog.getLogsForTag("SmartConfig").get(0).msg + "|" + ShadowLog.getLogsForTag("SmartConfig").get(1).msg);

        H5Page.call(page, "openWifi", null);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        // No network found; Wi-Fi off asks the user to turn it on.
        shadowOf(wifi).setScanResults(Arrays.asList());
        // An empty scan list answers with a message instead of an empty array.
        assertEquals("未取到wif信息", H5Page.ask(page, "getNearbyWIFI", null).getAsJsonObject().get("msg").getAsString());
        wifi.setWifiEnabled(false);
        // With Wi-Fi off, no answer is checked; a CommonDialog must be showing instead.
        H5Page.call(page, "getNearbyWIFI", null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof dialog.CommonDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void testVoiceBroadcastAnnouncesThePagesText() throws Exception {
        // READ_PHONE_STATE is granted before any container starts speech.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        for (Class<? extends Activity> container : Arrays.asList(H5BridgeActivity.class, H5BridgeFragment.class, H5BridgeOtherActivity.class)) {
            // Clears the SpeechTtsManager singleton before each container, so a new one is built
            // for that container.
            ReflectionHelpers.setStaticField(SpeechTtsManager.class, "instance", null);
            Activity page = open(container).get();
            // The text carries the container name, so the wait matches this container's speech and
            // not the speech of a container before it.
            String text = "收款8元 " + container.getSimpleName();
            H5Page.call(page, "writeLogToApp", "{\"text\":\"voice test\"}");
            H5Page.call(page, "testVoiceBroadcast", "{\"text\":\"" + text + "\"}");
            TestServer.idleUntil(() -> SpeechSynthesizer.getInstance().spokenTexts().contains(text));
        }
    }

    @Test
    public void keepAliveServicePlaysWhilePausedAndStopsOnResume() {
        ActivityController<H5BridgeActivity> page = open(H5BridgeActivity.class);
        // Clears the services started during setup, so the next started service is the one that
        // pause starts.
        shadowOf(app).clearStartedServices();
        page.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerMusicService.class.getName(), started.getComponent().getClassName());
        page.resume();
        assertEquals(PlayerMusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Every media source gets a duration of 1000 ms and no preparation delay, so the player
        // can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<PlayerMusicService> service = Robolectric.buildService(PlayerMusicService.class, started).create().startCommand(0, 1);
        // The player field is read by reflection to see whether it is looping and playing.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "player");
        assertTrue(player.isLooping() && player.isPlaying());
        service.destroy();
        // After destroy the player field must be null.
        assertNull(ReflectionHelpers.getField(service.get(), "player"));
    }
}
