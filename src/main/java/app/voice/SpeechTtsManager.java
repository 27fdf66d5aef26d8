/*
 * Announces incoming orders through an online speech synthesizer, one utterance at a time. A
 * dedicated HandlerThread does the work: the constructor posts message 1 to set up the
 * synthesizer, and addOrder posts onto the same looper, so orders are queued only after that setup
 * has run. speakNextOrder builds either one combined text from the eligible pending orders or the
 * text of the first pending order, and keeps one playback report per spoken order. The listener
 * methods raise the music stream to maximum when synthesis starts, restore the saved volume when
 * speech ends or fails, send the reports to CallBackService and pull the next order.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.com.yunzong.rainbowbridge.CallBackService;
import com.com.yunzong.rainbowbridge.network.Request_CallBack;
import com.yz.jdd.base.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util2.Logger;
import app.util2.SharedPrefs;

/**
 * 自己单独封装的TTS实现类， 单例模式
 */

public class SpeechTtsManager implements SpeechSynthesizerListener {
    /**
     * Created lazily by getInstance; release sets it back to null.
     */
    private static SpeechTtsManager instance;
    private HandlerThread workerThread;
    private Context context;
    private SpeechSynthesizer synthesizer;
    protected String appId;
    protected String apiKey;
    protected String secretKey;
    private Handler handler;
    /**
     * While true, speakNextOrder does nothing; onSpeechFinish and onError clear it.
     */
    private boolean speaking = false;
    /**
     * Orders not yet spoken; IMMEDIATELY orders go to index 0.
     */
    private List<OrderInfo> pendingOrders = new ArrayList<>();
    /**
     * Orders picked for the last combined announcement, which are removed from pendingOrders as a
     * group.
     */
    List<OrderInfo> combinedOrders = new ArrayList<>();
    /**
     * Reports for the utterance now being spoken; replaced each time speakNextOrder goes ahead and
     * sent when speech finishes.
     */
    private List<Request_CallBack> callbacks = new ArrayList<>();
    AudioManager audioManager;
    /**
     * Music stream volume read in onSynthesizeStart and put back after the utterance.
     */
    int savedVolume;

    /**
     * Setup does not happen here: it runs later on the worker thread when message 1 is handled.
     */
    private SpeechTtsManager(Context context) {
        this.context = context;
        initHandler();
        sendWhat(1);
    }

    /**
     * Non-zero codes are only logged; the caller still gets the code back.
     */
    private void checkError(int errorCode, String methodName) {
        if (errorCode != 0) {
            Logger.logInfo("=== error code :" + errorCode + " method:" + methodName);
        }
    }

    /**
     * Runs on the worker thread for message 2; clearing instance lets the next getInstance build a
     * new manager and thread.
     */
    private void release() {
        if (synthesizer != null) {
            synthesizer.stop();
            synthesizer.release();
            synthesizer = null;
        }
        instance = null;
    }

