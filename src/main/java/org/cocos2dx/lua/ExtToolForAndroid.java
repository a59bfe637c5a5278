/*
 * Static bridge between Java and the game's Lua code. SendEvent wraps an event and its data in
 * JSON and calls the Lua global function on the GL thread, and it needs a live AppActivity.
 * ShowDialog goes the other way: it builds a dialog by name on the UI thread and wires the
 * activity as its listener, so closing the dialog comes back as an event. The push switch is
 * stored in LuckScratchApp's preferences file.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.advertising.MaxAdvertising;
import org.cocos2dx.lua.dialog.BaseDialog;
import org.cocos2dx.lua.dialog.DailySpinDialog;
import org.cocos2dx.lua.dialog.DoubleRewardDialog;
import org.cocos2dx.lua.dialog.ExtraCardDialog;
import org.cocos2dx.lua.dialog.ScratchUnlockDialog;
import org.cocos2dx.lua.dialog.TimerDialog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static calls between Java and the game's Lua.
 */
public class ExtToolForAndroid {

    private static final String TAG = "ExtToolForAndroid";
    /** The Lua global function that receives every event, as {"event":…,"data":…}. */
    static final String LUA_EVENT_FUNCTION = "OnAndroidEvent";
    /**
     * This preference key is shared by isPushOpen and setPushOpen.
     */
    private static final String KEY_PUSH_OPEN = "push_open";

    /**
     * Hands an event to Lua on the GL thread; dropped while the game isn't running.
     */
    public static void SendEvent(String event, String data) {
        // The instance is null before the activity is created and after it is destroyed, and in
        // both cases the event is lost, not queued.
        AppActivity activity = AppActivity.GetInstance();
        if (activity == null) {
            Log.w(TAG, "game is not running, event dropped: " + event);
            return;
        }
        final JSONObject message = new JSONObject();
        try {
            message.put("event", event);
            message.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is built on the caller's thread and only read on the GL thread, after the call
        // returns.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_EVENT_FUNCTION, message.toString());
            }
        });
    }

    /**
     * The game's push switch, kept across starts.
     */
    public static boolean isPushOpen() {
        // The value is false until setPushOpen has stored one. LuckScratchApp must already have
        // run onCreate, or GetInstance returns null.
        return LuckScratchApp.GetInstance().getSharedPreferences(LuckScratchApp.PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_PUSH_OPEN, false);
    }

    public static void setPushOpen(boolean open) {
        LuckScratchApp.GetInstance().getSharedPreferences(LuckScratchApp.PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_PUSH_OPEN, open).apply();
    }

    public static boolean IsNativeReady() {
        // This becomes true once MaxAdvertising has a loaded ad view, and false again after a
        // dialog hands the view back.
        return MaxAdvertising.getInstance().getNativeView() != null;
    }

    /**
     * Shows the dialog of that class name with the Lua side's parameters, on the UI thread.
     */
    public static void ShowDialog(final String name, final String params) {
        final AppActivity activity = AppActivity.GetInstance();
        // The check runs on the caller's thread. The activity can still be destroyed before the
        // queued runnable runs.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseDialog dialog;
                if ("TimerDialog".equals(name)) {
                    dialog = new TimerDialog(activity, 0);
                } else if ("DailySpinDialog".equals(name)) {
                    dialog = new DailySpinDialog(activity, 0);
                } else if ("ExtraCardDialog".equals(name)) {
                    dialog = new ExtraCardDialog(activity);
                } else if ("DoubleRewardDialog".equals(name)) {
                    dialog = new DoubleRewardDialog(activity);
                } else if ("ScratchUnlockDialog".equals(name)) {
                    // The unlock count is parsed from params: "3" gives 3, while null or "abc"
                    // fall back to 0 with a warning.
                    int count = 0;
                    try {
                        count = Integer.parseInt(params);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "ScratchUnlockDialog takes a count: " + params);
                    }
                    dialog = new ScratchUnlockDialog(activity, count);
                } else {
                    // An unknown name shows nothing, and no dismiss event follows.
                    Log.w(TAG, "no dialog named " + name);
                    return;
                }
                dialog.setLuaParams(params);
                // With the activity as listener, the dialog's dismiss and focus changes reach Lua
                // as dialog_dismiss, dialog_focus and dialog_blur.
                dialog.setListener(activity);
                dialog.show();
            }
        });
    }
}
