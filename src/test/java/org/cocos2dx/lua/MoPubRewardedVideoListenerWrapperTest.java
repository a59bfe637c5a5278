/*
 * Plays a fixed sequence of rewarded-video callbacks into MoPubRewardedVideoListenerWrapper and
 * records, as text, what reaches the wrapped listener. The expected list shows every callback
 * passed on once, in order, except a second close right after the first, which is dropped. A later
 * start lets the next close through again. It runs as plain JUnit without Robolectric.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MoPubRewardedVideoListenerWrapperTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Each callback appends one string naming the event and, where given, the id, the error code's
     * name or the reward amount, so the order and the arguments can be compared as one list.
     */
    private final MoPubRewardedVideoListener real = new MoPubRewardedVideoListener() {
        public void onRewardedVideoLoadSuccess(String id) { events.add("loaded " + id); }
        public void onRewardedVideoLoadFailure(String id, MoPubErrorCode code) { events.add("failed " + code.name()); }
        public void onRewardedVideoStarted(String id) { events.add("started"); }
        public void onRewardedVideoPlaybackError(String id, MoPubErrorCode code) { events.add("error " + code.name()); }
        public void onRewardedVideoClicked(String id) { events.add("clicked"); }
        public void onRewardedVideoClosed(String id) { events.add("closed"); }
        public void onRewardedVideoCompleted(Set<String> ids, MoPubReward reward) { events.add("completed " + reward.getAmount()); }
    };

    @Test
    public void passesEveryEventAndOneClosePerPlayback() {
        MoPubRewardedVideoListenerWrapper wrapper = new MoPubRewardedVideoListenerWrapper(real);
        wrapper.onRewardedVideoLoadSuccess("u");
        wrapper.onRewardedVideoLoadFailure("u", MoPubErrorCode.NO_FILL);
        wrapper.onRewardedVideoStarted("u");
        wrapper.onRewardedVideoPlaybackError("u", MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        wrapper.onRewardedVideoClicked("u");
        // MoPubReward.success("coins", 5) carries amount 5, which is recorded as "completed 5".
        wrapper.onRewardedVideoCompleted(Collections.singleton("u"), MoPubReward.success("coins", 5));
        wrapper.onRewardedVideoClosed("u");
        // A duplicate close within one playback; the expected list has only one "closed" before
        // the next "started".
        wrapper.onRewardedVideoClosed("u");
        // A new start after the close, so the close that follows is expected to pass through
        // again.
        wrapper.onRewardedVideoStarted("u");
        wrapper.onRewardedVideoClosed("u");
        assertEquals(List.of("loaded u", "failed NO_FILL", "started", "error VIDEO_PLAYBACK_ERROR", "clicked",
                "completed 5", "closed", "started", "closed"), events);
    }
}
