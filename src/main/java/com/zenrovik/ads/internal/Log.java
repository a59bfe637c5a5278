/*
 * Wraps android.util.Log so that nothing is written unless debug has been turned on through
 * setDebug. Every message goes out under the single tag from getWudiTag, and printStackTrace obeys
 * the same switch.
 */
package com.zenrovik.ads.internal;

public final class Log {
    public static final String WUDI_TAG = "[WudiAds]";
    
    /**
     * Off by default, so all output, errors included, is dropped until setDebug(true) is called.
     */
    public static boolean debug;
    
    public static void setDebug(boolean debug) {
        Log.debug = debug;
    }
    
    public static void d(String tag, String text) {
        if(debug) {
            android.util.Log.d(getWudiTag(tag), text);
        }
    }
    
    public static void i(String tag, String text) {
        if(debug) {
            android.util.Log.i(getWudiTag(tag), text);
        }
    }
    
    public static void w(String tag, String text) {
        if(debug) {
            android.util.Log.w(getWudiTag(tag), text);
        }
    }
    
    public static void e(String tag, String text) {
        if(debug) {
            android.util.Log.e(getWudiTag(tag), text);
        }
    }
    
    public static void v(String tag, String text) {
        if(debug) {
            android.util.Log.v(getWudiTag(tag), text);
        }
    }
    
    public static void printStackTrace(Throwable t) {
        if (debug && t != null) {
            t.printStackTrace();
        }
    }
    
    /**
     * The varargs form joins the parts with no separator, and a null array logs an empty message;
     * for example, d(tag, "a", "b") logs "ab".
     */
    public static void d(String tag, String... text) {
        if(debug) {
            StringBuilder sb = new StringBuilder();
            if (text != null) {
                for (int i = 0; i < text.length; i++) {
                    sb.append(text[i]);
                }
            }
            
            android.util.Log.d(getWudiTag(tag), sb.toString());
        }
    }
    
    /**
     * The tag argument is ignored, and every call returns WUDI_TAG.
     */
    public static String getWudiTag(String tag) {
        return WUDI_TAG;
    }
}
