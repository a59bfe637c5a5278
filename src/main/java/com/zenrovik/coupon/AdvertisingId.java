/*
 * Provides one shared advertising-id source, built lazily by Holder.create once CouponSdk has a
 * context. Until then, the static getters fall back to an empty id and to no ad-tracking limit.
 */
package com.zenrovik.coupon;

import android.content.Context;

interface AdvertisingId {

    String getAdvertisingTrackingId();
    boolean isLimitedAdTracking();

    class Holder {
        private static AdvertisingId sAdvertisingId = null;
        /**
         * Creation runs under the Holder class lock, so concurrent callers build at most one
         * instance; with no context yet it returns null and a later call retries.
         */
        static AdvertisingId create() {
            synchronized (Holder.class) {
                if (sAdvertisingId == null) {
                    Context context = CouponSdk.getContext();
                    if (context != null) {
                        sAdvertisingId = new GoogleAdvertisingId(context);
                    }
                }
            }
            return sAdvertisingId;
        }

        static String getAdvertisingTrackingId() {
            if (null == sAdvertisingId) {
                return "";
            } else {
                return sAdvertisingId.getAdvertisingTrackingId();
            }
        }

        static boolean isLimitedAdTracking() {
            if (null == sAdvertisingId) {
                return false;
            } else {
                return sAdvertisingId.isLimitedAdTracking();
            }
        }
    }
}
