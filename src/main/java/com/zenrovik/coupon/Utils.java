/*
 * Static helpers that read app and device facts for the SDK: package version code and name,
 * language and time zone, a JSON device description, an AppsFlyer id found by reflection, and the
 * hex SHA-1 used to verify order signatures. All of them rely on CouponSdk.getContext() except
 * getAppsFlyerId, which takes its Context directly. Failures are caught and turn into defaults (0,
 * empty string, null or partial JSON) rather than exceptions.
 */
package com.zenrovik.coupon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

class Utils {

    static long getAppVersionCode(){
        long versionCode = 0;
        final Context context = CouponSdk.getContext();
        final PackageManager packageManager = context.getPackageManager();
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int on PackageInfo; it widens to long, and 0 remains when the
            // lookup throws.
            versionCode = packageInfo.versionCode;
        }catch (Throwable e){
            Log.printStackTrace(e);
        }
        return versionCode;
    }

    static String getAppVersionName(){
        String versionName = "";
        final Context context = CouponSdk.getContext();
        final PackageManager packageManager = context.getPackageManager();
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Returns "" only when the lookup throws; versionName itself can be null.
            versionName = packageInfo.versionName;
        }catch (Throwable e){
            Log.printStackTrace(e);
        }

        return versionName;
    }

    static String getSHA1(String value){
        if (value != null){
            try {
                // "SHA" selects SHA-1, which gives a 20-byte digest and a 40-character lowercase
                // hex string.
                final MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                final byte[] bytes = messageDigest.digest(value.getBytes(StandardCharsets.UTF_8));
                final StringBuilder builder = new StringBuilder();
                for (int i=0;i<bytes.length;i++){
                    int k = bytes[i] & 0xFF;
                    // Pads single-digit bytes so every byte takes two characters: 0x0A gives "0a"
                    // rather than "a".
                    if (k < 16){
                        builder.append("0");
                    }
                    builder.append(Integer.toHexString(k));
                }
                return builder.toString();
            }catch (Throwable e){
                Log.printStackTrace(e);
            }
        }
        // Returns an empty string on null input or digest failure; an empty string never matches
        // the non-empty signature that Orders compares it with.
        return "";
    }

    static String getDeviceInfo(){
        final Context context = CouponSdk.getContext();
        final JSONObject deviceState = new JSONObject();
        try {
            deviceState.put("release", Build.VERSION.RELEASE);
            deviceState.put("sdk_int", Build.VERSION.SDK_INT);
            deviceState.put("serial", Build.SERIAL);
            deviceState.put("brand", Build.BRAND);
            deviceState.put("model", Build.MODEL);
            deviceState.put("id", Build.ID);
            deviceState.put("product", Build.PRODUCT);
            // From Lollipop on, all supported ABIs are joined with commas, e.g.
            // ["arm64-v8a","armeabi-v7a"] gives "arm64-v8a,armeabi-v7a"; older devices report the
            // single CPU_ABI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                final StringBuilder builder = new StringBuilder();
                if (Build.SUPPORTED_ABIS != null){
                    final int size = Build.SUPPORTED_ABIS.length;
                    for (int i=0;i<size;i++){
                        builder.append(Build.SUPPORTED_ABIS[i]);
                        if (i < size - 1){
                            builder.append(",");
                        }
                    }
                }
                deviceState.put("cpu_abi", builder.toString());
            }else {
                deviceState.put("cpu_abi", Build.CPU_ABI);
            }
            deviceState.put("board", Build.BOARD);
            // The application context is used for the Wi-Fi service; a null manager or null
            // connection info leaves the Wi-Fi keys out.
            final WifiManager wim= (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wim != null) {
                deviceState.put("wifiEnable", wim.isWifiEnabled());
                final WifiInfo winfo = wim.getConnectionInfo();
                if (winfo != null) {
                    deviceState.put("bssid", winfo.getBSSID());
                    deviceState.put("ssid", winfo.getSSID());
                }
            }
            final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            deviceState.put("screen_width", screenWidth);
            deviceState.put("screen_height", screenHeight);
        }catch (Throwable e){
            // Prints regardless of the Log debug switch; fields put before the failure stay in the
            // returned JSON.
            e.printStackTrace();
        }
        // Every '&' in the JSON text becomes "%26", e.g. an ssid containing "a&b" is returned as
        // "a%26b"; all other characters are left as they are.
        return deviceState.toString().replaceAll("&", "%26");
    }

    static String getTimeZone(){
        return TimeZone.getDefault().getID();
    }

    static String getLanguage(){
        final Context context = CouponSdk.getContext();
        final android.content.res.Configuration configuration = context.getResources().getConfiguration();
        final Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale = configuration.getLocales().get(0);
        }else{
            locale = configuration.locale;
        }
        // Joins language and country with a hyphen, e.g. "en-US"; an empty country leaves a
        // trailing hyphen, as in "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    static String getAppsFlyerId(Context context){
        String appsFlyerId = null;
        try {
            // Looked up by name so the AppsFlyer library is optional; any failure, including its
            // absence, leaves the result null.
            final Class<?> appsFlyerLibClazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method method = appsFlyerLibClazz.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            final Object appsFlyerLib = method.invoke(null);
            method = appsFlyerLibClazz.getDeclaredMethod("getAppsFlyerUID", Context.class);
            method.setAccessible(true);
            appsFlyerId = (String) method.invoke(appsFlyerLib, context);
        }catch (Throwable e){

        }
        return appsFlyerId;
    }
}
