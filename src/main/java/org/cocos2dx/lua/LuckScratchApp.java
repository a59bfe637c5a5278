/*
 * The game's Application class, which publishes itself in a static field and starts a MoPub native
 * ad request when the process starts. The result comes back through the network listener callbacks
 * and is kept for later use. It also owns the preferences file the game shares with
 * ExtToolForAndroid. SaveLuckyCode stores a code there and forwards it to Lua when the game
 * activity is alive.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import scratch.lucky.money.free.real.big.win.R;

/**
 * The game's Application: requests the MoPub native ad at start and keeps it once loaded.
 */
public class LuckScratchApp extends Application implements MoPubNative.MoPubNativeNetworkListener {

    private static final String TAG = "LuckScratchApp";
    /**
     * ExtToolForAndroid uses the same file name, so both classes read and write one preferences
     * file.
     */
    static final String PREFS = "luck_scratch";
    static final String KEY_LUCKY_CODE = "lucky_code";

    /**
     * The instance is set in onCreate, which runs before any activity, so the static helpers can
     * rely on it in a running app.
     */
    private static LuckScratchApp sInstance;
    private NativeAd mMoPubNative;

    public static LuckScratchApp GetInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The ad unit id comes from string resources; this object receives the load and failure
        // callbacks.
        MoPubNative moPubNative = new MoPubNative(this, getString(R.string.mopub_native_ad_unit_id), this);
        // The renderer fills the ad's title and description into the tv_title and tv_desc views of
        // the dialog_extra_card layout.
        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(R.layout.dialog_extra_card)
                        .titleId(R.id.tv_title)
                        .textId(R.id.tv_desc)
                        .build()));
        moPubNative.makeRequest();
    }

    public NativeAd getMoPubNative() {
        // This is null until onNativeLoad has run, and stays null if the request failed.
        return mMoPubNative;
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        mMoPubNative = nativeAd;
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // A failure is only logged; nothing here sends the request again.
        Log.w(TAG, "MoPub native ad failed: " + errorCode);
    }

    /**
     * Keeps the code for the game, and hands it over at once while the game is running.
     */
    public static void SaveLuckyCode(Context context, String code) {
        // The code is saved first, so it survives when the game is not running and the event is
        // skipped.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LUCKY_CODE, code).apply();
        AppActivity activity = AppActivity.GetInstance();
        if (activity != null && !activity.isDestroyed()) {
            ExtToolForAndroid.SendEvent(KEY_LUCKY_CODE, code);
        }
    }
}
