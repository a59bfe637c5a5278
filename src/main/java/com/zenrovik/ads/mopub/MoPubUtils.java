/*
 * Reads MoPub impression data by reflection, walking private fields from an SDK singleton, a
 * MoPubInterstitial or a recorded AdViewController down to an impression JSON object. The
 * interstitial lookup by unit id only finds controllers that injectMoPubControllerFactory
 * recorded, so the factory must be injected before the ads load. All public methods swallow every
 * Throwable and return null or false instead.
 */
package com.zenrovik.ads.mopub;

import android.content.Context;

import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.MoPubAd;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.factories.AdViewControllerFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MoPubUtils {

    /**
     * Controllers appended in creation order, held weakly so they can still be collected. Cleared
     * references remain in the list and are skipped when scanning.
     */
    private static final List<WeakReference<Object>> sController = new ArrayList<>();

    private MoPubUtils() {
    }

    /**
     * Searches the class and then its superclasses, stopping before Object; gives null when
     * nothing matches or clz is null. Callers do not check for null, so a missing field throws on
     * setAccessible and ends up in their catch.
     */
    private static Field getDeclaredField(Class clz, String name) {
        if (clz == null) {
            return null;
        }
        Field field = null;
        do {
            try {
                field = clz.getDeclaredField(name);
            } catch (Throwable ignore) {}
            if (field != null) {
                break;
            }
            clz = clz.getSuperclass();
        } while (clz != Object.class && clz != null);
        return field;
    }

    /**
     * Follows sInstance → rewardedAdsLoaders → mAdUnitToAdLoader map → loader for mopubId →
     * mLastDeliveredResponse → mImpressionData → mJson. A null or empty id returns null without
     * any reflection.
     */
    public static JSONObject getRewardedVideoImpressionDataObject(String mopubId) {
        if (mopubId != null && mopubId.length() > 0) {
            try {
                Class clz = getMoPubRewardedVideoManager();
                Field field = getDeclaredField(clz, "sInstance");
                field.setAccessible(true);
                // sInstance is static, so it is read with a null receiver.
                Object obj = field.get(null);
                field = getDeclaredField(clz, "rewardedAdsLoaders");
                field.setAccessible(true);
                obj = field.get(obj);
                field = getDeclaredField(obj.getClass(), "mAdUnitToAdLoader");
                field.setAccessible(true);
                Object mAdUnitToAdLoader = field.get(obj);
                Object adLoader = ((Map) mAdUnitToAdLoader).get(mopubId);
                field = getDeclaredField(adLoader.getClass(), "mLastDeliveredResponse");
                field.setAccessible(true);
                Object adResponse = field.get(adLoader);
                field = getDeclaredField(adResponse.getClass(), "mImpressionData");
                field.setAccessible(true);
                Object impressionData = field.get(adResponse);
                field = getDeclaredField(impressionData.getClass(), "mJson");
                field.setAccessible(true);
                return (JSONObject) field.get(impressionData);
            } catch (Throwable ignore) {}
        }
        return null;
    }

    /**
     * String form of the rewarded impression JSON, or null when the lookup fails.
     */
    public static String getRewardedVideoImpressionData(String mopubId) {
        try {
            JSONObject obj = getRewardedVideoImpressionDataObject(mopubId);
            if (obj != null) {
                return obj.toString();
            }
        } catch (Throwable ignore) {}
        return null;
    }

    /**
     * Works only when target is a MoPubInterstitial or a subclass of it. The controller is reached
     * either through mInterstitialView or, when that field does not exist, directly from
     * mAdViewController.
     */
    public static JSONObject getInterstitialImpressionDataObjectByObject(Object target) {
        if (target != null) {
            try {
                Class clz = getMoPubInterstitial();
                if (clz.isAssignableFrom(target.getClass())) {
                    Object mAdViewController;
                    Field field = getDeclaredField(clz, "mInterstitialView");
                    if (field == null) {
                        field = getDeclaredField(clz, "mAdViewController");
                        field.setAccessible(true);
                        mAdViewController = field.get(target);
                    } else {
                        field.setAccessible(true);
                        Object mInterstitialView = field.get(target);
                        field = getDeclaredField(mInterstitialView.getClass(), "mAdViewController");
                        field.setAccessible(true);
                        mAdViewController = field.get(mInterstitialView);
                    }
                    field = getDeclaredField(mAdViewController.getClass(), "mAdResponse");
                    field.setAccessible(true);
                    Object adResponse = field.get(mAdViewController);
                    field = getDeclaredField(adResponse.getClass(), "mImpressionData");
                    field.setAccessible(true);
                    Object impressionData = field.get(adResponse);
                    field = getDeclaredField(impressionData.getClass(), "mJson");
                    field.setAccessible(true);
                    return (JSONObject) field.get(impressionData);
                }
            } catch (Throwable ignore) {}
        }
        return null;
    }

    /**
     * String form of the interstitial impression JSON, or null when the lookup fails.
     */
    public static String getInterstitialImpressionDataByObject(Object target) {
        try {
            JSONObject obj = getInterstitialImpressionDataObjectByObject(target);
            if (obj != null) {
                return obj.toString();
            }
        } catch (Throwable ignore) {}
        return null;
    }

    /**
     * Replaces the static "instance" of AdViewControllerFactory with a subclass that records each
     * controller it builds. Returns true once the field is set, and false when the class is
     * missing or anything throws.
     */
    public static boolean injectMoPubControllerFactory() {
        try {
            Class clz = getAdViewControllerFactory();
            if (clz != null) {
                Field field = getDeclaredField(clz, "instance");
                field.setAccessible(true);
                // The presence of MoPubAd decides which internalCreate signature is overridden:
                // one taking MoPubAd or one taking MoPubView.
                if (hasMoPubAdClass()) {
                    field.set(null, new AdViewControllerFactory() {
                        @Override
                        protected AdViewController internalCreate(Context context, MoPubAd ad) {
                            AdViewController controller = getAdViewController(context, ad);
                            // The controller comes from the reflective constructor search and may
                            // be null; a reference to it is appended either way.
                            sController.add(new WeakReference(controller));
                            return controller;
                        }
                    });
                } else {
                    field.set(null, new AdViewControllerFactory() {

                        protected AdViewController internalCreate(Context context, MoPubView view) {
                            AdViewController controller = getAdViewController(context, view);
                            sController.add(new WeakReference(controller));
                            return controller;
                        }
                    });
                }
                return true;
            }
        } catch (Throwable ignore) {}
        return false;
    }

    /**
     * Scans controllers newest first and returns the impression JSON string of the first
     * whose mAdUnitId equals mopubId. A controller that fails mid-walk is skipped and the scan
     * continues. A null id or no match gives null.
     */
    public static String getInterstitialImpressionDataByMoPubUnitId(String mopubId) {
        // A null id skips the scan; any error outside a single controller's walk also gives null.
        if (mopubId != null) {
            try {
                // Scanning from the end visits the newest controllers first.
                for (int i = sController.size() - 1; i >= 0; i--) {
                    WeakReference<Object> r = sController.get(i);
                    if (r != null) {
                        Object controller = r.get();
                        if (controller != null) {
                            try {
                                Field field = getDeclaredField(controller.getClass(), "mAdUnitId");
                                field.setAccessible(true);
                                Object obj = field.get(controller);
                                if (mopubId.equals(obj.toString())) {
                                    field = getDeclaredField(controller.getClass(), "mAdResponse");
                                    field.setAccessible(true);
                                    Object adResponse = field.get(controller);
                                    field = getDeclaredField(adResponse.getClass(), "mImpressionData");
                                    field.setAccessible(true);
                                    Object impressionData = field.get(adResponse);
                                    field = getDeclaredField(impressionData.getClass(), "mJson");
                                    field.setAccessible(true);
                                    Object json = field.get(impressionData);
                                    return json.toString();
                                }
                            } catch (Throwable ignore) {}
                        }
                    }
                }
                return null;
            } catch (Throwable ignore) {}
        }
        return null;
    }

    private static Class getMoPubRewardedVideoManager() throws ClassNotFoundException {
        return Class.forName("com.mopub.mobileads.MoPubRewardedVideoManager");
    }

    private static Class getMoPubInterstitial() throws ClassNotFoundException {
        return Class.forName("com.mopub.mobileads.MoPubInterstitial");
    }

    private static Class getAdViewControllerFactory() throws ClassNotFoundException {
        return Class.forName("com.mopub.mobileads.factories.AdViewControllerFactory");
    }

    private static boolean hasMoPubAdClass() {
        try {
            Class.forName("com.mopub.mobileads.MoPubAd");
            return true;
        } catch (Throwable ignore) {}
        return false;
    }

    /**
     * Returns a new instance from the first public two-argument constructor whose parameter types
     * accept context and instance. Gives null when none matches or construction throws.
     */
    private static AdViewController getAdViewController(Context context, Object instance) {
        try {
            Class clz = Class.forName("com.mopub.mobileads.AdViewController");
            Constructor[] constructors = clz.getConstructors();
            for (Constructor constructor : constructors) {
                Class[] parameterTypes = constructor.getParameterTypes();
                if (parameterTypes != null && parameterTypes.length == 2 && parameterTypes[0].isInstance(context) && parameterTypes[1].isInstance(instance)) {
                    return (AdViewController) constructor.newInstance(context, instance);
                }
            }
        } catch (Throwable ignore) {}
        return null;
    }
}
