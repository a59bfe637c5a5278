/*
 * Callbacks for the rewarded video's lifecycle, including the reward event.
 */
package com.zenrovik.ads;

/**
 * Events of the rewarded video, as the ad module sends them.
 */
public interface WudiRewardedVideoListener {
    void onRewardedVideoLoaded();

    void onRewardedVideoLoadFailed(String error);

    void onRewardedVideoShown();

    void onRewardedVideoClicked();

    void onRewardedVideoClosed();

    void onRewardedVideoRewarded();
}
