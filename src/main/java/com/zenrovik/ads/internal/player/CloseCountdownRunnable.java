/*
 * Runnable that counts down once a second and then shows the player's close button.
 */
package com.zenrovik.ads.internal.player;

import android.view.View;
import android.widget.ImageView;

import com.zenrovik.ads.internal.core.PlayerActivity;

/**
 * Counts the countdown down once a second and shows the close button when it has run out.
 */
public class CloseCountdownRunnable implements Runnable {

    private final PlayerActivity activity;

    public CloseCountdownRunnable(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ImageView close = PlayerActivity.getCloseButton(activity);
        // With a countdown of 3, the runs count 3→2, 2→1 and 1→0, and the fourth run, 3 s after
        // the first, shows the button.
        if (PlayerActivity.getCountdown(activity) > 0) {
            PlayerActivity.decrementCountdown(activity);
            // It reposts the activity's shared countdown runnable, not necessarily this object.
            close.postDelayed(PlayerActivity.getCountdownRunnable(activity), 1000);
        } else {
            close.setVisibility(View.VISIBLE);
        }
    }
}
