/*
 * Declares an interstitial ad: availability checks that take no argument, a gift amount, a reward
 * with optional placement, or custom JSON; showing the ad; and adding or removing listeners.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.WudiInterstitialListener;

import org.json.JSONObject;

public interface WudiInterstitial
        extends Advertising {

    boolean hasInterstitial();

    boolean hasInterstitial(double gift);

    boolean hasInterstitial(String reward);

    boolean hasInterstitial(String reward, String placement);

    boolean hasInterstitial(JSONObject customData);

    void showInterstitial();

    void addInterstitialListener(WudiInterstitialListener listener);

    void removeInterstitialListener(WudiInterstitialListener listener);

}
