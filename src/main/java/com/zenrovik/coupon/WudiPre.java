/*
 * Persists SDK string values in the private SharedPreferences file "wudi.prop", using the context
 * from CouponSdk. It stores the fallback advertising id and a per-install UDID.
 */
package com.zenrovik.coupon;

import android.content.Context;

import java.util.UUID;

public class WudiPre {

    private static final String PROP_NAME = "wudi.prop";

    private WudiPre() {
    }

    public static void setAdvertisingId(String advertisingId) {
        setString("advertising_id", advertisingId);
    }

    public static String getAdvertisingId() {
        // Returns null when nothing has been saved yet.
        return getString("advertising_id", null);
    }

    public static String getUDID() {
        String uuid = getString("app_uuid", null);

        // The first call creates and saves a random UUID; later calls return the same value until
        // app data is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            setString("app_uuid", uuid);
        }

        return uuid;
    }

    static void setString(String key, String value) {
        final Context context = CouponSdk.getContext();
        context.getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    static String getString(String key, String defaultValue) {
        final Context context = CouponSdk.getContext();
        return context.getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

}
