/*
 * The game's single Cocos2d-x activity. It publishes itself in a static field for the Java–Lua
 * bridge, starts the MAX native ad on create and tracks whether it is resumed. It serves as the
 * listener for the game's dialogs and forwards their dismiss and focus changes to Lua through
 * ExtToolForAndroid.SendEvent.
 */
package org.cocos2dx.lua;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.advertising.MaxAdvertising;
import org.cocos2dx.lua.dialog.BaseDialog;
import org.cocos2dx.lua.dialog.DialogChangedListener;

/**
 * The game's activity. Dialog dismiss and focus changes are handed to the game as events.
 */
public class AppActivity extends Cocos2dxActivity implements DialogChangedListener {

    /**
     * ExtToolForAndroid and LuckScratchApp read this field; it is null before the first create and
     * after the current activity is destroyed.
     */
    private static AppActivity sInstance;
    private boolean mResume;

    public static AppActivity GetInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // MaxAdvertising.start ignores repeat calls, so a re-created activity does not set up the
        // ad SDK again.
        MaxAdvertising.getInstance().start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer activity may have been created before the old one is destroyed; this check keeps
        // the old one from clearing the newer reference.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    public boolean isResume() {
        return mResume;
    }

    /**
     * The delay is counted on the main looper, and only then is the runnable queued for the GL
     * thread.
     */
    public void runOnGLThreadDelayed(final Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(runnable);
            }
        }, delayMillis);
    }

    @Override
    public void onDismiss(BaseDialog dialog) {
        // The dialog's simple class name, for example "TimerDialog", is the event data Lua
        // receives.
        ExtToolForAndroid.SendEvent("dialog_dismiss", dialog.getClass().getSimpleName());
    }

    @Override
    public void onWindowFocusChanged(BaseDialog dialog, boolean hasFocus) {
        ExtToolForAndroid.SendEvent(hasFocus ? "dialog_focus" : "dialog_blur", dialog.getClass().getSimpleName());
    }
}
