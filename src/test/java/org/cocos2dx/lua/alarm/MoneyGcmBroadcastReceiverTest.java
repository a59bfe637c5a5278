/*
 * Tests MoneyGcmBroadcastReceiver on GCM RECEIVE intents. A lucky_code push is saved in the
 * luck_scratch prefs. While AppActivity is resumed, the ordered broadcast is expected to stop
 * there, so a lower-priority receiver never sees it. At 23:00 local time the intent gains a
 * channel, no vibration and a "null" sound, and at noon it is left alone. With the push switch on,
 * nothing is added. localTime fakes the clock by changing the default time zone, so tearDown
 * restores the zone and the switch.
 */
package org.cocos2dx.lua.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ExtToolForAndroid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoneyGcmBroadcastReceiverTest {

    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        ExtToolForAndroid.setPushOpen(false);
    }

    /** Makes the local time now hh:mm. */
    private static void localTime(int hour, int minute) {
        // Minutes since UTC midnight, in 0..1439.
        long now = System.currentTimeMillis() / 60000 % (24 * 60);
        // Folds target minus now into -720..719 minutes; the +36 h keeps Java's remainder
        // non-negative, and the -12 h recentres it. Trace for 23:00 at 10:00 UTC: 1380 - 600 =
        // 780, 780 + 2160 = 2940, 2940 % 1440 = 60, 60 - 720 = -660, giving GMT-11:00, and 10:00 -
        // 11 h is 23:00.
        long offset = ((hour * 60 + minute - now) % (24 * 60) + 36 * 60) % (24 * 60) - 12 * 60;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    private Intent push(String custom) {
        // The payload JSON goes in custom and the message text in alert, the extras the receiver
        // reads.
        return new Intent(RECEIVE).putExtra("custom", custom).putExtra("alert", "hello");
    }

    @Test
    public void luckyCodeIsSavedAndDroppedWhileTheGameIsResumed() {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        List<Intent> later = new ArrayList<>();
        // Priority -1 puts this receiver after the one under test at priority 1, so later fills
        // only if the ordered broadcast carries on past it.
        IntentFilter after = new IntentFilter(RECEIVE);
        after.setPriority(-1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                later.add(intent);
            }
        }, after, Context.RECEIVER_EXPORTED);
        IntentFilter first = new IntentFilter(RECEIVE);
        first.setPriority(1);
        app.registerReceiver(new MoneyGcmBroadcastReceiver(), first, Context.RECEIVER_EXPORTED);

        // With the game resumed, the code is expected to be saved and the broadcast aborted, so
        // later stays empty.
        app.sendOrderedBroadcast(push("{\"a\":{\"type\":\"lucky_code\",\"code\":\"ABC\"}}"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("luck_scratch", 0).getString("lucky_code", "").contains("ABC"));
        assertTrue(later.isEmpty());

        // Once the game is paused, the next push is expected to reach the lower-priority receiver.
        // This test does not check whether DEF is saved.
        game.pause();
        app.sendOrderedBroadcast(push("{\"a\":{\"type\":\"lucky_code\",\"code\":\"DEF\"}}"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, later.size());
        game.stop().destroy();
    }

    @Test
    public void quietHoursMuteThePushBeforeOneSignalShowsIt() {
        localTime(23, 0);
        Intent quiet = push("{\"i\":\"1\"}");
        // onReceive is called directly, not by broadcast, so changes it makes to this intent's
        // extras can be read back.
        new MoneyGcmBroadcastReceiver().onReceive(app, quiet);
        assertTrue(quiet.getStringExtra("chnl").contains("\"id\""));
        assertEquals(0, quiet.getIntExtra("vib", -1));
        // The sound extra is expected to be the string "null", not a missing extra.
        assertEquals("null", quiet.getStringExtra("sound"));

        localTime(12, 0);
        Intent day = push("{\"i\":\"2\"}");
        new MoneyGcmBroadcastReceiver().onReceive(app, day);
        // At noon no channel extra is expected.
        assertNull(day.getStringExtra("chnl"));
    }

    @Test
    public void pushSwitchOnStopsThePushAtTheReceiver() {
        // The switch is turned on at 23:00, inside the quiet hours, so a missing chnl shows the
        // switch stops the push before the quiet-hour rewrite.
        ExtToolForAndroid.setPushOpen(true);
        assertTrue(ExtToolForAndroid.isPushOpen());
        localTime(23, 0);
        Intent intent = push("{\"i\":\"3\"}");
        new MoneyGcmBroadcastReceiver().onReceive(app, intent);
        assertFalse(intent.hasExtra("chnl"));
    }
}
