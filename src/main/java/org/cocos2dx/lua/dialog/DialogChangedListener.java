/*
 * Callbacks through which BaseDialog reports its dismissal and window focus changes to a single
 * listener.
 */
package org.cocos2dx.lua.dialog;

public interface DialogChangedListener {

    void onDismiss(BaseDialog dialog);
    
    void onWindowFocusChanged(BaseDialog dialog, boolean hasFocus);
}
