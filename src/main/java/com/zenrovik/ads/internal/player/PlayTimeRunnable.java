/*
 * Delayed runnable that reveals the close button after a fixed wait.
 */
package com.zenrovik.ads.internal.player;

import android.view.View;

import com.zenrovik.ads.internal.core.PlayerActivity;

/**
 * Posted for UI type 2: shows the close button once the play time has passed.
 */
public class PlayTimeRunnable implements Runnable {

    private final PlayerActivity activity;

    public PlayTimeRunnable(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing here checks whether the activity is still showing when the delay runs out.
        PlayerActivity.getCloseButton(activity).setVisibility(View.VISIBLE);
    }
}
