/*
 * Stand-in for the ad module. In the real SDK the module comes from the ad network, which also
 * serves the ads; neither is rebuilt here. DynamicApiProvider loads this class by name. It serves
 * one placeholder ad per format: a short silent media file it writes, a plain end card and icon,
 * a title, a description and a button text.
 */
package com.zenrovik.ads.module;

import android.content.Context;

import com.zenrovik.ads.internal.core.DynamicApi;
import com.zenrovik.ads.internal.core.ResourceApi;
import com.zenrovik.ads.internal.core.WudiInterstitial;
import com.zenrovik.ads.internal.core.WudiRewardedVideo;

public class AdModule implements DynamicApi {

    final Context context;
    public final PlaceholderInterstitial interstitial;
    public final PlaceholderRewardedVideo rewardedVideo;
    /**
     * The ad that PlayerActivity shows, from show() until it is destroyed.
     */
    PlaceholderAd showing;
    /** Whether the viewer has answered the age question. */
    public boolean ageCollected;

    public AdModule(Context context) {
        this.context = context;
        interstitial = new PlaceholderInterstitial(this);
        rewardedVideo = new PlaceholderRewardedVideo(this);
    }

    @Override
    public WudiInterstitial getWudiInterstitial() {
        return interstitial;
    }

    @Override
    public WudiRewardedVideo getWudiRewardedVideo() {
        return rewardedVideo;
    }

    @Override
    public ResourceApi getResourceApi() {
        return showing;
    }
}
