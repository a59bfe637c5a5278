/*
 * Dialog base that borrows the shared native ad view from MaxAdvertising. bindNativeAd detaches
 * the view from any previous parent and returns the ad's height, and subclasses then add it to
 * their own layout. On dismiss the view is removed again and MaxAdvertising is told to dismiss it,
 * so the ad can be re-bound by the next dialog. Touching outside the dialog does not cancel it.
 */
package org.cocos2dx.lua.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lua.Tool.UiUtil;
import org.cocos2dx.lua.advertising.MaxAdvertising;

public abstract class NativeAdDialog extends BaseDialog {

    /**
     * Null until bindNativeAd finds an ad. It remains null in subclasses that skip binding.
     */
    protected View adView;
    private int width;

    public NativeAdDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public void setWidth(int width) {
        // Stores the given width minus 40 dp. For example, a 1080 px screen on a density of 3 with
        // the 32 dp reduction used by callers gives 1080 - 96 - 120 = 864 px.
        this.width = width - UiUtil.dp2px(getContext(), 40);
    }

    public int getWidth() {
        return width;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs the BaseDialog listener first, then frees the ad view.
        super.onDismiss(dialog);
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            // Only called when this dialog actually held an ad.
            MaxAdvertising.getInstance().dismissNativeView();
        }
    }

    protected int bindNativeAd(View root) {
        adView = MaxAdvertising.getInstance().getNativeView();
        // A result of 0 with adView null tells callers to skip adding the ad.
        if (adView == null) return 0;

        ViewGroup parent = ((ViewGroup) adView.getParent());
        if (parent != null) {
            // A view can have only one parent, so it is detached before the caller adds it to this
            // dialog.
            parent.removeView(adView);
        }
        
        return MaxAdvertising.getInstance().getNativeHeight();
    }

    private int setViewWHByDialogWidth(View view, int w, int h) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            int finalH = width * 942 / 1800;
            if (w != 0 && h != 0) {
                finalH = width * h / w;
            }
            layoutParams.height = finalH;
            view.setLayoutParams(layoutParams);
            return finalH;
        }
        return 0;
    }
}
