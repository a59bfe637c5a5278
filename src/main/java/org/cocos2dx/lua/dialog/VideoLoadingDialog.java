/*
 * Supplies the video loading dialog layout to the native ad dialog it extends, and gives
 * subclasses hooks for the top margin and for the title's height, top margin and text, which
 * default to zero, wrap-content, zero and empty.
 */
package org.cocos2dx.lua.dialog;

import android.content.Context;
import android.view.ViewGroup;

import scratch.lucky.money.free.real.big.win.R;

/**
 * Base of the dialogs that show a title and a native ad in the video loading card.
 */
public abstract class VideoLoadingDialog extends NativeAdDialog {

    public VideoLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected int layout() {
        return R.layout.dialog_video_loading;
    }

    protected int getTopMargin() {
        return 0;
    }

    protected int getTitleHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getTitleTopMargin() {
        return 0;
    }

    protected CharSequence getTitle() {
        return "";
    }
}
