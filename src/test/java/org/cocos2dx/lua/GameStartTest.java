/*
 * Checks under Robolectric that the manifest resolves a launcher activity in the app's own package
 * and that the application object is LuckScratchApp. It then sets up AppActivity through create,
 * start and resume, and expects that activity to be the GetInstance singleton in the resumed
 * state. LuckScratchApp.GetInstance must return the running application.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void launcherStartsTheGameUnderTheApplication() {
        // setPackage limits resolution to this app's activities, so a launcher entry from another
        // package cannot satisfy the assertion.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertNotNull(info);
        assertTrue(RuntimeEnvironment.getApplication() instanceof LuckScratchApp);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity.GetInstance());
        assertTrue(activity.isResume());
        assertSame(RuntimeEnvironment.getApplication(), LuckScratchApp.GetInstance());
    }
}
