/*
 * Decorates a rewarded-video listener and forwards every event unchanged except close. A start
 * clears mClosed, the first close after it sets the flag and is forwarded, and later closes are
 * dropped until the next start. Because mClosed starts false, a close with no prior start is also
 * forwarded once. Both guarded methods lock on the class object, so all wrapper instances share
 * one lock, and the real listener is called while that lock is held.
 */
package org.cocos2dx.lua;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Objects;
import java.util.Set;

public class MoPubRewardedVideoListenerWrapper implements MoPubRewardedVideoListener {
    private final MoPubRewardedVideoListener mRealListener;

    /**
     * True once a close has been forwarded for the current playback; only onRewardedVideoStarted
     * resets it.
     */
    private boolean mClosed;

    public MoPubRewardedVideoListenerWrapper(MoPubRewardedVideoListener real) {
        // Fails with a NullPointerException at construction, so every forwarding call below can
        // assume a non-null listener.
        this.mRealListener = Objects.requireNonNull(real);
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        this.mRealListener.onRewardedVideoLoadSuccess(adUnitId);
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        this.mRealListener.onRewardedVideoLoadFailure(adUnitId, errorCode);
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        synchronized (MoPubRewardedVideoListenerWrapper.class) {
            mClosed = false;
            this.mRealListener.onRewardedVideoStarted(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        this.mRealListener.onRewardedVideoPlaybackError(adUnitId, errorCode);
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
        this.mRealListener.onRewardedVideoClicked(adUnitId);
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        synchronized (MoPubRewardedVideoListenerWrapper.class) {
            // Drops repeated close events, so the real listener's close handler runs once per
            // start.
            if (!mClosed) {
                mClosed = true;
                this.mRealListener.onRewardedVideoClosed(adUnitId);
            }
        }
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        this.mRealListener.onRewardedVideoCompleted(adUnitIds, reward);
    }
}
