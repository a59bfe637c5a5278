/*
 * Holds the SDK's process-wide state and runs its one-time setup. That state is the application
 * context, the app key and secret, a forced country and two init flags. init checks the flags,
 * validates both credentials, and stores the application context and keys. It then hands off to
 * DynamicApiProvider.init with a listener that marks the SDK initialized and forwards to the
 * caller's listener. getAppKey, getAppSecret and getPackageName return an empty string instead of
 * null when nothing is stored.
 */
package com.zenrovik.ads;

import android.content.Context;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.ParamValidator;
import com.zenrovik.ads.internal.dynamic.DynamicApiProvider;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wudi Ads 初始化操作
 * <p>
 */
public final class WudiAd {
    
    public static final String TAG = WudiAd.class.getSimpleName();
    
    public static Context sContext;
    
    /**
     * sdkInitializing means setup has started, and sdkInitialized means DynamicApiProvider
     * reported completion; the two are set independently.
     */
    public static final AtomicBoolean sdkInitializing = new AtomicBoolean(false);
    public static final AtomicBoolean sdkInitialized = new AtomicBoolean(false);
    public static String appKey;
    public static String appSecret;
    
    public static String forceCountry;
    
    public static void setDebug(boolean debug) {
        Log.setDebug(debug);
    }
    
    public static void init(final Context context, String appKey, String appSecret) {
        init(context, appKey, appSecret, null);
    }
    
    public static void init(final Context context, String appKey, String appSecret,
                            final SdkInitializedListener listener) {
        // A call after setup has completed invokes the new listener at once and does nothing else.
        if (sdkInitialized.get()) {
            if (listener != null) {
                listener.onInitialized();
            }
            return;
        }
        
        // While a first init is still pending, later calls return without ever notifying their
        // listener.
        if (sdkInitializing.get()) {
            return;
        }
        
        // A failed credential check returns without touching any state or calling the listener.
        if (!ParamValidator.isValid(appKey, "appKey is invalid")) {
            return;
        }
        
        if (!ParamValidator.isValid(appSecret, "appSecret is invalid")) {
            return;
        }
        
        // Only the application context is kept, so a passed Activity is not held; if it is null,
        // the keys stay unset and init stops.
        sContext = context.getApplicationContext();
        if (sContext == null) {
            Log.e(TAG, "WudiAds init context is null");
            return;
        }
        
        WudiAd.appKey = appKey;
        WudiAd.appSecret = appSecret;
        // The completion flag is set only in this callback, so isSdkInitialized stays false until
        // the provider reports back.
        DynamicApiProvider.init(context, new SdkInitializedListener() {
            @Override
            public void onInitialized() {
                sdkInitialized.set(true);
                if (listener != null) {
                    listener.onInitialized();
                }
            }
        });
        
        // Marks setup as started so that further calls before completion take the early return
        // above.
        sdkInitializing.set(true);
    }
    
    public static boolean isSdkInitialized() {
        return sdkInitialized.get();
    }
    
    public static void setForceCountry(String country) {
        forceCountry = country;
    }
    
    public static String getForceCountry() {
        return forceCountry;
    }
    
    public static String getAppKey() {
        return null != appKey ? appKey : "";
    }
    
    public static String getAppSecret() {
        return null != appSecret ? appSecret : "";
    }
    
    public static Context getContext() {
        return sContext;
    }
    
    public static String getPackageName() {
        if (sContext != null) {
            return sContext.getPackageName();
        }
        
        return "";
    }
}
