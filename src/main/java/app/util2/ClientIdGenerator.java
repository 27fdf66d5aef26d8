package app.util2;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Client order ids: the time to the millisecond and six random digits, unique per payment request.
 */
public class ClientIdGenerator {

    private static final Random RANDOM = new Random();

    public static String generateClientId(Context context) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        // Result: 17 time digits, then 6 zero-padded random digits, 23 characters in all. For
        // example, nextInt giving 42 ends the id in "000042".
        return time + String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
    }
}
