package org.cocos2dx.lua.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.cocos2dx.lua.Tool.UiUtil;

import scratch.lucky.money.free.real.big.win.R;

/**
 * Card dialog with a bold title, a regular description and an optional native ad on a rounded navy
 * background. initView loads both fonts from assets, binds the ad through NativeAdDialog and
 * places it below the text. getTitle and getDesc are hooks that subclasses such as
 * DoubleRewardDialog override to change the wording.
 */
public class ExtraCardDialog extends NativeAdDialog {

    public ExtraCardDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        View parent = view.findViewById(R.id.parent);

        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "res/ui/Font/Nunito-Bold.ttf");
        // The title and description texts are only set inside these font checks.
        if (face != null) {
            TextView textView = view.findViewById(R.id.tv_title);
            textView.setText(getTitle());
            textView.setTypeface(face);
        }
        Typeface face2 = Typeface.createFromAsset(getContext().getAssets(), "res/ui/Font/Nunito-Regular.ttf");
        if (face2 != null) {
            TextView textView = view.findViewById(R.id.tv_desc);
            textView.setText(getDesc());
            textView.setTypeface(face2);
        }

        // Screen width minus 32 dp. NativeAdDialog.setWidth subtracts a further 40 dp before
        // storing it.
        setWidth(getContext().getResources().getDisplayMetrics().widthPixels - UiUtil.dp2px(getContext(), 32));
        // Must run before the adView check: it fills adView, or leaves it null when no ad is
        // available.
        int adHeight = bindNativeAd(view);
        if (adView != null) {
            ViewGroup root = (ViewGroup) parent;
            root.addView(adView);
            // The cast relies on the parent view being a FrameLayout, which generates FrameLayout
            // params on addView.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
            params.height = adHeight;
            // The 182.25 dp top margin places the ad below the title and description. The 16 dp
            // side margins inset it within the card.
            params.setMargins(UiUtil.dp2px(getContext(), 16), UiUtil.dp2px(getContext(), 182.25f), UiUtil.dp2px(getContext(), 16), UiUtil.dp2px(getContext(), 30));
        }
        parent.setBackground(getBackground(-1, -1, UiUtil.dp2px(getContext(), 24)));

        // Dismissing goes through NativeAdDialog.onDismiss, which detaches the ad view again.
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    protected CharSequence getTitle() {
        return getContext().getString(R.string.extra_card_title);
    }

    protected CharSequence getDesc() {
        return getContext().getString(R.string.extra_card_desc);
    }

    /**
     * Same shape as BaseDialog's background but in two near-identical navy shades. Sizes of -1
     * leave the size unset.
     */
    @Override
    protected Drawable getBackground(int width, int height, int r) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(r);
        if (width > 0 && height > 0) {
            gradientDrawable.setSize(width, height);
        }
        gradientDrawable.setColors(new int[]{0xFF283A74, 0xFF283A75});
        return gradientDrawable;
    }

    @Override
    protected int layout() {
        return R.layout.dialog_extra_card;
    }
}
