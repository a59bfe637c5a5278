/*
 * Interface that PlayerActivity reads the ad's media and layout choices from, and reports playback
 * events back through. dispatchPlayerError's open flag comes from BasePlayerActivity and is true
 * when playback failed before the player was ever ready. userAgent is the value that the player
 * also sends with its HTTP requests.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * The ad that PlayerActivity shows: its media, its UI settings, and the events it reports back.
 */
public interface ResourceApi {
    boolean isPlayable();

    String getVideoUrl();

    int getUIType();

    int getUIEndType();

    int getUIPlayTime();

    String getUIEndCard();

    String getUIIcon();

    String getUITitle();

    String getUIDescription();

    String getUIButtonText();

    boolean isAgeCollected();

    void reportAge(boolean value);

    WebView getCacheWebView(Context context);

    void loadImage(ImageView view, String url);

    void dispatchPlayerStarted(Activity activity, String userAgent);

    void dispatchPlayerClicked(Activity activity);

    void dispatchPlayerCompleted(Activity activity);

    void dispatchPlayerError(Activity activity, String message, boolean open);

    void dispatchPlayerClosed();

    void destroy();
}
