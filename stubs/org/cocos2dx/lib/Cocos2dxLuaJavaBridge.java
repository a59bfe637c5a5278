/*
 * Stand-in for the cocos2d-x engine's Lua bridge, which is not rebuilt here: a call into a Lua
 * global function is logged (tag Cocos2dxLuaJavaBridge) instead of reaching Lua.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        // This stub only logs the call and returns 0, while in cocos2d-x this call is native and
        // calls the Lua global function.
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
        return 0;
    }
}
