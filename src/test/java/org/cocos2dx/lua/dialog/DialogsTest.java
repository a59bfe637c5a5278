/*
 * Exercises the game's dialogs, opened by name with a params string through
 * ExtToolForAndroid.ShowDialog, under Robolectric with a paused main looper. setUp builds a
 * resumed AppActivity, drops any native ad view an earlier test left in the MaxAdvertising
 * singleton, and clears the log. The clear is needed because calls into Lua are read back from
 * ShadowLog under the Cocos2dxLuaJavaBridge tag. show idles the looper so the posted dialog
 * appears; pass advances its clock so timers tick and delayed events go out.
 */
package org.cocos2dx.lua.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ExtToolForAndroid;
import org.cocos2dx.lua.advertising.MaxAdvertising;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import scratch.lucky.money.free.real.big.win.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        MaxAdvertising.getInstance().dismissNativeView();
        ShadowLog.clear();
    }

    private BaseDialog show(String name, String params) {
        ExtToolForAndroid.ShowDialog(name, params);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the most recently shown dialog. The cast requires every dialog opened here to
        // extend BaseDialog.
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What reached Lua through the engine's bridge. */
    private static List<String> lua() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    private static String text(BaseDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String timer(BaseDialog dialog) {
        ViewGroup card = dialog.findViewById(R.id.parent);
        // The TimerView is expected to be the last child of the card's R.id.parent, so the count
        // text is read from there.
        return ((TimerView) card.getChildAt(card.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void timerCountsDownAndWrapsPastZeroAskingTheGameToResync() {
        // 3725 s is 1 h 2 min 5 s, shown as 01:02:05.
        assertEquals("New cards in 01:02:05", timer(show("TimerDialog", "3725")));

        BaseDialog wrapping = show("TimerDialog", "0");
        assertEquals("New cards in 00:00:00", timer(wrapping));
        // One second after 0 the count is expected to wrap to 23:59:59 (86399 s), with no call to
        // Lua yet.
        pass(1000);
        assertEquals("New cards in 23:59:59", timer(wrapping));
        assertTrue(lua().isEmpty());
        // Half a second later the sync_release_time event is expected, so it follows the wrap with
        // a delay.
        pass(500);
        assertEquals(List.of("OnAndroidEvent({\"event\":\"sync_release_time\",\"data\":\"\"})"), lua());
    }

    @Test
    public void timerKeepsItsCountForParamsThatAreNoNumber() {
        TimerDialog dialog = new TimerDialog(activity, 3725);
        // "soon" is not a number, so the 3725 given to the constructor is expected to stay.
        dialog.setLuaParams("soon");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New cards in 01:02:05", timer(dialog));
    }

    @Test
    public void dailySpinStopsAtZeroAndAsksForItsOwnResync() {
        BaseDialog dialog = show("DailySpinDialog", "1");
        assertEquals("Next spin in 00:00:01", timer(dialog));
        // Two seconds from a count of 1: unlike TimerDialog, it is expected to stop at 00:00:00
        // rather than wrap.
        pass(2000);
        assertEquals("Next spin in 00:00:00", timer(dialog));
        // Gaining focus is expected to send dialog_focus with the dialog's name; after 500 ms
        // sync_daily_spin_time is also expected.
        dialog.onWindowFocusChanged(true);
        pass(500);
        assertTrue(lua().contains("OnAndroidEvent({\"event\":\"dialog_focus\",\"data\":\"DailySpinDialog\"})"));
        assertTrue(lua().contains("OnAndroidEvent({\"event\":\"sync_daily_spin_time\",\"data\":\"\"})"));
    }

    @Test
    public void cardsShowTheirOwnTextsAndCloseTellsTheGame() {
        BaseDialog extra = show("ExtraCardDialog", "");
        assertEquals("Extra Card", text(extra, R.id.tv_title));
        assertEquals("Watch a video to get one more card.", text(extra, R.id.tv_desc));
        BaseDialog dialog = show("DoubleRewardDialog", "");
        assertEquals("Double Reward", text(dialog, R.id.tv_title));
        assertEquals("Watch a video to double your reward.", text(dialog, R.id.tv_desc));

        // Clicking the close image must dismiss the dialog and send dialog_dismiss with its name.
        dialog.findViewById(R.id.img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(lua().contains("OnAndroidEvent({\"event\":\"dialog_dismiss\",\"data\":\"DoubleRewardDialog\"})"));
    }

    @Test
    public void scratchUnlockHighlightsTheCountLeft() {
        TextView title = show("ScratchUnlockDialog", "12").findViewById(R.id.tv_title);
        Spanned text = (Spanned) title.getText();
        // Params 12 are expected to produce 28 in the text.
        assertEquals("Play more 28 cards to unlock", text.toString());
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // "Play more " is 10 characters, so the span over 10..12 covers exactly "28".
        assertEquals(10, text.getSpanStart(span));
        assertEquals(12, text.getSpanEnd(span));
    }

    @Test
    public void aReadyNativeViewSitsInTheCardAndGoesBackOnDismiss() {
        // setUp dismissed any native view, so none is ready and the plain card has its 3 children.
        assertFalse(ExtToolForAndroid.IsNativeReady());
        ViewGroup plain = show("ExtraCardDialog", "").findViewById(R.id.parent);
        assertEquals(3, plain.getChildCount());

        // The extra card layout serves only as a view to pass in; onNativeAdLoaded with a null ad
        // is enough for IsNativeReady to turn true.
        MaxNativeAdView ad = new MaxNativeAdView(new MaxNativeAdViewBinder.Builder(R.layout.dialog_extra_card)
                .setTitleTextViewId(R.id.tv_title).build(), activity);
        MaxAdvertising.getInstance().onNativeAdLoaded(ad, null);
        assertTrue(ExtToolForAndroid.IsNativeReady());
        BaseDialog dialog = show("ExtraCardDialog", "");
        // The ad view is expected to sit directly in the card's R.id.parent.
        assertSame(dialog.findViewById(R.id.parent), ad.getParent());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing is expected to detach the view and clear MaxAdvertising's native view, so the
        // next dialog starts without one.
        assertNull(ad.getParent());
        assertNull(MaxAdvertising.getInstance().getNativeView());
    }
}
