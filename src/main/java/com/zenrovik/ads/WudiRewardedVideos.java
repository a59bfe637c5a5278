/*
 * Static facade over the rewarded-video object that DynamicApiProvider's DynamicApi supplies,
 * mirroring the interstitial facade call for call. Each call fetches the DynamicApi again and
 * becomes a no-op, or returns false, when it or its WudiRewardedVideo is absent. Registered
 * listeners are also kept in a local list so that syncListener can attach them all once a
 * rewarded-video object exists.
 */
package com.zenrovik.ads;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.dynamic.DynamicApiProvider;
import com.zenrovik.ads.internal.core.Advertising;
import com.zenrovik.ads.internal.core.DynamicApi;
import com.zenrovik.ads.internal.core.WudiRewardedVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class WudiRewardedVideos {
    
    public static final String TAG = WudiRewardedVideos.class.getSimpleName();
    
    /**
     * The list is synchronized so that concurrent registration and removal are serialized; entries
     * keep the order they were added.
     */
    public static final List<WudiRewardedVideoListener> sWudiRewardedVideoListener =
            Collections.synchronizedList(
                    new ArrayList<WudiRewardedVideoListener>());
    
    public static void addRewardedVideoListener(
            WudiRewardedVideoListener wudiRewardedVideoListener) {
        if (wudiRewardedVideoListener == null) {
            return;
        }
        
        // The equals-based check keeps one local copy per listener, but the listener is forwarded
        // below on every call.
        if (!sWudiRewardedVideoListener.contains(wudiRewardedVideoListener)) {
            sWudiRewardedVideoListener.add(wudiRewardedVideoListener);
        }
        
        // Before setup completes, the listener is only remembered here, and syncListener delivers
        // it later.
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        if (dynamicApi != null) {
            WudiRewardedVideo wudiRewardedVideo = dynamicApi.getWudiRewardedVideo();
            if (wudiRewardedVideo != null) {
                wudiRewardedVideo.addRewardedVideoListener(wudiRewardedVideoListener);
            }
        }
    }
    
    /**
     * The result is false until the SDK and its rewarded-video object exist; after that, the
     * object decides.
     */
    public static boolean hasRewardedVideo() {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo = null;
        if (dynamicApi != null) {
            wudiRewardedVideo = dynamicApi.getWudiRewardedVideo();
        }
        return wudiRewardedVideo != null && wudiRewardedVideo.hasRewardedVideo();
    }
    
    /**
     * Checks readiness as above, and the rewarded-video object interprets the network name.
     */
    public static boolean hasRewardedVideo(String networkName) {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo = null;
        if (dynamicApi != null) {
            wudiRewardedVideo = dynamicApi.getWudiRewardedVideo();
        }
        return wudiRewardedVideo != null && wudiRewardedVideo
                .hasRewardedVideo(networkName);
    }
    
    public static boolean hasRewardedVideo(JSONObject jsonObject) {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo = null;
        if (dynamicApi != null) {
            wudiRewardedVideo = dynamicApi.getWudiRewardedVideo();
        }
        return wudiRewardedVideo != null && wudiRewardedVideo
                .hasRewardedVideo(jsonObject);
    }
    
    /**
     * Checks readiness as above, then lets the rewarded-video object judge availability against
     * the price.
     */
    public static boolean hasRewardedVideo(double price) {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo = null;
        if (dynamicApi != null) {
            wudiRewardedVideo = dynamicApi.getWudiRewardedVideo();
        }
        
        return wudiRewardedVideo != null && wudiRewardedVideo.hasRewardedVideo(price);
    }
    
    /**
     * This is the only call here that logs when the DynamicApi is absent, and only with debug on.
     * A missing rewarded-video object is skipped without a message.
     */
    public static void loadRewardedVideo() {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        if (dynamicApi != null) {
            Advertising advertising = dynamicApi.getWudiRewardedVideo();
            if (advertising != null) {
                advertising.load();
            }
        } else {
            Log.e(TAG, "WudiAds " + "Sdk has not Initialized.");
        }
    }
    
    /**
     * The listener is dropped from the local list even when no rewarded-video object exists yet,
     * so syncListener will not restore it.
     */
    public static void removeRewardedVideoListener(
            WudiRewardedVideoListener wudiRewardedVideoListener) {
        if (wudiRewardedVideoListener == null) {
            return;
        }
        
        sWudiRewardedVideoListener.remove(wudiRewardedVideoListener);
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo = null;
        if (dynamicApi != null) {
            wudiRewardedVideo = dynamicApi.getWudiRewardedVideo();
        }
        
        if (wudiRewardedVideo != null) {
            wudiRewardedVideo.removeRewardedVideoListener(wudiRewardedVideoListener);
        }
    }
    
    /**
     * Silently does nothing when the SDK or rewarded-video object is absent.
     */
    public static void showRewardedVideo() {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo = null;
        if (dynamicApi != null) {
            wudiRewardedVideo = dynamicApi.getWudiRewardedVideo();
        }
        if (wudiRewardedVideo != null) {
            wudiRewardedVideo.showRewardedVideo();
        }
    }
    
    /**
     * Attaches every remembered listener to the current rewarded-video object; duplicate handling
     * is up to that object.
     */
    public static void syncListener() {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo = null;
        if (dynamicApi != null) {
            wudiRewardedVideo = dynamicApi.getWudiRewardedVideo();
        }
        
        if (wudiRewardedVideo != null) {
            // The loop walks a copied array, so changes to the list from another thread during the
            // loop cannot throw ConcurrentModificationException.
            for (WudiRewardedVideoListener wudiRewardedVideoListener : sWudiRewardedVideoListener.toArray(new WudiRewardedVideoListener[0])) {
                wudiRewardedVideo.addRewardedVideoListener(wudiRewardedVideoListener);
            }
        }
    }
}
