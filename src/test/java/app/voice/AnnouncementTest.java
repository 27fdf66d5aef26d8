/*
 * Drives the speech manager and the sound players through their singletons under Robolectric.
 * Orders go in through addOrder, and the speech thread speaks them through the shared synthesizer,
 * which records the texts. For each utterance it starts CallBackService with a report list, and
 * spokenAndReported waits for both. The tests cover order and priority, combined and cancelled
 * texts, a failed utterance, repeated prompt sounds and asset playback.
 */
package app.voice;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.beikehaodian.smartshop.R;
import com.com.yunzong.rainbowbridge.CallBackService;
import com.com.yunzong.rainbowbridge.network.BridgeObservable;
import com.com.yunzong.rainbowbridge.network.Bridge_RetrofitUtils;
import com.com.yunzong.rainbowbridge.network.Request_CallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util2.SharedPrefs;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    /**
     * Shared by all tests, as are the synthesizer and the two sound singletons, which is why setUp
     * and the sound test reset parts of them.
     */
    private Application app;
    private SpeechTtsManager tts;
    /**
     * Number of texts the synthesizer had already recorded from earlier tests, so that only this
     * test's texts are returned.
     */
    private int spokenBefore;
    /**
     * Collects CallBackService start intents across calls to spokenAndReported, so index i is the
     * test's i-th report.
     */
    private final List<Intent> reports = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singleton's speech thread ended with the previous test's looper reset.
        ReflectionHelpers.setStaticField(SpeechTtsManager.class, "instance", null);
        // A fresh instance starts a new speech thread on the current looper.
        tts = SpeechTtsManager.getInstance(app);
        spokenBefore = SpeechSynthesizer.getInstance().spokenTexts().size();
    }

    /**
     * Only id, title, amount and ticket vary. Channel and achieved time are fixed so that no other
     * field changes what is spoken.
     */
    static OrderInfo order(String id, String title, String amount, String ticket) {
        OrderInfo order = new OrderInfo();
        order.setOrderId(id);
        order.setTitle(title);
        order.setAmount(amount);
        order.setTicketCode(ticket);
        order.setFirstChannel(1);
        order.setAchievedTime(1000L);
        return order;
    }

    /** Waits until the speech thread took the orders, then until n texts were spoken and reported. */
    private List<String> spokenAndReported(int n) throws Exception {
        // A runnable posted to the speech handler runs only after the addOrder messages posted
        // before it, so the latch proves the orders were taken.
        CountDownLatch queued = new CountDownLatch(1);
        ((Handler) ReflectionHelpers.getField(tts, "handler")).post(queued::countDown);
        queued.await(5, TimeUnit.SECONDS);
        TestServer.idleUntil(() -> {
            // Drains every started service on each poll and keeps only the CallBackService starts.
            // Other services are dropped.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(CallBackService.class.getName())) {
                    reports.add(i);
                }
            }
            return reports.size() >= n;
        });
        List<String> spoken = SpeechSynthesizer.getInstance().spokenTexts();
        // The texts spoken since setUp, in order.
        return spoken.subList(spokenBefore, spoken.size());
    }

    @SuppressWarnings("unchecked")
    private String reportedIds(int i) {
        StringBuilder ids = new StringBuilder();
        // Each report carries its batch under speechCallbackList. The ids are joined with commas,
        // so a combined utterance reads as "23,24".
        for (Request_CallBack r : (List<Request_CallBack>) reports.get(i).getSerializableExtra("speechCallbackList")) {
            ids.append(ids.length() > 0 ? "," : "").append((String) ReflectionHelpers.getField(r, "orderId"));
            // Every entry in a report must have broadcastResult 2.
            assertEquals(2, (int) ReflectionHelpers.getField(r, "broadcastResult"));
        }
        return ids.toString();
    }

    @Test
    public void queuedOrdersAreSpokenOneByOneEachReportedAndThePostedReport() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        tts.addOrder(order("11", "收款1元", "1", "一元"), SpeechTtsManager.SpeakPriority.QUEUED);
        tts.addOrder(order("12", "收款2元", "2", "二元"), SpeechTtsManager.SpeakPriority.QUEUED);
        // Order 11 is already taken when 13 arrives with IMMEDIATELY, so 13 goes ahead of the
        // still-queued 12 but not ahead of 11.
        tts.addOrder(order("13", "收款3元", "3", "三元"), SpeechTtsManager.SpeakPriority.IMMEDIATELY);

        assertEquals(Arrays.asList("收款1元", "收款3元", "收款2元"), spokenAndReported(3));
        assertEquals("11 13 12", reportedIds(0) + " " + reportedIds(1) + " " + reportedIds(2));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // CallBackService posts the list with the bridge client; here nothing leaves the machine:
        // an interceptor keeps the request and answers it.
        List<String> sent = new CopyOnWriteArrayList<>();
        // The interceptor records the URL and body of each request and answers it with a success
        // JSON, so no network call is made.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            sent.add(chain.request().url() + " " + body.readUtf8());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json"), "{\"code\":\"1\",\"success\":true}")).build();
        }).build();
        // Replacing the static API object makes CallBackService use this client.
        ReflectionHelpers.setStaticField(Bridge_RetrofitUtils.class, "apiObservable", new Retrofit.Builder()
                .baseUrl("http://rb.example/").client(client).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(BridgeObservable.class));
        // Starting the service with the first report intent must post order 11 with
        // broadcastResult 2 to the batch callback path.
        Robolectric.buildService(CallBackService.class, reports.get(0)).create().startCommand(0, 1);
        TestServer.idleUntil(() -> !sent.isEmpty());
        assertTrue(sent.get(0), sent.get(0).matches("http://rb.example/boss/push/batchCallBack.do \\[\\{\"orderId\":\"11\",\"broadcastResult\":2,.*"));
    }

    @Test
    public void combinedOrdersAndTheCancelledAmountRule() throws Exception {
        // With orders combined, the paid orders that wait together are spoken as one text that
        // joins their tickets. With the cancel-amount flag on, the cancelled text gets its ticket
        // appended.
        SharedPrefs.putBoolean(app, "boolean_combine_order", true);
        SharedPrefs.putBoolean(app, "boolean_order_cancel_amount", true);
        tts.addOrder(order("21", "收款1元", "1", "一元"), SpeechTtsManager.SpeakPriority.QUEUED);
        tts.addOrder(order("22", "订单已取消", "0", "二元"), SpeechTtsManager.SpeakPriority.QUEUED);
        tts.addOrder(order("23", "收款3元", "3", "三元"), SpeechTtsManager.SpeakPriority.QUEUED);
        tts.addOrder(order("24", "收款4元", "4", "四元"), SpeechTtsManager.SpeakPriority.QUEUED);

        // The first is spoken alone; then the paid ones together; the cancelled one last, with its amount.
        assertEquals(Arrays.asList("星河小铺收款,一元", "星河小铺收款,三元,四元", "订单已取消二元"), spokenAndReported(3));
        assertEquals("21 23,24 22", reportedIds(0) + " " + reportedIds(1) + " " + reportedIds(2));

        SharedPrefs.putBoolean(app, "boolean_combine_order", false);
        SharedPrefs.putBoolean(app, "boolean_order_cancel_amount", false);
        tts.addOrder(order("25", "订单已取消", "0", "五元"), SpeechTtsManager.SpeakPriority.QUEUED);
        // With both flags off, a cancelled order is spoken as its title alone and reported by
        // itself as the fourth report.
        assertEquals("订单已取消", spokenAndReported(4).get(3));
        assertEquals("25", reportedIds(3));
    }

    @Test
    public void anUtteranceThatFailsGivesBackTheVolumeAndTheNextOrderIsSpoken() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        tts.addOrder(order("31", "收款1元", "1", "一元"), SpeechTtsManager.SpeakPriority.QUEUED);
        CountDownLatch taken = new CountDownLatch(1);
        ((Handler) ReflectionHelpers.getField(tts, "handler")).post(taken::countDown);
        // The speech thread has now taken order 31, so the callbacks below act on the current
        // utterance.
        taken.await(5, TimeUnit.SECONDS);
        // The online engine starts the synthesis, then fails (no network) instead of finishing.
        SpeechSynthesizer.getInstance().stop();
        // These are the engine callbacks called directly, in the order the engine would call them:
        // start, then error in place of finish.
        tts.onSynthesizeStart("31");
        SpeechError error = new SpeechError();
        error.description = "network error";
        tts.onError("31", error);
        // The error path also restores the volume.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        tts.addOrder(order("32", "收款2元", "2", "二元"), SpeechTtsManager.SpeakPriority.QUEUED);
        // The synthesizer recorded 31's text when it was asked to speak. The first report after
        // that is 32's, so the failed 31 gives none before it.
        assertEquals(Arrays.asList("收款1元", "收款2元"), spokenAndReported(1));
        assertEquals("32", reportedIds(0));
    }

    @Test
    public void repeatedPromptPlaysThePinnedSoundNTimes() {
        // A one-element array so the provider lambda can increment it.
        int[] plays = {0};
        Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.pay_scan_prompt);
        DataSource prompt = DataSource.toDataSource(app, uri);
        // Each clip played is one data source set on the player; the shadow does not decode.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Counts only the prompt clip, and gives every clip a 100 ms duration.
            plays[0] += source.equals(prompt) ? 1 : 0;
            return new MediaInfo(100, 0);
        });

        SoundQueue queue = SoundQueue.getInstance(app);
        // The singleton may keep a clip whose pause ended with an earlier test's looper.
        ((List<?>) ReflectionHelpers.getField(queue, "queue")).clear();
        // The counts "0" and "x" add no plays: the total reaches 3, and all 3 come from "3".
        queue.enqueueRepeated(17, "0");
        queue.enqueueRepeated(17, "x");
        queue.enqueueRepeated(17, "3");
        // The half-second pause after each clip (100 ms) runs on the looper, which stays free.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Three plays need 100 + 500 + 100 + 500 + 100 = 1300 ms, so after 300 ms only the first
        // has played.
        assertEquals(1, plays[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, plays[0]);
    }

    @Test
    public void assetTonePlaysAndReportsStartAndCompletion() {
        // Every asset opens as a 100 ms clip, which completes once the looper is idled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
        List<String> events = new ArrayList<>();
        AssetAudioPlayer.PlaybackCallback callback = new AssetAudioPlayer.PlaybackCallback() {
            public void onStart() {
                events.add("start");
            }

            public void onComplete() {
                events.add("complete");
            }

            public void onError(Exception e) {
                events.add("error");
            }
        };
        AssetAudioPlayer.play(app, "100yuan.mp3", callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A missing asset reports an error at once, without any idling, so the list reads start,
        // complete, error.
        AssetAudioPlayer.play(app, "missing.mp3", callback);
        assertEquals(Arrays.asList("start", "complete", "error"), events);
    }
}
