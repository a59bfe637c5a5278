/*
 * Plays a video ad and then shows its end card. Ad data comes from a ResourceApi obtained through
 * DynamicApiProvider, and the activity finishes at once if that API is missing or not playable.
 * onCreate lays out one of two bottom-bar layouts, chosen by the "group" extra, starts the player,
 * reports the start and may pause for an age dialog. Player callbacks drive the play, volume and
 * progress widgets. Completion swaps in either a web end card with a close countdown or a static
 * image with the bottom bar slid up, and completion is reported once. onDestroy reports the close
 * and releases the ResourceApi.
 */
package com.zenrovik.ads.internal.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.zenrovik.ads.R;
import com.zenrovik.ads.internal.Views;
import com.zenrovik.ads.internal.dynamic.DynamicApiProvider;
import com.zenrovik.ads.internal.image.RoundedCornerTag;
import com.zenrovik.ads.internal.player.AgeDialog;
import com.zenrovik.ads.internal.player.BasePlayerActivity;
import com.zenrovik.ads.internal.player.BottomBarLayoutListener;
import com.zenrovik.ads.internal.player.CloseCountdownRunnable;
import com.zenrovik.ads.internal.player.OverlayClickListener;
import com.zenrovik.ads.internal.player.PlayTimeRunnable;

