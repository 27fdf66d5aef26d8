package app.util2;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id the app reports. The IMEI needs a privileged permission, so it is the ANDROID_ID
 * (stable for this app on this device); a random id when the system has none.
 */
public class DeviceIdHelper {

    public static String imei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The random fallback is new on every call, so it differs between calls when ANDROID_ID is
        // empty.
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString().replace("-", "") : id;
    }
}
