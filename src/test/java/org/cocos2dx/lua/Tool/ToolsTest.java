/*
 * Covers helpers under Robolectric. ClipboardUtil reads the first clip item and removes it.
 * LocationTool picks among last-known fixes, asks for one update when none is known, and does
 * nothing without coarse-location permission. NativeBanner and PackageTool are checked on edge
 * input. Each location test first calls locationManager to set the permission and enable both
 * providers, then seeds or simulates fixes on the shadow LocationManager; fixes collects what the
 * callback receives.
 */
package org.cocos2dx.lua.Tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<Location> fixes = new ArrayList<>();

    @Test
    public void clipboardReadsAndDropsTheTopItem() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no primary clip set yet, empty text is expected rather than null.
        assertEquals("", ClipboardUtil.getClipText());
        ClipData data = new ClipData(new ClipDescription("codes", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}),
                new ClipData.Item("first"));
        data.addItem(new ClipData.Item("second"));
        data.addItem(new ClipData.Item("third"));
        clipboard.setPrimaryClip(data);
        assertEquals("first", ClipboardUtil.getClipText());

        // Of the three items, only the first is expected to go; the rest and the clip's label
        // "codes" stay. The item count goes from 3 to 2, and the next read gives "second".
        ClipboardUtil.deleteClipTop();
        assertEquals("second", ClipboardUtil.getClipText());
        assertEquals(2, clipboard.getPrimaryClip().getItemCount());
        assertEquals("codes", clipboard.getPrimaryClip().getDescription().getLabel());

        // A clip with a single item: deleting its only item is expected to leave no readable text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "only"));
        ClipboardUtil.deleteClipTop();
        assertEquals("", ClipboardUtil.getClipText());
    }

    /**
     * Only provider, time and accuracy are set; other fields keep Location's defaults.
     */
    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * Both providers are enabled in either case, so in the denied test only the permission
     * differs.
     */
    private ShadowLocationManager locationManager(boolean permitted) {
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        ShadowLocationManager shadow = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return shadow;
    }

    @Test
    public void locationIsTheBestKnownFixAndTheCallbackRunsOnce() {
        ShadowLocationManager shadow = locationManager(true);
        long now = System.currentTimeMillis();
        // Network: newer but 250 m less accurate, from another provider: the older GPS fix wins.
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, now - 60000, 20));
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, now, 270));
        LocationTool tool = new LocationTool(app);
        // Gets the choice and the callback in one call; the callback list is then compared with
        // the returned object.
        Location best = tool.getLocation(fixes::add);
        assertEquals(LocationManager.GPS_PROVIDER, best.getProvider());
        // The callback is expected to run exactly once, synchronously, with the same Location that
        // getLocation returns.
        assertEquals(List.of(best), fixes);

        // A fix three minutes newer wins whatever its accuracy.
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, now + 180000, 500));
        // The network fix is now at now + 180 s against GPS at now - 60 s, 4 minutes newer, and
        // wins despite 500 m against 20 m. A null callback must be accepted.
        assertEquals(LocationManager.NETWORK_PROVIDER, tool.getLocation(null).getProvider());
    }

    @Test
    public void withNothingKnownOneUpdateIsRequestedAndPassedOnOnce() {
        ShadowLocationManager shadow = locationManager(true);
        // No last-known fix on either provider, so null is expected and an update has to be
        // requested.
        assertNull(new LocationTool(app).getLocation(fixes::add));
        shadow.simulateLocation(fix(LocationManager.GPS_PROVIDER, System.currentTimeMillis(), 10));
        // The second fix is 500 s newer but is expected not to reach the callback, which shows
        // that a single update is requested.
        shadow.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, System.currentTimeMillis() + 500000, 10));
        // Simulated fixes are delivered through posts on the main looper, so they run only when it
        // is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
        assertEquals(LocationManager.GPS_PROVIDER, fixes.get(0).getProvider());
    }

    @Test
    public void withoutPermissionNothingIsAskedOrCalled() {
        ShadowLocationManager shadow = locationManager(false);
        // A GPS fix at time 1 is known, yet without permission null is expected and the callback
        // must never run.
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 10));
        assertNull(new LocationTool(app).getLocation(fixes::add));
        assertTrue(fixes.isEmpty());
    }

    @Test
    public void nativeBannerAndPackageCheck() {
        // The headline text is expected to equal the given string, with 1.5 not appearing in it.
        assertEquals("Big win", NativeBanner.getHeadline(app, "Big win", 1.5).toString());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        // A null activity must not throw. Neither call is expected to add a child to host.
        NativeBanner.showBottomNativeBanner(null, host);
        NativeBanner.showBottomNativeBanner(activity, host);
        assertEquals(0, host.getChildCount());
        // An empty map gives false from check and empty text from getSignatureErrorJson.
        assertFalse(PackageTool.check(app, new HashMap<>()));
        assertEquals("", PackageTool.getSignatureErrorJson(app, new HashMap<>()));
    }
}
