/*
 * Loads three speech-synthesis credentials from string resources once and shares them as a
 * process-wide singleton. getInstance creates it on the first call; later calls return the same
 * object and ignore the context they pass.
 */
package app.voice;

import android.content.Context;

import com.beikehaodian.smartshop.R;

/**
 * Baidu TTS credentials, read from the string resources tts_app_id, tts_api_key and
 * tts_secret_key.
 */
public class TtsConfig {
    private static TtsConfig instance;
    private final String appId;
    private final String apiKey;
    private final String secretKey;

    private TtsConfig(Context context) {
        appId = context.getString(R.string.tts_app_id);
        apiKey = context.getString(R.string.tts_api_key);
        secretKey = context.getString(R.string.tts_secret_key);
    }

    public static synchronized TtsConfig getInstance(Context context) {
        if (instance == null) {
            // It is built from the application context so no Activity is kept, and synchronized
            // stops two first calls from building it twice.
            instance = new TtsConfig(context.getApplicationContext());
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
