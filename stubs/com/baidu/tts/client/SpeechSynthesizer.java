/*
 * Stand-in for the Baidu TTS SDK client (com.baidu.tts.client.SpeechSynthesizer): a plain stand-in
 * for the online speech service. It speaks nothing: for each speak(text) it reports, on the main
 * thread and in call order, onSynthesizeStart, onSynthesizeFinish, onSpeechStart and
 * onSpeechFinish for a new utterance id ("0", "1", ...) to its listener. speak answers -1 before
 * initTts, 0 after. The texts it took are kept, in order, for tests and runs (spokenTexts()).
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";

    private static SpeechSynthesizer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final List<String> spoken = new ArrayList<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private boolean initialized;
    private int nextUtterance;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public synchronized int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public synchronized int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    /**
     * The stored parameters never change anything, since nothing is ever voiced.
     */
    public synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        initialized = true;
        return 0;
    }

    /**
     * No audio is made, so onSynthesizeDataArrived, onSpeechProgressChanged and onError never fire
     * here, unlike the Baidu SDK, which streams audio and progress.
     */
    public synchronized int speak(String text) {
        if (!initialized) {
            return -1;
        }
        spoken.add(text);
        final String utteranceId = String.valueOf(nextUtterance++);
        final SpeechSynthesizerListener target = listener;
        if (target != null) {
            mainHandler.post(() -> {
                // stop() or release() may have come after this utterance was queued.
                if (!isCurrent(target)) {
                    return;
                }
                target.onSynthesizeStart(utteranceId);
                target.onSynthesizeFinish(utteranceId);
                target.onSpeechStart(utteranceId);
                target.onSpeechFinish(utteranceId);
            });
        }
        return 0;
    }

    /** The texts taken by speak so far, oldest first. */
    public synchronized List<String> spokenTexts() {
        return new ArrayList<>(spoken);
    }

    private synchronized boolean isCurrent(SpeechSynthesizerListener target) {
        return initialized && listener == target;
    }

    /** Drops the utterances that have not been reported yet. */
    public synchronized int stop() {
        mainHandler.removeCallbacksAndMessages(null);
        return 0;
    }

    public synchronized void release() {
        stop();
        initialized = false;
        listener = null;
        params.clear();
    }
}
