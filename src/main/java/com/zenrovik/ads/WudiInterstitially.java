/*
 * Static facade over the interstitial object that DynamicApiProvider's DynamicApi supplies. Each
 * call looks up the DynamicApi afresh and does nothing, or returns false, when the DynamicApi or
 * its WudiInterstitial is missing. Listeners are kept in a local list as well as passed on.
 * syncListener can then replay them onto the interstitial once one is available, for example after
 * listeners were added before setup finished.
 */
package com.zenrovik.ads;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.dynamic.DynamicApiProvider;
import com.zenrovik.ads.internal.core.Advertising;
import com.zenrovik.ads.internal.core.DynamicApi;
import com.zenrovik.ads.internal.core.WudiInterstitial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class WudiInterstitially {
    
    public static final String TAG = WudiInterstitially.class.getSimpleName();
    
    /**
     * The list is synchronized so that adds and removes from different threads are serialized; it
     * keeps registration order.
     */
    public static final List<WudiInterstitialListener> sWudiInterstitialListener =
            Collections.synchronizedList(
                    new ArrayList<WudiInterstitialListener>());
    
    public static void addInterstitialListener(WudiInterstitialListener wudiInterstitialListener) {
        if (wudiInterstitialListener == null) {
            return;
        }
        
        // contains uses equals, so an equal listener is stored only once here, though it is still
        // forwarded below every time.
        if (!sWudiInterstitialListener.contains(wudiInterstitialListener)) {
            sWudiInterstitialListener.add(wudiInterstitialListener);
        }
        
        // If the SDK is not ready, the listener is only stored here and reaches the interstitial
        // later through syncListener.
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        if (dynamicApi != null) {
            WudiInterstitial wudiInterstitial = dynamicApi.getWudiInterstitial();
            if (wudiInterstitial != null) {
                wudiInterstitial.addInterstitialListener(wudiInterstitialListener);
            }
        }
    }
    
    /**
     * Returns false when the SDK or interstitial is missing; otherwise the interstitial's own
     * answer is returned.
     */
    public static boolean hasInterstitial() {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiInterstitial wudiInterstitial = null;
        if (dynamicApi != null) {
            wudiInterstitial = dynamicApi.getWudiInterstitial();
        }
        return wudiInterstitial != null && wudiInterstitial.hasInterstitial();
    }
    
    /**
     * Uses the same readiness check, and the interstitial interprets the network name.
     */
    public static boolean hasInterstitial(String networkName) {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiInterstitial wudiInterstitial = null;
        if (dynamicApi != null) {
            wudiInterstitial = dynamicApi.getWudiInterstitial();
        }
        return wudiInterstitial != null && wudiInterstitial
                .hasInterstitial(networkName);
    }
    
    public static boolean hasInterstitial(JSONObject jsonObject) {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiInterstitial wudiInterstitial = null;
        if (dynamicApi != null) {
            wudiInterstitial = dynamicApi.getWudiInterstitial();
        }
        return wudiInterstitial != null && wudiInterstitial
                .hasInterstitial(jsonObject);
    }
    
    /**
     * Uses the same readiness check, and the interstitial applies the price to its availability
     * answer.
     */
    public static boolean hasInterstitial(double price) {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiInterstitial wudiInterstitial = null;
        if (dynamicApi != null) {
            wudiInterstitial = dynamicApi.getWudiInterstitial();
        }
        return wudiInterstitial != null && wudiInterstitial
                .hasInterstitial(price);
    }
    
    /**
     * Unlike the other calls, this one logs when the DynamicApi is missing, and only in debug
     * mode. A DynamicApi without an interstitial is skipped silently.
     */
    public static void loadInterstitial() {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        if (dynamicApi != null) {
            Advertising advertising = dynamicApi.getWudiInterstitial();
            if (advertising != null) {
                advertising.load();
            }
        } else {
            Log.e(TAG, "WudiAds " + "Sdk has not Initialized.");
        }
    }
    
    /**
     * The listener is removed locally first so that a later syncListener will not re-add it, even
     * when no interstitial is available now.
     */
    public static void removeInterstitialListener(WudiInterstitialListener wudiInterstitialListener) {
        if (wudiInterstitialListener == null) {
            return;
        }
        
        sWudiInterstitialListener.remove(wudiInterstitialListener);
        
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiInterstitial wudiInterstitial = null;
        if (dynamicApi != null) {
            wudiInterstitial = dynamicApi.getWudiInterstitial();
        }
        
        if (wudiInterstitial != null) {
            wudiInterstitial.removeInterstitialListener(wudiInterstitialListener);
        }
    }
    
    /**
     * Nothing happens, and nothing is logged, when the SDK or interstitial is missing.
     */
    public static void showInterstitial() {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiInterstitial wudiInterstitial = null;
        if (dynamicApi != null) {
            wudiInterstitial = dynamicApi.getWudiInterstitial();
        }
        if (wudiInterstitial != null) {
            wudiInterstitial.showInterstitial();
        }
    }
    
    /**
     * Re-registers every stored listener on the current interstitial; whether repeats create
     * duplicates depends on that object's addInterstitialListener.
     */
    public static void syncListener() {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        WudiInterstitial wudiInterstitial = null;
        if (dynamicApi != null) {
            wudiInterstitial = dynamicApi.getWudiInterstitial();
        }
        
        if (wudiInterstitial != null) {
            // Iterating over an array snapshot avoids a ConcurrentModificationException if another
            // thread adds or removes a listener meanwhile.
            for (WudiInterstitialListener wudiInterstitialListener : sWudiInterstitialListener.toArray(new WudiInterstitialListener[0])) {
                wudiInterstitial.addInterstitialListener(wudiInterstitialListener);
            }
        }
    }
}
