/*
 * One-shot layout listener that hides the player's bottom bar once it has been measured.
 */
package com.zenrovik.ads.internal.player;

import android.view.ViewTreeObserver;

import com.zenrovik.ads.internal.core.PlayerActivity;

/**
 * After the first layout, when the bar has its height, moves the bottom bar out of view.
 */
public class BottomBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final PlayerActivity activity;

    public BottomBarLayoutListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // The listener unregisters itself first, so later layouts do not move the bar again. It
        // has to be registered on getBottomFrame's observer for this removal to find it.
        PlayerActivity.getBottomFrame(activity).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        PlayerActivity.moveBottomBar(activity, false, false);
    }
}
