/*
 * Timer dialog variant for the daily spin. It differs from TimerDialog in title sizing, ad margin,
 * the event used for resyncing, and in stopping at zero instead of wrapping. It also drops the
 * entry animation.
 */
package org.cocos2dx.lua.dialog;

import android.content.Context;
import android.view.View;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ExtToolForAndroid;
import org.cocos2dx.lua.Tool.UiUtil;

import scratch.lucky.money.free.real.big.win.R;

public class DailySpinDialog extends TimerDialog {

    public DailySpinDialog(Context context, int count) {
        super(context, count);
    }

    @Override
    protected int getTitleHeight() {
        return UiUtil.dp2px(getContext(), 120);
    }

    @Override
    protected int getTopMargin() {
        return UiUtil.dp2px(getContext(), 144);
    }

    @Override
    protected int getTitleTopMargin() {
        return UiUtil.dp2px(getContext(), 24);
    }

    @Override
    public int acquirer() {
        if (countdown < 0) return 0;
        // Returns the current value and then decrements. Once countdown is below zero it stays at
        // -1 and every tick shows 0, with no wrap or resync. For example, 0 returns 0 and leaves
        // -1.
        return countdown--;
    }

    @Override
    protected String getFormatTitle() {
        return getContext().getString(R.string.daily_spin_title);
    }

    @Override
    public void sync() {
        AppActivity activity = AppActivity.GetInstance();
        if (activity != null && !activity.isDestroyed()) {
            // Sends the sync event to the game's GL thread after a 500 ms delay, and only while
            // the activity exists.
            activity.runOnGLThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    ExtToolForAndroid.SendEvent("sync_daily_spin_time", "");
                }
            }, 500);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return "";
    }

    /**
     * Overridden empty, so this dialog appears without TimerDialog's scale animation.
     */
    @Override
    protected void animationEnter(View parent) {
    }
}
