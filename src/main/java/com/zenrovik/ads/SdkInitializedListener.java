/*
 * Callback for the ad SDK's initialisation.
 */
package com.zenrovik.ads;

/**
 * Told once WudiAd.init has loaded the ad module.
 */
public interface SdkInitializedListener {
    void onInitialized();
}
