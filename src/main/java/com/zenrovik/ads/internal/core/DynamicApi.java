/*
 * The ad module's entry point, which DynamicApiProvider creates by reflection.
 */
package com.zenrovik.ads.internal.core;

/**
 * What the ad module offers the SDK: its ad formats, and the resources of the ad being shown.
 */
public interface DynamicApi {
    WudiInterstitial getWudiInterstitial();

    WudiRewardedVideo getWudiRewardedVideo();

    ResourceApi getResourceApi();
}
