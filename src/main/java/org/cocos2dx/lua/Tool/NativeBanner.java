/*
 * Static helpers around a MoPub native ad held by the application instance; the private
 * constructor prevents instantiation. getHeadline copies the headline text into a new
 * SpannableStringBuilder and returns it.
 */
package org.cocos2dx.lua.Tool;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.ViewGroup;

import com.mopub.nativeads.NativeAd;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LuckScratchApp;

public class NativeBanner {

    private NativeBanner() {
    }

    /**
     * Returns without doing anything when the activity is null or the application holds no native
     * ad.
     */
    public static void showBottomNativeBanner(AppActivity activity, final ViewGroup view) {
        if (activity == null) {
            return;
        }
        NativeAd ad = LuckScratchApp.GetInstance().getMoPubNative();
        if (ad == null) {
            return;
        }
        ad.getBaseNativeAd();
    }

    public static CharSequence getHeadline(Context context, String headline, Double ecpm) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(headline);
        return builder;
    }

}
