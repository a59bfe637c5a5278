/*
 * Callbacks for the interstitial ad's load, display, click and close events.
 */
package com.zenrovik.ads;

/**
 * Events of the interstitial, as the ad module sends them.
 */
public interface WudiInterstitialListener {
    void onInterstitialLoaded();

    void onInterstitialLoadFailed(String error);

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
