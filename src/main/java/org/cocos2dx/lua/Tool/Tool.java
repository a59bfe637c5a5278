/*
 * Wrappers that run a task and log, instead of propagating, anything it throws.
 */
package org.cocos2dx.lua.Tool;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * Runs work that must not break its caller: anything thrown is logged.
 */
public class Tool {
    private static final String TAG = "Tool";

    /**
     * Returns what callable returns, or defaultValue when it throws.
     */
    public static <T> T safetyCall(Callable<T> callable, T defaultValue) {
        // Catching Throwable also swallows Errors such as OutOfMemoryError.
        try {
            return callable.call();
        } catch (Throwable t) {
            Log.w(TAG, "safetyCall", t);
            // The default is used only when the task throws; a callable that returns null yields
            // null.
            return defaultValue;
        }
    }

    public static void safetyRun(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            Log.w(TAG, "safetyRun", t);
        }
    }
}
