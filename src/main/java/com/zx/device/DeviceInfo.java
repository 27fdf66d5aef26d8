/*
 * Static helpers that report device and app facts such as permission state, brand, supported ABIs
 * and network availability. The Java helpers catch Throwable and fall back to a default value or
 * an empty string instead of throwing. The PackageManager is cached in a static field on first use
 * and shared by later calls.
 */
package com.zx.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zx.module.annotation.Java2C;

import java.util.HashMap;

public class DeviceInfo {

    /**
     * Set lazily by getPackageManager from the first context passed in, then reused for every
     * later call.
     */
    public static PackageManager packageManager;
    public static SystemConfig systemConfig;
    public static HashMap<String, String> valueCache = new HashMap<String, String>();

    @Java2C.Method2C
    public native static PackageInfo b(String packageName);

    @Java2C.Method2C
    public native static String a(Context context);

    @TargetApi(Build.VERSION_CODES.O)
    @Java2C.Method2C
    public native static String a();

    @Java2C.Method2C
    public native static String b(Context context);

    @Java2C.Method2C
    public native static boolean i();

    @Java2C.Method2C
    private native static boolean f(Context context);

    @Java2C.Method2C
    public native static SystemConfig d(Context context);

    @Java2C.Method2C
    public native static long e(Context context);

    @Java2C.Method2C
    public native static String d();

    @Java2C.Method2C
    public native static String e();

    @Java2C.Method2C
    public native static String f();

    @Java2C.Method2C
    public native static String g();

    @Java2C.Method2C
    public native static long h();

    @Java2C.Method2C
    public native static String a(String value);

    public static PackageManager getPackageManager(Context context) {
        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }
        return packageManager;
    }

    /**
     * defValue is returned only when the check throws; otherwise it is replaced by the actual
     * grant result.
     */
    public static boolean hasPermission(Context context, String permission, boolean defValue) {
        try {
            int flag = getPackageManager(context).checkPermission(
                    permission, context.getPackageName());
            if (PackageManager.PERMISSION_GRANTED == flag) {
                defValue = true;
            } else {
                defValue = false;
            }
        } catch (Throwable throwable) {
            // The logging call is wrapped separately so that a failure while logging cannot escape
            // the method.
            try {
                ErrorLogger.Holder.INSTANCE.logManager.logger.println(Log.INFO, null, null, throwable);
            } catch (Throwable loggingError) {
                loggingError.printStackTrace();
            }
        }
        return defValue;
    }

    public static String getBrand() {
        try {
            String brand = Build.BRAND;
            // Falls back to the manufacturer when the brand is empty or the literal "unknown".
            if (TextUtils.isEmpty(brand) || brand.equals("unknown")) {
                brand = Build.MANUFACTURER;
            }
            return brand;
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        return "";
    }

    public static String getSupportedAbis() {
        String[] supportedAbis = new String[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedAbis = Build.SUPPORTED_ABIS;
        }
        // Joins the ABIs with a trailing comma, for example "arm64-v8a,armeabi-v7a,". Before API
        // 21 the result is an empty string.
        String supportedAbi = "";
        if (supportedAbis != null && supportedAbis.length > 0) {
            for (String s : supportedAbis) {
                supportedAbi += s + ",";
            }
        }
        return supportedAbi;
    }

    public static String getMapValue(HashMap<String, String> map, String key) {
        // A missing key yields an empty string, but a key mapped to null yields null.
        return map.containsKey(key) ? map.get(key) : "";
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context, boolean defValue) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // With no active network the method returns false, not defValue. defValue is used only
            // when the lookup throws, for example a SecurityException without the network-state
            // permission.
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        } catch (Throwable e) {
            return defValue;
        }
        return false;
    }
}
