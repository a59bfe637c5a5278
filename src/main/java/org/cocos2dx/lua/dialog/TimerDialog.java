/*
 * Countdown dialog that shows seconds left as hours, minutes and seconds, with a native ad when
 * one is ready. It acts as TimerView's TimeAcquirer: the view pulls and decrements countdown once
 * per tick, and calls sync at the end of each 60-second cycle. sync sends an event to the game,
 * and the Lua side can replace the value through setLuaParams. Regaining window focus also
 * triggers sync. Subclasses tune the layout through getTopMargin, getTitleHeight,
 * getTitleTopMargin and getFormatTitle, and can change acquirer, sync and animationEnter.
 */
package org.cocos2dx.lua.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ExtToolForAndroid;
import org.cocos2dx.lua.Tool.UiUtil;

import scratch.lucky.money.free.real.big.win.R;

public class TimerDialog extends VideoLoadingDialog implements TimerView.TimeAcquirer {

    /**
     * Remaining time in seconds, shared between acquirer, setLuaParams and subclasses.
     */
    protected int countdown;
    /**
     * Created in initView. While it is null, focus changes do not sync and dismiss has nothing to
     * stop.
     */
    private TimerView timer;

    public TimerDialog(Context context, int countdown) {
        super(context);
        this.countdown = countdown;
    }

    @Override
    protected void initView(View view) {
        View parent = view.findViewById(R.id.parent);

        setWidth(getContext().getResources().getDisplayMetrics().widthPixels - UiUtil.dp2px(getContext(), 32));
        // When no ad is ready, bindNativeAd is skipped and adView stays null. That changes the
        // timer's bottom margin below.
        if (ExtToolForAndroid.IsNativeReady()) {
            int adHeight = bindNativeAd(view);
            if (adView != null) {
                ViewGroup root = (ViewGroup) parent;
                root.addView(adView);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
                params.height = adHeight;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                // The top margin comes from getTopMargin: 124 dp here and 144 dp in
                // DailySpinDialog. The side margins are zero because the width is centered.
                params.setMargins(UiUtil.dp2px(getContext(), 0), getTopMargin(), UiUtil.dp2px(getContext(), 0), UiUtil.dp2px(getContext(), 30));
                adView.setLayoutParams(params);
            }
        }
        parent.setBackground(getBackground(-1, -1, UiUtil.dp2px(getContext(), 24)));

        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView textView = view.findViewById(R.id.tv_title);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
        params.height = UiUtil.dp2px(getContext(), 124);
        textView.setLayoutParams(params);
        // getTitle returns an empty string here, so this 124 dp view only reserves space above the
        // timer.
        textView.setText(getTitle());
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        timer = new TimerView(getContext());
        // The format string must take three %s arguments for hours, minutes and seconds.
        timer.setFormatString(getFormatTitle());
        timer.setTextColor(Color.WHITE);
        timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        timer.setGravity(Gravity.CENTER);
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "res/ui/Font/Nunito-Regular.ttf");
        if (face != null) {
            timer.setTypeface(face, Typeface.BOLD);
        }


        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTitleHeight());
        params1.topMargin = getTitleTopMargin();
        // With no ad the timer carries the card's 30 dp bottom padding. With an ad, the ad's own
        // 30 dp bottom margin does that.
        params1.bottomMargin = adView  == null ? UiUtil.dp2px(getContext(), 30) : 0;
        ViewGroup root = (ViewGroup) parent;
        root.addView(timer, params1);
        // Started after the view is attached; the first text appears on the first tick.
        timer.start(this);

        animationEnter(parent);
    }

    @Override
    protected int getTopMargin() {
        return UiUtil.dp2px(getContext(), 124);
    }

    @Override
    protected int getTitleHeight() {
        return UiUtil.dp2px(getContext(), 100);
    }

    @Override
    protected int getTitleTopMargin() {
        return UiUtil.dp2px(getContext(), 24);
    }

    protected String getFormatTitle() {
        return getContext().getString(R.string.timer_title);
    }

    @Override
    protected Drawable getBackground(int width, int height, int r) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(r);
        if (width > 0 && height > 0) {
            gradientDrawable.setSize(width, height);
        }
        gradientDrawable.setColors(new int[]{0xFF283A74, 0xFF283A75});
        return gradientDrawable;
    }

    protected void animationEnter(View parent) {
        // Grows from nothing to full size over 200 ms. The pivot is at 100% of the parent's size
        // on both axes, so it expands from that corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 1f);
        scaleAnimation.setDuration(200);
        parent.startAnimation(scaleAnimation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Asks the game for fresh time whenever the dialog regains focus, but only once the timer
        // exists.
        if (hasFocus) {
            if (timer != null) {
                sync();
            }
        }
    }

    @Override
    public void setLuaParams(String params) {
        try {
            // A value that is not a number is logged and leaves the current countdown unchanged.
            countdown = Integer.parseInt(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (timer != null) {
            // Sets the destroyed flag, so a pending finish will not restart the timer.
            timer.destroy();
        }
    }

    @Override
    public int acquirer() {
        if (countdown < 0) {
            // Wraps into the next day and asks for a resync. For example, -1 becomes 86399; it is
            // returned, and then 86398 remains.
            countdown += 24 * 60 * 60;
            sync();
        }
        // Post-decrement: returns the value for this tick, then counts it down by one second.
        return countdown--;
    }

    @Override
    public void sync() {
        AppActivity activity = AppActivity.GetInstance();
        if (activity != null && !activity.isDestroyed()) {
            // Posted to the game's GL thread with a 500 ms delay, and only while the activity
            // exists and is not destroyed.
            activity.runOnGLThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    ExtToolForAndroid.SendEvent("sync_release_time", "");
                }
            }, 500);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return "";
    }
}
