/*
 * Verifies the impression-data lookups of MoPubUtils after injectMoPubControllerFactory installs
 * its controller factory: interstitials created afterwards are recorded, so their impression data
 * can be read back by unit id or by the interstitial object itself. deliver stands in for a
 * delivered ad by building ImpressionData through its non-public create method and writing an
 * AdResponse carrying it into the controller's private mAdResponse field by reflection. The second
 * test shows the unit lookup follows the newest interstitial of a unit while an older one stays
 * readable through its own object.
 */
package com.zenrovik.ads.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.network.AdResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class MoPubUtilsTest {

    /** What the SDK keeps once an ad is delivered: a response carrying the impression data. */
    private static void deliver(MoPubInterstitial interstitial, String unit, double revenue) throws Exception {
        // ImpressionData.create is not public, so it is looked up by name and opened with
        // setAccessible before a static invoke.
        Method create = Class.forName("com.mopub.network.ImpressionData").getDeclaredMethod("create", JSONObject.class);
        create.setAccessible(true);
        // The JSON carries the unit id and a publisher_revenue value that the tests read back to
        // tell ads apart.
        Object impression = create.invoke(null, new JSONObject().put("adunit_id", unit).put("publisher_revenue", revenue));
        AdResponse response = new AdResponse.Builder().setImpressionData((com.mopub.network.ImpressionData) impression).build();
        Object controller = interstitial.getAdViewController();
        // getDeclaredField doesn't search superclasses, so the controller's runtime class must
        // declare mAdResponse itself.
        Field responseField = controller.getClass().getDeclaredField("mAdResponse");
        responseField.setAccessible(true);
        responseField.set(controller, response);
    }

    @Test
    public void injectedFactoryRecordsControllersWhoseImpressionDataIsRead() throws Exception {
        // The factory must be injected before any interstitial is created, or the controller is
        // not recorded.
        assertTrue(MoPubUtils.injectMoPubControllerFactory());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoPubInterstitial interstitial = new MoPubInterstitial(activity, "unit-1");
        deliver(interstitial, "unit-1", 0.5);

        // The lookup returns a JSON string, parsed here so single fields can be compared.
        JSONObject json = new JSONObject(MoPubUtils.getInterstitialImpressionDataByMoPubUnitId("unit-1"));
        assertEquals(0.5, json.getDouble("publisher_revenue"), 0);
        // An unknown unit, a null unit and an unknown rewarded unit all give null rather than
        // throwing.
        assertNull(MoPubUtils.getInterstitialImpressionDataByMoPubUnitId("unknown"));
        assertNull(MoPubUtils.getInterstitialImpressionDataByMoPubUnitId(null));
        assertNull(MoPubUtils.getRewardedVideoImpressionData("unknown"));
        // Reading by object returns the same string as reading by unit id.
        assertEquals(json.toString(), MoPubUtils.getInterstitialImpressionDataByObject(interstitial));
        // An object that is not an interstitial gives null.
        assertNull(MoPubUtils.getInterstitialImpressionDataByObject(activity));
    }

    @Test
    public void theNewestInterstitialOfAUnitIsReadWhileAnOlderOneLives() throws Exception {
        assertTrue(MoPubUtils.injectMoPubControllerFactory());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoPubInterstitial older = new MoPubInterstitial(activity, "unit-2");
        deliver(older, "unit-2", 0.1);
        MoPubInterstitial newer = new MoPubInterstitial(activity, "unit-2");
        // Two interstitials share unit-2, with revenues 0.1 and 0.7, so the unit lookup must pick
        // the later one.
        deliver(newer, "unit-2", 0.7);

        JSONObject json = new JSONObject(MoPubUtils.getInterstitialImpressionDataByMoPubUnitId("unit-2"));
        // The unit lookup gives 0.7, from the newer interstitial.
        assertEquals(0.7, json.getDouble("publisher_revenue"), 0);
        // The older one is still in use, so its controller can't have been collected.
        assertEquals(0.1, new JSONObject(MoPubUtils.getInterstitialImpressionDataByObject(older)).getDouble("publisher_revenue"), 0);
    }
}