    /**
     * Only the context of the first call is kept.
     */
    public static SpeechTtsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechTtsManager(context);
        }
        return instance;
    }

    /**
     * Credentials and voice parameters must be set before initTts. A non-zero initTts code returns
     * false, and the caller only logs it.
     */
    private boolean initSynthesizer(Context context) {
        Logger.logDebug("=== TTS start init");
        // 获取语音合成的授权信息：AppID、ApiKey、SecretKey
        appId = TtsConfig.getInstance(context).getAppId();
        apiKey = TtsConfig.getInstance(context).getApiKey();
        secretKey = TtsConfig.getInstance(context).getSecretKey();
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(this);
        synthesizer.setAppId(appId);
        synthesizer.setApiKey(apiKey, secretKey);
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0"); // 设置发音人
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "15"); // 音量
        int speedIndex = SharedPrefs.getInt2(context, "int_voice_speed", 0);
        // Speed grows by 5 per stored index: index 0 gives 5, 1 gives 10 and 2 gives 15. speakText
        // later overrides it for each utterance.
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(5 + 5 * speedIndex)); // 语速
        synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5"); // 音调
        // 初始化 完成后才能进行下一步
        int initResult = synthesizer.initTts(TtsMode.ONLINE);
        if (initResult != 0) {
            Log.e("SpeechTTS", "[error] initTts 初始化失败 + errorCode：" + initResult);
            return false;
        }
        return true;
    }

    private void initHandler() {
        workerThread = new HandlerThread("Speech-Thread");
        // 此方法必须在new Handler()之前调用
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (initSynthesizer(context)) {
                            Logger.logInfo("=== 初始化成功");
                        } else {
                            Logger.logInfo("=== 初始化失败");
                        }
                        break;
                    case 2:
                        release();
                        // Below API 18 the looper is quit here; from API 18 on, the thread keeps
                        // running.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            getLooper().quit();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Messages are handled on the worker looper in the order they are sent.
     */
    private void sendWhat(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
    }

    private void logError(String msg) {
        log(msg, true);
    }

    private void logInfo(String msg) {
        log(msg, false);
    }

    /**
     * Called from onSynthesizeDataArrived; it only logs, and the audio bytes are not used.
     */
    public void logProgress(String utteranceId, byte[] speech, int progress) {
        Log.i("SpeechTTS", "合成进度回调, progress：" + progress + ";序列号:" + utteranceId);
    }

    /**
     * Speed is read again on every call: index 0, 1 and 2 give 5, 6 and 7, and any other index
     * keeps the previous speed. speaking becomes true only when speak returns 0, so a rejected
     * text leaves the queue free; -1 means no synthesizer.
     */
    private int speakText(String text) {
        int index = SharedPrefs.getInt2(MyApplication.application, "int_voice_speed", 0);
        switch (index) {
            case 0: {
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
            }
            break;
            case 1: {
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "6"); // 语速
            }
            break;
            case 2: {
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "7"); // 语速
            }
        }
        if (synthesizer == null) {
            Log.e("SpeechTTS", "=== [ERROR]初始化失败");
            return -1;
        }
        int result = synthesizer.speak(text);
        speaking = result == 0;
        checkError(result, "speak");
        return result;
    }

    protected void log(String message, boolean isError) {
        if (isError) {
            Log.e("SpeechTTS", message);
        } else {
            Log.i("SpeechTTS", message);
        }
    }

    /**
     * Queues an order for announcement on the speech thread, so it comes after the engine's
     * initialisation: IMMEDIATELY puts it first, QUEUED after the others.
     */
    public void addOrder(OrderInfo order, SpeakPriority speakPriority) {
        // Runs on the worker thread and takes the same lock as speakNextOrder, so queue changes
        // and the choice of the next order don't interleave.
        handler.post(() -> {
            synchronized (this) {
                if (speakPriority == SpeakPriority.IMMEDIATELY) {
                    // With [A, B] pending, an IMMEDIATELY order C gives [C, A, B], and a QUEUED
                    // one gives [A, B, C].
                    pendingOrders.add(0, order);
                } else {
                    pendingOrders.add(order);
                }
                speakNextOrder();
            }
        });
    }

    public enum SpeakPriority {
        QUEUED,
        IMMEDIATELY,
    }

    private synchronized void speakNextOrder() {
        // Only one utterance is in flight; speakText sets speaking once the engine took the text
        // and onSpeechFinish clears it and pulls the next order.
        if (speaking || pendingOrders.isEmpty()) {
            return;
        }
        // Settings are read on every announcement, so a change to the combine flag applies from
        // the next order.
        String guid = SharedPrefs.getString(MyApplication.application, "STRING_GUID");
        boolean isCombine = SharedPrefs.getBoolean(MyApplication.application, "boolean_combine_order");
        ConnectivityManager manager = (ConnectivityManager) MyApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        String currentNetwork = "";
        // With no connected network, the report carries an empty network type.
        if (networkInfo != null && networkInfo.isConnected()) {
            currentNetwork = networkInfo.getTypeName();
        }

        callbacks = new ArrayList();
        StringBuilder sb = new StringBuilder();
        if (isCombine) {
            combinedOrders = new ArrayList<OrderInfo>();
            for (OrderInfo order : pendingOrders) {
                // Orders with no id or an amount of "0" stay out of the combined text and remain
                // pending. For example, pending [A(id, 12), B(no id), C(id, "0")] combines only A,
                // and B and C are spoken later one at a time.
                if (TextUtils.isEmpty(order.getOrderId()) || "0".equals(order.getAmount())) {
                    continue;
                }
                combinedOrders.add(order);
                Request_CallBack request = new Request_CallBack();
                request.setOrderId(order.getOrderId());
                request.setGuid(guid);
                request.setNetworkType(currentNetwork);
                request.setFirstChannel(order.getFirstChannel());
                request.setAchievedTime("" + order.getAchievedTime());
                // Each report gets its own begin time; onSpeechFinish subtracts it to get the
                // broadcast duration.
                long currentTime = System.currentTimeMillis();
                request.setBeginPlayTime("" + currentTime);
                request.setBeginPlayTimeLong(currentTime);
                callbacks.add(request);
                // Each ticket code gets a leading comma, so the text reads prefix,code1,code2.
                sb.append("," + order.getTicketCode());
            }
        }
        // When combining finds nothing eligible, the single-order path below runs instead.
        if (isCombine && !combinedOrders.isEmpty()) {
            String text = "星河小铺收款" + sb.toString();
            speakText(text);
            // The combined orders leave the queue whatever speakText returned.
            pendingOrders.removeAll(combinedOrders);
        } else {
            // The first order is removed whether or not it has an id; only orders with an id get a
            // report.
            OrderInfo order = pendingOrders.remove(0);
            if (order != null && !TextUtils.isEmpty(order.getOrderId())) {
                Request_CallBack request = new Request_CallBack();
                request.setOrderId(order.getOrderId());
                request.setGuid(guid);
                request.setNetworkType(currentNetwork);
                request.setFirstChannel(order.getFirstChannel());
                request.setAchievedTime("" + order.getAchievedTime());
                long currentTime = System.currentTimeMillis();
                request.setBeginPlayTime("" + currentTime);
                request.setBeginPlayTimeLong(currentTime);
                callbacks.add(request);
            }

            boolean isNeedCancelAmount = SharedPrefs.getBoolean(MyApplication.application, "boolean_order_cancel_amount");
            // When the cancel setting is on, an order with amount "0" has its ticket code spoken
            // after the title; otherwise only the title is spoken.
            if ("0".equals(order.getAmount()) && isNeedCancelAmount) {
                String text = order.getTitle() + order.getTicketCode();
                speakText(text);
            } else {
                speakText(order.getTitle());
            }
        }
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        logError("错误发生：" + speechError.description + "，错误编码：" + speechError.code
                + "，序列号:" + utteranceId);
        // As at the end of an utterance: the saved volume comes back and the next order is spoken.
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        // No reports are sent on error; callbacks stays as it is until the next speakNextOrder
        // replaces it.
        speaking = false;
        if (pendingOrders.size() > 0) {
            speakNextOrder();
        }
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        logInfo("播放结束回调, 序列号:" + utteranceId);
        // Relies on onSynthesizeStart having set audioManager and savedVolume earlier.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        try {
            if (callbacks != null && callbacks.size() > 0) {
                // 播放结束，单个或批量回调
                for (Request_CallBack request : callbacks) {
                    // Every report of the utterance gets result 2 and the time since its begin: a
                    // begin of 1000 and a current time of 4200 give a broadcast time of 3200. The
                    // whole list then goes to the service in one intent.
                    request.setBroadcastResult(2);
                    long currentTime = System.currentTimeMillis();
                    request.setBroadcastTime("" + (currentTime - request.getBeginPlayTimeLong()));
                    request.setEndPlayTime("" + currentTime);
                }
                Intent intent = new Intent(MyApplication.application, CallBackService.class);
                intent.putExtra("speechCallbackList", (Serializable) callbacks);
                MyApplication.application.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // speaking must be cleared before speakNextOrder, or it would return without speaking the
        // next order.
        speaking = false;
        if (pendingOrders.size() > 0) {
            speakNextOrder();
        }
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechStart(String utteranceId) {
        logInfo("播放开始回调, 序列号:" + utteranceId);
    }


    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress, int engineType) {
        logProgress(utteranceId, audio, progress);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        logInfo("合成结束回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        logInfo("准备开始合成,序列号:" + utteranceId);
        speaking = true;
        // The current music volume is saved and the stream is raised to its maximum for the
        // announcement; onSpeechFinish or onError puts it back.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }
}
