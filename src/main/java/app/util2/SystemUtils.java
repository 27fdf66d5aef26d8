/*
 * Static helpers that read the app's version from PackageManager, the device model and SDK level
 * from Build, and the active network type. They also check two-digit prefixes on all-digit codes
 * and convert date text to milliseconds. Each lookup falls back to 0, "", "NONE", false or -1 for
 * the cases it handles, instead of throwing.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App version, device and network facts, and checks on scanned payment codes.
 */
public class SystemUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // This lets the version getters fall back to 0 and "" instead of passing the exception
            // on.
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** "WIFI", "MOBILE", "ETHERNET", … for the active connection, "NONE" without one. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    /** The first two digits of an all-digit code, or -1. */
    private static int prefix(String code) {
        // Rejects null, strings shorter than two characters and any non-digit, so the -1 result
        // fails every range check below. Example: "6212" gives 62, "05" gives 5, "6a" gives -1.
        if (code == null || code.length() < 2 || !code.matches("\\d+")) {
            return -1;
        }
        return Integer.parseInt(code.substring(0, 2));
    }

    public static boolean isUnionPayPrefix25To30(String code) {
        int p = prefix(code);
        // Both bounds are inclusive: 25 and 30 pass, 31 does not.
        return p >= 25 && p <= 30;
    }

    public static boolean isUnionPayPrefix10To15(String code) {
        int p = prefix(code);
        return p >= 10 && p <= 15;
    }

    public static boolean isUnionPayPrefix62(String code) {
        return prefix(code) == 62;
    }

    /** Millis of a "yyyy-MM-dd HH:mm:ss" local time, as a String; "" when it does not parse. */
    public static String parseDateToMillis(String date) {
        if (date == null) {
            return "";
        }
        try {
            // A new formatter is made on each call because SimpleDateFormat keeps state while
            // parsing. The text is read in the device's default time zone, and any text after a
            // matching prefix is ignored.
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime());
        } catch (ParseException e) {
            return "";
        }
    }
}
