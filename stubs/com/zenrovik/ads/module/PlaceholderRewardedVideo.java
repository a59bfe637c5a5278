/*
 * Stand-in for the ad network's rewarded video (see AdModule).
 */
package com.zenrovik.ads.module;

import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.internal.core.WudiRewardedVideo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PlaceholderRewardedVideo extends PlaceholderAd implements WudiRewardedVideo {

    private final List<WudiRewardedVideoListener> listeners = new CopyOnWriteArrayList<>();

    PlaceholderRewardedVideo(AdModule module) {
        super(module);
    }

    @Override
    public boolean hasRewardedVideo() {
        return isReady();
    }

    @Override
    public boolean hasRewardedVideo(double gift) {
        return isReady();
    }

    @Override
    public boolean hasRewardedVideo(String reward) {
        return isReady();
    }

    @Override
    public boolean hasRewardedVideo(String reward, String placement) {
        return isReady();
    }

    @Override
    public boolean hasRewardedVideo(JSONObject customData) {
        return isReady();
    }

    @Override
    public void showRewardedVideo() {
        show();
    }

    @Override
    public void addRewardedVideoListener(WudiRewardedVideoListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeRewardedVideoListener(WudiRewardedVideoListener listener) {
        listeners.remove(listener);
    }

    @Override
    void onLoaded() {
        for (WudiRewardedVideoListener listener : listeners) {
            listener.onRewardedVideoLoaded();
        }
    }

    @Override
    void onFailed(String error) {
        for (WudiRewardedVideoListener listener : listeners) {
            listener.onRewardedVideoLoadFailed(error);
        }
    }

    @Override
    void onShown() {
        for (WudiRewardedVideoListener listener : listeners) {
            listener.onRewardedVideoShown();
        }
    }

    @Override
    void onClicked() {
        for (WudiRewardedVideoListener listener : listeners) {
            listener.onRewardedVideoClicked();
        }
    }

    @Override
    void onCompleted() {
        for (WudiRewardedVideoListener listener : listeners) {
            listener.onRewardedVideoRewarded();
        }
    }

    @Override
    void onClosed() {
        for (WudiRewardedVideoListener listener : listeners) {
            listener.onRewardedVideoClosed();
        }
    }
}
