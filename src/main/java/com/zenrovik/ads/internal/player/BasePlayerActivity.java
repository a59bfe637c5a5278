/*
 * Base activity that wraps an ExoPlayer and turns its state changes into abstract hooks for
 * subclasses. setUpPlayer must run after the layout is set, because it looks up R.id.video_view.
 * autoPlay is shared by setUpPlayer, the pause and resume calls and onResume, so a video the user
 * paused stays paused across lifecycle changes. A main-thread handler reports progress every 200
 * ms after onPlaybackStarted, until the player is released at the end of the video, on error or on
 * destroy.
 */
package com.zenrovik.ads.internal.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.zenrovik.ads.R;
import com.zenrovik.ads.internal.core.ResourceApi;

/**
 * Owns the ExoPlayer that plays the ad's video in the layout's video view, and turns the
 * player's events into the callbacks below.
 */
public abstract class BasePlayerActivity extends Activity implements Player.Listener {

    /**
     * At 200 ms, a playing video is reported about five times a second.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    /**
     * Whether playback starts, or goes on, once the player is ready.
     */
    public boolean autoPlay = true;

    private ExoPlayer player;
    /**
     * Once set, released stays true; with a null player it makes isPlayerReleased true both before
     * setup and after release.
     */
    private boolean released;
    /**
     * ready is set on the first STATE_READY and never reset, so it tells whether an error came
     * before or after the video ever loaded.
     */
    private boolean ready;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlayerReleased()) {
                // While the video is paused or buffering the chain keeps polling but reports
                // nothing, so progress resumes without a new start call.
                if (player.isPlaying()) {
                    onPlayerProgress(player, (int) player.getCurrentPosition(), (int) player.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public void setUpPlayer(ResourceApi resourceApi) {
        DefaultDataSource.Factory dataSource = new DefaultDataSource.Factory(this,
                new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent()));
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSource))
                .build();
        player.addListener(this);
        player.setVideoSurfaceView(findViewById(R.id.video_view));
        player.setMediaItem(MediaItem.fromUri(resourceApi.getVideoUrl()));
        // With autoPlay false the player prepares and buffers but does not start until
        // resumePlayback.
        player.setPlayWhenReady(autoPlay);
        player.prepare();
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public boolean isPlayerReleased() {
        return player == null || released;
    }

    public void pausePlayback() {
        // autoPlay is cleared first, so a later onResume does not restart a pause the user asked
        // for.
        autoPlay = false;
        if (!isPlayerReleased()) {
            player.pause();
        }
    }

    public void resumePlayback() {
        autoPlay = true;
        if (!isPlayerReleased()) {
            player.play();
        }
    }

    /**
     * Starts reporting the progress while the video plays.
     */
    public void onPlaybackStarted() {
        // The runnable is removed before it is posted, so repeated start calls leave one polling
        // chain, not several.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    /**
     * The video has ended, or is cut short: the player is released.
     */
    public void onPlayerCompleted(ExoPlayer player) {
        // Subclasses that override this should call super, or the player and the progress chain
        // are never released.
        releasePlayer();
    }

    public abstract void onPlayerReady(ExoPlayer player);

    public abstract void onPlayerPaused(ExoPlayer player);

    public abstract void onPlayerStopped(ExoPlayer player);

    public abstract void onPlayerProgress(ExoPlayer player, int position, int duration);

    /**
     * open is true when the video failed before it was ever ready.
     */
    public abstract void onPlayerError(String message, boolean open);

    public abstract String getUserAgent();

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            ready = true;
            onPlayerReady(player);
        } else if (state == Player.STATE_ENDED) {
            onPlayerCompleted(player);
        } else if (state == Player.STATE_IDLE) {
            onPlayerStopped(player);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // A stop counts as a pause only while the player is still ready; it does not count when
        // the video stops because it ended or is buffering.
        if (!isPlaying && player.getPlaybackState() == Player.STATE_READY) {
            onPlayerPaused(player);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // For example, an unreachable URL fails before STATE_READY and reports open as true, while
        // a failure in the middle of the video reports false.
        onPlayerError(error.getMessage(), !ready);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses the player without touching autoPlay, so onResume plays again
        // only if the user had not paused.
        if (!isPlayerReleased()) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoPlay && !isPlayerReleased()) {
            player.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private void releasePlayer() {
        // Progress callbacks are removed even when the player is already released, so this is safe
        // to call from both completion and onDestroy.
        handler.removeCallbacks(progressRunnable);
        if (!isPlayerReleased()) {
            // The flag is set before release, so a second call during teardown skips the block.
            released = true;
            player.removeListener(this);
            player.release();
        }
    }
}
