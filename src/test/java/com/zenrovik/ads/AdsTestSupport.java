/*
 * Shared helpers for the SDK tests: resetSdk puts the SDK's static flags, listener lists and
 * cached dynamic API back to a fresh state, and Events records each listener callback as a short
 * word, in the order the callbacks arrive.
 */
package com.zenrovik.ads;

import com.zenrovik.ads.internal.dynamic.DynamicApiProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts the SDK's static state back to a fresh process, and records listener events.
 */
public class AdsTestSupport {

    public static void resetSdk() throws Exception {
        // Both flags are cleared so a following init neither sees an initialized SDK nor waits on
        // one in progress.
        WudiAd.sdkInitialized.set(false);
        WudiAd.sdkInitializing.set(false);
        WudiInterstitially.sWudiInterstitialListener.clear();
        WudiRewardedVideos.sWudiRewardedVideoListener.clear();
        // sDynamicApi is private, so it is cleared by reflection; the static field takes a null
        // target in set.
        Field api = DynamicApiProvider.class.getDeclaredField("sDynamicApi");
        api.setAccessible(true);
        api.set(null, null);
    }

    /**
     * Both ad types record the same words, such as loaded, so a list alone can't tell which type
     * fired.
     */
    public static class Events implements WudiInterstitialListener, WudiRewardedVideoListener {
        public final List<String> list = new ArrayList<>();

        public void onInterstitialLoaded() { list.add("loaded"); }
        public void onInterstitialLoadFailed(String error) { list.add("failed"); }
        public void onInterstitialShown() { list.add("shown"); }
        public void onInterstitialClicked() { list.add("clicked"); }
        public void onInterstitialClosed() { list.add("closed"); }
        public void onRewardedVideoLoaded() { list.add("loaded"); }
        public void onRewardedVideoLoadFailed(String error) { list.add("failed"); }
        public void onRewardedVideoShown() { list.add("shown"); }
        public void onRewardedVideoClicked() { list.add("clicked"); }
        public void onRewardedVideoClosed() { list.add("closed"); }
        public void onRewardedVideoRewarded() { list.add("rewarded"); }
    }
}
