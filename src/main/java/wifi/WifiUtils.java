package wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's Wi-Fi: whether it is on, and the networks of its last scan.
 */
public class WifiUtils {

    public static WifiManager getWifiManager(Context context) {
        // Going through the application context keeps the manager from holding on to a passed
        // activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager manager = getWifiManager(context);
        // A device without a Wi-Fi service gives no manager, and that counts as off.
        return manager != null && manager.isWifiEnabled();
    }

    /** The networks the last scan found (needs the location permission); empty, never null, when there are none. */
    public static List<ScanResult> getScanResults(WifiManager manager) {
        List<ScanResult> results = manager == null ? null : manager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }
}
