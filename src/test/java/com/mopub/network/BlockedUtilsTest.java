/*
 * Checks that BlockedUtils reports an ad unit as blocked only after RequestRateTracker holds a
 * rate limit for that same unit id, while a different id stays unblocked.
 */
package com.mopub.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockedUtilsTest {

    @Test
    public void blockedOnlyOnceTheTrackerHoldsARateLimit() {
        assertFalse(BlockedUtils.isBlockedByRateLimit("unit-a"));
        RequestRateTracker.getInstance().registerRateLimit("unit-a", 60000, "rate limited");
        assertTrue(BlockedUtils.isBlockedByRateLimit("unit-a"));
        assertFalse(BlockedUtils.isBlockedByRateLimit("unit-b"));
    }
}
