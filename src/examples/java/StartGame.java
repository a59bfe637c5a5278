/*
 * Boots the game under Robolectric as the launcher would: it asks the package manager for this
 * package's launch intent, builds AppActivity with that intent, then prints the application
 * singleton's class, the activity's class and its isResume() value.
 */
import android.app.Application;
import android.content.Intent;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LuckScratchApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as Android does: the manifest's application, then its launcher activity.
 * Run: mvn -B test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // isResume() is read after the activity's onResume has run.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        System.out.println("game: application " + LuckScratchApp.GetInstance().getClass().getName()
                + ", activity " + activity.getClass().getName() + " is up, resumed = " + activity.isResume());
    }
}
