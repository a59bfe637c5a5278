/*
 * Finds the best known device location and also reports it through a callback that fires at most
 * once per request. getLocation compares the last known fixes of the network and GPS providers
 * against the cached mLocation using isBetterLocation and keeps the winner. If no fix is known, it
 * asks each enabled provider for a single update; otherwise it invokes the callback at once.
 * mLocation persists between calls, so later requests start from the previous best fix.
 */
package org.cocos2dx.lua.Tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import java.util.concurrent.Callable;

import org.cocos2dx.lua.CallBack;

public class LocationTool {
    private static final String TAG = "LocationTool";
    /**
     * 120000 ms, the age gap beyond which recency alone decides between two fixes.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private final Context mContext;
    /**
     * Cached best fix, written both by getLocation and by update listeners running on the main
     * looper.
     */
    private Location mLocation;

    public LocationTool(Context c) {
        this.mContext = c;
    }

    public Location getLocation(final CallBack<Location> complete) {
        // One wrapper per request is shared by both provider requests, so if network and GPS both
        // answer, the caller is still notified only once.
        final OnceCallback callback = new OnceCallback(complete);
        return Tool.safetyCall(new Callable<Location>() {
            @Override
            public Location call() throws Exception {
                // Only the coarse permission is checked. Without it the cached fix, possibly null,
                // is returned and the callback is never invoked.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return mLocation;
                }
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                if (manager == null) {
                    return null;
                }
                // The network fix is considered first, so a GPS fix replaces it only when
                // isBetterLocation prefers it.
                if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null && isBetterLocation(location, mLocation)) {
                        mLocation = location;
                    }
                }
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null && isBetterLocation(location, mLocation)) {
                        mLocation = location;
                    }
                }
                // If neither provider is enabled, no update is requested, null is returned and the
                // callback never fires.
                if (mLocation == null) {
                    if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        request(manager, LocationManager.NETWORK_PROVIDER, callback);
                    }
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        request(manager, LocationManager.GPS_PROVIDER, callback);
                    }
                } else {
                    // The callback runs synchronously, before getLocation returns.
                    callback.callback(mLocation);
                }
                // May be null while a requested update is still pending; the callback delivers the
                // result later.
                return mLocation;
            }
        }, null);
    }

    private void request(final LocationManager manager, String provider, final OnceCallback callback) {
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                if (location == null) {
                    return;
                }
                // A fix that is not better than the cached one updates nothing and does not
                // notify. This happens, for example, when the other provider has already answered
                // with a preferred fix.
                if (isBetterLocation(location, mLocation)) {
                    mLocation = location;
                    if (callback != null) {
                        callback.callback(location);
                    }
                }
                // Keeps a reference to this listener so the inner Runnable can unregister it after
                // the first delivered fix.
                final LocationListener listener = this;
                Tool.safetyRun(new Runnable() {
                    @Override
                    public void run() {
                        manager.removeUpdates(listener);
                    }
                });
            }
        }, Looper.getMainLooper());
    }


    /**
     * Returns true when there is no current fix or when the new one is more recent or more
     * accurate. For example, take a fix 30000 ms newer from the same provider with accuracy 50
     * against 20. The time delta is within 120000, and accuracyDelta is 30, so the fix is less
     * accurate but not by more than 200. Both early tests fail and the method returns true. From a
     * different provider the same fix returns false.
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // A fix 150000 ms newer wins whatever its accuracy, one 150000 ms older always loses.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }
        // The float difference is truncated toward zero, so a gap such as 0.5 becomes 0 and counts
        // as equal accuracy.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
        if (isMoreAccurate) {
            return true;
        }
        if (isNewer && !isLessAccurate) {
            return true;
        }
        if (!isNewer || isSignificantlyLessAccurate || !isFromSameProvider) {
            return false;
        }
        return true;
    }


    /**
     * Treats two null provider names as the same provider.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Wraps the caller's callback and clears the reference after the first call, so later calls do
     * nothing. A null callback is accepted and every call is then ignored.
     */
    private static class OnceCallback implements CallBack<Location> {
        CallBack<Location> callback;

        OnceCallback(CallBack<Location> callback) {
            this.callback = callback;
        }

        @Override
        public void callback(Location location) {
            if (this.callback != null) {
                this.callback.callback(location);
                this.callback = null;
            }
        }
    }
}
