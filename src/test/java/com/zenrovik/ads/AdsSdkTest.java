/*
 * Checks the public SDK facade: WudiAd.init with its key, secret and optional listener, and the
 * WudiInterstitially and WudiRewardedVideos load, show, has and listener calls. Each test starts
 * from resetSdk, because the SDK keeps its flags and listener lists in static fields that would
 * otherwise carry over from the previous test in the same process. Show results are observed
 * through the Robolectric application shadow, which captures the activity intent instead of
 * launching it.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zenrovik.ads.internal.core.PlayerActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts onInitialized calls, so a test can tell how many init calls reached the listener.
     */
    private final AtomicInteger initialized = new AtomicInteger();
    private final SdkInitializedListener listener = new SdkInitializedListener() {
        @Override
        public void onInitialized() {
            initialized.incrementAndGet();
        }
    };

    @Before
    public void setUp() throws Exception {
        // Without this reset, an earlier test's init would leave isSdkInitialized true and its
        // listeners registered.
        AdsTestSupport.resetSdk();
    }

    @Test
    public void initLoadsTheModuleAndTellsTheListenerOnce() {
        // Valid key and secret set the initialized flag, store the app key and call the listener
        // once, taking the count from 0 to 1.
        WudiAd.init(app, "key", "secret", listener);
        assertTrue(WudiAd.isSdkInitialized());
        assertEquals(1, initialized.get());
        assertEquals("key", WudiAd.getAppKey());

        // A repeat init on an already initialized SDK still calls the listener, taking the count
        // from 1 to 2.
        WudiAd.init(app, "key", "secret", listener);
        assertEquals(2, initialized.get());
    }

    @Test
    public void emptyKeyOrSecretLeavesTheSdkUninitialized() {
        // An empty key and a null secret are each rejected before anything is set, so the flag
        // stays false and the count stays 0.
        WudiAd.init(app, "", "secret", listener);
        WudiAd.init(app, "key", null, listener);
        assertFalse(WudiAd.isSdkInitialized());
        assertEquals(0, initialized.get());
    }

    @Test
    public void everyCallIsAHarmlessNoOpBeforeInit() {
        // None of these calls throws before init, and show starts no activity, which the null next
        // intent below confirms.
        WudiInterstitially.loadInterstitial();
        WudiInterstitially.showInterstitial();
        WudiRewardedVideos.loadRewardedVideo();
        WudiRewardedVideos.showRewardedVideo();
        // Every has overload (no argument, string, double, JSONObject) reports false while nothing
        // is loaded.
        assertFalse(WudiInterstitially.hasInterstitial());
        assertFalse(WudiInterstitially.hasInterstitial("network"));
        assertFalse(WudiInterstitially.hasInterstitial(1.0));
        assertFalse(WudiInterstitially.hasInterstitial(new JSONObject()));
        assertFalse(WudiRewardedVideos.hasRewardedVideo());
        assertFalse(WudiRewardedVideos.hasRewardedVideo("network"));
        assertFalse(WudiRewardedVideos.hasRewardedVideo(1.0));
        assertFalse(WudiRewardedVideos.hasRewardedVideo(new JSONObject()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void interstitialListenerAddedBeforeInitHearsLoadAndShowOpensThePlayer() {
        AdsTestSupport.Events events = new AdsTestSupport.Events();
        // The listener is registered before init, so the listener list must survive init for it to
        // hear the load.
        WudiInterstitially.addInterstitialListener(events);
        WudiAd.init(app, "key", "secret");

        WudiInterstitially.loadInterstitial();
        assertEquals(List.of("loaded"), events.list);
        assertTrue(WudiInterstitially.hasInterstitial());
        assertTrue(WudiInterstitially.hasInterstitial("network"));
        // With an ad loaded, each overload is true whatever argument it is given.
        assertTrue(WudiInterstitially.hasInterstitial(2.0));
        assertTrue(WudiInterstitially.hasInterstitial(new JSONObject()));

        WudiInterstitially.showInterstitial();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 means a missing group extra would fail this check, which expects 1.
        assertEquals(1, started.getIntExtra("group", 0));
        // Showing uses up the loaded interstitial.
        assertFalse(WudiInterstitially.hasInterstitial());
    }

    @Test
    public void removedRewardedVideoListenerHearsNothing() {
        AdsTestSupport.Events kept = new AdsTestSupport.Events();
        AdsTestSupport.Events removed = new AdsTestSupport.Events();
        WudiAd.init(app, "key", "secret");
        WudiRewardedVideos.addRewardedVideoListener(kept);
        WudiRewardedVideos.addRewardedVideoListener(removed);
        // Removal happens before the load, so the removed listener must already be out of the list
        // when loaded is dispatched.
        WudiRewardedVideos.removeRewardedVideoListener(removed);

        WudiRewardedVideos.loadRewardedVideo();
        assertTrue(WudiRewardedVideos.hasRewardedVideo());
        assertEquals(List.of("loaded"), kept.list);
        assertTrue(removed.list.isEmpty());
    }
}
