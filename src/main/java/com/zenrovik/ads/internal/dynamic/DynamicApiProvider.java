/*
 * Creates the ad module by reflection and holds it in a static field for the SDK's static entry
 * points. init builds the module and then re-syncs the interstitial and rewarded-video listeners.
 * Only after that does it tell the caller. getDynamicApi returns null until an init has succeeded.
 */
package com.zenrovik.ads.internal.dynamic;

import android.content.Context;

import com.zenrovik.ads.SdkInitializedListener;
import com.zenrovik.ads.WudiInterstitially;
import com.zenrovik.ads.WudiRewardedVideos;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.core.DynamicApi;

/**
 * Loads the ad module by class name and keeps it for the SDK's static entry points.
 */
public final class DynamicApiProvider {

    private static final String TAG = "DynamicApiProvider";
    private static final String MODULE_CLASS = "com.zenrovik.ads.module.AdModule";

    /**
     * volatile lets other threads see the module as soon as init has set it.
     */
    private static volatile DynamicApi sDynamicApi;

    private DynamicApiProvider() {
    }

    public static DynamicApi getDynamicApi() {
        return sDynamicApi;
    }

    /**
     * The module is built with the application context. Listeners registered before it existed are
     * handed to it before completion is reported; a module that can't be loaded reports nothing.
     */
    public static void init(Context context, SdkInitializedListener listener) {
        try {
            // The module receives the application context, so it never keeps an activity alive.
            sDynamicApi = (DynamicApi) Class.forName(MODULE_CLASS)
                    .getConstructor(Context.class)
                    .newInstance(context.getApplicationContext());
        } catch (Throwable t) {
            Log.e(TAG, "WudiAds ad module can not be loaded: " + t);
            Log.printStackTrace(t);
            return;
        }
        WudiInterstitially.syncListener();
        WudiRewardedVideos.syncListener();
        // listener must not be null. A null listener throws here, after the module is already set.
        listener.onInitialized();
    }
}
