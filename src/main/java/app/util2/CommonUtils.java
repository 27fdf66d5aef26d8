package app.util2;

import android.content.Context;
import android.media.SoundPool;
import android.text.TextUtils;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Small helpers of the cashier screens: text defaults and formats, sizes, toasts, key sounds, a countdown.
 */
public class CommonUtils {

    /**
     * Raw sounds of the cashier keypad, by index: the digits 0-9, then ".", then the plain click
     * that every other key plays. Only those present in res/raw are loaded.
     */
    private static final String[] KEY_SOUNDS = {"key_0", "key_1", "key_2", "key_3", "key_4", "key_5",
            "key_6", "key_7", "key_8", "key_9", "key_dot", "key_click"};
    private static final int SOUND_DOT = 10;
    private static final int SOUND_CLICK = 11;

    public static String defaultIfEmpty(String text) {
        return defaultIfEmpty(text, "");
    }

    public static String defaultIfEmpty(String text, String def) {
        return TextUtils.isEmpty(text) ? def : text;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean containsChinese(String text) {
        return text != null && text.matches(".*[\\u4e00-\\u9fa5].*");
    }

    /** Emits seconds, seconds - 1, … 0, one a second, on the main thread, then completes. */
    public static Observable<Integer> createCountdown(final int seconds) {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(tick -> seconds - tick.intValue())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** A mobile number with its middle hidden: 138****5678. */
    public static String formatMobile(String mobile) {
        if (mobile == null || mobile.length() < 8) {
            return defaultIfEmpty(mobile);
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** An amount without trailing zeros ("5.10" → "5.1"); "0" for zero or nothing. */
    public static String formatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "0";
        }
        try {
            BigDecimal value = new BigDecimal(number.trim());
            return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static Map<Integer, Integer> loadSounds(SoundPool soundPool, Context context) {
        Map<Integer, Integer> sounds = new HashMap<>();
        for (int i = 0; i < KEY_SOUNDS.length; i++) {
            int resId = context.getResources().getIdentifier(KEY_SOUNDS[i], "raw", context.getPackageName());
            if (resId != 0) {
                sounds.put(i, soundPool.load(context, resId, 1));
            }
        }
        return sounds;
    }

    public static void playKeySound(Map<Integer, Integer> sounds, SoundPool soundPool, String key) {
        int index;
        if (key != null && key.length() == 1 && key.charAt(0) >= '0' && key.charAt(0) <= '9') {
            index = key.charAt(0) - '0';
        } else if (".".equals(key)) {
            index = SOUND_DOT;
        } else {
            index = SOUND_CLICK;
        }
        Integer soundId = sounds.get(index);
        if (soundId != null) {
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
