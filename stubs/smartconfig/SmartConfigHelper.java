/*
 * Stand-in for the device Wi-Fi provisioning helper (smartconfig.SmartConfigHelper): a plain
 * stand-in, no device listens here. start keeps the network name and password and marks the
 * broadcast as running; stop marks it stopped. Nothing is sent; each change is logged under the
 * tag "SmartConfig".
 */
package smartconfig;

import android.content.Context;
import android.util.Log;

public class SmartConfigHelper {

    private boolean started;
    private String ssid;
    private String password;

    public SmartConfigHelper(Context context) {
    }

    public void start(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        started = true;
        Log.i("SmartConfig", "broadcast started for ssid " + ssid);
    }

    public void stop() {
        if (started) {
            started = false;
            Log.i("SmartConfig", "broadcast stopped for ssid " + ssid);
        }
    }
}
