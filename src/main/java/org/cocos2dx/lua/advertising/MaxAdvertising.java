/*
 * Lazily created singleton that loads and holds one AppLovin MAX native ad and its view. start,
 * called from AppActivity.onCreate, sets up the SDK and the loader once and requests the first ad.
 * onNativeAdLoaded stores the result. Dialogs read getNativeView and getNativeHeight, then call
 * dismissNativeView, which destroys the ad and requests the next one. This keeps at most one ad
 * alive at a time.
 */
package org.cocos2dx.lua.advertising;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;

import android.util.Log;

import scratch.lucky.money.free.real.big.win.R;

/**
 * The one AppLovin MAX native ad view that the dialogs borrow. Started with the game; after a
 * dialog gives the view back, the next one is loaded.
 */
public class MaxAdvertising extends MaxNativeAdListener {

    private static final String TAG = "MaxAdvertising";
    /**
     * The instance is created on the first getInstance call and kept for the life of the process.
     */
    private static MaxAdvertising sInstance;

    private MaxNativeAdLoader mLoader;
    private MaxAd mNativeAd;
    private MaxNativeAdView mNativeView;

    /**
     * synchronized keeps two threads from creating two instances on the first call.
     */
    public static synchronized MaxAdvertising getInstance() {
        if (sInstance == null) {
            sInstance = new MaxAdvertising();
        }
        return sInstance;
    }

    /**
     * Initializes AppLovin (its SDK key is the manifest's applovin.sdk.key) and loads the first ad.
     */
    public void start(Activity activity) {
        // The loader doubles as the "started" flag, so later calls, such as from a re-created
        // activity, do nothing.
        if (mLoader != null) {
            return;
        }
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity);
        // The loader is built from the ad unit id in string resources and uses this object as its
        // listener.
        mLoader = new MaxNativeAdLoader(activity.getString(R.string.max_native_ad_unit_id), activity);
        mLoader.setNativeAdListener(this);
        mLoader.loadAd();
    }

    /**
     * The loaded ad's view, or null while none is ready.
     */
    public View getNativeView() {
        return mNativeView;
    }

    /**
     * The view's height at the screen's width, in px.
     */
    public int getNativeHeight() {
        if (mNativeView == null) {
            return 0;
        }
        int width = mNativeView.getResources().getDisplayMetrics().widthPixels;
        // The width is capped at the screen width and the height is left unspecified, so the
        // measured height is what the content needs at that width.
        mNativeView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mNativeView.getMeasuredHeight();
    }

    /**
     * A dialog is done with the view: the ad is destroyed and the next one loaded.
     */
    public void dismissNativeView() {
        // Both checks guard against a call before start, when there is no loader and no ad to
        // destroy.
        if (mNativeAd != null && mLoader != null) {
            mLoader.destroy(mNativeAd);
        }
        mNativeAd = null;
        mNativeView = null;
        if (mLoader != null) {
            // The next ad is requested only if start has created a loader.
            mLoader.loadAd();
        }
    }

    @Override
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
        // A newly loaded ad replaces the held one, and the old one is destroyed first so at most
        // one stays alive.
        if (mNativeAd != null && mLoader != null) {
            mLoader.destroy(mNativeAd);
        }
        mNativeAd = ad;
        mNativeView = nativeAdView;
    }

    @Override
    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
        // A failure is only logged. No new request is made here; the next one comes from
        // dismissNativeView.
        Log.w(TAG, "native ad failed to load: " + error);
    }
}
