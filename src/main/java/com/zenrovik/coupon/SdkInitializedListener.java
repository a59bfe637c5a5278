/*
 * Callback with the coupon SDK's login result.
 */
package com.zenrovik.coupon;

/**
 * Told on the main thread whether CouponSdk.init logged in.
 */
public interface SdkInitializedListener {
    void onInitialized(boolean success);
}
