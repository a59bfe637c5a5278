/*
 * Wraps android.util.Log behind one static debug switch, so nothing is logged or printed unless
 * setDebug(true) has been called. Every message goes out under the same fixed tag.
 */
package com.zenrovik.coupon;

public final class Log {

    /** Tag used for all log messages. */
    private static final String WUDI_TAG = "[WudiCoupon]";
    /**
     * Off by default, and shared by all methods and all callers of this class.
     */
    private static boolean debug = false;

    private Log() {
    }

    public static void setDebug(boolean debug) {
        Log.debug = debug;
    }

    public static void d(String tag, String message) {
        if (debug)
            android.util.Log.d(getWudiTag(tag), message);
    }

    public static void e(String tag, String message) {
        if (debug)
            android.util.Log.e(getWudiTag(tag), message);
    }

    public static void i(String tag, String message) {
        if (debug)
            android.util.Log.i(getWudiTag(tag), message);
    }

    public static void w(String tag, String message) {
        if (debug)
            android.util.Log.w(getWudiTag(tag), message);
    }

    public static void v(String tag, String message) {
        if (debug)
            android.util.Log.v(getWudiTag(tag), message);
    }

    public static void printStackTrace(Throwable thr) {
        if (debug && null != thr)
            thr.printStackTrace();
    }

    /**
     * Ignores the caller's tag and always returns WUDI_TAG.
     */
    private static String getWudiTag(String tag) {
        return WUDI_TAG;
    }
}
