/*
 * Runs the rewarded-video flow of the ad SDK under Robolectric and prints each step and listener
 * event. init loads the ad module, and the listener is registered before load and show. The player
 * activity is then built from the intent that showRewardedVideo started. The main looper is then
 * advanced until the close button appears, and the activity is closed and torn down.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.WudiRewardedVideos;
import com.zenrovik.ads.internal.core.PlayerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Example: init the ads SDK, load and show a rewarded video, let the player play it to its end
 * card, close it, and print each listener event. Run: mvn -B test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The lambda runs only if the ad module class could be loaded; otherwise init logs the
        // failure and no "initialized" line is printed.
        WudiAd.init(app, "example-app-key", "example-app-secret", () -> System.out.println("ads: initialized"));
        WudiRewardedVideos.addRewardedVideoListener(new WudiRewardedVideoListener() {
            public void onRewardedVideoLoaded() { System.out.println("ads: loaded"); }
            public void onRewardedVideoLoadFailed(String error) { System.out.println("ads: load failed " + error); }
            public void onRewardedVideoShown() { System.out.println("ads: shown"); }
            public void onRewardedVideoClicked() { System.out.println("ads: clicked"); }
            public void onRewardedVideoClosed() { System.out.println("ads: closed"); }
            public void onRewardedVideoRewarded() { System.out.println("ads: rewarded"); }
        });
        WudiRewardedVideos.loadRewardedVideo();
        System.out.println("ads: has rewarded video = " + WudiRewardedVideos.hasRewardedVideo());
        WudiRewardedVideos.showRewardedVideo();

        // showRewardedVideo only records the start request under Robolectric, so the intent has to
        // be taken here and the activity built by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs create, start and resume, which is where the player and any age dialog come
        // up.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        AlertDialog age = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is absent or hidden when the module does not ask for the age. Yes reports
        // true and resumes playback through AgeDialog.onClick.
        if (age != null && age.isShowing()) {
            System.out.println("ads: age dialog, answering yes");
            age.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        PlayerActivity activity = player.get();
        // This waits at most 3000 steps of 20 ms of looper time, 60 seconds in all, for the
        // countdown or play-time runnable to show the close button.
        for (int i = 0; i < 3000 && activity.closeButton.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // This short real sleep lets work on other threads move along between looper steps.
            Thread.sleep(2);
        }
        System.out.println("ads: end card shown = " + (activity.endCardImage.getVisibility() == View.VISIBLE));
        activity.closeButton.performClick();
        // destroy reaches BasePlayerActivity.onDestroy, which releases the ExoPlayer.
        player.pause().stop().destroy();
    }
}
