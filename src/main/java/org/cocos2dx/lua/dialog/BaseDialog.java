/*
 * Base for the app's full-screen transparent dialogs. Subclasses supply a layout id and an
 * initView hook, and onCreate inflates, initializes and installs that view before stretching the
 * window to the display size. Dismissal and focus changes go to one DialogChangedListener set
 * through setListener. The dialog keeps itself as its own dismiss listener, so outside code cannot
 * replace it.
 */
package org.cocos2dx.lua.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import scratch.lucky.money.free.real.big.win.R;

public abstract class BaseDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * The only receiver of dismiss and focus events. It may be null, in which case both events are
     * dropped.
     */
    private DialogChangedListener mListener;

    BaseDialog(Context context) {
        super(context, R.style.transparent_dialog);
        // Calls the superclass directly because this class's own setOnDismissListener override
        // discards its argument.
        super.setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the window rejects feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(layout(), null);
        // Subclasses wire the views before they are attached, so they may add ad views or set
        // backgrounds here.
        initView(view);
        setContentView(view);
        // Runs after setContentView so the size is applied to a window that already holds the
        // content.
        fullscreen();
    }

    /**
     * Builds a rounded rectangle in two near-identical greens, effectively a solid fill with
     * corner radius r. A width or height of zero or less, such as -1, leaves the size unset so the
     * drawable fills its view.
     */
    protected Drawable getBackground(int width, int height, int r) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(r);
        if (width > 0 && height > 0) {
            gradientDrawable.setSize(width, height);
        }
        gradientDrawable.setColors(new int[]{0xFF07AB86, 0xFF07AB87});
        return gradientDrawable;
    }

    /*设置全屏*/
    private void fullscreen() {
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Uses raw pixel dimensions of the screen, so the transparent window covers the whole
            // display.
            lp.width = displayMetrics.widthPixels;
            lp.height = displayMetrics.heightPixels;
            window.setAttributes(lp);
        }
    }

    // Ignore external dismiss listeners; use setListener instead
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mListener != null) {
            mListener.onDismiss(this);
        }
    }

    public DialogChangedListener getListener() {
        return mListener;
    }

    public void setListener(DialogChangedListener dialogChangedListener) {
        mListener = dialogChangedListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mListener != null) {
            mListener.onWindowFocusChanged(this, hasFocus);
        }
    }

    protected abstract int layout();

    protected abstract void initView(View view);

    /**
     * No-op by default. TimerDialog overrides it to take a countdown value passed from the Lua
     * side.
     */
    public void setLuaParams(String params) {

    }
}
