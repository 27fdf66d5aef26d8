/*
 * Drives the voice-announcement settings screens end to end under Robolectric against a shared
 * stub HTTP server. Each test logs in and resets the server-side settings, then opens
 * SettingsActivity and its chooser screens, clicks views, and checks both what is shown and the
 * JSON bodies the server recorded. Every screen open and every click is followed by answered(), so
 * assertions run only after the reply has been applied. Choosers are started for a result: the
 * tests build them from the recorded start intent and hand their result back with returnResult.
 * The session id kept in SharedPrefs is shared by all requests, and the last test overwrites it to
 * force a lost session.
 */
package com.yz.jdd.module.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beikehaodian.smartshop.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yz.jdd.module.help.HelpActivity;
import com.yz.jdd.module.main.ChooseShopActivity;
import com.yz.jdd.module.main.entity.ShopListItem.ResultObjectBean.PageDataBean.ShopsBean;
import com.yz.jdd.webview.H5BridgeOtherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.util2.SharedPrefs;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.StubServer;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceSettingsTest {

    /**
     * The Robolectric application; it backs SharedPrefs both for the session id and for the local
     * voice preferences the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in login() before any request, because post() builds its URL from it.
     */
    private StubServer server;

    /**
     * The order matters: the first test pairs TYPES[i] with channels[i], so the QR type must stay
     * first and the rest must follow the button order there.
     */
    private static final String[] TYPES = {"QRCODE_VOICE", "PC_COLLECTION_VOICE", "POS_COLLECTION_VOICE",
            "SMART_BOX_COLLECTION_VOICE", "MKL_COLLECTION_VOICE", "BOX_COLLECTION_VOICE", "OPEN_COLLECTION_VOICE"};

    /**
     * Blocking JSON POST. The sessionId header is read from SharedPrefs at call time, so every
     * request made after login() stores the id carries the new session.
     */
    private JsonObject post(String path, String json) throws Exception {
        // execute() runs synchronously and string() reads the whole body, so the answer is
        // complete before it is parsed.
        String answer = new OkHttpClient().newCall(new Request.Builder().url(server.url() + path)
                .header("sessionId", SharedPrefs.getString(app, "sessionId"))
                .post(RequestBody.create(MediaType.get("application/json"), json)).build()).execute().body().string();
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    /** A password login of the seed account, whose voice settings are then reset: no shop, all off. */
    @Before
    public void login() throws Exception {
        server = TestServer.get();
        // The session id is taken from resultObject.sessionId in the login answer; a different
        // answer shape fails here with an exception.
        JsonObject user = post("app/user/login.do", "{\"account\":\"wangxm\",\"password\":\"abc12345\"}");
        SharedPrefs.putString(app, "sessionId", user.getAsJsonObject("resultObject").get("sessionId").getAsString());
        // Resets to no announced shop, no cancel reminder, and every channel closed with an empty
        // code list. The tests rely on this: "please set the shop first" toasts, the "不限制" label,
        // and switches that start off.
        post("newapp/setting/appVoiceShopListSet.do", "{\"shopList\":[]}");
        post("newapp/setting/cancelOrderSetting.do", "{\"status\":\"0\"}");
        for (String type : TYPES) {
            post("newapp/setting/userSwitchSetting.do", "{\"switchType\":\"" + type + "\",\"switchSet\":\"CLOSED\"}");
            post("newapp/setting/switchLimitationSetting.do", "{\"switchType\":\"" + type + "\",\"codeList\":[]}");
        }
    }

    /** Idles until the screen's loading dialog is gone: the server has answered. */
    private static void answered() throws InterruptedException {
        // A null dialog also counts as answered, so a screen that never shows a loading dialog
        // does not block. An earlier dialog that was dismissed counts too.
        TestServer.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // setup() runs create, start and resume, where the screen sends its loading request.
        // answered() then waits for that reply.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        answered();
        return activity;
    }

    /**
     * A click may send a request, so the helper always waits afterwards; clicks that send nothing
     * return at once.
     */
    private static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        answered();
    }

    /**
     * The view must be a CompoundButton, otherwise this throws ClassCastException.
     */
    private static boolean on(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The announced shop: the shop chooser answers 2002 with the shop. */
    private static void chooseShop(Activity settings, String id, String name) throws InterruptedException {
        // The chooser must be started with isSettingsActivity set. The shop is then handed
        // straight to selectedShop_SetActivity rather than picked from a list, and that call has
        // to finish the chooser, because returnResult asserts isFinishing.
        click(settings, R.id.text_select_shop);
        ShadowActivity.IntentForResult choose = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ChooseShopActivity.class.getName(), choose.intent.getComponent().getClassName());
        assertTrue(choose.intent.getBooleanExtra("isSettingsActivity", false));
        ChooseShopActivity chooser = Robolectric.buildActivity(ChooseShopActivity.class, choose.intent).setup().get();
        ShopsBean shop = new ShopsBean();
        shop.setShopId(id);
        shop.setShopName(name);
        chooser.selectedShop_SetActivity(shop);
        returnResult(settings, choose, chooser);
    }

    /** The settings screen with its shop set and one channel open (server starts with all closed). */
    private static Activity settingsWithChannel(int button) throws InterruptedException {
        // Shop 1001 is used because the chooser tests assert that the code and device queries
        // carry ["1001"].
        Activity settings = open(SettingsActivity.class, null);
        chooseShop(settings, "1001", "好店·人民广场店");
        click(settings, button);
        return settings;
    }

    /** Opens a chooser from a settings row; the chooser screen comes back with its list loaded. */
    private static <T extends Activity> T chooser(Activity settings, int row, Class<T> screen, ShadowActivity.IntentForResult[] started)
            throws InterruptedException {
        // started is a one-slot out parameter: the method returns the chooser screen, and the
        // caller still needs the start record later for returnResult.
        click(settings, row);
        started[0] = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started[0].intent.getComponent().getClassName());
        // Both the code chooser and the device chooser are started with request code 2004.
        assertEquals(2004, started[0].requestCode);
        return open(screen, started[0].intent);
    }

    private static View row(Activity a, int list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would end in a NullPointerException here.
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, ShadowActivity.IntentForResult started, Activity done) throws InterruptedException {
        // A screen that has not finished itself has set no final result, so the test stops here
        // instead of delivering a half-done result.
        assertTrue(done.isFinishing());
        // Delivers the recorded intent, code and data to the settings screen's result handling.
        // answered() then waits, because handling the result may send a request.
        shadowOf(from).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        answered();
    }

    @Test
    public void voiceSettingsAreLoadedChangedOnTheServerAndStoredLocally() throws Exception {
        Activity settings = open(SettingsActivity.class, null);
        assertEquals("设置门店", text(settings, R.id.text_select_shop));
        assertFalse(on(settings, R.id.switch_code_pay));
        // Counting the recorded requests lets the test prove that the refused click sent nothing.
        int asked = server.requests().size();
        click(settings, R.id.btn_code_pay);
        assertEquals("请先设置播报门店", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requests().size());

        // The announced shop: the shop chooser answers 2002 with the shop, which the server keeps.
        chooseShop(settings, "1002", "好店·徐家汇店");
        // server.last returns the most recent request to that path, so only the save caused by
        // this choice is checked.
        assertEquals("1002", server.last("newapp/setting/appVoiceShopListSet.do").json()
                .getAsJsonArray("shopList").get(0).getAsJsonObject().get("shopId").getAsString());
        assertEquals("好店·徐家汇店", text(settings, R.id.text_select_shop));

        // Each channel: the overlay button asks the server, the switch shows what it keeps.
        int[][] channels = {{R.id.btn_code_pay, R.id.switch_code_pay}, {R.id.btn_exe_pay, R.id.switch_exe_pay},
                {R.id.btn_pos_pay, R.id.switch_pos_pay}, {R.id.btn_box_pay, R.id.switch_box_pay},
                {R.id.btn_mkl_pay, R.id.switch_mkl_pay}, {R.id.btn_kxh_pay, R.id.switch_kxh_pay},
                {R.id.btn_open_platform, R.id.switch_open_platform}};
        // Opening each channel in turn also leaves the QR channel open, which the cancel reminder
        // below requires.
        for (int i = 0; i < channels.length; i++) {
            click(settings, channels[i][0]);
            StubServer.Recorded sent = server.last("newapp/setting/userSwitchSetting.do");
            assertEquals(TYPES[i], sent.json().get("switchType").getAsString());
            assertEquals("OPEN", sent.json().get("switchSet").getAsString());
            assertTrue(on(settings, channels[i][1]));
        }
        click(settings, R.id.layout_cancel_order);
        // The reminder is accepted because the QR channel was opened in the first pass of the
        // loop.
        assertEquals("1", server.last("newapp/setting/cancelOrderSetting.do").json().get("status").getAsString());

        // A new screen shows what the server keeps.
        settings = open(SettingsActivity.class, null);
        assertEquals("好店·徐家汇店", text(settings, R.id.text_select_shop));
        for (int[] channel : channels) {
            assertTrue(on(settings, channel[1]));
        }
        assertTrue(on(settings, R.id.switch_cancel_order));

        // The local switches and the speed go to the settings.
        assertTrue(on(settings, R.id.switch_local_receivables));
        settings.findViewById(R.id.switch_local_receivables).performClick();
        settings.findViewById(R.id.switch_combine_order).performClick();
        settings.findViewById(R.id.switch_order_cancel_amount).performClick();
        assertFalse(SharedPrefs.getBoolean2(app, "boolean_local_receivables", true));
        assertTrue(SharedPrefs.getBoolean(app, "boolean_combine_order"));
        assertTrue(SharedPrefs.getBoolean(app, "boolean_order_cancel_amount"));
        SeekBar speed = settings.findViewById(R.id.seekbar_voice_speed);
        // The speed is stored only when tracking stops, so the test drives start, move and stop
        // through the bar's own listener.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(speed).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(speed);
        speed.setProgress(60);
        drag.onStopTrackingTouch(speed);
        // Worked example: progress 60 is stored as level 1 and the bar snaps back to 50. The last
        // test shows level 2 restoring to 100, so the levels sit 50 apart.
        assertEquals(1, SharedPrefs.getInt2(app, "int_voice_speed", 0));
        assertEquals(50, speed.getProgress());

        // Test voice plays the bundled sample.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of whichever player the click creates, so its state can be checked
        // after the click.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        // Gives any data source a 1000 ms duration and no preparation delay, so the shadow player
        // can reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(settings, R.id.test_voice);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        click(settings, R.id.help_voice);
        assertEquals(HelpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.question);
        Intent faq = shadowOf(settings).getNextStartedActivity();
        assertEquals(H5BridgeOtherActivity.class.getName(), faq.getComponent().getClassName());
        // Only the prefix of the FAQ URL is checked; anything after it may vary.
        assertTrue(faq.getStringExtra("h5_web_url").startsWith("http://h5.example/index.html#/commonProblemJD"));
    }

    @Test
    public void chosenQrCodesAreSavedAsTheQrCodeLimitation() throws Exception {
        // The QR channel must be open: the last test shows that the code-selection row is hidden
        // while it is closed.
        Activity settings = settingsWithChannel(R.id.btn_code_pay);
        assertEquals("不限制", text(settings, R.id.text_select_code));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        SelectCodeActivity codes = chooser(settings, R.id.text_select_code, SelectCodeActivity.class, started);
        // The code query is scoped to the announced shop that settingsWithChannel chose.
        assertEquals("[\"1001\"]", server.last("newapp/code/queryQrCodesByShopIdList.do").json().get("shopIdList").toString());
        assertEquals("好店·人民广场店", text(codes, R.id.shop_name));
        View first = row(codes, R.id.code_list, 0);
        assertEquals("[基础码] 前台收款码", ((TextView) first.findViewById(R.id.select_code_name)).getText().toString());
        assertEquals("码ID:Q1001", ((TextView) first.findViewById(R.id.select_code_id)).getText().toString());
        assertEquals("收银员:王小明", ((TextView) first.findViewById(R.id.select_code_cashier)).getText().toString());
        // Each row click toggles that code, and the confirm label counts the chosen codes.
        first.performClick();
        row(codes, R.id.code_list, 1).performClick();
        assertEquals("确定(2)", text(codes, R.id.confirm_code));
        click(codes, R.id.confirm_code);
        StubServer.Recorded saved = server.last("newapp/setting/switchLimitationSetting.do");
        assertEquals("QRCODE_VOICE", saved.json().get("switchType").getAsString());
        // The saved list follows list order: Q1001 comes from row 0 and Q1002 from row 1.
        assertEquals("[\"Q1001\",\"Q1002\"]", saved.json().get("codeList").toString());
        returnResult(settings, started[0], codes);
        assertEquals("已选择2个", text(settings, R.id.text_select_code));

        // Opened again, the saved codes are chosen; unchoosing one saves the other.
        codes = chooser(settings, R.id.text_select_code, SelectCodeActivity.class, started);
        assertEquals("确定(2)", text(codes, R.id.confirm_code));
        assertTrue(((CompoundButton) row(codes, R.id.code_list, 1).findViewById(R.id.select_code_check)).isChecked());
        // Unchoosing row 0 leaves only Q1002, which replaces the whole saved list.
        row(codes, R.id.code_list, 0).performClick();
        click(codes, R.id.confirm_code);
        assertEquals("[\"Q1002\"]", server.last("newapp/setting/switchLimitationSetting.do").json().get("codeList").toString());
        returnResult(settings, started[0], codes);
        assertEquals("已选择1个", text(settings, R.id.text_select_code));
    }

    @Test
    public void chosenDevicesAreSavedAsTheirChannelsLimitation() throws Exception {
        Activity settings = settingsWithChannel(R.id.btn_pos_pay);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The POS row opens the same device chooser that the box row uses; the channel decides the
        // deviceType sent in the query.
        SelectDeviceActivity devices = chooser(settings, R.id.text_select_posSn, SelectDeviceActivity.class, started);
        StubServer.Recorded query = server.last("newapp/machineTool/deviceQuery.do");
        assertEquals("POS", query.json().get("deviceType").getAsString());
        assertEquals("[\"1001\"]", query.json().get("shopIdList").toString());
        // Row 0 is a shop header, so the first device sits at position 1.
        assertEquals("好店·人民广场店", ((TextView) row(devices, R.id.recy_device_list, 0).findViewById(R.id.tv_shop_name)).getText().toString());
        View pos = row(devices, R.id.recy_device_list, 1);
        assertEquals("金员宝智能POS", ((TextView) pos.findViewById(R.id.select_device_name)).getText().toString());
        assertEquals("设备SN:JYB0001", ((TextView) pos.findViewById(R.id.select_device_SN)).getText().toString());
        pos.performClick();
        assertEquals("确定(1)", text(devices, R.id.btn_ok));
        click(devices, R.id.btn_ok);
        StubServer.Recorded saved = server.last("newapp/setting/switchLimitationSetting.do");
        assertEquals("POS_COLLECTION_VOICE", saved.json().get("switchType").getAsString());
        assertEquals("[\"JYB0001\"]", saved.json().get("codeList").toString());
        returnResult(settings, started[0], devices);
        assertEquals("已选择1个", text(settings, R.id.text_select_posSn));

        // A shop without devices of the kind shows the empty view and nothing to confirm.
        click(settings, R.id.btn_box_pay);
        devices = chooser(settings, R.id.text_select_boxSn, SelectDeviceActivity.class, started);
        assertEquals("SMART_BOX", server.last("newapp/machineTool/deviceQuery.do").json().get("deviceType").getAsString());
        assertEquals(View.VISIBLE, devices.findViewById(R.id.iv_no_data).getVisibility());
        // With no devices listed, the confirm button is hidden rather than shown with a count of
        // 0.
        assertEquals(View.GONE, devices.findViewById(R.id.btn_ok).getVisibility());
    }

    @Test
    public void theReminderNeedsTheQrChannelTheSpeedIsRestoredAndALostSessionLeadsToLogin() throws Exception {
        // Stored level 2 is shown as progress 100 when the screen opens.
        SharedPrefs.putInt(app, "int_voice_speed", 2);
        Activity settings = open(SettingsActivity.class, null);
        assertEquals(100, ((SeekBar) settings.findViewById(R.id.seekbar_voice_speed)).getProgress());
        // The cancel reminder is refused while the QR channel is closed, and the unchanged count
        // shows that no request was sent.
        int asked = server.requests().size();
        click(settings, R.id.layout_cancel_order);
        assertEquals("请先开启收款码播报收款开关", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requests().size());

        // Turned on with the QR channel open, the reminder can still be turned off once it is closed.
        chooseShop(settings, "1001", "好店·人民广场店");
        click(settings, R.id.btn_code_pay);
        click(settings, R.id.layout_cancel_order);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_order_cancel_amount).getVisibility());
        // Closing the QR channel hides its code row but leaves the reminder on, so that state is
        // reachable.
        click(settings, R.id.btn_code_pay);
        assertFalse(on(settings, R.id.switch_code_pay));
        assertEquals(View.GONE, settings.findViewById(R.id.text_select_code).getVisibility());
        // Turning the reminder off is allowed even though the QR channel is now closed.
        click(settings, R.id.layout_cancel_order);
        assertEquals("0", server.last("newapp/setting/cancelOrderSetting.do").json().get("status").getAsString());
        assertFalse(on(settings, R.id.switch_cancel_order));
        assertEquals(View.GONE, settings.findViewById(R.id.layout_order_cancel_amount).getVisibility());

        // The server does not know this session. Opening the screen leads to the login screen, and
        // that start is recorded on the application, not on the settings activity.
        SharedPrefs.putString(app, "sessionId", "expired");
        open(SettingsActivity.class, null);
        assertEquals("com.yz.jdd.module.login.view.LoginActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
