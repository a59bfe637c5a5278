/*
 * Both methods return constants: check gives false and getSignatureErrorJson an empty string,
 * whatever context and device map are passed.
 */
package org.cocos2dx.lua.Tool;

import android.content.Context;

import java.util.Map;

public class PackageTool {
    public static boolean check(Context context, Map<String, String> device) {
        return false;
    }

    public static String getSignatureErrorJson(Context context, Map<String, String> device) {
        return "";
    }
}