public class PlayerActivity extends BasePlayerActivity
        implements View.OnClickListener, Player.Listener {
    
    public static final String TAG = "PlayerActivity";

    public FrameLayout frame;
    public FrameLayout bottomFrame;
    public ImageView closeButton;
    public ImageView endCardImage;
    public TextView mediaButton;
    public ImageView volumeButton;
    public ImageView privacyButton;
    public ImageView playButton;
    public ProgressBar progressBar;
    /**
     * Whether the bottom bar is slid up; only taps on the frame flip it.
     */
    public boolean expanded = false;
    /**
     * Volume restored when unmuting; captured from the player the first time the volume button
     * appears.
     */
    public float savedVolume = 0.5f;

    /**
     * Null when no dynamic API was available, and again after onDestroy; most uses check for that
     * first.
     */
    public ResourceApi resourceApi;
    /**
     * Layout variant from the launching intent, default 1; values 2 and 4 select the extra layout.
     */
    public int group = 1;

    /**
     * Set to 5 when the web end card is shown, just before countdownRunnable is posted on the
     * close button.
     */
    public int countdown;
    /**
     * Guards dispatchPlayerCompleted so completion is reported at most once per activity.
     */
    public boolean endReported;

    public final Runnable countdownRunnable = new CloseCountdownRunnable(this);

    // Accessors used by the helper classes in the player package.
    public static void reportAge(PlayerActivity activity, boolean value) {
        // Does nothing before onCreate has set the API or after onDestroy has cleared it.
        ResourceApi api = activity.resourceApi;
        if (api != null) {
            api.reportAge(value);
        }
    }

    public static ImageView getCloseButton(PlayerActivity activity) {
        return activity.closeButton;
    }

    public static void moveBottomBar(PlayerActivity activity, boolean bottom, boolean animate) {
        activity.moveBottomBar(bottom, animate);
    }

    public static int getCountdown(PlayerActivity activity) {
        return activity.countdown;
    }

    // Returns the value before decrementing.
    public static int decrementCountdown(PlayerActivity activity) {
        return activity.countdown--;
    }

    public static Runnable getCountdownRunnable(PlayerActivity activity) {
        return activity.countdownRunnable;
    }

    public static FrameLayout getBottomFrame(PlayerActivity activity) {
        return activity.bottomFrame;
    }

    public static ResourceApi getResourceApi(PlayerActivity activity) {
        return activity.resourceApi;
    }

    /**
     * The ResourceApi is looked up before super.onCreate; the playability check comes after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DynamicApi dynamicApi = DynamicApiProvider.getDynamicApi();
        // Either the provider or its API may be null, and both cases leave resourceApi null so the
        // check below finishes the activity.
        resourceApi = dynamicApi != null ? dynamicApi.getResourceApi() : null;

        super.onCreate(savedInstanceState);

        // Returning right after finish skips layout and player setup, which all dereference
        // resourceApi.
        if (resourceApi == null || !resourceApi.isPlayable()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // A missing intent or extra falls back to group 1, the standard layout.
        group = intent != null ? intent.getIntExtra("group", 1) : 1;

        setContentView(R.layout.wudi_activity_plyer);
        initViews();
        // The player is set up and the start is reported before the age check, which may pause
        // playback again.
        setUpPlayer(resourceApi);
        resourceApi.dispatchPlayerStarted(this, getUserAgent());
        checkAgeCollection();
    }

    /**
     * The click overlay is always added here.
     */
    public boolean hasClickOverlay() {
        return true;
    }

    /**
     * Binds views and sets their initial visibility: only the play button starts visible. In the
     * extra layout the bottom-bar views come from the extra_ ids.
     */
    private void initViews() {
        closeButton = findViewById(R.id.img_close);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);

        playButton = findViewById(R.id.img_play);
        playButton.setVisibility(View.VISIBLE);

        volumeButton = findViewById(R.id.img_volume);
        volumeButton.setVisibility(View.GONE);
        volumeButton.setOnClickListener(this);

        progressBar = findViewById(R.id.my_progress);
        progressBar.setVisibility(View.GONE);

        privacyButton = findViewById(R.id.img_privacy);
        privacyButton.setVisibility(View.GONE);
        privacyButton.setOnClickListener(this);

        frame = findViewById(R.id.frame);
        boolean extraLayout = isExtraLayout();
        bottomFrame = findViewById(extraLayout ? R.id.frame_extra_bottom : R.id.frame_bottom);

        frame.setOnClickListener(this);

        endCardImage = findViewById(R.id.img_main);
        if (extraLayout) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) endCardImage.getLayoutParams();
            // The extra layout drops the end card image's bottom margin.
            params.bottomMargin = 0;
        }
        resourceApi.loadImage(endCardImage, resourceApi.getUIEndCard());

        ImageView icon = findViewById(extraLayout ? R.id.img_extra_icon : R.id.img_icon);
        icon.setTag(new RoundedCornerTag(Views.dp2px(this, 8.0F)));
        resourceApi.loadImage(icon, resourceApi.getUIIcon());


        TextView title = findViewById(extraLayout ? R.id.tv_extra_title : R.id.tv_title);
        title.setText(resourceApi.getUITitle());

        TextView description = findViewById(extraLayout ? R.id.tv_extra_desc : R.id.tv_desc);
        description.setText(resourceApi.getUIDescription());

        mediaButton = findViewById(extraLayout ? R.id.btn_extra_media : R.id.btn_media);
        mediaButton.setText(resourceApi.getUIButtonText());
        mediaButton.setOnClickListener(this);

        bottomFrame.getViewTreeObserver().addOnGlobalLayoutListener(new BottomBarLayoutListener(this));

        if (hasClickOverlay()) {
            FrameLayout overlay = new FrameLayout(this);
            overlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Index 3 places the overlay among frame's children and requires frame to already hold
            // at least three, otherwise addView throws.
            frame.addView(overlay, 3);

            overlay.setOnClickListener(new OverlayClickListener(this));
        }
    }

    /**
     * For example, group 2 or 4 gives true, and 1 or 3 gives false.
     */
    public boolean isExtraLayout() {
        return (group == 2 || group == 4);
    }

    /**
     * Places the bar using measured heights. With a parent of 1000 px and a bar of 200 px,
     * bottom=true gives y=800 (fully shown), and false gives y=1000 (just below the parent).
     * Before layout both heights are 0, so y is 0.
     */
    private void moveBottomBar(boolean bottom, boolean animate) {
        View parent = (View) bottomFrame.getParent();
        int parentHeight = parent.getMeasuredHeight();
        int ownHeight = bottomFrame.getMeasuredHeight();
        if (animate) {
            ViewPropertyAnimator animator = bottomFrame.animate();
            // Cancels any running slide so quick repeated toggles do not fight over y.
            animator.cancel();
            animator.y(bottom ? parentHeight - ownHeight : parentHeight);
            animator.start();
        } else {
            bottomFrame.setY(bottom ? parentHeight - ownHeight : parentHeight);
        }
    }

    private void setAgeReported(boolean value) {
        if (resourceApi != null) {
            resourceApi.reportAge(value);
        }
    }

    /**
     * resourceApi is non-null here because onCreate has already returned for null. Playback is
     * paused before the dialog opens.
     */
    private void checkAgeCollection() {
        if (!resourceApi.isAgeCollected()) {
            pausePlayback();
            new AgeDialog(this, this).show();
        }
    }

    /**
     * The GONE check makes this capture the volume only once. A later ready event after muting
     * therefore cannot overwrite savedVolume with 0.
     */
    private void showVolumeButton(ExoPlayer player) {
        if (volumeButton.getVisibility() == View.GONE) {
            savedVolume = player.getVolume();
            volumeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * End type 7 shows the cached WebView with a close countdown. Any other type shows the static
     * image, forces the bar to the bottom and reveals the close button directly.
     */
    private void showEndCard() {
        progressBar.setVisibility(View.GONE);
        privacyButton.setVisibility(View.VISIBLE);

        if (isEndCardType()) {
            WebView webView = resourceApi != null ? resourceApi.getCacheWebView(this) : null;
            if (webView != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(params);
                webView.loadUrl(resourceApi.getUIEndCard());
                // The cached WebView is detached from any previous parent first, because a view
                // with a parent cannot be added again.
                Views.removeFromParent(webView);
                frame.addView(webView, 3);
            }
            if (closeButton != null) {
                countdown = 5;
                closeButton.post(countdownRunnable);
            }
        } else {
            endCardImage.setVisibility(View.VISIBLE);
            mediaButton.setVisibility(View.VISIBLE);
            // Frame taps stop toggling the bar once the static end card is up.
            frame.setOnClickListener(null);
            moveBottomBar(true, true);
            mediaButton.setOnClickListener(this);
            closeButton.setVisibility(View.VISIBLE);
        }
        if (!endReported) {
            // The flag becomes true only when there is an API to report to; it is set before
            // dispatching.
            endReported = resourceApi != null;
            if (endReported) {
                resourceApi.dispatchPlayerCompleted(this);
            }
        }
    }

    /**
     * For UI type 2 with a live player, closing skips ahead to the completion path and end card
     * instead of finishing. Otherwise the activity finishes.
     */
    private void onCloseRequested() {
        if (resourceApi != null && resourceApi.getUIType() == 2 && !isPlayerReleased()) {
            onPlayerCompleted(getPlayer());
        } else {
            finish();
        }
    }

    /**
     * The close is dispatched before destroy. Nulling the field afterwards turns the later
     * null-guarded calls into no-ops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resourceApi != null) {
            resourceApi.dispatchPlayerClosed();
            resourceApi.destroy();
            resourceApi = null;
        }
    }

    /**
     * Back does nothing while the close button is hidden; super is not called, so back is handled
     * the same way as the close button.
     */
    @Override
    public void onBackPressed() {
        if (closeButton.getVisibility() == View.VISIBLE) {
            onCloseRequested();
        }
    }



    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            onCloseRequested();
        } else if (view == volumeButton) {
            // The selected state means muted. A muted button restores savedVolume and an unmuted
            // one sets 0. The state toggles even when the player has been released.
            boolean muted = volumeButton.isSelected();
            if (!isPlayerReleased()) {
                ExoPlayer player = getPlayer();
                if (player != null) {
                    player.setVolume(muted ? savedVolume : 0f);
                }
            }
            volumeButton.setSelected(!muted);
        } else if (view == frame) {
            // Each frame tap slides the bar the other way: up when now expanded, down otherwise.
            expanded = !expanded;
            moveBottomBar(expanded, true);
        } else if (view == mediaButton) {
            if (resourceApi != null) {
                resourceApi.dispatchPlayerClicked(this);
            }
        } else if (view == privacyButton) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.setData(Uri.parse("http://www.adsdk.example/files/android/privacy_policy.html"));
            startActivity(intent);
        }
    }

    /**
     * End type 7 selects the web end card; a null API gives false.
     */
    public boolean isEndCardType() {
        return resourceApi != null &&
                (resourceApi.getUIEndType() == 7);
    }


    @Override
    public void onPlayerStopped(ExoPlayer player) {
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Re-shows the volume button and hides play. For UI type 2 it schedules PlayTimeRunnable after
     * the play time in seconds, for example 15 → 15000 ms; the long multiply keeps large values
     * from overflowing int.
     */
    @Override
    public void onPlayerReady(ExoPlayer player) {
        onPlaybackStarted();
        if (autoPlay) {
            player.setPlayWhenReady(true);
        }
        showVolumeButton(player);
        playButton.setVisibility(View.GONE);
        if (resourceApi != null && resourceApi.getUIType() == 2) {
            closeButton.postDelayed(new PlayTimeRunnable(this), resourceApi.getUIPlayTime() * 1000L);
        }
    }

    @Override
    public void onPlayerPaused(ExoPlayer player) {
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * The maximum is set before the progress so the new position is not clamped to the old
     * maximum.
     */
    @Override
    public void onPlayerProgress(ExoPlayer player, int position, int duration) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(duration);
        progressBar.setProgress(position);
    }

    /**
     * Reached from the player and also from onCloseRequested. The base handling runs before the
     * end card is shown.
     */
    @Override
    public void onPlayerCompleted(ExoPlayer player) {
        playButton.setVisibility(View.VISIBLE);
        super.onPlayerCompleted(player);
        showEndCard();
    }

    @Override
    public void onPlayerError(String message, boolean open) {
        if (resourceApi != null) {
            resourceApi.dispatchPlayerError(this, message, open);
        }
    }

    /**
     * The user agent is read from the cached WebView, and this needs resourceApi to be set.
     */
    @Override
    public String getUserAgent() {
        WebView webView = resourceApi.getCacheWebView(this);
        return Views.getUserAgent(webView);
    }

    /**
     * Only UI type 1 runs the base playback-start handling; other types skip it.
     */
    @Override
    public void onPlaybackStarted() {
        if (resourceApi != null &&
                resourceApi.getUIType() == 1) {
            super.onPlaybackStarted();
        }
    }
}
