/*
 * Asks the shared RequestRateTracker whether an ad unit is rate-limited, and treats any thrown
 * error as not blocked.
 */
package com.mopub.network;

public class BlockedUtils {

    public static boolean isBlockedByRateLimit(String adUnitId) {
        try {
            RequestRateTracker tracker = RequestRateTracker.getInstance();
            return tracker.isBlockedByRateLimit(adUnitId);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        return false;
    }
}
