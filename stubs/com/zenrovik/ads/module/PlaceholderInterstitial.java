/*
 * Stand-in for the ad network's interstitial (see AdModule).
 */
package com.zenrovik.ads.module;

import com.zenrovik.ads.WudiInterstitialListener;
import com.zenrovik.ads.internal.core.WudiInterstitial;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PlaceholderInterstitial extends PlaceholderAd implements WudiInterstitial {

    private final List<WudiInterstitialListener> listeners = new CopyOnWriteArrayList<>();

    PlaceholderInterstitial(AdModule module) {
        super(module);
    }

    @Override
    public boolean hasInterstitial() {
        return isReady();
    }

    @Override
    public boolean hasInterstitial(double gift) {
        return isReady();
    }

    @Override
    public boolean hasInterstitial(String reward) {
        return isReady();
    }

    @Override
    public boolean hasInterstitial(String reward, String placement) {
        return isReady();
    }

    @Override
    public boolean hasInterstitial(JSONObject customData) {
        return isReady();
    }

    @Override
    public void showInterstitial() {
        show();
    }

    @Override
    public void addInterstitialListener(WudiInterstitialListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeInterstitialListener(WudiInterstitialListener listener) {
        listeners.remove(listener);
    }

    @Override
    void onLoaded() {
        for (WudiInterstitialListener listener : listeners) {
            listener.onInterstitialLoaded();
        }
    }

    @Override
    void onFailed(String error) {
        for (WudiInterstitialListener listener : listeners) {
            listener.onInterstitialLoadFailed(error);
        }
    }

    @Override
    void onShown() {
        for (WudiInterstitialListener listener : listeners) {
            listener.onInterstitialShown();
        }
    }

    @Override
    void onClicked() {
        for (WudiInterstitialListener listener : listeners) {
            listener.onInterstitialClicked();
        }
    }

    @Override
    void onCompleted() {
    }

    @Override
    void onClosed() {
        for (WudiInterstitialListener listener : listeners) {
            listener.onInterstitialClosed();
        }
    }
}
