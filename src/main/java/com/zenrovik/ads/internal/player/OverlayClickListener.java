/*
 * Click listener that reports taps on the video overlay to the ad module.
 */
package com.zenrovik.ads.internal.player;

import android.view.View;

import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.ads.internal.core.ResourceApi;

/**
 * A tap on the overlay above the video is a click on the ad.
 */
public class OverlayClickListener implements View.OnClickListener {

    private final PlayerActivity activity;

    public OverlayClickListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ResourceApi api = PlayerActivity.getResourceApi(activity);
        // With no ResourceApi the tap is ignored.
        if (api != null) {
            api.dispatchPlayerClicked(activity);
        }
    }
}
