package app.util2;

import android.content.Context;
import android.media.SoundPool;
import android.text.TextUtils;
import android.widget.Toast;

import com.beikehaodian.smartshop.R;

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

    public static String defaultIfEmpty(String text) {
        return defaultIfEmpty(text, "");
    }

    public static String defaultIfEmpty(String text, String def) {
        return TextUtils.isEmpty(text) ? def : text;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 3dp at density 1.5 is 4.5, which
        // gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean containsChinese(String text) {
        return text != null && text.matches(".*[\\u4e00-\\u9fa5].*");
    }

    /** Emits seconds, seconds - 1, … 0, one a second, on the main thread, then completes. */
    public static Observable<Integer> createCountdown(final int seconds) {
        // interval(0, …) emits its first tick at once. take(seconds + 1) then yields 3, 2, 1, 0
        // for seconds 3, and a single 0 for seconds 0.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(tick -> seconds - tick.intValue())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** A mobile number with its middle hidden: 138****5678. */
    public static String formatMobile(String mobile) {
        // Text under 8 characters is returned unmasked, and null becomes "".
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
            // Surrounding spaces are trimmed. Text that is not a number comes back unchanged.
            BigDecimal value = new BigDecimal(number.trim());
            // Zero maps straight to "0". toPlainString keeps "100" as "100", not the "1E+2" that
            // stripTrailingZeros produces.
            return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * The cashier keypad's two tones by raw id: key_tone for a key that changed the amount,
     * key_click for the "click" of one that did not.
     */
    public static Map<Integer, Integer> loadSounds(SoundPool soundPool, Context context) {
        // Keyed by raw resource id, valued by SoundPool sound id. load returns before the sound is
        // ready.
        Map<Integer, Integer> sounds = new HashMap<>();
        sounds.put(R.raw.key_tone, soundPool.load(context, R.raw.key_tone, 1));
        sounds.put(R.raw.key_click, soundPool.load(context, R.raw.key_click, 1));
        return sounds;
    }

    public static void playKeySound(Map<Integer, Integer> sounds, SoundPool soundPool, String key) {
        // Only the key "click" plays key_click. Any other key, null included, plays key_tone, and
        // an unloaded sound plays nothing.
        Integer soundId = sounds.get("click".equals(key) ? R.raw.key_click : R.raw.key_tone);
        if (soundId != null) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
