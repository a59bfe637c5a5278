/*
 * Drives PlayerActivity through rewarded-video plays under Robolectric. setUp initializes the SDK,
 * loads a rewarded video and takes the AdModule and its PlaceholderRewardedVideo, so each test can
 * set ui type, end type, group and play time before show captures the player intent and builds the
 * activity from it. playUntil advances the main looper in small steps until a view condition
 * holds, letting playback progress. Tests cover the age dialog, image and web end cards, close
 * timing and back handling, volume and the bottom bar, the extra layout group, and finishing at
 * once when nothing can play.
 */
package com.zenrovik.ads.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrovik.ads.AdsTestSupport;
import com.zenrovik.ads.R;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiRewardedVideos;
import com.zenrovik.ads.internal.dynamic.DynamicApiProvider;
import com.zenrovik.ads.module.AdModule;
import com.zenrovik.ads.module.PlaceholderRewardedVideo;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AdsTestSupport.Events events = new AdsTestSupport.Events();
    private AdModule module;
    private PlaceholderRewardedVideo ad;
    private ActivityController<PlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        AdsTestSupport.resetSdk();
        WudiAd.init(app, "key", "secret");
        WudiRewardedVideos.addRewardedVideoListener(events);
        WudiRewardedVideos.loadRewardedVideo();
        module = (AdModule) DynamicApiProvider.getDynamicApi();
        // Age is marked as collected so the age dialog stays shut; tests that need the dialog set
        // this back to false.
        module.ageCollected = true;
        // The same ad object is later shown, so fields set on it here reach the activity.
        ad = module.rewardedVideo;
    }

    /**
     * The ad's fields are set before showRewardedVideo, then setup() takes the activity built from
     * the captured intent through create, start and resume.
     */
    private PlayerActivity show(int uiType, int endType, int group) {
        ad.uiType = uiType;
        ad.endType = endType;
        ad.group = group;
        WudiRewardedVideos.showRewardedVideo();
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static void playUntil(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of 20 ms looper time, so up to 60 seconds of simulated time; the
        // short real sleep lets work on other threads post back to the looper.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        // Fails the test if the round limit runs out before the condition holds.
        assertTrue(done.getAsBoolean());
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void playsTheAdToItsEndCardAndCloses() throws Exception {
        module.ageCollected = false;
        PlayerActivity activity = show(1, 1, 1);
        AlertDialog age = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(age.isShowing());
        // Pressing the positive button records the age, which the idle then lets the activity act
        // on.
        age.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(module.ageCollected);

        // The close button appears only once playback has reached its end card.
        playUntil(() -> visible(activity.closeButton));
        assertTrue(visible(activity.endCardImage));
        assertTrue(visible(activity.mediaButton));
        // The player is released once the image end card is shown.
        assertTrue(activity.isPlayerReleased());
        assertEquals("Placeholder ad", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // The media click adds clicked to the events, and the privacy button starts
        // WebViewActivity.
        activity.mediaButton.performClick();
        activity.privacyButton.performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // rewarded comes after shown and before the end-card click, and closed is recorded by the
        // time the activity is destroyed.
        assertEquals(List.of("loaded", "shown", "rewarded", "clicked", "closed"), events.list);
    }

    @Test
    public void webEndCardShowsCloseAfterItsCountdown() throws Exception {
        // End type 7 gives a web end card, which the test finds as the fourth child of the
        // activity's frame.
        PlayerActivity activity = show(1, 7, 1);
        playUntil(() -> activity.frame.getChildAt(3) instanceof WebView);
        WebView webView = (WebView) activity.frame.getChildAt(3);
        // The card is loaded as inline HTML through a data URL, and the image end card stays
        // hidden.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("data:text/html"));
        assertFalse(visible(activity.endCardImage));
        assertFalse(visible(activity.closeButton));
        // Close is still hidden after 4 seconds of looper time and visible after 6, so the web
        // card's countdown ends between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(visible(activity.closeButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(visible(activity.closeButton));
    }

    // The open age dialog keeps the video paused, ready, at its start.
    private PlayerActivity showPausedByTheAgeDialog(int uiType) throws Exception {
        // Waiting for the volume button shows the player is ready, and it is not released because
        // the video has not ended.
        module.ageCollected = false;
        PlayerActivity activity = show(uiType, 1, 1);
        playUntil(() -> visible(activity.volumeButton));
        assertFalse(activity.isPlayerReleased());
        return activity;
    }

    @Test
    public void uiType2ShowsCloseAfterThePlayTimeAndClosesThroughTheEndCard() throws Exception {
        // A play time of 3 seconds sets when the close button appears.
        ad.playTime = 3;
        PlayerActivity activity = showPausedByTheAgeDialog(2);
        // Back is ignored while the close button is hidden.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Hidden at 2.9 seconds and visible at 3.1, so close appears after the play time even
        // though the age dialog holds the video paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(visible(activity.closeButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(visible(activity.closeButton));

        // Back with close visible skips to the image end card and releases the player instead of
        // finishing.
        activity.onBackPressed();
        assertTrue(visible(activity.endCardImage));
        assertTrue(activity.isPlayerReleased());
        assertFalse(activity.isFinishing());

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
        // Skipping to the end card still reports rewarded, while clicked and closed are absent
        // because nothing was clicked and the activity is finishing but not destroyed.
        assertEquals(List.of("loaded", "shown", "rewarded"), events.list);
    }

    @Test
    public void volumeMutesAndRestoresAndATapTogglesTheBottomBar() throws Exception {
        PlayerActivity activity = showPausedByTheAgeDialog(1);
        // Muting selects the button and sets the volume to 0; the second click restores
        // savedVolume and deselects it.
        activity.volumeButton.performClick();
        assertTrue(activity.volumeButton.isSelected());
        assertEquals(0f, activity.getPlayer().getVolume(), 0);
        activity.volumeButton.performClick();
        assertFalse(activity.volumeButton.isSelected());
        assertEquals(activity.savedVolume, activity.getPlayer().getVolume(), 0);

        View parent = (View) activity.bottomFrame.getParent();
        // The bottom bar starts at its parent's full height, that is, just below the visible area.
        assertEquals(parent.getHeight(), activity.bottomFrame.getY(), 0);
        // Each tap on the frame flips expanded, first to true, then back to false.
        activity.frame.performClick();
        assertTrue(activity.expanded);
        activity.frame.performClick();
        assertFalse(activity.expanded);
    }

    @Test
    public void extraGroupUsesTheExtraViews() {
        // Group 2 swaps in the extra bottom frame and the media button labelled Install, and the
        // image end card gets no bottom margin.
        PlayerActivity activity = show(1, 1, 2);
        assertSame(activity.findViewById(R.id.frame_extra_bottom), activity.bottomFrame);
        assertEquals("Install", ((TextView) activity.findViewById(R.id.btn_extra_media)).getText().toString());
        assertSame(activity.findViewById(R.id.btn_extra_media), activity.mediaButton);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) activity.endCardImage.getLayoutParams()).bottomMargin);
    }

    @Test
    public void withoutAPlayableAdThePlayerFinishesAtOnce() {
        // Built without the show intent, the activity has no ad to play and finishes during setup.
        PlayerActivity noAd = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertTrue(noAd.isFinishing());

        ad.getCacheWebView(app);
        // With the placeholder's cached audio file deleted, the shown ad has no media, so the
        // player finishes at once.
        new java.io.File(app.getCacheDir(), "wudi_placeholder.wav").delete();
        assertTrue(show(1, 1, 1).isFinishing());
    }
}
