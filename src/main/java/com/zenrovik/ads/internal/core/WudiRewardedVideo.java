/*
 * Declares a rewarded video ad: availability checks that take no argument, a gift amount, a reward
 * with optional placement, or custom JSON; showing the video; and adding or removing listeners.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.WudiRewardedVideoListener;

import org.json.JSONObject;

public interface WudiRewardedVideo
        extends Advertising {

    boolean hasRewardedVideo();

    boolean hasRewardedVideo(double gift);

    boolean hasRewardedVideo(String reward);

    boolean hasRewardedVideo(String reward, String placement);

    boolean hasRewardedVideo(JSONObject customData);

    void showRewardedVideo();

    void addRewardedVideoListener(WudiRewardedVideoListener listener);

    void removeRewardedVideoListener(WudiRewardedVideoListener listener);
}
